/*
 * Adds no behaviour: its three constructors only pass their arguments on to AutoResizeTextView.
 */
package com.fenlalor.wtw2.view;

import android.content.Context;
import android.util.AttributeSet;

public class AutoResizeButton extends AutoResizeTextView {
    public AutoResizeButton(Context context) {
        super(context);
    }

    public AutoResizeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoResizeButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
