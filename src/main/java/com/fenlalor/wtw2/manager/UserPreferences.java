/*
 * Wraps default SharedPreferences for coins, rating state, sound, the storage choice, last-run
 * time, banner timing, ad hiding and a downloaded bonus. It also holds a Settings object loaded at
 * construction. The shared instance is created under LOCK. reloadSettings refreshes that
 * instance's Settings and then notifies a weakly held listener. Every setter commits
 * synchronously.
 */
package com.fenlalor.wtw2.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fenlalor.wtw2.model.Settings;
import com.fenlalor.wtw2.util.Utils;

import java.lang.ref.WeakReference;

public class UserPreferences {

    Context mContext;
    Settings mSettings;

    /**
     * The key under which the coin balance is stored.
     */
    public static final String COINS = "c_am";
    public static final String RATED = "rated";
    public static final String SOUND = "sound";
    public static final String EXTERNAL_STORAGE = "extStorage";
    public static final String LAST_RUN = "lastRun";
    public static final String LAST_FULLSCREEN_BANNER = "lastFullScreenBannerShown";
    public static final String HIDE_AD = "hideAd";
    public static final String DOWNLOADED_BONUS = "downloadedBonus";

    static UserPreferences instance;
    private static final Object LOCK = new Object();


    SharedPreferences mPrefs;

    /**
     * The lock ensures only one shared instance is ever created. It is built from the application
     * context.
     */
    public static UserPreferences getInstance(Context context) {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new UserPreferences(context.getApplicationContext());
            }
        }
        return instance;
    }

    /**
     * Instances built directly share the same preference file, but each holds its own Settings,
     * which reloadSettings never refreshes.
     */
    public UserPreferences(Context context) {
        mContext = context;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        mSettings = Settings.load(context);
    }

    /**
     * Does nothing until getInstance has created the shared instance. The listener runs on the
     * caller's thread after the reload.
     */
    public static void reloadSettings() {
        if (instance != null) {
            instance.mSettings = Settings.load(instance.mContext);

            Log.v("WhatsTheWord", "reloading settings");

            // The listener is held weakly, so once it is garbage-collected the callback is
            // silently skipped.
            if (instance.listenerRef != null) {
                SettingsChangedListener listener = instance.listenerRef.get();
                if (listener != null) {
                    listener.onSettingsChanged();
                }
            }
        }
    }

    public void setCoins(int coins) {
        mPrefs.edit().putInt(COINS, coins).commit();
    }

    /**
     * Reads and then writes the balance, for example 40 plus 25 gives 65. A negative val
     * subtracts, and nothing keeps the result at or above zero.
     */
    public void addCoins(int val) {
        int coins = getCoins();
        mPrefs.edit().putInt(COINS, coins + val).commit();
    }

    public int getCoins() {
        return mPrefs.contains(COINS) ? mPrefs.getInt(COINS, 0) : 0;
    }

    /**
     * True only when Settings allows coins for rating and the user has not yet rated.
     */
    public boolean canRate() {
        return mSettings.isAllowCoinsForRating() && !mPrefs.getBoolean(RATED, false);
    }

    public void setRated() {
        int coins = getCoins();
        // Sets the rated flag and adds 100 coins in a single commit.
        mPrefs.edit().putBoolean(RATED, true).putInt(COINS, coins + 100).commit();
    }

    public boolean isSoundEnabled() {
        return mPrefs.getBoolean(SOUND, true);
    }

    public void setSoundEnabled(boolean val) {
        mPrefs.edit().putBoolean(SOUND, val).commit();
    }


    public Settings getSettings() {
        return mSettings;
    }


    /**
     * The first call decides and stores the choice, so later calls return the stored value.
     * External storage is chosen when internal free space is below 256 MiB (268,435,456 bytes) and
     * Utils.hasExternalStorage(true) is true.
     */
    public boolean shouldUseExternalStorage() {

        if (!mPrefs.contains(EXTERNAL_STORAGE)) {

            boolean use = Utils.getInternalStorageFreeSpace(mContext) < 256 * 1024 * 1024;
            use &= Utils.hasExternalStorage(true);
            setUseExternalStorage(use);
            return use;
        }

        return mPrefs.getBoolean(EXTERNAL_STORAGE, false);
    }

    public void setUseExternalStorage(boolean val) {
        mPrefs.edit().putBoolean(EXTERNAL_STORAGE, val).commit();
    }

    public void setLastRun(long millis) {
        mPrefs.edit().putLong(LAST_RUN, millis).commit();
    }

    /**
     * Returns 0 if no run has been recorded. Otherwise it returns the last run plus 86,400,000 ms;
     * for example, a last run at 1,000 gives 86,401,000.
     */
    public long getNextNotificationTime() {

        if (!mPrefs.contains(LAST_RUN)) {
            return 0; // never opened the game
        }
        long timeStamp = mPrefs.getLong(LAST_RUN, 0);

        return timeStamp + 24 * 60 * 60 * 1000; //  24 hours
    }


    public long getLastFullscreenBannerShown() {
        return mPrefs.getLong(LAST_FULLSCREEN_BANNER, 0);
    }

    public void setFullscreenBannerShown(long millis) {
        mPrefs.edit().putLong(LAST_FULLSCREEN_BANNER, millis).commit();
    }

    public boolean shouldHideAds() {
        return mPrefs.getBoolean(HIDE_AD, false);
    }

    public void setHideAds(boolean val) {
        mPrefs.edit().putBoolean(HIDE_AD, val).commit();
    }

    public void setDownloadedBonus(String val) {
        int coins = getCoins();
        // Stores the value and adds 100 coins on every call, even when the value is unchanged.
        mPrefs.edit().putString(DOWNLOADED_BONUS, val).putInt(COINS, coins + 100).commit();
    }

    public String getDownloadedBonus() {
        return mPrefs.getString(DOWNLOADED_BONUS, null);
    }


    public interface SettingsChangedListener {
        public void onSettingsChanged();
    }

    /**
     * Null until a listener is set. Only one listener is held, and setting another replaces it.
     */
    WeakReference<SettingsChangedListener> listenerRef;

    public void setSettingsChangedListener(SettingsChangedListener listener) {
        listenerRef = new WeakReference<SettingsChangedListener>(listener);
    }

}
