/*
 * Plays a full-screen cleaning animation driven by a single linear 0→1 animator whose value is
 * stored in progress and redrawn each frame. init() must run before the view is sized, drawn or
 * started, because it builds the animator and every particle that onSizeChanged and onDraw read.
 * When the animation starts, icons of up to five running apps are loaded on a background task and
 * turned into arc particles on the UI thread. Each element maps the shared progress through its
 * own time window and an easing curve to get its alpha, scale, rotation and distance from the
 * centre. Touches are swallowed until the animation ends.
 */
package com.nordelor.keyboard.ramclear.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.common.util.ScreenUtil;
import com.nordelor.keyboard.ramclear.common.RandomUtil;
import com.nordelor.keyboard.ramclear.util.AppInfoManager;
import com.nordelor.keyboard.ramclear.util.RunningAppInfo;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 清理动画控件
 */
public class CleanAnimeView extends View {

    private static final int[] dotDrawableIds = new int[]{
            R.drawable.clean_dot_0,
            R.drawable.clean_dot_1,
            R.drawable.clean_dot_2,
            R.drawable.clean_dot_3,
            R.drawable.clean_dot_4,
            R.drawable.clean_dot_5};

    /**
     * Screen size is read once from the application context when the class loads, so all instances
     * share these values.
     */
    private static final int screenWidth = ScreenUtil.getScreenWidth(CoolKeyboardApplication.getAppContext());
    private static final int screenHeight = ScreenUtil.getScreenHeight(CoolKeyboardApplication.getAppContext());

    /**
     * Dots and icons start about 0.6 screen widths from the centre, which puts them near or past
     * the edge. For example, a 1080 px wide screen gives 648 px.
     */
    private static final int dotRadius = (int) (0.6 * screenWidth);
    private static final int arcRadius = (int) (0.6 * screenWidth);
    private static final int iconSize = ScreenUtil.dpToPx(48.0F);
    private static final int arcRadiusRange = ScreenUtil.dpToPx(48.0F);
    private static final int arcOffsetRange = ScreenUtil.dpToPx(24.0F);
    private static final int dotRadiusRange = ScreenUtil.dpToPx(48.0F);
    private static final int dotOffsetRange = ScreenUtil.dpToPx(24.0F);

    /**
     * Filled only by the background icon task, so it stays empty for the first frames and whenever
     * no icons could be loaded.
     */
    private ArrayList<Particle> arcParticles = new ArrayList<>();
    /**
     * Keyed 0 to 4 by initDotParticles, so drawDotParticles can call get(i) with an index and
     * still find each dot.
     */
    private SparseArray<Particle> dotParticles = new SparseArray<>(5);
    private Particle fan;
    private Particle centerRound;
    private Particle centerArc;
    private Particle outArc;
    private Particle startBg;
    private Particle endBg;

    private Interpolator decelerateInterpolator = new DecelerateInterpolator();
    private Interpolator accelerateInterpolator = new AccelerateInterpolator();

    private ValueAnimator animator;

    /**
     * Current animator value in [0, 1], written by the update listener and read by every draw
     * method.
     */
    private float progress;

    /**
     * Starts false and becomes true in onAnimationEnd. onTouchEvent reads it to decide whether
     * touches pass through.
     */
    private boolean animationFinished;
    /**
     * Read only in initAnimator, so setDuration must be called before init() to take effect.
     */
    private long duration = 3000;

    private Animator.AnimatorListener animatorListener;
    private ValueAnimator.AnimatorUpdateListener updateListener;

    /**
     * Angle of the previous dot, used to spread the next one around the circle. It is never reset,
     * so a second init() continues from the last dot's angle.
     */
    private int lastAngle;

    public CleanAnimeView(Context context) {
        super(context);
    }

    public CleanAnimeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CleanAnimeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAnimatorListener(Animator.AnimatorListener listener) {
        animatorListener = listener;
    }

    public void setUpdateListener(ValueAnimator.AnimatorUpdateListener listener) {
        updateListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // draw background
        drawBackgrounds(canvas, progress);

        // Every particle drawable has bounds centred on (0, 0), so moving the origin to the view
        // centre draws them all around that point. The backgrounds are drawn first because they
        // use view coordinates.
        canvas.save();
        canvas.translate(getWidth() / 2, getHeight() / 2);
        // draw dots
        drawDotParticles(canvas, progress);
        // draw app icon arcs
        drawArcParticles(canvas, progress);
        // draw fan
        drawFan(canvas, progress);
        // draw center round
        drawCenterRound(canvas, progress);
        // draw center arc
        drawCenterArc(canvas, progress);
        // draw out arc
        drawOutArc(canvas, progress);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the animation runs, every event is consumed, so views underneath get no touches.
        // Once it has finished, the default View handling applies again.
        if(animationFinished) {
            return super.onTouchEvent(event);
        }
        return true;
    }

    private void drawBackgrounds(Canvas canvas, float progress) {
        canvas.save();
        // One eased fraction drives both backgrounds, since they share the window 0.8 to 1. For
        // example, at progress 0.9 the window fraction is 0.5, and eased it is 0.25. The start
        // background then gets alpha 191 and the end background gets 63.
        float fraction = accelerateInterpolator.getInterpolation(startBg.progress(progress));
        // Stays fully opaque before the fade window. Alpha is reset on every frame because the
        // drawable keeps the last value set.
        startBg.drawable.setAlpha(255);
        if (progress >= startBg.startTime) {
            startBg.drawable.setAlpha((int) (255 * lerpReverse(startBg.startAlpha, startBg.endAlpha, fraction)));
        }
        startBg.drawable.draw(canvas);
        if (progress >= endBg.startTime) {
            endBg.drawable.setAlpha((int) (255 * lerp(endBg.startAlpha, endBg.endAlpha, fraction)));
            endBg.drawable.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Replaces the screen-sized bounds set in initBackgrounds with the view's own size.
        startBg.drawable.setBounds(0, 0, w, h);
        endBg.drawable.setBounds(0, 0, w, h);

    }

    private void drawArcParticles(Canvas canvas, float progress) {
        int size = arcParticles.size();
        for (int i = 0; i < size; i++) {
            Particle p = arcParticles.get(i);
            if (p == null || p.drawable == null) {
                continue;
            }
            canvas.save();

            if (p.startTime > progress || p.endTime <= progress) {
                canvas.restore();
                continue;
            }

            // Eases the overall progress rather than the particle's own window, so position, alpha
            // and scale depend on global time. The particle's window only decides whether it is
            // visible.
            final float fraction = decelerateInterpolator.getInterpolation(progress);

            // First rotates to the particle's direction, then moves along the rotated x axis, so
            // the icon slides along a ray toward the centre as the distance shrinks.
            canvas.rotate(p.angle);
            canvas.translate(lerpInt(p.startDistance, p.endDistance, fraction), 0);
            canvas.rotate(p.rotationOffset);
            // Adds 0 to 4 degrees of spin on each drawn frame. The spin speed therefore depends on
            // the frame rate and is not tied to progress.
            p.rotationOffset += RandomUtil.RANDOM.nextInt(5);

            final int alpha = (int) (255 * lerp(p.startAlpha, p.endAlpha, fraction));
            final float scale = lerp(p.startScale, p.endScale, fraction);
            p.drawable.setAlpha(alpha);

            canvas.scale(scale, scale);
            p.drawable.draw(canvas);
            canvas.restore();
        }
    }

    private void drawDotParticles(Canvas canvas, float progress) {
        int size = dotParticles.size();
        for (int i = 0; i < size; i++) {
            Particle p = dotParticles.get(i);
            if (p == null || p.drawable == null) {
                continue;
            }
            canvas.save();

            if (p.startTime > progress || p.endTime <= progress) {
                canvas.restore();
                continue;
            }

            // With the accelerate curve (t²), dots move slowly at first. For example, progress 0.5
            // gives a fraction of 0.25.
            final float fraction = accelerateInterpolator.getInterpolation(progress);
            canvas.rotate(p.angle);
            p.drawable.setAlpha((int) (255 * lerp(p.startAlpha, p.endAlpha, fraction)));
            canvas.translate(lerpInt(p.startDistance, p.endDistance, fraction), 0);

            final float scale = lerp(p.startScale, p.endScale, fraction);
            canvas.scale(scale, scale);

            p.drawable.draw(canvas);
            canvas.restore();
        }
    }

    private void drawFan(Canvas canvas, float progress) {
        // The fan disappears at progress 1, so the final frame does not draw it.
        if (progress >= fan.endTime) {
            return;
        }
        canvas.save();

        final float fraction = accelerateInterpolator.getInterpolation(progress);
        // Spins up to 720 degrees as the accelerate curve runs over the whole animation. For
        // example, progress 0.5 gives 0.25 × 720 = 180 degrees.
        canvas.rotate(lerpInt(0, fan.angle, fraction));

        // Shrinking happens only inside its own window from 0.8 to 1. For example, at progress 0.9
        // the eased window fraction is 0.25, which gives scale 0.75.
        if (progress >= fan.startTime) {
            final float fraction2 = accelerateInterpolator.getInterpolation(fan.progress(progress));
            final float scale = lerp(fan.startScale, fan.endScale, fraction2);
            canvas.scale(scale, scale);
        }

        fan.drawable.draw(canvas);
        canvas.restore();
    }

    private void drawCenterRound(Canvas canvas, float progress) {
        if (progress >= centerRound.endTime) {
            return;
        }
        canvas.save();

        // Stays at full size until 0.8, then shrinks toward 0 by the end. It does not rotate.
        if (progress >= centerRound.startTime) {
            final float fraction2 = accelerateInterpolator.getInterpolation(centerRound.progress(progress));
            final float scale = lerp(centerRound.startScale, centerRound.endScale, fraction2);
            canvas.scale(scale, scale);
        }

        centerRound.drawable.draw(canvas);
        canvas.restore();
    }

    private void drawCenterArc(Canvas canvas, float progress) {
        if (progress >= centerArc.endTime) {
            return;
        }
        canvas.save();

        final float fraction = accelerateInterpolator.getInterpolation(progress);
        // Turns with the same curve and angle as the fan, so both stay in step.
        canvas.rotate(lerpInt(0, centerArc.angle, fraction));

        if (progress >= centerArc.startTime) {
            final float fraction2 = accelerateInterpolator.getInterpolation(centerArc.progress(progress));
            final float scale = lerp(centerArc.startScale, centerArc.endScale, fraction2);
            canvas.scale(scale, scale);
        }

        centerArc.drawable.draw(canvas);
        canvas.restore();
    }

    private void drawOutArc(Canvas canvas, float progress) {
        if (progress >= outArc.endTime) {
            return;
        }
        canvas.save();

        final float fraction = accelerateInterpolator.getInterpolation(progress);
        // Follows the same spin-then-shrink timing as the fan and the centre arc.
        canvas.rotate(lerpInt(0, outArc.angle, fraction));

        if (progress >= outArc.startTime) {
            final float fraction2 = accelerateInterpolator.getInterpolation(outArc.progress(progress));
            final float scale = lerp(outArc.startScale, outArc.endScale, fraction2);
            canvas.scale(scale, scale);
        }

        outArc.drawable.draw(canvas);
        canvas.restore();
    }

    public void setDuration(long dur) {
        duration = dur;
    }

    /**
     * Build order matters only in that every particle must exist before the first layout or draw.
     * Arc particles are created later, when the animation starts.
     */
    public void init() {
        initAnimator();
        initDotParticles();
        initFan();
        initCenterRound();
        initCenterArc();
        initOutArc();
        initBackgrounds();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Requires init() to have run. Cancelling a running ValueAnimator still fires
        // onAnimationEnd, so the outer listener is notified before it is cleared.
        animator.cancel();
        animatorListener = null;
        updateListener = null;
    }

    private void initAnimator() {
        animator = ValueAnimator.ofFloat(0, 1);
        // A non-positive duration is raised to 1 ms.
        duration = Math.max(1, duration);
        animator.setDuration(duration);
        // Linear, so progress equals elapsed time. Each element applies its own easing when
        // drawing.
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Looking up running apps and their icons happens off the UI thread. onPostExecute
                // runs on the UI thread, the same one that calls onDraw, so arcParticles is only
                // changed there.
                new AsyncTask<Context, Void, List<Drawable>>() {

                    @Override
                    protected List<Drawable> doInBackground(Context... params) {
                        return loadIcons(params);
                    }

                    @Override
                    protected void onPostExecute(List<Drawable> drawables) {
                        addParticles(drawables);
                    }

                    protected List<Drawable> loadIcons(Context... params) {
                        return loadAppIcons(params[0], iconSize);
                    }

                    protected void addParticles(List<Drawable> drawables) {
                        // Clears the previous run's icons. An empty list leaves no arc particles,
                        // and createArcParticle is never called with size 0.
                        arcParticles.clear();
                        int size = drawables.size();
                        for (int i = 0; i < size; i++) {
                            arcParticles.add(createArcParticle(drawables.get(i), size, i));
                        }
                    }
                }.execute(getContext());
                animationFinished = false;
                if (animatorListener != null) {
                    animatorListener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animationFinished = true;
                if (animatorListener != null) {
                    animatorListener.onAnimationEnd(animation);
                }
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Stores the value and requests a redraw before forwarding to the outer listener,
                // so the listener sees the same progress that the next frame will draw.
                progress = (Float) animation.getAnimatedValue();
                invalidate();
                if (updateListener != null) {
                    updateListener.onAnimationUpdate(animation);
                }
            }
        });
    }

    private void initDotParticles() {
        for (int i = 0; i < 5; i++) {
            Drawable drawable;
            // Five dots and six drawable ids, so each index up to 4 maps to its own drawable.
            if (i < dotDrawableIds.length) {
                drawable = getResources().getDrawable(dotDrawableIds[i]);
            } else {
                drawable = getResources().getDrawable(dotDrawableIds[RandomUtil.RANDOM.nextInt(dotDrawableIds.length)]);
            }
            // Centring the bounds on the origin lets the canvas rotate and scale the dot around
            // its own middle.
            drawable.setBounds(
                    -drawable.getIntrinsicWidth() / 2,
                    -drawable.getIntrinsicHeight() / 2,
                    drawable.getIntrinsicWidth() / 2,
                    drawable.getIntrinsicHeight() / 2);
            dotParticles.put(i, createDotParticle(drawable));
        }
    }

    private void initFan() {
        fan = new Particle();
        fan.drawable = getResources().getDrawable(R.drawable.clean_fan);
        fan.drawable.setBounds(
                -fan.drawable.getIntrinsicWidth() / 2,
                -fan.drawable.getIntrinsicHeight() / 2,
                fan.drawable.getIntrinsicWidth() / 2,
                fan.drawable.getIntrinsicHeight() / 2);
        // Two full turns over the whole animation, applied in drawFan.
        fan.angle = 720;
        fan.endScale = 0;
        fan.startScale = 1;
        fan.startTime = 0.8f;
        fan.endTime = 1f;
    }

    private void initCenterRound() {
        centerRound = new Particle();
        centerRound.drawable = getResources().getDrawable(R.drawable.clean_center_round);
        centerRound.drawable.setBounds(
                -centerRound.drawable.getIntrinsicWidth() / 2,
                -centerRound.drawable.getIntrinsicHeight() / 2,
                centerRound.drawable.getIntrinsicWidth() / 2,
                centerRound.drawable.getIntrinsicHeight() / 2);
        centerRound.endScale = 0;
        centerRound.startScale = 1;
        centerRound.startTime = 0.8f;
        centerRound.endTime = 1f;
    }

    private void initCenterArc() {
        centerArc = new Particle();
        centerArc.drawable = getResources().getDrawable(R.drawable.clean_center_arc);
        centerArc.drawable.setBounds(
                -centerArc.drawable.getIntrinsicWidth() / 2,
                -centerArc.drawable.getIntrinsicHeight() / 2,
                centerArc.drawable.getIntrinsicWidth() / 2,
                centerArc.drawable.getIntrinsicHeight() / 2);
        centerArc.angle = 720;
        centerArc.endScale = 0;
        centerArc.startScale = 1;
        centerArc.startTime = 0.8f;
        centerArc.endTime = 1f;
    }

    private void initOutArc() {
        outArc = new Particle();
        outArc.drawable = getResources().getDrawable(R.drawable.clean_out_arc);
        outArc.drawable.setBounds(
                -outArc.drawable.getIntrinsicWidth() / 2,
                -outArc.drawable.getIntrinsicHeight() / 2,
                outArc.drawable.getIntrinsicWidth() / 2,
                outArc.drawable.getIntrinsicHeight() / 2);
        outArc.angle = 720;
        outArc.endScale = 0;
        outArc.startScale = 1;
        outArc.startTime = 0.8f;
        outArc.endTime = 1f;
    }

    private void initBackgrounds() {
        startBg = new Particle();
        startBg.drawable = getResources().getDrawable(R.drawable.clean_start_bg);
        startBg.drawable.setBounds(0, 0, screenWidth, screenHeight);
        // Cross-fades with endBg over the final fifth of the animation. Before that only startBg
        // is visible.
        startBg.startTime = 0.8f;
        startBg.endTime = 1f;
        startBg.startAlpha = 1f;
        startBg.endAlpha = 0f;

        endBg = new Particle();
        endBg.drawable = getResources().getDrawable(R.drawable.clean_end_bg);
        endBg.drawable.setBounds(0, 0, screenWidth, screenHeight);
        endBg.startTime = 0.8f;
        endBg.endTime = 1f;
        endBg.startAlpha = 0f;
        endBg.endAlpha = 1f;
    }

    private Particle createDotParticle(Drawable drawable) {
        Particle p = new Particle();
        p.drawable = drawable;
        // The first dot, or any dot after an angle of zero, gets a random direction. Each later
        // dot is placed 36 to 107 degrees past the previous one.
        if (lastAngle == 0) {
            p.angle = (int) (RandomUtil.RANDOM.nextFloat() * 360);
        } else {
            p.angle = lastAngle + (int) (RandomUtil.RANDOM.nextFloat() * 72 + 36);
        }
        lastAngle = p.angle;
        p.startScale = 1;
        p.endScale = 0.5f;
        p.startAlpha = 0.8f;
        p.endAlpha = 0.3f;
        // t is in [0, 0.2), so the visible window ranges from 0.1 to 0.8 at its widest down to 0.3
        // to 0.6 at its narrowest. For example, t = 0.15 gives 0.25 to 0.65. The min never lowers
        // 0.8 − t, because t is not negative.
        float t = RandomUtil.RANDOM.nextFloat() * 0.2f;
        p.startTime = 0.1f + t;
        p.endTime = Math.min(0.8f, 0.8f - t);
        // Starts near the outer radius, up to 48 dp inside it, and ends within 24 dp of the
        // centre, so dots are drawn inward.
        p.startDistance = (int) (dotRadius - RandomUtil.RANDOM.nextFloat() * dotRadiusRange);
        p.endDistance = (int) (RandomUtil.RANDOM.nextFloat() * dotOffsetRange);
        return p;
    }

    public void attachTo(ViewGroup parent) {
        // -1 is MATCH_PARENT for both width and height, so the view covers the whole parent.
        parent.addView(this, new FrameLayout.LayoutParams(-1, -1));
    }

    public void startAnimation() {
        animator.start();
    }

    public static List<Drawable> loadAppIcons(Context context, int iconSize) {
        // Takes only the first five running apps in the order returned. Packages whose icon lookup
        // fails are skipped, so the list can be shorter than five.
        List<RunningAppInfo> apps = AppInfoManager.getInstance(context).getRunningApps();
        int size = Math.min(5, apps.size());
        List<Drawable> drawables = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        for (int i = 0; i < size; i++) {
            Drawable drawable = loadAppIcon(pm, apps.get(i).packageName, iconSize);
            if (drawable != null) {
                drawables.add(drawable);
            }
        }
        return drawables;
    }

    public static Drawable loadAppIcon(PackageManager pm, String pkg, int iconSize) {
        Drawable drawable = null;
        try {
            drawable = pm.getApplicationIcon(pkg);
            // Centres the icon on the origin and sets its size to iconSize, so it is drawn at 48
            // dp before the particle scale is applied.
            drawable.setBounds(-iconSize / 2, -iconSize / 2, iconSize / 2, iconSize / 2);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return drawable;
    }

    private Particle createArcParticle(Drawable drawable, int size, int position) {
        Particle p = new Particle();
        p.drawable = drawable;
        // Splits the circle into equal sectors and places each icon at a random angle inside its
        // own sector. For example, with 3 icons, part is 120, and the icon at position 1 lands
        // between 120 and 239 degrees.
        int part = 360 / size;
        p.angle = (int) (position * part + RandomUtil.RANDOM.nextFloat() * part);
        p.startAlpha = 0.3f;
        p.endAlpha = 0.9f;
        p.startScale = 0.4f;
        // Each icon shrinks from 0.4 to a random final scale between 0.2 and 0.4 while fading in
        // from 0.3 to 0.9 alpha.
        p.endScale = (float) (0.2f + RandomUtil.RANDOM.nextFloat() * 0.2);
        p.rotationOffset = 0;
        p.endDistance = (int) (RandomUtil.RANDOM.nextFloat() * arcOffsetRange);
        p.startDistance = (int) (arcRadius - RandomUtil.RANDOM.nextFloat() * arcRadiusRange);
        float t = RandomUtil.RANDOM.nextFloat() * 0.2f;
        p.startTime = 0.1f + t;
        p.endTime = Math.min(0.8f, 0.8f - t);
        return p;
    }

    /**
     * The result is cast to int, which drops the fraction toward zero. For example, lerpInt(0,
     * 720, 0.3) gives 216.
     */
    public static int lerpInt(int from, int to, float fraction) {
        return (int) lerp(from, to, fraction);
    }

    /**
     * Plain linear interpolation. A fraction of 0 gives from and a fraction of 1 gives to. For
     * example, lerp(0.3, 0.9, 0.5) gives 0.6.
     */
    public static float lerp(float from, float to, float fraction) {
        return from + (to - from) * fraction;
    }

    /**
     * Gives the same result as lerp. For example, with from 1 and to 0 it gives 1 − fraction.
     */
    public static float lerpReverse(float from, float to, float fraction) {
        return from - (from - to) * fraction;
    }

    /**
     * Mutable state for one animated element. angle and distance are in degrees and pixels, alpha
     * and scale are fractions, and the times are points on the 0 to 1 progress scale.
     */
    public static class Particle {
        public Drawable drawable;
        public int angle;
        public int startDistance;
        public int endDistance;
        public int rotationOffset;
        public float startAlpha;
        public float endAlpha;
        public float startTime;
        public float endTime;
        public float startScale;
        public float endScale;

        /**
         * Maps global progress into this particle's window as a value from 0 to 1 and returns 0
         * outside the window. For example, with a window of 0.8 to 1, progress 0.9 gives 0.5 and
         * progress 1.0 gives 1.
         */
        public float progress(float progress) {
            if (progress < startTime || progress > endTime) {
                return 0;
            }
            return (progress - startTime) / (endTime - startTime);
        }
    }
}
