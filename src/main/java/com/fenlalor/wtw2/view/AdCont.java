/*
 * Hosts one banner ad view and sets the keyboard view's bottom margin and the stage-won view's
 * bottom padding to match whether an ad shows. start must run first: it stores those two views,
 * then either hides the container or builds a Google banner sized by screen size. startAmazonAds
 * builds an Amazon ad layout that reloads about once a minute and, on a failed load, replaces
 * itself with the Google banner. The hidden flag is shared state: start clears it, hideAds and
 * destroy set it, and the ad callbacks and the refresh loop read it.
 */
package com.fenlalor.wtw2.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.fenlalor.wtw2.manager.UserPreferences;
import com.fenlalor.wtw2.model.Settings;
import com.fenlalor.wtw2.util.Utils;
import com.google.ads.Ad;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;

public class AdCont extends RelativeLayout {

    private com.google.ads.AdView gAdView;
    private com.amazon.device.ads.AdLayout aAdView;
    private View stageWonView;
    private KeyboardView keyboardView;
    private AdTargetingOptions amazonAdTargeting;
    /**
     * True whenever no banner should show; only start clears it. Ad callbacks turn it into layout
     * changes through setOtherPaddings(!hidden), and refreshAmazonAdDelayed stops rescheduling
     * once it is true.
     */
    boolean hidden = true;

    public AdCont(Context context) {
        super(context);
    }

    public AdCont(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdCont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void start(Activity activity, KeyboardView keybdView, View wonView) {
        final float size = Utils.getScreenSize(activity);
        final UserPreferences prefs = UserPreferences.getInstance(getContext());
        Settings settings = prefs.getSettings();
        // Kept on every path, since hideAds uses them whenever a purchase sets hideAd.
        keyboardView = keybdView;
        stageWonView = wonView;
        // Screens under 3.5 by Utils.getScreenSize show no banner. On this path hidden stays true.
        if (size < 3.5 || !settings.isShowBanners() || prefs.shouldHideAds()) {
            // GONE drops the container from layout, so no space is kept for a banner.
            setVisibility(View.GONE);
        } else {
            hidden = false;
            startGoogleAds(activity, size);
        }
    }

    void startAmazonAds(Activity activity, float size) {
        AdRegistration.setAppKey(getContext().getApplicationContext(), "YOUR_AMAZON_APP_KEY");
        // Below 6 the 320x50 layout is used, otherwise 600x90; size 5.5 gives 320x50 and 7.0 gives
        // 600x90.
        if (size < 6) {
            aAdView = new AdLayout(getContext(), AdLayout.AdSize.AD_SIZE_320x50);
        } else {
            aAdView = new AdLayout(getContext(), AdLayout.AdSize.AD_SIZE_600x90);
        }
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        addView(aAdView, lp);
        // Kept in a field so each timed reload in refreshAmazonAdDelayed reuses the same
        // targeting.
        amazonAdTargeting = new AdTargetingOptions();
        aAdView.loadAd(amazonAdTargeting);
        aAdView.setListener(new AdListener() {
            @Override
            public void onAdLoaded(AdLayout adLayout, AdProperties adProperties) {
                // Posted so the margin and padding change runs from this view's message queue
                // after the load callback returns.
                post(new Runnable() {
                    @Override
                    public void run() {
                        setOtherPaddings(!hidden);
                    }
                });
                // Each successful load schedules the next one, so loads repeat while hidden stays
                // false.
                refreshAmazonAdDelayed();
            }

            @Override
            public void onAdExpanded(AdLayout adLayout) {

            }

            @Override
            public void onAdCollapsed(AdLayout adLayout) {

            }

            @Override
            public void onAdFailedToLoad(AdLayout adLayout, AdError adError) {
                // fall back to Google ads
                aAdView.destroy();
                // Removal and the Google setup are posted to this view's queue, using the activity
                // and size captured from startAmazonAds.
                post(new Runnable() {
                    @Override
                    public void run() {
                        removeView(aAdView);
                        // Clearing the field keeps destroy from destroying this layout a second
                        // time.
                        aAdView = null;
                        startGoogleAds(activity, size);
                    }
                });
            }
        });
    }

    void refreshAmazonAdDelayed() {
        // hidden is read only when the wait is scheduled, not when it ends.
        if (!hidden) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If a load is still running after the wait, another 60 second wait starts
                    // instead of a second load.
                    if (aAdView.isAdLoading()) {
                        refreshAmazonAdDelayed();
                    } else {
                        aAdView.loadAd(amazonAdTargeting);
                    }
                }
            }, 60 * 1000);
        }
    }

    void startGoogleAds(Activity activity, float size) {
        // The format grows with screen size: below 6.5 BANNER, from 6.5 to below 9 IAB_BANNER, 9
        // and up IAB_LEADERBOARD; size 8.0 picks IAB_BANNER.
        if (size < 6.5) {
            gAdView = new com.google.ads.AdView(activity, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
        } else if (size < 9) {
            gAdView = new com.google.ads.AdView(activity, AdSize.IAB_BANNER, "YOUR_ADMOB_PUBLISHER_ID");
        } else {
            gAdView = new com.google.ads.AdView(activity, AdSize.IAB_LEADERBOARD, "YOUR_ADMOB_PUBLISHER_ID");
        }

        AdRequest request = new AdRequest();
        // Clears any earlier ad view, such as an Amazon layout, so this banner is the only child.
        removeAllViews();
        addView(gAdView);

        gAdView.loadAd(request);

        gAdView.setAdListener(new com.google.ads.AdListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                // The preference is read again on every received ad, so a change after start hides
                // the banner at the next load.
                if (UserPreferences.getInstance(getContext()).shouldHideAds()) {
                    hideAds();
                } else {
                    keyboardView.setNoBottomMargin(true);
                }
                // Runs after hideAds may have set hidden, in which case setOtherPaddings(false) is
                // applied.
                post(new Runnable() {
                    @Override
                    public void run() {
                        setOtherPaddings(!hidden);
                    }
                });
            }

            @Override
            public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
            }

            @Override
            public void onPresentScreen(Ad ad) {
            }

            @Override
            public void onDismissScreen(Ad ad) {
            }

            @Override
            public void onLeaveApplication(Ad ad) {
            }
        });
    }

    void setOtherPaddings(boolean adVisible) {
        keyboardView.setNoBottomMargin(adVisible);
        // With no ad the padding is 25 times ScaleUtil.scale, truncated to int: a scale of 1.5
        // gives 37 from 37.5. With an ad it is 0.
        stageWonView.setPadding(0, 0, 0, adVisible ? 0 : (int) (25 * ScaleUtil.scale));
        requestLayout();
    }


    void hideAds() {
        // Set here as well as in setOtherPaddings, so the margin still changes if that call
        // throws.
        keyboardView.setNoBottomMargin(false);
        try {
            // Any exception is swallowed, so hidden is still set below.
            setOtherPaddings(false);
        } catch (Exception e) {
        }
        hidden = true;
    }

    public void destroy() {
        // Set first so refreshAmazonAdDelayed schedules no further waits.
        hidden = true;
        if (aAdView != null) {
            aAdView.destroy();
        }
        if (gAdView != null) {
            gAdView.destroy();
        }
    }
}
