// Stand-in for the Amazon Mobile Ads SDK (no ad network here): the app key is only kept.
package com.amazon.device.ads;

import android.content.Context;

public class AdRegistration {
    static String appKey;

    public static void setAppKey(Context context, String key) {
        appKey = key;
    }
}
