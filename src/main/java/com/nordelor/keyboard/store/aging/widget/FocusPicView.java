/*
 * Draws a focus overlay onto a transparent TextureView outside the normal view draw pass. When
 * active, it draws a translucent white mask with a circular hole, an animated grid-and-radar scan
 * clipped to that hole, and a white ring. When inactive, it draws the same mask with an
 * avatar-shaped hole instead. Every redraw goes through requestRedraw, which queues one delayed
 * message to a main-looper handler. handleMessage then locks the texture canvas, clears it and
 * calls drawFocus. An ObjectAnimator drives progress, and each setProgress schedules a redraw;
 * start, stop, attach and detach turn it on and off.
 */
package com.nordelor.keyboard.store.aging.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Property;
import android.view.TextureView;
import android.view.animation.LinearInterpolator;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.res.StyleableIds;
import com.sylario.coolkeyboard.base.utils.DensityUtils;
import com.lezhuan.luckykeyboard.R;

/**
 * Acts as its own Handler.Callback, so the drawing in handleMessage runs on the main looper.
 */
public class FocusPicView extends TextureView implements Handler.Callback {

    /**
     * Chooses which drawFocus branch runs; start sets it and stop clears it.
     */
    boolean active;

    /**
     * The only message code handled; requestRedraw checks for a pending one so at most one redraw
     * is queued.
     */
    private static final int UPDATE_REQUEST = 999;

    /**
     * Shift, in pixels, of the circle or avatar center away from the view center, read from XML
     * attributes.
     */
    int offsetX;
    int offsetY;

    /**
     * Radius of the hole and ring, 140dp, the same value as scanRadius, so the scan circle exactly
     * fills the hole.
     */
    int radius;
    int strokeWidth;
    int maskColor;
    int ringColor;

    private Drawable avatarDrawable;
    private Bitmap avatarBitmap;
    private Canvas avatarCanvas;


    /**
     * Offscreen square of side 2 * scanRadius; grid and radar are painted into it each frame, then
     * sampled through the shader to fill a circle.
     */
    Bitmap scanBitmap;

    int scanRadius;
    int scanHeight;
    private Paint shaderPaint;
    private BitmapShader shader;


    private Drawable overlay;
    /**
     * Boxed so the custom Property can pass it straight through; it is the radar's current
     * downward travel in pixels.
     */
    Float progress = 0f;
    private Canvas scanCanvas;
    private Drawable gridDrawable;
    private Drawable radarDrawable;
    private ObjectAnimator animator;
    private Handler handler;


    public FocusPicView(Context context) {
        this(context, null);
    }

    public FocusPicView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FocusPicView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public FocusPicView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(attrs, defStyleAttr);
    }

    /**
     * Runs at the end of readAttributes; it loads grid and radar at intrinsic size, then builds
     * the animator, scan bitmap and handler.
     */
    private void initResources() {
        setWillNotDraw(false);


        scanRadius = DensityUtils.dpToPx(CoolKeyboardApplication.getAppContext(), 140f);

        gridDrawable = ContextCompat.getDrawable(getContext(), R.drawable.camera_pic_scan_grid);
        radarDrawable = ContextCompat.getDrawable(getContext(), R.drawable.camera_pic_scan_radar);
        gridDrawable.setBounds(0, 0, gridDrawable.getIntrinsicWidth(), gridDrawable.getIntrinsicHeight());
        radarDrawable.setBounds(0, 0, radarDrawable.getIntrinsicWidth(), radarDrawable.getIntrinsicHeight());
        // Example: radar 200px and grid 300px tall give scanHeight 500, so the animator runs
        // progress from 0 to 510.
        scanHeight = radarDrawable.getIntrinsicHeight() + gridDrawable.getIntrinsicHeight();

        scanCanvas = new Canvas();

        // The explicit Property calls setProgress directly, so every animation frame schedules a
        // redraw.
        animator = ObjectAnimator.ofFloat(this,
                new Property<FocusPicView, Float>(Float.class, "progress") {
                    @Override
                    public Float get(FocusPicView view) {
                        return view.getProgress();
                    }

                    @Override
                    public void set(FocusPicView view, Float value) {
                        view.setProgress(value);
                    }
                },
                0, scanHeight + 10);

        // One linear 1.5s sweep that restarts from 0 forever until cancelled.
        animator.setDuration(1500);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setRepeatMode(ObjectAnimator.RESTART);


        // Guard so the scan bitmap, shader and paint are created only once.
        if (scanBitmap == null) {
            scanBitmap = Bitmap.createBitmap(scanRadius * 2, scanRadius * 2, Bitmap.Config.ARGB_8888);
            scanCanvas.setBitmap(scanBitmap);
            shaderPaint = new Paint();
            shader = new BitmapShader(scanBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shaderPaint.setShader(shader);
            shaderPaint.setStyle(Paint.Style.FILL);
        }

        // requestRedraw and the surface listener depend on this handler; it exists only after
        // initResources has run.
        handler = new Handler(Looper.getMainLooper(), this);
    }


    private void readAttributes(AttributeSet attrs, int defStyle) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableIds.StyleableAttrs.FocusPicViewAttrs, defStyle, 0);
        // Index 0 of the styleable array is the Y offset and index 1 is the X offset.
        if (a.hasValue(0)) {
            setOffsetY(a.getDimensionPixelSize(0, 0));
        }
        if (a.hasValue(1)) {
            setOffsetX(a.getDimensionPixelSize(1, 0));
        }
        a.recycle();
        // Non-opaque so pixels cleared to transparent show the views behind the texture.
        setOpaque(false);

        this.setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                // First frame once the surface exists; before that lockCanvas returns null and
                // handleMessage draws nothing.
                requestRedraw();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

            }
        });
        setWillNotDraw(false);
        setBackground(null);
        radius = DensityUtils.dpToPx(CoolKeyboardApplication.getAppContext(), 140f);
        strokeWidth = DensityUtils.dpToPx(CoolKeyboardApplication.getAppContext(), 2f);
        maskColor = Color.parseColor("#CCFFFFFF");
        ringColor = Color.WHITE;

        avatarDrawable = ContextCompat.getDrawable(getContext(), R.drawable.predict_avatar_shape02);
        // Avatar is 60% of screen width with the drawable's aspect ratio kept: a 1080px screen
        // gives 648, and a 200x300 drawable gives height 648/200*300 = 972.
        final int width = (int) (DensityUtils.getScreenWidth(getContext()) * 0.6f);
        final int height = (int) ((float) width / avatarDrawable.getIntrinsicWidth() * avatarDrawable.getIntrinsicHeight());
        avatarDrawable.setBounds(0, 0, width, height);
        avatarBitmap = Bitmap.createBitmap(avatarDrawable.getBounds().width(), avatarDrawable.getBounds().height(), Bitmap.Config.ARGB_8888);
        avatarCanvas = new Canvas(avatarBitmap);
        initResources();
    }

    /**
     * Paints one whole frame onto a locked texture canvas; handleMessage has already cleared it.
     */
    protected void drawFocus(Canvas canvas) {
        if (active) {
            Paint paint = new Paint();
            paint.setColor(0x0);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);

            int x = offsetX + (getWidth()) / 2;
            int y = offsetY + (getHeight()) / 2;

            Path path = new Path();

            path.addCircle(x, y, radius, Path.Direction.CW);

            canvas.save();
            // DIFFERENCE clip excludes the circle, so the mask color fills everything except the
            // hole; save/restore drops the clip afterwards.
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            canvas.drawColor(maskColor);
            canvas.restore();

            // The scan is drawn only while the animator runs, so after stop or cancel only the
            // mask and ring remain.
            if (scanBitmap != null && animator.isRunning()) {
                // The scan bitmap is cleared each frame so earlier radar positions do not smear.
                scanCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                gridDrawable.draw(scanCanvas);
                // The radar starts fully above the top and slides down: with a 200px radar,
                // progress 0 gives -200 and progress 510 gives 310.
                int offset = -radarDrawable.getBounds().height() + progress.intValue();
                int i = scanCanvas.save();
                scanCanvas.translate(0, offset);
                radarDrawable.draw(scanCanvas);
                scanCanvas.restoreToCount(i);
                // clip scan bitmap
                canvas.save();
                // Moves the origin to the corner of the circle's bounding square so the clamped
                // bitmap shader lines up with the circle it fills.
                canvas.translate((x - scanRadius), (y - scanRadius));
                canvas.drawCircle(scanRadius, scanRadius, scanRadius, shaderPaint);
                canvas.restore();

            }

            paint.setColor(ringColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);

            // The ring is drawn last so it sits on top of the scan.
            canvas.drawCircle(x, y, radius, paint);
        } else {
            final Paint paint = new Paint();
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            avatarCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            avatarDrawable.draw(avatarCanvas);
            // The mask's RGB at full alpha, XORed over the avatar: where the avatar is opaque both
            // cancel to transparent, and elsewhere the opaque mask color remains, leaving an
            // avatar-shaped hole.
            final int overlayColor = Color.rgb(Color.red(maskColor), Color.green(maskColor), Color.blue(maskColor));
            avatarCanvas.drawColor(overlayColor, PorterDuff.Mode.XOR);

            paint.reset();
            final int alpha = Color.alpha(maskColor);
            paint.setAlpha(alpha);
            // Top-left corner that centers the avatar box in the view, plus the offsets.
            final int left = offsetX + (getWidth() - avatarDrawable.getBounds().width()) / 2;
            final int top = offsetY + (getHeight() - avatarDrawable.getBounds().height()) / 2;
            int right = left + avatarDrawable.getBounds().width();
            int bottom = top + avatarDrawable.getBounds().height();

            paint.reset();
            paint.setColor(maskColor);
            // Four rectangles cover the area outside the avatar box (top strip, left, right,
            // bottom strip) without overlapping.
            canvas.drawRect(0, 0, getWidth(), top, paint);
            canvas.drawRect(0, top, left, bottom, paint);
            canvas.drawRect(right, top, getWidth(), bottom, paint);
            canvas.drawRect(0, bottom, getWidth(), getHeight(), paint);

            paint.reset();
            paint.setAlpha(alpha);
            // Drawn at the mask's alpha so the area inside the box matches the translucency of the
            // rectangles around it.
            canvas.drawBitmap(avatarBitmap, left, top, paint);
            final int i = canvas.save();
            // Overlay is drawn in the avatar box's coordinates when it is set.
            canvas.translate(left, top);
            if (overlay != null) {
                overlay.draw(canvas);
            }
            canvas.restoreToCount(i);
        }
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        requestRedraw();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detach cancels the animator, so it is restarted here if the view was active.
        requestRedraw();
        if (active) {
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean ret = false;
        if (msg.what == UPDATE_REQUEST) {
            Canvas canvas = lockCanvas();
            if (canvas != null) {
                // Clears the texture first, because drawFocus paints translucent layers that would
                // otherwise stack on the previous frame.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                drawFocus(canvas);
                unlockCanvasAndPost(canvas);
            }
            ret = true;
        }
        return ret;
    }

    public Float getProgress() {
        return progress;
    }

    /**
     * Called by the animator on each frame; the new value is used by the next queued redraw.
     */
    public void setProgress(Float progress) {
        this.progress = progress;
        requestRedraw();
    }

    /**
     * Drops calls while a redraw is pending, so bursts collapse into one frame about 16ms later.
     */
    private void requestRedraw() {
        if (!handler.hasMessages(UPDATE_REQUEST)) {
            Message message = Message.obtain(handler, UPDATE_REQUEST, progress.intValue());
            handler.sendMessageDelayed(message, 16);
        }
    }

    /**
     * Sets active before starting so the redraws driven by the animator take the active branch.
     */
    public void start() {
        this.active = true;
        animator.start();
    }

    /**
     * Resets progress to 0 and redraws once, which paints the inactive avatar branch.
     */
    public void stop() {
        this.active = false;
        animator.cancel();
        progress = 0f;
        requestRedraw();
    }

    /**
     * No redraw is requested here; the new offset appears on the next frame.
     */
    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }
}
