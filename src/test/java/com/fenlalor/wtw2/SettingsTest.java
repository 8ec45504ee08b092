/*
 * Tests the Settings model against Robolectric's Android context. The tests cover defaults when
 * the preferences hold nothing or unreadable data, and which JSON keys are optional or required.
 * They check that save writes only when the settings differ from the ones set by setOld, and that
 * a reload tells the UserPreferences listener. The last test checks that the full-screen banner
 * needs its flag, an uninstalled promoted package and a fresh cached image fetched from a local
 * HTTP server.
 */
package com.fenlalor.wtw2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;

import com.fenlalor.wtw2.manager.UserPreferences;
import com.fenlalor.wtw2.model.Settings;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class SettingsTest extends AppTestBase {
    /**
     * Keys and values are unquoted, which org.json's lenient parser accepts; %s takes the banner
     * image URL, and keys left out here fall back to the defaults checked below.
     */
    static final String JSON = "{latest_version:7,reveal_price:5,remove_price:9,"
            + "coins_items:[{item_id:a,price:'$1',value:100}],show_interstitial_every:3,"
            + "full_screen_banner_image:'%s',full_screen_banner_package_name:com.example.promo,full_screen_banner_shown:true}";

    final Context context = RuntimeEnvironment.getApplication();
    /**
     * The default shared preferences, where the tests show Settings keeping its data under
     * ".jsettings".
     */
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    /**
     * Builds Settings from the JSON template with the given image URL filled in, so two calls with
     * the same URL give equal settings.
     */
    static Settings settings(String url) throws JSONException {
        return new Settings(new JSONObject(String.format(JSON, url)));
    }

    @Test
    public void defaultsWhenNothingOrGarbageIsSaved() {
        // Putting null removes the key, so nothing is saved; the second value is not Base64, so
        // load must fall back to defaults instead of throwing.
        for (String saved : new String[]{null, "%%not base64%%"}) {
            prefs.edit().putString(".jsettings", saved).commit();
            Settings s = Settings.load(context);
            assertEquals(1, s.getLatestVersion());
            assertEquals(39, s.getRemoveLettersPrice());
            assertEquals(19, s.getRevealLetterPrice());
            assertEquals(2500, s.getItem(2).getAmount());
            // The default item list ends at index 2, and an index past the end gives null rather
            // than an exception.
            assertNull(s.getItem(3));
            assertEquals(10, s.getRateUsEvery());
            assertEquals(0, s.getShowInterstitialEvery());
        }
    }

    @Test
    public void jsonKeysOptionalDefaultsAndRequiredOnes() throws Exception {
        Settings s = settings("u");
        assertEquals(7, s.getLatestVersion());
        assertEquals(9, s.getRemoveLettersPrice());
        assertEquals("a", s.getItem(0).getStoreId());
        assertTrue(s.isShowBanners());
        assertTrue(s.isAllowCoinsForRating());
        assertEquals(10, s.getRateUsEvery());
        assertNull(s.getNotifyMessage());
        // Each required key is removed in turn; fail throws an AssertionError, which the catch
        // below does not take, so a missing exception fails the test.
        for (String required : new String[]{"latest_version", "coins_items", "reveal_price", "remove_price"}) {
            JSONObject json = new JSONObject(String.format(JSON, "u"));
            json.remove(required);
            try {
                new Settings(json);
                fail(required + " is required");
            } catch (JSONException expected) {
            }
        }
    }

    @Test
    public void saveWritesOnlyChangesAndLoadReadsThemBack() throws Exception {
        Settings same = Settings.load(context);
        same.setOld(Settings.load(context));
        same.save(context);
        // An old copy equal to the new one means save writes nothing, so the key stays absent.
        assertFalse("unchanged defaults are not written", prefs.contains(".jsettings"));

        Settings fresh = settings("u");
        fresh.setOld(settings("u"));
        fresh.save(context);
        assertFalse("equal settings are not written", prefs.contains(".jsettings"));

        // The loaded defaults differ from the parsed JSON, so this save does write.
        fresh.setOld(Settings.load(context));
        fresh.save(context);
        Settings back = Settings.load(context);
        assertEquals(3, back.getShowInterstitialEvery());
        assertEquals("u", back.getFullScreenBannerImageUrl());
        assertEquals("com.example.promo", back.getFullScreenBannerPackageName());

        // the image changes when the URL goes away or differs, not when both have none
        Settings other = settings("v");
        other.setOld(back);
        assertTrue(other.isFullscreenImageChanged());
        back.setOld(settings("u"));
        assertFalse(back.isFullscreenImageChanged());
        // After clearing, load gives defaults with no image URL. Against back (URL "u") that
        // counts as changed, and against other defaults it does not.
        prefs.edit().clear().commit();
        Settings empty = Settings.load(context);
        empty.setOld(back);
        assertTrue(empty.isFullscreenImageChanged());
        empty.setOld(Settings.load(context));
        assertFalse(empty.isFullscreenImageChanged());
    }

    @Test
    public void reloadTellsTheListener() throws Exception {
        UserPreferences userPrefs = UserPreferences.getInstance(context);
        final int[] told = {0};
        // A one-element array serves as the counter because a lambda can only capture effectively
        // final locals.
        UserPreferences.SettingsChangedListener listener = () -> told[0]++;
        userPrefs.setSettingsChangedListener(listener);
        Settings s = settings("u");
        s.setOld(userPrefs.getSettings());
        s.save(context);
        // Reloading after the save must call the listener once and make getSettings return the
        // saved value 3.
        UserPreferences.reloadSettings();
        assertEquals(1, told[0]);
        assertEquals(3, userPrefs.getSettings().getShowInterstitialEvery());
    }

    @Test
    public void fullscreenBannerNeedsFlagUninstalledPackageAndCachedImage() throws Exception {
        // A real PNG, so the downloaded bytes decode to a bitmap.
        byte[] png = Files.readAllBytes(new File("src/main/res/drawable/ic_launcher.png").toPath());
        final int[] hits = {0};
        // Port 0 lets the system pick a free port, which the URL reads back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits[0]++;
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/banner.png";
            Settings s = settings(url);
            // Nothing is cached yet, so the banner is not shown; the bitmap call downloads and
            // caches the image.
            assertFalse("not cached yet", s.isShowFullscreenBanner(context));
            assertNotNull(s.getFullScreenBannerBitmap(context));
            assertTrue(s.isShowFullscreenBanner(context));
            assertNotNull(s.getFullScreenBannerBitmap(context));
            // The second bitmap call is served from the cache, so the server saw a single request.
            assertEquals("kept within its TTL", 1, hits[0]);

            File cached = new File(context.getCacheDir(), "images").listFiles()[0];
            // Backdating the cached file by 8 days, past a week, makes it stale; the next bitmap
            // call fetches again, giving 2 hits.
            cached.setLastModified(System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000);
            assertFalse("a week old is stale", s.isShowFullscreenBanner(context));
            assertNotNull(s.getFullScreenBannerBitmap(context));
            assertEquals(2, hits[0]);

            // With the flag false, the banner is neither shown nor given a bitmap.
            Settings off = new Settings(new JSONObject(String.format(JSON, url)).put("full_screen_banner_shown", false));
            assertFalse(off.isShowFullscreenBanner(context));
            assertNull(off.getFullScreenBannerBitmap(context));

            PackageInfo installed = new PackageInfo();
            installed.packageName = "com.example.promo";
            // Installing the promoted package through Robolectric's shadow hides the banner even
            // with a fresh cached image.
            shadowOf(context.getPackageManager()).installPackage(installed);
            assertFalse(s.isShowFullscreenBanner(context));
            assertNull(s.getFullScreenBannerBitmap(context));
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server thread running.
            server.stop(0);
        }
    }
}
