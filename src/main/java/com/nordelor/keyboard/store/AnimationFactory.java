package com.nordelor.keyboard.store;

import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;

/**
 * Small view animations of the store and settings pages.
 */
public class AnimationFactory {

    /**
     * The mark of a chosen item pops in: it grows from nothing past full size and settles.
     */
    public static Animation createSelectedAnimation() {
        ScaleAnimation animation = new ScaleAnimation(0f, 1f, 0f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);
        animation.setInterpolator(new OvershootInterpolator());
        return animation;
    }
}
