/*
 * Holds the app-wide constants: log tag, store links, level counts, preference keys, store coin
 * product ids and Facebook token keys. Most are compile-time finals. IS_PRO_APP and the four
 * STORE_COINS_* ids are mutable statics, which setProVersion rewrites at runtime, so code reading
 * them sees whatever that call last set.
 */
package com.fenlalor.wtw2.core;

public class Const {
    public static final String TAG = "wtw2";
    public static final String StoreBase = "market://details?id=";

    public static final String GooglePlayBase = "market://details?id=";
    public static final String AmazonAppStoreBase = "http://www.amazon.com/gp/mas/dl/android?p=";

    public static final String ADMOB_ID = "YOUR_ADMOB_ID";

    public static final int FREE_LEVEL_COUNT = 7;
    public static final int PRO_LEVEL_COUNT = 3;

    /**
     * Starts false; only setProVersion in this class sets it to true.
     */
    public static boolean IS_PRO_APP = false;

    public static final String PREF_FILE = "Prefs";
    public static final String SETTINGS_INDEX = "settings_index";

    public static final String IGNORE_UPDATE_FOR_VERSION = "ignoreUpdateFor";
    public static final String LATEST_VERSION = "latestVersionN";
    public static final String REVEAL_LETTER_PRICE = "latestVersionN";
    public static final String REMOVE_LETTERS_PRICE = "latestVersionN";

    public final static String FREE_APP = "market://details?id=com.fenlalor.wtw2";
    public final static String PRO_APP  = "market://details?id=com.fenlalor.wtw2.pro";

    // synchronization server
    public final static String SYNC_SERVER_URL = "https://sync-server.example:8080";

    /**
     * Left non-final so setProVersion can reassign them at runtime.
     */
    public static String STORE_COINS_100 = "100coins";
    public static String STORE_COINS_300 = "300coins";
    public static String STORE_COINS_1000 = "1000coins";
    public static String STORE_COINS_3500 = "3500coins";

    // Facebook
    public static final String FB_ACCESS_EXPIRES = "access_expires";
    public static final String FB_ACCESS_TOKEN = "access_token";

    /**
     * Marks the app as pro and reassigns each of the four coin product ids; callers reading these
     * statics afterwards get the values set here.
     */
    public static void setProVersion() {
        IS_PRO_APP = true;
        STORE_COINS_100 = "100coins";
        STORE_COINS_300 = "300coins";
        STORE_COINS_1000 = "1000coins";
        STORE_COINS_3500 = "3500coins";
    }
}
