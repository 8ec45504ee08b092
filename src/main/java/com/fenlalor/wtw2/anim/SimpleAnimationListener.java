package com.fenlalor.wtw2.anim;

import android.view.animation.Animation;

/**
 * An AnimationListener that does nothing; subclasses override only what they need.
 */
public class SimpleAnimationListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
