/*
 * Scales layouts designed for a 480-wide screen to the device by one factor, the visible window
 * width divided by 480. scaleRoot walks a view tree and calls scaleView on each view to multiply
 * layout size, margins or position, padding, text size and compound drawable bounds. A child
 * implementing SelfScaledView gets setScreenScale instead and handles its own subtree. The scale
 * and the last window size live in static fields, which the overload taking an explicit scale
 * reads, so getScale must run first. Values are multiplied in place, so scaling a view twice
 * compounds.
 */
package com.fenlalor.wtw2.view;

import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlalor.wtw2.core.Resources;

public class ScaleUtil {
    public static float scale;
    public static int scrWidth, scrHeight;

    /**
     * Records the visible window size and returns its width over 480, e.g. 720 px wide gives 1.5.
     */
    public static float getScale(View v) {
        Rect r = new Rect();
        v.getWindowVisibleDisplayFrame(r);
        scrWidth = r.width();
        scrHeight = r.height();
        return ((float)r.width()) / 480;
    }

    public static void scaleRoot(View v) {
        scaleRoot(v, true, Resources.getFont(v.getContext()));
    }
    public static void scaleRoot(View v, boolean includeRoot, Typeface font) {
        final float scale = getScale(v);
        ScaleUtil.scale = scale;
        if (includeRoot)
        scaleView(v, font, scale);
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                if (child instanceof SelfScaledView) {
                    ((SelfScaledView)child).setScreenScale(scale, font, scrWidth, scrHeight);
                } else {
                    // Recursion passes the computed scale, so getScale runs once per tree.
                    scaleRoot(child, true, font, scale);
                }
            }
        }
    }

    /**
     * Hands SelfScaledView children the scrWidth and scrHeight left by the last getScale.
     */
    public static void scaleRoot(View v, boolean includeRoot, Typeface font, float scale) {
        if (includeRoot)
            scaleView(v, font, scale);
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                if (child instanceof SelfScaledView ) {
                    ((SelfScaledView)child).setScreenScale(scale, font, scrWidth, scrHeight);
                } else {
                    scaleRoot(child, true, font, scale);
                }
            }
        }
    }

    /**
     * v must have layout params. Text size is read and set in pixels, e.g. 20 px at scale 1.5
     * becomes 30 px; every scaled view also has its sound effects turned off.
     */
    public static void scaleView(View v, Typeface f, float scale) {
        scaleLayoutParams(v.getLayoutParams(), scale);

        v.setPadding((int)(v.getPaddingLeft() * scale), (int)(v.getPaddingTop() * scale),
                (int)(v.getPaddingRight() * scale), (int)(v.getPaddingBottom() * scale));
        v.setSoundEffectsEnabled(false);
        if (v instanceof TextView) {
            TextView tv = (TextView)v;
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * scale);
            tv.setTypeface(f);
            int dwPad = tv.getCompoundDrawablePadding();
            if (dwPad != 0) tv.setCompoundDrawablePadding((int)(dwPad*scale));

            Drawable[] compoundDrawables = tv.getCompoundDrawables();
            boolean hasCompoundDrawables = false;
            for (Drawable dr : compoundDrawables) {
                if (dr != null) {
                    // Only drawables with a positive intrinsic size are resized, and
                    // setCompoundDrawables is called again only then, so the TextView takes the
                    // new bounds.
                    if (dr.getIntrinsicWidth() > 0 && dr.getIntrinsicHeight() > 0) {
                        dr.setBounds(0, 0, (int)(dr.getIntrinsicWidth() * scale), (int)(dr.getIntrinsicHeight() * scale));
                        hasCompoundDrawables = true;
                    }
                }
            }
            if (hasCompoundDrawables) {
                tv.setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], compoundDrawables[2], compoundDrawables[3]);
            }
        }
        if (v instanceof ImageView) {
            ImageView imageView = (ImageView)v;
            imageView.setSoundEffectsEnabled(false);
        }
    }

    private static void scaleLayoutParams(ViewGroup.LayoutParams lp, float scale) {
        // Only positive sizes scale: MATCH_PARENT and WRAP_CONTENT are negative constants, and 0
        // stays 0. Compound int multiplication truncates, e.g. a margin of 5 at scale 1.5 becomes
        // 7.
        if (lp.height > 0) lp.height = (int) (lp.height * scale);
        if (lp.width > 0) lp.width = (int) (lp.width * scale);
        if (lp instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams)lp;
            ll.bottomMargin *= scale;
            ll.leftMargin *= scale;
            ll.rightMargin *= scale;
            ll.topMargin *= scale;
        } else if (lp instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams)lp;
            rl.bottomMargin *= scale;
            rl.leftMargin *= scale;
            rl.rightMargin *= scale;
            rl.topMargin *= scale;
        } else if (lp instanceof AbsoluteLayout.LayoutParams) {
            AbsoluteLayout.LayoutParams rl = (AbsoluteLayout.LayoutParams)lp;
            rl.x *= scale;
            rl.y *= scale;
        }
        // Checked apart from the chain above, so frame margins scale too.
        if (lp instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams ll = (FrameLayout.LayoutParams)lp;
            ll.bottomMargin *= scale;
            ll.leftMargin *= scale;
            ll.rightMargin *= scale;
            ll.topMargin *= scale;
        }
    }

    /**
     * Views that scale their own children; scaleRoot hands them the scale, font and screen size
     * instead of walking into them.
     */
    public static interface SelfScaledView {
        void setScreenScale(float scale, Typeface font, int width, int height);
    }
}
