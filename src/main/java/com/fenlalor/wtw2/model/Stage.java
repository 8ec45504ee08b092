/*
 * Represents one puzzle stage. The JSON constructor reads the answer word in upper case and the
 * list of images. Number, bonus, letters, bomb use and the future flag start at 0, null or false,
 * and callers set them through setters. Each Image pairs a file name with a credit line.
 */
package com.fenlalor.wtw2.model;

import com.fenlalor.wtw2.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Stage {
    String word;
    int bonus;
    int number;
    String letters;
    boolean bombUsed;
    Image[] images;
    boolean isInFuture = false;

    public Stage(JSONObject stage) throws JSONException {
        // Upper-casing here means every caller sees the word in capitals, whatever case the JSON
        // used.
        word = stage.getString("word").toUpperCase();

        JSONArray arrayImages = stage.getJSONArray("images");
        // Each images entry must have both file and credit strings, or the whole stage fails with
        // JSONException.
        images = new Image[arrayImages.length()];
        for (int j = 0; j < arrayImages.length(); j++) {
            images[j] = new Image(arrayImages.getJSONObject(j));
        }
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getWord() {
        return word;
    }

    public Image[] getImages() {
        return images;
    }

    public int getNumber() {
        return number;
    }

    public int getBonus() {
        return bonus;
    }

    public void setBonus(int bonus) {
        this.bonus = bonus;
    }

    public String getLetters() {
        return letters;
    }

    public void setLetters(String letters) {
        this.letters = letters;
    }

    public boolean isBombUsed() {
        return bombUsed;
    }

    public void setBombUsed(boolean bombUsed) {
        this.bombUsed = bombUsed;
    }

    public boolean isInFuture() {
        return isInFuture;
    }

    public void setInFuture(boolean isInFuture) {
        this.isInFuture = isInFuture;
    }

    public static class Image {
        String file;
        String credit;

        public Image(JSONObject json) throws JSONException {
            file = json.getString("file");
            credit = json.getString("credit");
        }

        public String getFileName() {
            return file;
        }

        public String getCredit() {
            return credit;
        }

        /**
         * Returns Utils.md5 of the plain file name, so the same file always yields the same
         * derived name.
         */
        public String getEncryptedFileName() {
            return Utils.md5(file);
        }
    }
}
