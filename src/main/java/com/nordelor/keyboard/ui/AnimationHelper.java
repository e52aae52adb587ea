/*
 * Builds reusable view animations with static, stateless helpers: an endlessly bouncing vertical
 * translate, a fade-in rise that then settles back, and a slide-up entrance. The first two return
 * animations for the caller to start, while slideUpIn starts its own animator at once.
 */
package com.nordelor.keyboard.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.lezhuan.luckykeyboard.R;

public class AnimationHelper {
    public static Animation createRepeatTranslate(int fromY, int toY) {
        TranslateAnimation ta = new TranslateAnimation(
                0, 0,
                fromY, toY);

        // Each leg takes 1666 ms; with INFINITE and REVERSE the view moves fromY to toY, then
        // back, and repeats until the animation is cancelled.
        ta.setDuration(1666);
        ta.setRepeatCount(TranslateAnimation.INFINITE);
        ta.setRepeatMode(TranslateAnimation.REVERSE);
        return ta;
    }

    public static AnimatorSet createFadeSlideSet(View view, float startX, float offY, int delay, int duration1, int duration2) {
        AnimatorSet animatorSet = new AnimatorSet();
        // The start state is applied at once, so the view sits shifted and invisible even before
        // the set is started.
        view.setTranslationX(startX);
        view.setAlpha(0);
        ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(view, "alpha", 1).setDuration(duration1);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "TranslationY", -offY).setDuration(duration1);
        // The delay is counted in units of 100 ms (delay 3 gives 300 ms) and is set only on the
        // rise animator.
        objectAnimator.setStartDelay(delay * 100);

        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(view, "TranslationY", 0).setDuration(duration2);

        // The rise and the fade play together; after both, the view drops back to translationY 0
        // over duration2.
        animatorSet.play(objectAnimator).with(alphaAnimation).before(objectAnimator1);
        return animatorSet;
    }

    public static void slideUpIn(final View layout) {
        // The view starts pushed down by the share layout's height and decelerates up to 0 over
        // 400 ms.
        int measuredHeight = CoolKeyboardApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.sticker_detail_share_layout_height);
        layout.setTranslationY(measuredHeight);
        ObjectAnimator slideAnim = ObjectAnimator.ofFloat(layout, "TranslationY", 0).setDuration(400);
        slideAnim.setInterpolator(new DecelerateInterpolator());
        slideAnim.start();
    }
}
