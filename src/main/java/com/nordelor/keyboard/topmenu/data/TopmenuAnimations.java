/*
 * Builds short attention animations for a top menu button. Each call returns a new instance, and
 * all three use REVERSE repeats so the motion swings back and forth.
 */
package com.nordelor.keyboard.topmenu.data;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * The attention animations of a top menu button: 2 a pulse, 3 a shake, 4 a hop.
 */
public class TopmenuAnimations {
    public static Animation createAnimation2() {
        // Grows to 115% about the centre. A repeat count of 3 gives 4 runs of 300 ms (grow,
        // shrink, grow, shrink), 1.2 s in all, ending at normal size.
        ScaleAnimation animation = new ScaleAnimation(1.0F, 1.15F, 1.0F, 1.15F,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        animation.setDuration(300);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(3);
        return animation;
    }

    public static Animation createAnimation3() {
        // Rocks between -10 and 10 degrees about the centre: 6 runs of 100 ms, 0.6 s in all.
        RotateAnimation animation = new RotateAnimation(-10F, 10F,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        animation.setDuration(100);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(5);
        return animation;
    }

    public static Animation createAnimation4() {
        // Rises by 15% of its own height and drops back, twice: 4 runs of 200 ms.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0F,
                Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, -0.15F);
        animation.setDuration(200);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(3);
        return animation;
    }
}
