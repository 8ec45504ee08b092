/*
 * Fits the text on one line after each layout by measuring with a copy of the paint and stepping
 * the size down one pixel at a time.
 */
package com.fenlalor.wtw2.view;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line TextView that shrinks its text size until the text fits its width.
 */
public class AutoResizeTextView extends TextView {
    private static final float MIN_TEXT_SIZE = 8;

    public AutoResizeTextView(Context context) {
        super(context);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Compound padding includes drawables beside the text, so this is the room the glyphs
        // actually get.
        int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (width <= 0) {
            return;
        }
        TextPaint paint = new TextPaint(getPaint());
        float size = getTextSize();
        String text = getText().toString();
        // Stops at 8 px even if the text is still too wide. Example: 40 px text measuring 300 in a
        // 250 px width shrinks to about 33 px.
        while (size > MIN_TEXT_SIZE && paint.measureText(text) > width) {
            size -= 1;
            paint.setTextSize(size);
        }
        // Setting the size requests another layout, so it is skipped when nothing changed.
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
