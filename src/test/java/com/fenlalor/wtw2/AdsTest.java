/*
 * Robolectric tests of ads on the game screen. settings() writes remote settings, play() opens the
 * game and solve() types words on the keyboard. The tests check when the interstitial appears, how
 * the banner shares space with the keyboard and the win panel, and that hidden ads or settings
 * switches remove both. AppTestBase clears the singletons first, so each test gets a new ad SDK
 * instance.
 */
package com.fenlalor.wtw2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.chartboost.sdk.Chartboost;
import com.fenlalor.wtw2.activity.PlayActivity;
import com.fenlalor.wtw2.dialog.RateUsDialog;
import com.fenlalor.wtw2.manager.UserPreferences;
import com.fenlalor.wtw2.model.Settings;
import com.fenlalor.wtw2.view.ScaleUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class AdsTest extends AppTestBase {

    /** Saves remote settings as the app keeps them and reloads them. */
    static void settings(String extra) throws Exception {
        // Lenient org.json parsing accepts the unquoted keys; extra must start with a comma, as in
        // ",show_banner:false", to add fields.
        Settings s = new Settings(new JSONObject("{latest_version:1,coins_items:[],reveal_price:19,remove_price:39" + extra + "}"));
        // The stored settings are attached before saving, then UserPreferences reloads so the app
        // sees the new values.
        s.setOld(Settings.load(RuntimeEnvironment.getApplication()));
        s.save(RuntimeEnvironment.getApplication());
        UserPreferences.reloadSettings();
    }

    /** Types the word on the letter keys as a player would. */
    static void solve(PlayActivity play, String word) throws Exception {
        ViewGroup game = (ViewGroup) play.findViewById(R.id.theGame);
        // Typing starts only after the level's first picture has loaded.
        waitFor(() -> LaunchTest.imageIn(game, R.id.image1).getDrawable() != null);
        settle();
        for (char c : word.toCharArray()) {
            for (Button key : LaunchTest.buttons(game, false)) {
                // A pressed key is hidden, so the visibility check makes a repeated letter, like
                // the second E of TREE, use another key.
                if (shown(key) && key.getText().toString().equals(String.valueOf(c))) {
                    key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
                    break;
                }
            }
            settle();
        }
    }

    /** The interstitial the stand-in lays over the content, or null. */
    static View interstitial(PlayActivity play) {
        ViewGroup content = (ViewGroup) play.findViewById(android.R.id.content);
        View last = content.getChildAt(content.getChildCount() - 1);
        // Only a TextView reading Ad as the topmost content child counts; anything else yields
        // null.
        return last instanceof TextView && "Ad".contentEquals(((TextView) last).getText()) ? last : null;
    }

    /** The height the keyboard asks for when free. */
    static int wanted(View keyboard) {
        keyboard.forceLayout();
        // Two zero specs mean UNSPECIFIED, and forceLayout drops the cached measurement, so this
        // is the natural height, not bounded by the parent.
        keyboard.measure(0, 0);
        return keyboard.getMeasuredHeight();
    }

    @Test
    public void interstitialAfterEveryNthLevelClosesOnBack() throws Exception {
        settings(",show_interstitial_every:2");
        PlayActivity play = play();
        Chartboost cb = Chartboost.sharedChartboost();
        // An interstitial is already cached as soon as the game opens.
        assertTrue(cb.hasCachedInterstitial("cb1"));
        solve(play, "TREE"); // level 1: no ad
        assertEquals(null, interstitial(play));
        play.findViewById(R.id.okayBtn).performClick();
        settle();
        solve(play, "WATER");
        assertTrue(shown(play.findViewById(R.id.stageWonView)));
        // The second level reaches the interval of 2, so the ad shows and cb2 is cached in place
        // of the used cb1.
        assertNotNull(interstitial(play));
        assertFalse(cb.hasCachedInterstitial("cb1"));
        assertTrue(cb.hasCachedInterstitial("cb2"));
        // The first back press only closes the ad; the second leaves the game.
        play.onBackPressed();
        assertEquals(null, interstitial(play));
        assertFalse(play.isFinishing());
        play.onBackPressed();
        assertTrue(play.isFinishing());
    }

    @Test
    public void rateUsPromptTakesPrecedence() throws Exception {
        settings(",show_interstitial_every:1,show_rate_us_every:1");
        PlayActivity play = play();
        solve(play, "TREE");
        Dialog rate = ShadowDialog.getLatestDialog();
        // With both intervals at 1, the rate prompt is shown and the cached interstitial stays
        // unused.
        assertTrue(rate instanceof RateUsDialog && rate.isShowing());
        assertEquals(null, interstitial(play));
        assertTrue(Chartboost.sharedChartboost().hasCachedInterstitial("cb1"));
        play.onBackPressed(); // none shows: back leaves the game screen
        assertTrue(play.isFinishing());
    }

    @Test
    public void bannerTakesKeyboardMarginUntilAdsHidden() throws Exception {
        PlayActivity play = play();
        ViewGroup adFrame = (ViewGroup) play.findViewById(R.id.ad_frame);
        View keyboard = play.findViewById(R.id.alKeyboard);
        View won = play.findViewById(R.id.stageWonView);
        assertTrue(adFrame.getChildAt(0) instanceof com.google.ads.AdView);
        settle();
        // While the banner shows, the keyboard and the win panel give up their bottom space to it.
        assertEquals(0, ((ViewGroup.MarginLayoutParams) keyboard.getLayoutParams()).bottomMargin);
        assertEquals(0, won.getPaddingBottom());
        assertTrue(adFrame.getChildAt(0).getHeight() > 0);
        int withAd = wanted(keyboard);
        // a purchase hides ads while the game screen is open
        UserPreferences.getInstance(play).setHideAds(true);
        settle();
        // Hiding ads mid-game gives the win panel 25 scaled units of bottom padding; at a scale of
        // 1.5 the cast gives 37 px.
        assertEquals((int) (25 * ScaleUtil.scale), won.getPaddingBottom());
        assertTrue(wanted(keyboard) > withAd); // the keyboard's own bottom margin is back
    }

    @Test
    public void noAdsWhenHidden() throws Exception {
        settings(",show_interstitial_every:1");
        // Set before the game opens, so neither the banner nor an interstitial gets created.
        UserPreferences.getInstance(RuntimeEnvironment.getApplication()).setHideAds(true);
        PlayActivity play = play();
        assertEquals(View.GONE, play.findViewById(R.id.ad_frame).getVisibility());
        assertFalse(Chartboost.sharedChartboost().hasCachedInterstitial("cb1"));
    }

    @Test
    public void noBannerOrInterstitialWhenSettingsTurnThemOff() throws Exception {
        settings(",show_banner:false"); // interstitial interval 0
        PlayActivity play = play();
        assertEquals(View.GONE, play.findViewById(R.id.ad_frame).getVisibility());
        assertFalse(Chartboost.sharedChartboost().hasCachedInterstitial("cb1"));
    }

    @Test
    @Config(qualifiers = "w240dp-h320dp-mdpi")
    public void noBannerOnSmallScreen() throws Exception {
        PlayActivity play = play();
        settle();
        // On a 240x320 dp screen the frame is gone and no banner view is added to it.
        assertEquals(View.GONE, play.findViewById(R.id.ad_frame).getVisibility());
        assertEquals(0, ((ViewGroup) play.findViewById(R.id.ad_frame)).getChildCount());
        UserPreferences.getInstance(play).setHideAds(true); // a purchase here must not break the screen
        settle();
    }
}
