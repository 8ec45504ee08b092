// Stand-in for the Amazon Mobile Ads SDK (no ad network here): a blank banner view that reports
// each load as done at once.
package com.amazon.device.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdLayout extends View {
    public enum AdSize {
        AD_SIZE_320x50, AD_SIZE_600x90
    }

    AdListener listener;

    public AdLayout(Context context, AdSize adSize) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd(AdTargetingOptions options) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded(AdLayout.this, new AdProperties());
                }
            }
        });
        return true;
    }

    public boolean isAdLoading() {
        return false;
    }

    public void destroy() {
        listener = null;
    }
}
