// Stand-in for the Chartboost SDK's interstitial ads (no ad network here): an interstitial is a
// plain full-screen view laid over the activity, shown from a cached location and closed by back.
package com.chartboost.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.LinkedHashSet;
import java.util.Set;

public class Chartboost {
    private static Chartboost instance;

    Activity activity;
    Set<String> cached = new LinkedHashSet<String>();
    TextView showing;

    public static synchronized Chartboost sharedChartboost() {
        if (instance == null) {
            instance = new Chartboost();
        }
        return instance;
    }

    public void onCreate(Activity activity, String appId, String appSignature, Object delegate) {
        this.activity = activity;
    }

    public void startSession() {
    }

    public void onStart(Activity activity) {
        this.activity = activity;
    }

    public void onStop(Activity activity) {
    }

    public void cacheInterstitial(String location) {
        cached.add(location);
    }

    public boolean hasCachedInterstitial(String location) {
        return cached.contains(location);
    }

    /** Shows the oldest cached interstitial, if any, over the activity. */
    public void showInterstitial() {
        if (cached.isEmpty() || showing != null) {
            return;
        }
        cached.remove(cached.iterator().next());
        showing = new TextView(activity);
        showing.setText("Ad");
        showing.setGravity(Gravity.CENTER);
        showing.setTextColor(Color.WHITE);
        showing.setBackgroundColor(Color.DKGRAY);
        showing.setClickable(true);
        activity.addContentView(showing, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Closes a showing interstitial; false when none shows. */
    public boolean onBackPressed() {
        if (showing == null) {
            return false;
        }
        ((ViewGroup) showing.getParent()).removeView(showing);
        showing = null;
        return true;
    }
}
