package com.fenlalor.wtw2.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's own image view, used by its layouts and views.
 */
public class ImageView extends android.widget.ImageView {
    public ImageView(Context context) {
        super(context);
    }

    public ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
