/*
 * Lazily loads the shared game font from app assets once and caches it in a static field for every
 * later caller.
 */
package com.fenlalor.wtw2.core;

import android.content.Context;
import android.graphics.Typeface;

public class Resources {

    public static Typeface font = null;

    public static Typeface getFont(Context context) {
        if (font == null) {
            // The application context is used, so the cached Typeface holds no reference to the
            // calling activity.
            font = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/walibi-holland.ttf" );
        }
        return font;
    }
}
