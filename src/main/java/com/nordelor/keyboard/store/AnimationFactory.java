package com.nordelor.keyboard.store;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/** The store's small animations: the red point's pulse and the pop of a newly selected mark. */
public class AnimationFactory {

    /** The red point (badge) grows and shrinks back, three times. */
    public static Animation getRedPointAnimation() {
        ScaleAnimation animation = new ScaleAnimation(1f, 1.3f, 1f, 1.3f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(5);
        return animation;
    }

    /** A selected mark pops in from nothing. */
    public static Animation createSelectedAnimation() {
        ScaleAnimation animation = new ScaleAnimation(0f, 1f, 0f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        return animation;
    }
}
