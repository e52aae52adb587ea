/*
 * Draws an outer drawable with an inner drawable centered on it, then overlays a rounded,
 * vertically fading fill that slides down as progress moves from 0 to 1. setProgress repaints the
 * offscreen fillBitmap through drawProgress and invalidates, and draw composes all three layers.
 * start builds a repeating animator once and reuses it until stop cancels and discards it.
 * Detaching from the window calls stop. The measured size is always the outer drawable's intrinsic
 * size.
 */
package com.nordelor.keyboard.store.aging.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.sylario.coolkeyboard.base.utils.DensityUtils;
import com.lezhuan.luckykeyboard.R;

public class LoadingView extends View {
    /**
     * Sized to the inner drawable; it holds the gradient fill for the current progress.
     */
    Bitmap fillBitmap;
    Canvas fillCanvas;
    Paint fillPaint;
    RectF clipRect;
    float cornerRadius;
    Path clipPath;
    Drawable outerDrawable;
    Drawable innerDrawable;
    /**
     * Fraction of the inner height by which the fill is pushed down; the animator drives it from 0
     * to 1.
     */
    float progress;
    Animator animator;


    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must be set before initResources, which builds the clip path from it.
        cornerRadius = DensityUtils.dpToPx(CoolKeyboardApplication.getAppContext(), 8f);
        initResources();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        cornerRadius = DensityUtils.dpToPx(CoolKeyboardApplication.getAppContext(), 8f);
        initResources();

    }

    private void initResources() {
        outerDrawable = ContextCompat.getDrawable(getContext(), R.drawable.aging_loading_outter);
        innerDrawable = ContextCompat.getDrawable(getContext(), R.drawable.aging_loading_inner);
        outerDrawable.setBounds(0, 0, outerDrawable.getIntrinsicWidth(), outerDrawable.getIntrinsicHeight());
        innerDrawable.setBounds(0, 0, innerDrawable.getIntrinsicWidth(), innerDrawable.getIntrinsicHeight());

        fillBitmap = Bitmap.createBitmap(innerDrawable.getBounds().width(), innerDrawable.getBounds().height(), Bitmap.Config.ARGB_8888);
        fillCanvas = new Canvas(fillBitmap);
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setAntiAlias(true);
        // Gradient runs from partly opaque at the top to fully transparent at the bottom across
        // the inner height.
        fillPaint.setShader(new LinearGradient(0, 0, 0, innerDrawable.getBounds().height(), Color.parseColor("#990099FF"), Color.parseColor("#000099FF"), Shader.TileMode.CLAMP));

        clipRect = new RectF(0, 0, innerDrawable.getBounds().width(), innerDrawable.getBounds().height());
        clipPath = new Path();
        // Rounded rectangle over the inner bounds keeps the fill inside rounded corners.
        clipPath.addRoundRect(clipRect, cornerRadius, cornerRadius, Path.Direction.CCW);
    }

    public float getProgress() {
        return progress;
    }

    /**
     * Each change repaints the fill bitmap right away rather than during draw.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        drawProgress(this.progress);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Ignores the parent's specs: an outer drawable of 300x200 always measures exactly
        // 300x200, overriding what super computed.
        final int widthMeasureSpec1 = MeasureSpec.makeMeasureSpec(outerDrawable.getBounds().width(), MeasureSpec.EXACTLY);
        final int heightMeasureSpec1 = MeasureSpec.makeMeasureSpec(outerDrawable.getBounds().height(), MeasureSpec.EXACTLY);
        setMeasuredDimension(widthMeasureSpec1, heightMeasureSpec1);
    }

    public void drawProgress(float progress) {
        if (fillCanvas != null) {
            // Clears first so fills drawn at earlier offsets do not build up.
            fillCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            fillCanvas.save();
            fillCanvas.clipPath(clipPath);
            // Example: inner height 100 and progress 0.25 shift the rect to 25..125, clipped to
            // 25..100, leaving the top 25px empty; at 1 nothing is visible.
            fillCanvas.translate(0f, fillCanvas.getHeight() * progress);
            fillCanvas.drawRect(0, 0, innerDrawable.getBounds().width(), innerDrawable.getBounds().height(), fillPaint);
            fillCanvas.restore();
            // Schedules draw so the updated bitmap reaches the screen.
            invalidate();
        }
    }

    public void start() {
        if (animator == null) {
            // Raw anonymous Property routes the animator's values to setProgress and getProgress.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, new Property(Float.class, "progress") {

                @Override
                public Object get(Object object) {
                    return getProgressOf((LoadingView) object);
                }

                @Override
                public void set(Object object, Object value) {
                    setProgressOf((LoadingView) object, (Float) value);
                }

                public Float getProgressOf(LoadingView loadingView) {
                    return (loadingView).getProgress();
                }

                public void setProgressOf(LoadingView loadingView, Float value) {
                    (loadingView).setProgress(value);
                }
            }, 0f, 1f);
            // 1.5s per pass, repeating until cancelled; the default repeat mode restarts from 0.
            objectAnimator.setDuration(1500);
            objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);

            animator = objectAnimator;
        }
        // The same animator is reused across start calls until stop clears it.
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            // Cleared so the next start builds a fresh animator.
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Drawn at its own bounds from the top-left, which fills the view because onMeasure sizes
        // the view to it.
        outerDrawable.draw(canvas);
        // Offsets that center the inner drawable: a 300px-wide view with a 200px-wide inner
        // drawable gives 50.
        float outterCenterX = (this.getWidth() - innerDrawable.getBounds().width()) / 2f;
        float outterCenterY = (this.getHeight() - innerDrawable.getBounds().height()) / 2f;
        canvas.save();
        canvas.translate(outterCenterX, outterCenterY);
        innerDrawable.draw(canvas);
        // Drawn in the same translated space so the fill lines up over the inner drawable.
        canvas.drawBitmap(fillBitmap, 0, 0, fillPaint);
        canvas.restore();
    }
}
