/*
 * Holds the level list and the player's progress. At construction it parses the levels.json asset
 * into a Stage array, numbered from 1. The current level number and its bonus are kept in default
 * SharedPreferences. getCurrentLevel combines the saved level, the saved bonus and a freshly
 * generated letter pool. stageSolved and setLevel move the saved level and clear the bonus. Stage
 * images are resolved by checking assets, then internal storage, then external storage.
 */
package com.fenlalor.wtw2.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import com.fenlalor.wtw2.model.Stage;
import com.fenlalor.wtw2.util.MathUtils;
import com.fenlalor.wtw2.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;

public class GameManager {

    /**
     * Where an image was found, in search order; None means it was found nowhere.
     */
    public enum ImageLocation {
        None, Assets, Internal, External;
    }


    public static final String CURRENT_LEVEL = "currentLevel";
    public static final String CURRENT_BONUS = "currentBonus";

    private Context mContext;

    /**
     * Index i holds stage number i + 1. It stays null if the asset can't be opened, and it keeps
     * null slots if parsing fails partway.
     */
    Stage[] mStages;

    SharedPreferences mPrefs;

    private static GameManager sInstance;


    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    public static GameManager getInstance(Context context) {

        if (sInstance == null) {
            sInstance = new GameManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public GameManager(Context context) {
        mContext = context;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        loadLevels();
    }

    void loadLevels() {

        try {
            InputStream ins = mContext.getAssets().open("levels/levels.json");
            JSONArray jstages = new JSONArray(Utils.readFully(ins));

            mStages = new Stage[jstages.length()];
            for (int i = 0; i < jstages.length(); i++) {
                mStages[i] = new Stage(jstages.getJSONObject(i));
                // Numbers start at 1, matching the value stored under CURRENT_LEVEL.
                mStages[i].setNumber(i + 1);
            }
        } catch (IOException e) {
            // can't load levels;
        } catch (JSONException e) {
            // can't parse levels
        }

    }


    /**
     * A stage with no images counts as available.
     */
    public boolean areImagesAvailable(Stage stage) {
        for (Stage.Image img : stage.getImages()) {
            if (getImageLocation(img) == ImageLocation.None) {
                return false;
            }
        }
        return true;
    }

    /**
     * Opening the asset is the existence test for that location, so the stream is closed right
     * away. Asset lookups use the plain file name, while storage paths use the encrypted name. Any
     * failure at one location falls through to the next.
     */
    public ImageLocation getImageLocation(Stage.Image img) {
        String filename = img.getFileName();
        // check assets
        try {
            InputStream afd = mContext.getAssets().open("images/" + filename);
            afd.close();
            return ImageLocation.Assets;
        } catch (IOException e) {

        }

        try {
            File f = new File(getImagePath(img, false));
            if (f.exists()) {
                return ImageLocation.Internal;
            }
        } catch (Exception e) {

        }

        try {
            File f = new File(getImagePath(img, true));
            if (f.exists()) {
                return ImageLocation.External;
            }
        } catch (Exception e) {

        }

        return ImageLocation.None;

    }


    /**
     * Returns null only when the image is found nowhere. Any other failure, such as a file removed
     * between the lookup and the open, is rethrown as a RuntimeException.
     */
    public Bitmap getBitmap(Stage.Image img) {
        try {
            InputStream ins = null;
            switch (getImageLocation(img)) {
                case Assets:
                    ins = mContext.getAssets().open("images/" + img.getFileName());
                    break;
                case Internal:
                    ins = new FileInputStream(new File(getImagePath(img, false)));
                    break;
                case External:
                    ins = new FileInputStream(new File(getImagePath(img, true)));
                    break;
                case None:
                    return null;

            }
            Bitmap bitmap = BitmapFactory.decodeStream(ins);
            ins.close();
            return bitmap;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds the storage directory's path plus "/" plus the image's encrypted file name. The
     * external flag picks which storage directory is used.
     */
    public String getImagePath(Stage.Image img, boolean external) {
        if (external) {
            String dir = Utils.getExternalStorageDir(mContext, "images").getPath();
            return dir + "/" + img.getEncryptedFileName();

        } else {
            String dir = Utils.getInternalStorageDir(mContext, "images").getPath();
            return dir + "/" + img.getEncryptedFileName();
        }

    }


    /**
     * The saved number defaults to 1. It returns null once every stage is solved: for example,
     * with 50 stages a saved value of 51 yields null. The bonus defaults to 3 after stageSolved or
     * setLevel has removed it.
     */
    public Stage getCurrentLevel() {

        int current = mPrefs.getInt(CURRENT_LEVEL, 1);

        if (current > mStages.length) {
            return null;
        }

        // Returns the shared Stage object, so the bonus and letters set here are also seen by
        // callers of getLevel.
        Stage ret = mStages[current - 1];
        ret.setBonus(mPrefs.getInt(CURRENT_BONUS, 3));

        // Letters are regenerated on every call, so two calls can give different pools.
        ret.setLetters(generateLetters(ret.getWord()));

        return ret;

    }

    /**
     * idx is 1-based. For example, with current level 5, getLevel(7) is marked as in the future
     * and getLevel(3) is not.
     */
    public Stage getLevel(int idx) {

        int current = mPrefs.getInt(CURRENT_LEVEL, 1);

        if (idx > mStages.length) {
            return null;
        }

        Stage ret = mStages[idx - 1];
        ret.setInFuture(idx > current);
        return ret;
    }

    public void stageSolved(Stage stage) {
        // Saves the next stage number and removes the bonus, so the next stage starts at the
        // default of 3.
        mPrefs.edit().putInt(CURRENT_LEVEL, stage.getNumber() + 1).remove(CURRENT_BONUS).commit();
    }

    public void updateLevelBonus(Stage stage) {
        mPrefs.edit().putInt(CURRENT_BONUS, stage.getBonus()).commit();
    }

    /**
     * Generate 12 letters based on the word given
     */
    String generateLetters(String word) {
        // The word comes first and the random fill follows; nothing is shuffled here. For "CAT", 9
        // letters are added. A word of 12 or more letters makes the count zero or negative, so
        // only the word is returned. replace drops every copy of a letter, so a repeated letter in
        // the word is removed at most once in effect. A letter of the word that survives removal
        // can appear again in the fill.
        int lenToGenerate = 12 - word.length();
        StringBuilder builder = new StringBuilder();
        builder.append(word);

        // add random letters to fill up the remaining places
        String allLetters = LETTERS;
        for (int idx = 0; idx < word.length(); idx++) {
            if (MathUtils.random() > 0.25f) { // 3/4 chance to be removed
                allLetters = allLetters.replace(word.substring(idx, idx + 1), "");
            }
        }
        for (int idx = 0; idx < lenToGenerate; idx++) {
            // The index always lies between 0 and the current pool length minus 1.
            int tmp = (int) Math.floor(Math.random() * allLetters.length());
            char ch = allLetters.charAt(tmp);
            builder.append(ch);
        }

        return builder.toString();
    }


    /**
     * Only values from 1 to the stage count are stored, and storing one clears the saved bonus.
     * Values outside that range leave the preferences untouched.
     */
    public boolean setLevel(int level) {
        if (level > 0 && level <= mStages.length) {
            mPrefs.edit().putInt(CURRENT_LEVEL, level).remove(CURRENT_BONUS).commit();
            return true;
        } else {
            return false;
        }
    }

}
