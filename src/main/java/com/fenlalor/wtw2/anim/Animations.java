/*
 * Enum values name preset view animations, and getAnimation maps each one to a static builder with
 * fixed direction flags. The builders create translate, rotate, scale, alpha and 3D-flip
 * animations, then apply the duration and a start offset taken from delay. Several of them combine
 * parts in an AnimationSet. No builder touches a view, so callers must show or hide views
 * themselves.
 */
package com.fenlalor.wtw2.anim;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public enum Animations {
    None,
    Condense, Dissolve,
    WhirlIn, WhirlOut,
    WhirlInCCW, WhirlOutCCW,
    Increase, Shrink,
    FlipOutRight, FlipInLeft;

    /**
     * None matches no case and returns null. Condense builds the dissolve with out false, growing
     * back from 1.5x while fading in from 0.8 alpha. Dissolve builds it with out true.
     */
    public Animation getAnimation(int duration, int delay) {
        Animation anim = null;
        switch (this) {
            case Condense:
                anim = getDissolveAnimation(false, false, duration, delay);
                break;
            case Dissolve:
                anim = getDissolveAnimation(true, false, duration, delay);
                break;
            case WhirlIn:
                anim = getWhirlAnimation(false, true, duration, delay);
                break;
            case WhirlOut:
                anim = getWhirlAnimation(true, true, duration, delay);
                break;
            case WhirlInCCW:
                anim = getWhirlAnimation(false, false, duration, delay);
                break;
            case WhirlOutCCW:
                anim = getWhirlAnimation(true, false, duration, delay);
                break;
            case Increase:
                anim = getScaleAnimation(true, duration, delay);
                break;
            case Shrink:
                anim = getScaleAnimation(false, duration, delay);
                break;
            case FlipOutRight:
                anim = getFlipRightAnimation(true, duration, delay);
                break;
            case FlipInLeft:
                anim = getFlipRightAnimation(false, duration, delay);
                break;
        }
        return anim;
    }

    /***
     * Slide out to the right
     */
    public static Animation getMoveOutRightAnimation(Interpolator inter, long duration, long delay) {

        // Moves from the view's own x to one full parent width further right, with y unchanged. In
        // a 400 px wide parent, the view ends 400 px to the right.
        Animation anim = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_PARENT, 1, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0f);
        anim.setInterpolator(inter);
        anim.setDuration(duration);
        anim.setStartOffset(delay);

        return anim;
    }

    /***
     * Slide in from the left. This does not fade the object.
     */
    public static Animation getMoveInFromLeftAnimation(Interpolator inter, long duration, long delay) {
        // Starts one parent width to the left and ends at the view's own position.
        Animation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0f);
        anim.setInterpolator(inter);
        anim.setDuration(duration);
        anim.setStartOffset(delay);
        return anim;
    }


    /***
     * Moves up, then falls back down.
     *
     * @param magnitude - % (between 0 and 1) that it moves from the origin
     */
    public static Animation getJumpAnimation(float magnitude, long duration, long delay, boolean bounce, float dampen) {
        // Splits the duration into a longer rise and a shorter fall. With duration 900 and dampen
        // 1: second = 900 / 3 = 300 and first = 600. With dampen 0 the two halves are equal.
        long second = (int) (duration / (2 + dampen));
        long first = duration - second;
        // Travels from magnitude times the view height below the origin to the same distance above
        // it. With magnitude 0.2 and height 100, that is +20 to -20.
        Animation trans = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_SELF, magnitude, Animation.RELATIVE_TO_SELF, -magnitude);
        trans.setStartOffset(delay);
        trans.setDuration(first);
        trans.setInterpolator(new DecelerateInterpolator());

        Animation trans2 = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_SELF, -magnitude, Animation.RELATIVE_TO_SELF, magnitude);
        // Offsetting the fall by delay plus first starts it as soon as the rise ends.
        trans2.setStartOffset(delay + first);
        trans2.setDuration(second);
        trans2.setInterpolator(bounce ? new BounceInterpolator() : new AccelerateInterpolator());

        // Passing false lets each part keep its own interpolator: decelerating on the way up,
        // bouncing or accelerating on the way down.
        AnimationSet anim = new AnimationSet(false);
        anim.addAnimation(trans);
        anim.addAnimation(trans2);
        return anim;
    }

    /***
     * This does NOT handle showing the view or hiding the view!!!
     */
    public static Animation getFlipRightAnimation(boolean out, long duration, long delay) {
        Animation anim;

        if (out) {
            // Out turns from 0 to 90 degrees, ending edge-on, with reverse true so depth grows
            // from 0. In turns from -90 to 0 while depth shrinks back to 0.
            anim = new Rotate3dAnimation(0f, 90f, 0f, 0f, true);
        } else {
            anim = new Rotate3dAnimation(-90f, 0f, 0f, 0f, false);
        }
        ((Rotate3dAnimation) anim).setPivot(Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.33f);
        anim.setDuration(duration);
        anim.setStartOffset(delay);
        return anim;
    }

    public static Animation getWhirlAnimation(boolean out, boolean clockwise, int duration, int delay) {
        // Two full turns about the centre, clockwise for positive degrees and counter-clockwise
        // for negative.
        RotateAnimation anim = new RotateAnimation(0, clockwise ? 720f : -720f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(duration);
        anim.setStartOffset(delay);

        int s1;
        int s2;
        // Out scales from 1 down to 0, and in scales from 0 up to 1, because s2 is always 1 - s1.
        if (out) {
            s1 = 1;
        } else {
            s1 = 0;
        }
        s2 = 1 - s1;

        ScaleAnimation anim2 = new ScaleAnimation(s1, s2, s1, s2, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim2.setDuration(duration);
        anim2.setStartOffset(delay);

        // Passing true makes both parts share the set's interpolator. fillBefore applies the
        // starting scale during the delay, so a whirl-in view sits at scale 0 until it starts.
        AnimationSet animSet = new AnimationSet(true);
        animSet.addAnimation(anim);
        animSet.addAnimation(anim2);
        animSet.setFillBefore(true);

        return animSet;
    }


    /**
     * This does NOT handle showing the view or hiding the view!!!
     *
     * @param out      if this is true, the view grows and fades slightly; otherwise it shrinks back from the grown state.
     * @param noAlpha  if this is false, the view's alpha changes as well (depending on the 'out' param), otherwise the view will stay the same alpha
     * @param duration how long the animation takes
     */
    public static Animation getDissolveAnimation(boolean out, boolean noAlpha, int duration, int delay) {
        AnimationSet animSet = new AnimationSet(true);
        ScaleAnimation anim;

        // Scales about the centre: 1 to 1.5 going out, and 1.5 back to 1 coming in.
        if (out) {
            anim = new ScaleAnimation(1f, 1.5f, 1f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        } else {
            anim = new ScaleAnimation(1.5f, 1f, 1.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        }
        anim.setDuration(duration);
        anim.setStartOffset(delay);
        animSet.addAnimation(anim);

        // noAlpha true leaves alpha untouched.
        if (!noAlpha) {
            AlphaAnimation anim2;
            if (out) {
                // Fades only to 0.8, never to invisible.
                anim2 = new AlphaAnimation(1.0f, 0.8f);
            } else {
                anim2 = new AlphaAnimation(0.8f, 1.0f);
            }
            anim2.setDuration(duration);
            anim2.setStartOffset(delay);
            animSet.addAnimation(anim2);
        }

        return animSet;

    }


    /**
     * Scales about the centre, 0 to 1 when growing and 1 to 0 when shrinking.
     */
    public static Animation getScaleAnimation(boolean grow, int duration, int delay) {
        int s1;
        int s2;
        if (grow) {
            s1 = 0;
        } else {
            s1 = 1;
        }
        s2 = 1 - s1;
        ScaleAnimation anim = new ScaleAnimation(s1, s2, s1, s2, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(duration);
        anim.setStartOffset(delay);

        return anim;
    }
}
