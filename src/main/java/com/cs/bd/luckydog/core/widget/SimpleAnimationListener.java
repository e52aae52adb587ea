package com.cs.bd.luckydog.core.widget;

import android.view.animation.Animation;

/**
 * An animation listener whose methods do nothing; override the ones needed.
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
