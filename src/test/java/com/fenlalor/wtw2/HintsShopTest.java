/*
 * Drives the play screen under Robolectric to check the hints dialog, the coin shop with its
 * Google and Amazon purchase paths, and the rate-us and promotion bonuses. settings() changes the
 * app's settings before playReady() opens a level and waits for its first picture. Dialogs are
 * reached by clicking views and then reading ShadowDialog's latest dialog. The @After method
 * switches both purchase answers back to unpaid and failed, so a paying setting never carries into
 * the next test.
 */
package com.fenlalor.wtw2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.inapp.purchasing.PurchaseResponse.PurchaseRequestStatus;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.fenlalor.wtw2.activity.PlayActivity;
import com.fenlalor.wtw2.dialog.BuyCoinsDialog;
import com.fenlalor.wtw2.dialog.RateUsDialog;
import com.fenlalor.wtw2.dialog.UseHintsDialog;
import com.fenlalor.wtw2.g_billing.IabHelper;
import com.fenlalor.wtw2.manager.AmazonStore;
import com.fenlalor.wtw2.manager.UserPreferences;
import com.fenlalor.wtw2.model.Item;
import com.fenlalor.wtw2.model.Settings;
import com.fenlalor.wtw2.view.OutlinedTextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** J6 hints, J7 coin shop, J8 rate-us prompt, J17 Amazon store and the Google billing paths. */
public class HintsShopTest extends AppTestBase {
    @After
    public void unpaid() {
        IabHelper.setPays(false);
        PurchasingManager.setAnswer(PurchaseRequestStatus.FAILED);
    }

    static UserPreferences prefs() {
        return UserPreferences.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The app's settings with some keys changed, taken the app's way: JSON, setOld, save, reload. */
    static void settings(Object... keyValues) throws Exception {
        // Starts from the current settings as JSON, so keys that aren't named keep their values.
        // keyValues alternate key and value: ("show_rate_us_every", 1) sets one key. An odd-length
        // array throws on the missing last value.
        JSONObject json = prefs().getSettings().toJSON();
        for (int i = 0; i < keyValues.length; i += 2) json.put((String) keyValues[i], keyValues[i + 1]);
        Settings s = new Settings(json);
        // The new settings get the current ones through setOld before saving. After
        // reloadSettings, later prefs().getSettings() calls reflect the change.
        s.setOld(prefs().getSettings());
        s.save(RuntimeEnvironment.getApplication());
        UserPreferences.reloadSettings();
    }

    PlayActivity playReady() throws Exception {
        PlayActivity play = play();
        // Tests must not touch keys before the level's first picture view has a drawable.
        waitFor(() -> LaunchTest.imageIn(game(play), R.id.image1).getDrawable() != null);
        settle();
        return play;
    }

    static ViewGroup game(PlayActivity a) {
        return (ViewGroup) a.findViewById(R.id.theGame);
    }

    static void touch(View v) {
        // A single ACTION_DOWN at (1,1), stamped with the current uptime, is all the touch a key
        // gets here.
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        settle();
    }

    /** Clicks the bomb key and returns the dialog it opens. */
    static Dialog hints(ViewGroup game) {
        // Scans direct children for the image whose drawable was made from btn_bomb. If none
        // matches, nothing is clicked and whatever dialog was latest before is returned.
        for (int i = 0; i < game.getChildCount(); i++) {
            View v = game.getChildAt(i);
            if (v instanceof ImageView && ((ImageView) v).getDrawable() != null
                    && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.btn_bomb) v.performClick();
        }
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks a view of the dialog; returns the latest dialog after. */
    static Dialog click(Dialog d, int id) {
        // settle() runs before the dialog is read, so a dialog opened by the click is the one
        // returned.
        d.findViewById(id).performClick();
        settle();
        return ShadowDialog.getLatestDialog();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String nextUrl() {
        // Each call takes the next started activity off the application's queue, so consecutive
        // calls read URLs in the order they were opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
    }

    @Test
    public void hintsRemoveAndRevealChargeTheirPrices() throws Exception {
        // 100 coins covers the remove price of 39 and then the reveal price of 19: 100 − 39 = 61,
        // then 61 − 19 = 42.
        prefs().setCoins(100);
        PlayActivity play = playReady();
        ViewGroup game = game(play);
        Dialog hints = hints(game);
        assertTrue(hints instanceof UseHintsDialog);
        View h = hints.getWindow().getDecorView();
        assertEquals("39", text(h, R.id.button1_price)); // the settings' prices
        assertEquals("19", text(h, R.id.button2_price));

        click(hints, R.id.button1); // remove letters: 6 of the 8 spare keys go
        assertEquals(61, prefs().getCoins());
        // 12 keys minus the 6 removed leaves 6 visible, which includes the four letters of TREE.
        int visible = 0;
        for (Button key : LaunchTest.buttons(game, false)) if (shown(key)) visible++;
        assertEquals(6, visible);

        hints = hints(game);
        // After letters have been removed once, the dialog shows the remove button disabled.
        assertFalse(hints.findViewById(R.id.button1).isEnabled());
        click(hints, R.id.button2); // reveal a letter
        assertEquals(42, prefs().getCoins());
        Button revealed = null;
        List<Button> slots = LaunchTest.buttons(game, true);
        // A revealed letter lands in its own position, so any filled slot i must hold TREE's i-th
        // letter.
        for (int i = 0; i < 4; i++) {
            String t = slots.get(i).getText().toString();
            if (t.length() > 0) {
                assertEquals("TREE".substring(i, i + 1), t);
                revealed = slots.get(i);
            }
        }
        touch(revealed); // can't be untyped
        // Touching the revealed slot leaves it filled, so the typed text is still one letter long.
        assertEquals(1, LaunchTest.letters(slots).length());

        // 18 is below the cheaper price of 19, so the reveal click opens the coin shop over the
        // still-showing hints dialog and charges nothing.
        prefs().setCoins(18); // too few for either
        hints = hints(game);
        Dialog shop = click(hints, R.id.button2);
        assertTrue(shop instanceof BuyCoinsDialog);
        assertTrue(hints.isShowing());
        assertEquals(18, prefs().getCoins());
    }

    @Test
    public void coinShopSellsPacksThroughGoogleBilling() throws Exception {
        PlayActivity play = playReady();
        play.findViewById(R.id.coins).performClick();
        Dialog shop = ShadowDialog.getLatestDialog();
        View root = shop.getWindow().getDecorView();
        // adsWillVanish is shown before any purchase; a purchase sets shouldHideAds.
        assertTrue(shown(shop.findViewById(R.id.adsWillVanish)));
        int[] ids = {R.id.button1, R.id.button2, R.id.button3};
        // The three pack buttons show the settings' items 0 to 2 in order, each with its price
        // string and amount.
        for (int i = 0; i < 3; i++) {
            Item pack = prefs().getSettings().getItem(i);
            assertEquals(pack.getPrice(), text(root.findViewById(ids[i]), R.id.price));
            assertEquals("" + pack.getAmount(), text(root.findViewById(ids[i]), R.id.amount));
        }
        // With payments on, button2 buys the medium pack, which takes the coins from 0 to 1000 and
        // updates the header.
        IabHelper.setPays(true);
        click(shop, R.id.button2);
        assertEquals(1000, prefs().getCoins());
        assertEquals("1000", text(play.findViewById(R.id.header), R.id.coins));
        assertTrue(prefs().shouldHideAds());
        // The purchase is logged under the tag wtw2 with its product id.
        assertTrue(ShadowLog.getLogsForTag("wtw2").stream().anyMatch(l -> l.msg.contains("mediumcoinspack")));
        shop.dismiss();
        play.findViewById(R.id.coins).performClick();
        assertFalse(shown(shop.findViewById(R.id.adsWillVanish)));
    }

    @Test
    public void unpaidPurchaseGivesNothingAndOwnedOnesAreCreditedAtSetup() throws Exception {
        PlayActivity play = playReady();
        IabHelper.setPays(true); // bought earlier, never consumed
        // The purchase is made straight through IabHelper with an empty key and a listener that
        // ignores the result.
        new IabHelper(play, "").launchPurchaseFlow(play, "smallcoinspack", 1, (r, p) -> { });
        IabHelper.setPays(false);
        play.findViewById(R.id.coins).performClick();
        // With payments off, the button3 purchase fails, so the only coins are the 300 from the
        // pack already owned when the shop sets up billing.
        click(ShadowDialog.getLatestDialog(), R.id.button3);
        assertEquals(300, prefs().getCoins()); // the owned pack only
    }

    @Test
    public void bonusButtonRatesThenPromotesOnceThenHides() throws Exception {
        // A promoted package and name give the bonus button a second stage that points at that
        // app.
        settings("full_screen_banner_package_name", "org.example.other", "full_screen_app_name", "Other");
        PlayActivity play = playReady();
        play.findViewById(R.id.coins).performClick();
        Dialog shop = ShadowDialog.getLatestDialog();
        View bonus = shop.findViewById(R.id.button0);
        assertEquals("Rate us", text(bonus, R.id.price));
        // The first bonus click opens this app's market page and gives 100 coins. The label then
        // switches to the promoted app's name.
        click(shop, R.id.button0);
        assertEquals("market://details?id=com.fenlalor.wtw2", nextUrl());
        assertEquals(100, prefs().getCoins());
        assertEquals("Other", text(bonus, R.id.price));
        // The second click opens the promoted app's page and adds another 100, for a total of 200.
        // The button is then hidden.
        click(shop, R.id.button0);
        assertEquals("market://details?id=org.example.other", nextUrl());
        assertEquals(200, prefs().getCoins());
        assertFalse(shown(bonus));
    }

    @Test
    public void rateUsPromptAfterEveryNthLevel() throws Exception {
        // A value of 1 makes the prompt appear after the first solved level.
        settings("show_rate_us_every", 1);
        PlayActivity play = playReady();
        // Touches the first visible key for each letter. The break keeps one pass from typing both
        // E keys for a single E.
        for (char c : "TREE".toCharArray()) {
            for (Button key : LaunchTest.buttons(game(play), false)) {
                if (shown(key) && key.getText().toString().equals("" + c)) {
                    touch(key);
                    break;
                }
            }
        }
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate instanceof RateUsDialog);
        // Coins are read after the level's bonus, so only the rating reward of 100 is measured.
        int coins = prefs().getCoins();
        click(rate, R.id.okayBtn);
        assertEquals("market://details?id=com.fenlalor.wtw2", nextUrl());
        assertEquals(coins + 100, prefs().getCoins());
    }

    @Test
    public void withoutAnAppStoreNothingIsRatedAndPlayGoesOn() throws Exception {
        settings("show_rate_us_every", 1);
        PlayActivity play = play();
        // checkActivities(true) makes starting an activity that no app can handle fail.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app opens market links
        AdsTest.solve(play, "TREE");
        // Both the rate prompt's okay button and the shop's bonus button try the market link, and
        // neither may credit coins or mark the app as rated.
        click(ShadowDialog.getLatestDialog(), R.id.okayBtn);
        play.findViewById(R.id.coins).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.button0);
        assertEquals(3, prefs().getCoins()); // the level's bonus alone
        assertTrue(prefs().canRate());
        assertFalse(play.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void longPromotedAppNameKeepsToOneLine() throws Exception {
        settings("full_screen_banner_package_name", "org.example.other", "full_screen_app_name", "A long promoted app name that wraps");
        // setRated skips the rate-us stage, so the bonus button already shows the promoted name.
        prefs().setRated();
        play().findViewById(R.id.coins).performClick();
        settle();
        View price = ShadowDialog.getLatestDialog().findViewById(R.id.button0).findViewById(R.id.price);
        // Drawing onto a bitmap of the view's size makes OutlinedTextView build mTextLayout, which
        // is then read by reflection.
        price.draw(new Canvas(Bitmap.createBitmap(price.getWidth(), price.getHeight(), Bitmap.Config.ARGB_8888)));
        Layout drawn = (Layout) MenuReminderLockTest.field(OutlinedTextView.class, "mTextLayout").get(price);
        assertEquals(1, drawn.getLineCount());
    }

    @Test
    public void amazonStoreCreditsOnlyASuccessfulPurchase() throws Exception {
        AmazonStore store = AmazonStore.getInstance(RuntimeEnvironment.getApplication());
        // With the default FAILED answer, buying item 0 credits nothing. The main looper must idle
        // before the response is handled.
        store.buy(prefs().getSettings().getItem(0), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, prefs().getCoins());
        PurchasingManager.setAnswer(PurchaseRequestStatus.SUCCESSFUL);
        // After the answer switches to SUCCESSFUL, item 2 credits 2500 coins and turns on the
        // no-ads flag.
        store.buy(prefs().getSettings().getItem(2), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2500, prefs().getCoins());
        assertTrue(prefs().shouldHideAds());
    }
}
