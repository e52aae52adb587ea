/*
 * An ImageView that spins its image around its center without stopping. The constructor sets the
 * image from the first styled attribute, falling back to a default drawable, and starts an endless
 * linear rotation. setVisibility restarts the rotation on VISIBLE and clears it for any other
 * value. startRotation and stopRotation do the same on request.
 */
package com.nordelor.keyboard.storeplugin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.nordelor.keyboard.res.StyleableIds;
import com.lezhuan.luckykeyboard.R;

public class RotateView extends ImageView {
    private Animation rotateAnimation;
    private int duration = 1000;

    public RotateView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.RotateView);
        setImageResource(typedArray.getResourceId(0, R.drawable.play_go_progressbar));
        typedArray.recycle();

        initAnimation();
    }

    private void initAnimation() {
        // Pivot values of 0.5 relative to the view itself place the pivot at its center.
        rotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        // The duration is the time in milliseconds for one full turn, 1000 by default.
        rotateAnimation.setDuration(duration);
        // The rotation never ends on its own.
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setFillAfter(true);

        startAnimation(rotateAnimation);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The animation is cleared before restarting, so making the view visible always begins a
        // fresh rotation.
        if (visibility == VISIBLE) {
            clearAnimation();
            startAnimation(rotateAnimation);
        } else {
            clearAnimation();
        }
    }

    public void setDuration(int duration) {
        this.duration = duration;
        // Only this one animation object is updated, and every later start uses it.
        rotateAnimation.setDuration(this.duration);
    }

    public void startRotation() {
        startAnimation(rotateAnimation);
    }

    public void stopRotation() {
        clearAnimation();
    }
}
