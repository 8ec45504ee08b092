/*
 * Holds the app's remote configuration: prices, coin packs, ad and rating intervals, and a
 * full-screen banner for another app. A new instance parsed from JSON is compared with the
 * previous one through setOld. save then writes it to the default SharedPreferences as
 * Base64-encoded JSON, but only when it differs. load reverses that encoding and falls back to
 * generateDefault when nothing is stored or decoding fails. The banner getters act only when the
 * banner is enabled and fully described, its app is not installed, and its image is cached for a
 * week.
 */
package com.fenlalor.wtw2.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.fenlalor.wtw2.g_billing.Base64;
import com.fenlalor.wtw2.transport.ImageCache;
import com.fenlalor.wtw2.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Settings {
    private static final String PREFERENCES_KEY = ".jsettings";
    private static final String FSB_IMAGE = "full_screen_banner_image";
    private static final String FSB_PACKAGE = "full_screen_banner_package_name";
    private static final String FSB_SHOW = "full_screen_banner_shown";
    private static final String FSB_APP_NAME = "full_screen_app_name";
    int latestVersion;
    Item[] items;
    int removeLettersPrice;
    int revealLetterPrice;
    boolean allowCoinsForRating;
    boolean showBanners;
    int rateUsEvery;
    int showInterstitialEvery;
    String fullScreenBannerImageUrl;
    String fullScreenBannerPackageName;
    boolean showFullscreenBanner;
    String fullscreenBannerAppName;
    String notifyMessage;

    /**
     * Previous settings passed to setOld; isFullscreenImageChanged reads it and throws if it was
     * never set.
     */
    Settings old;
    /**
     * True when this instance differs from old; save writes nothing while it is false, which is
     * its value after construction or load.
     */
    boolean updated;

    private Settings() {
    }

    public Settings(JSONObject json) throws JSONException {
        // latest_version, coins_items, reveal_price and remove_price are required and throw
        // JSONException if absent; the keys read with has() fall back to defaults instead.
        latestVersion = json.getInt("latest_version");
        JSONArray jsonCoins = json.getJSONArray("coins_items");

        items = new Item[jsonCoins.length()];

        for (int i = 0; i < items.length; i++) {
            items[i] = new Item(jsonCoins.getJSONObject(i));
        }

        revealLetterPrice = json.getInt("reveal_price");
        removeLettersPrice = json.getInt("remove_price");
        allowCoinsForRating = json.has("allow_coins_for_rating") ? json.getBoolean("allow_coins_for_rating") : true;
        showBanners = json.has("show_banner") ? json.getBoolean("show_banner") : true;
        rateUsEvery = json.has("show_rate_us_every") ? json.getInt("show_rate_us_every") : 10;
        showInterstitialEvery = json.has("show_interstitial_every") ? json.getInt("show_interstitial_every") : 0;
        fullScreenBannerImageUrl = json.has(FSB_IMAGE) ? json.getString(FSB_IMAGE) : null;
        fullScreenBannerPackageName = json.has(FSB_PACKAGE) ? json.getString(FSB_PACKAGE) : null;
        showFullscreenBanner = json.has(FSB_SHOW) ? json.getBoolean(FSB_SHOW) : false;
        fullscreenBannerAppName = json.has(FSB_APP_NAME) ? json.getString(FSB_APP_NAME) : null;
        notifyMessage = json.has("notification_message") ? json.getString("notification_message") : null;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("latest_version", latestVersion);
        json.put("reveal_price", revealLetterPrice);
        json.put("remove_price", removeLettersPrice);
        json.put("show_banner", showBanners);
        json.put("show_rate_us_every", rateUsEvery);
        json.put("show_interstitial_every", showInterstitialEvery);
        // Null strings are left out and the banner flag is written only when true, so the
        // constructor's defaults rebuild the same values when this output is read back.
        if (fullScreenBannerImageUrl != null)
            json.put(FSB_IMAGE, fullScreenBannerImageUrl);
        if (fullscreenBannerAppName != null)
            json.put(FSB_APP_NAME, fullscreenBannerAppName);
        if (fullScreenBannerPackageName != null)
            json.put(FSB_PACKAGE, fullScreenBannerPackageName);
        if (showFullscreenBanner)
            json.put(FSB_SHOW, showFullscreenBanner);
        if (notifyMessage != null)
            json.put("notification_message", notifyMessage);

        JSONArray items = new JSONArray();
        for (Item i : this.items) {
            items.put(i.toJsonObject());
        }
        json.put("coins_items", items);
        // Always written, so a saved false survives a reload instead of reverting to the default
        // true.
        json.put("allow_coins_for_rating", allowCoinsForRating);
        return json;
    }

    public void setOld(Settings old) {
        this.old = old;
        // Uses the equals(Settings) overload, so old must not be null. notifyMessage is not
        // compared, so a change only in the notification message leaves updated false and is not
        // saved.
        updated = !equals(old);
    }

    public void save(Context context) {
        if (updated) {
            try {
                // The JSON text is Base64-encoded before storage; load decodes the same key back
                // as UTF-8.
                String save = toJSON().toString();
                save = Base64.encode(save.getBytes());

                PreferenceManager.getDefaultSharedPreferences(context)
                        .edit()
                        .putString(PREFERENCES_KEY, save).commit();
            } catch (Exception e) {
                // commit writes synchronously; any failure while serialising or encoding is
                // rethrown unchecked.
                throw new RuntimeException(e);
            }
        }
    }

    public static Settings load(Context context) {
        Settings ret;

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        try {
            String save = sp.getString(PREFERENCES_KEY, null);
            // With no stored value, for example on first run, the result is the built-in defaults.
            if (save == null) {
                ret = generateDefault(context);
            } else {
                save = new String(Base64.decode(save), "UTF-8");
                ret = new Settings(new JSONObject(save));
            }
        } catch (Exception e) {
            // A corrupt or undecodable stored value is logged and replaced by defaults; the bad
            // value stays in preferences until a later save overwrites it.
            Log.e("WhatsTheWord", e.getMessage(), e);
            ret = generateDefault(context);
        }

        return ret;
    }

    /**
     * Builds settings for when nothing valid is stored. Fields not set here keep Java defaults:
     * interstitials are off (0), the full-screen banner is off with null strings, and the
     * notification message is null.
     */
    static Settings generateDefault(Context context) {
        Settings data = new Settings();

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // latestVersion becomes the installed versionCode; if the package lookup fails it
            // stays 0.
            data.latestVersion = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        data.removeLettersPrice = 39;
        data.revealLetterPrice = 19;
        data.allowCoinsForRating = true;
        data.showBanners = true;
        data.rateUsEvery = 10;
        data.items = new Item[3];
        data.items[0] = new Item("smallcoinspack", 300, "$1.99");
        data.items[1] = new Item("mediumcoinspack", 1000, "$4.99");
        data.items[2] = new Item("largecoinspack", 2500, "$9.99");

        return data;
    }

    /**
     * Overloads rather than overrides Object.equals, so it is picked only when the argument's
     * static type is Settings. Item arrays are compared in order, element by element, with
     * Item.equals.
     */
    public boolean equals(Settings s) {
        return latestVersion == s.latestVersion &&
                removeLettersPrice == s.removeLettersPrice &&
                revealLetterPrice == s.revealLetterPrice &&
                java.util.Arrays.equals(items, s.items) &&
                allowCoinsForRating == s.allowCoinsForRating &&
                showBanners == s.showBanners &&
                rateUsEvery == s.rateUsEvery &&
                showInterstitialEvery == s.showInterstitialEvery &&
                TextUtils.equals(fullScreenBannerImageUrl, s.fullScreenBannerImageUrl) &&
                TextUtils.equals(fullScreenBannerPackageName, s.fullScreenBannerPackageName) &&
                TextUtils.equals(fullscreenBannerAppName, s.fullscreenBannerAppName) &&
                showFullscreenBanner == s.showFullscreenBanner;
    }

    public boolean isFullscreenImageChanged() {
        // Both null means unchanged. A null current URL with old set, or a current URL that
        // differs from old, means changed. old must have been set through setOld first.
        if (fullScreenBannerImageUrl == null && old.fullScreenBannerImageUrl == null)
            return false;

        if (fullScreenBannerImageUrl == null || !fullScreenBannerImageUrl.equals(old.fullScreenBannerImageUrl))
            return true;

        return false;
    }

    /**
     * Returns the first item whose store id matches, alone or after the package name and a dot, or
     * null.
     */
    public Item findItemByStoreId(String itemId, String packageName) {
        // With packageName "com.example.app", both "smallcoinspack" and
        // "com.example.app.smallcoinspack" match the item whose store id is "smallcoinspack".
        for (int i = 0; i < items.length; i++)
            if (items[i].getStoreId().equals(itemId) || (packageName + "." + items[i].getStoreId()).equals(itemId))
                return items[i];
        return null;
    }

    public int getRemoveLettersPrice() {
        return removeLettersPrice;
    }

    public int getRevealLetterPrice() {
        return revealLetterPrice;
    }

    public int getLatestVersion() {
        return latestVersion;
    }

    public Item getItem(int pos) {
        // A position past the end gives null; a negative one throws
        // ArrayIndexOutOfBoundsException.
        if (pos < items.length)
            return items[pos];
        return null;
    }

    public boolean isAllowCoinsForRating() {
        return allowCoinsForRating;
    }

    public int getRateUsEvery() {
        return rateUsEvery;
    }

    public String getFullScreenBannerImageUrl() {
        return fullScreenBannerImageUrl;
    }

    public String getFullScreenBannerPackageName() {
        return fullScreenBannerPackageName;
    }

    public boolean isShowFullscreenBanner(Context context) {
        // Hidden when disabled, when the image URL or package is missing, or when the promoted
        // package is already installed; otherwise the result depends only on whether the image is
        // in the one-week cache.
        if (!showFullscreenBanner
                || fullScreenBannerImageUrl == null
                || fullScreenBannerPackageName == null
                || (fullScreenBannerPackageName != null && Utils.isAppInstalled(fullScreenBannerPackageName, context)))
            return false;

        return ImageCache.isCached(context, fullScreenBannerImageUrl, ImageCache.TTL.Week);
    }

    public Bitmap getFullScreenBannerBitmap(Context context) {
        if (!showFullscreenBanner
                || fullScreenBannerImageUrl == null
                || fullScreenBannerPackageName == null
                || (fullScreenBannerPackageName != null && Utils.isAppInstalled(fullScreenBannerPackageName, context)))
            return null;

        // Same gate as isShowFullscreenBanner, returning null when it fails; otherwise fetches the
        // image through ImageCache with a one-week TTL.
        return ImageCache.getImage(context, fullScreenBannerImageUrl, ImageCache.TTL.Week);
    }

    public String getFullscreenBannerAppName() {
        return fullscreenBannerAppName;
    }

    public boolean isShowBanners() {
        return showBanners;
    }

    public int getShowInterstitialEvery() {
        return showInterstitialEvery;
    }

    public String getNotifyMessage() {
        return notifyMessage;
    }
}
