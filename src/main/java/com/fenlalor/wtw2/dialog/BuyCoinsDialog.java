/*
 * Coin-shop dialog showing up to three purchasable items from the server settings, plus one shared
 * bonus button. Each show() refreshes the ads notice, the item buttons and the bonus button. An
 * item tap goes through the in-app store with the dialog's owner activity, so callers must set
 * that before showing. The bonus button (button0) offers rating first and an app promo otherwise;
 * after either is used, setupBonusButton re-runs and may hand the button to the other offer or
 * hide it.
 */
package com.fenlalor.wtw2.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlalor.wtw2.R;
import com.fenlalor.wtw2.g_billing.GInAppStoreV3;
import com.fenlalor.wtw2.manager.SoundManager;
import com.fenlalor.wtw2.manager.UserPreferences;
import com.fenlalor.wtw2.model.Item;
import com.fenlalor.wtw2.model.Settings;
import com.fenlalor.wtw2.model.Store;
import com.fenlalor.wtw2.view.OutlinedTextView;
import com.fenlalor.wtw2.view.ScaleUtil;

public class BuyCoinsDialog extends GameDialog  {

    public BuyCoinsDialog(Context context) {
        super(context);
        setContentView(R.layout.dd_buy_dialog);
    }

    @Override
    public void show() {
        super.show();

        // The "ads will vanish" note appears only when banners are enabled in settings and ads are
        // not otherwise hidden.
        boolean showsAds = UserPreferences.getInstance(getContext()).getSettings().isShowBanners();
        showsAds &= !UserPreferences.getInstance(getContext()).shouldHideAds();

        findViewById(R.id.adsWillVanish).setVisibility(showsAds ? View.VISIBLE : View.GONE);

        Settings settings = UserPreferences.getInstance(getContext()).getSettings();
        // Settings items 0 to 2 map to button1 to button3; a null item hides its button, so fewer
        // offers simply show fewer buttons.
        setupButton(R.id.button1, settings.getItem(0));
        setupButton(R.id.button2, settings.getItem(1));
        setupButton(R.id.button3, settings.getItem(2));

        setupBonusButton();
    }

    void setupButton(int resId, final Item item) {
        ViewGroup btn = (ViewGroup) findViewById(resId);
        if (item == null) {
            btn.setVisibility(View.GONE);
        } else {
            ((TextView)btn.findViewById(R.id.price)).setText(item.getPrice());
            ((TextView)btn.findViewById(R.id.amount)).setText(Integer.toString(item.getAmount()));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundManager.playButtonSound();
                    buyItem(item);
                }
            });
        }
    }

    /**
     * store.buy needs the owner activity; any exception is logged and swallowed, so a failed
     * purchase leaves the dialog open with no message.
     */
    void buyItem(Item item) {
        try {
            Store store = GInAppStoreV3.getInstance(getContext());
            store.buy(item, getOwnerActivity());
        } catch (Exception e) {
            Log.e("WhatsTheWord", e.getMessage(), e);
        }
    }

    void setupBonusButton() {
        boolean rateUs = setupBonusButtonRateUs();
        // the promo only takes the button when rating is not offered
        boolean promoted = !rateUs && setupBonusButtonDownloadPromo();

        // button0 is hidden only when neither offer claimed it.
        findViewById(R.id.button0).setVisibility(!(rateUs || promoted) ? View.GONE : View.VISIBLE);
    }

    boolean setupBonusButtonRateUs() {
        if (UserPreferences.getInstance(getContext()).canRate()) {
            ViewGroup btn = (ViewGroup) findViewById(R.id.button0);
            OutlinedTextView price = (OutlinedTextView)btn.findViewById(R.id.price);
            price.setText2(R.string.rate_us);
            price.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale * 27.0f);
            btn.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Opens the store page of this app's own package.
                intent.setData(Uri.parse("market://details?id=" + getContext().getPackageName()));
                try {
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    return; // no app store: nothing is rated
                }
                // Marked rated only after the store activity launched; re-running setupBonusButton
                // then lets the promo take the button or hides it.
                UserPreferences.getInstance(getContext()).setRated();
                setupBonusButton();
            }});

            return true;
        } else {
            return false;
        }
    }

    boolean setupBonusButtonDownloadPromo() {
        UserPreferences userPrefs = UserPreferences.getInstance(getContext());
        Settings settings = userPrefs.getSettings();
        final String packageName = settings.getFullScreenBannerPackageName();
        String appName = settings.getFullscreenBannerAppName();

        // The promo needs both a package and an app name from settings, and is skipped once that
        // same package was recorded as the downloaded bonus.
        if (packageName != null && appName != null && !packageName.equals(userPrefs.getDownloadedBonus())) {
            ViewGroup btn = (ViewGroup) findViewById(R.id.button0);
            OutlinedTextView price = (OutlinedTextView)btn.findViewById(R.id.price);
            price.setText2(appName);
            // Smaller text than the rate label (18 vs 27 scaled px), since app names can be
            // longer.
            price.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale * 18.0f);
            btn.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + packageName));
                try {
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    return; // no app store: the store page isn't opened
                }
                // Recording the package makes the check above fail next time, so this promo is not
                // offered again.
                UserPreferences.getInstance(getContext()).setDownloadedBonus(packageName);
                setupBonusButton();
            }});

            return true;
        } else {
            return false;
        }
    }
}
