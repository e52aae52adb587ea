package com.nordelor.keyboard.ui;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * A pill (a disc when square) whose colour runs from one colour to another when played: the
 * track and the knob of the switch drawn in the privacy toast. With the gradient on, the fill
 * runs from the start colour on the left to the current colour on the right.
 */
public class ColorGradientAnimationView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int startColor;
    private int endColor;
    private int currentColor;
    private long duration = 300;
    private boolean useGradient = true;
    private ValueAnimator animator;

    public ColorGradientAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGradientColors(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        this.currentColor = startColor;
        invalidate();
    }

    public void setAnimationDuration(int duration) {
        this.duration = duration;
    }

    public void setUseGradient(boolean useGradient) {
        this.useGradient = useGradient;
        invalidate();
    }

    /** Sets up the colour run from the start colour; playAnimation starts it. */
    public void prepare() {
        if (animator != null) {
            animator.cancel();
        }
        currentColor = startColor;
        animator = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentColor = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        invalidate();
    }

    public void playAnimation() {
        if (animator == null) {
            prepare();
        }
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        if (useGradient && getWidth() > 0) {
            paint.setShader(new LinearGradient(0, 0, getWidth(), 0, startColor, currentColor, Shader.TileMode.CLAMP));
        } else {
            paint.setShader(null);
            paint.setColor(currentColor);
        }
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawRoundRect(bounds, radius, radius, paint);
    }
}
