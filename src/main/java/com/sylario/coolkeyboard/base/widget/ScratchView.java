/*
 * A scratch-card view: a mask bitmap filled with a color and an optional overlay image covers
 * whatever lies behind, and touch strokes erase it. onSizeChanged allocates the bitmap, its canvas
 * and a pixel buffer; ACTION_MOVE events draw clearing strokes into the bitmap, and each ACTION_UP
 * starts a background count of fully transparent pixels. The percentage goes to
 * ScratchListener.onProgress, and the first time it reaches threshold any set listeners are told
 * of completion. reset refills the mask and lets completion fire again.
 */
package com.sylario.coolkeyboard.base.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.common.app.base.ui.res.values.Styleable;

public class ScratchView extends View {
    private static final String TAG = "ScratchView";
    /**
     * Off-screen mask that onDraw copies onto the view; erased strokes become transparent pixels
     * in it, and computeProgress reads it back.
     */
    private Bitmap scratchBitmap;
    private Canvas scratchCanvas;
    private BitmapDrawable overlayDrawable;
    private float lastX;
    private float lastY;
    /**
     * Latched on first completion so the listeners fire once; only reset clears it.
     */
    private boolean completed = false;
    private int touchSlop;
    private Paint bgPaint;
    private Paint bitmapPaint;
    private Paint erasePaint;
    private ScratchListener listener;
    private OnScratchListener scratchListener;
    private Shader.TileMode tileModeX;
    private Shader.TileMode tileModeY;
    private Path scratchPath;
    /**
     * Reusable buffer of width*height ARGB values, reallocated with the bitmap on each size
     * change.
     */
    private int[] pixels;
    /**
     * Percentage of cleared pixels needed for completion, default 70.
     */
    private int threshold = 70;
    private int progress = 0;

    public ScratchView(Context context) {
        super(context);
        TypedArray array = context.obtainStyledAttributes(Styleable.ScratchView);
        this.applyAttributes(array);
    }

    public ScratchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, Styleable.ScratchView);
        this.applyAttributes(array);
    }

    public ScratchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, Styleable.ScratchView, defStyleAttr, 0);
        this.applyAttributes(array);
    }

    @TargetApi(21)
    public ScratchView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray array = context.obtainStyledAttributes(attrs, Styleable.ScratchView, defStyleAttr, defStyleRes);
        this.applyAttributes(array);
    }

    /**
     * Order matters: the tile modes are set before setOverlayResource applies them to the
     * drawable, and each paint is created before its setter runs. The view has no size yet, so
     * redrawBackground finds no canvas and drawing waits for onSizeChanged.
     */
    private void applyAttributes(TypedArray array) {
        int defaultColor = -3355444;
        int defaultResource = -1;
        float eraseWidth = 60.0F;
        defaultColor = array.getColor(Styleable.ScratchView_maskColor, defaultColor);
        defaultResource = array.getResourceId(Styleable.ScratchView_overlayImage, defaultResource);
        eraseWidth = array.getFloat(Styleable.ScratchView_eraseSize, eraseWidth);
        this.threshold = array.getInt(Styleable.ScratchView_maxPercent, this.threshold);
        switch(array.getInt(Styleable.ScratchView_tileModeX, 0)) {
            case 0:
                this.tileModeX = Shader.TileMode.CLAMP;
                break;
            case 1:
                this.tileModeX = Shader.TileMode.REPEAT;
                break;
            case 2:
                this.tileModeX = Shader.TileMode.MIRROR;
        }

        switch(array.getInt(Styleable.ScratchView_tileModeY, 0)) {
            case 0:
                this.tileModeY = Shader.TileMode.CLAMP;
                break;
            case 1:
                this.tileModeY = Shader.TileMode.REPEAT;
                break;
            case 2:
                this.tileModeY = Shader.TileMode.MIRROR;
        }

        array.recycle();
        this.bgPaint = new Paint();
        this.bgPaint.setAntiAlias(true);
        this.bgPaint.setDither(true);
        this.setScratchColor(defaultColor);
        this.bitmapPaint = new Paint();
        this.bitmapPaint.setAntiAlias(true);
        this.bitmapPaint.setDither(true);
        this.setOverlayResource(defaultResource);
        this.erasePaint = new Paint();
        this.erasePaint.setAntiAlias(true);
        this.erasePaint.setDither(true);
        // CLEAR sets every pixel under the stroke to fully transparent zero, which is the value
        // computeProgress counts; round caps let separately drawn segments join without gaps.
        this.erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.erasePaint.setStyle(Paint.Style.STROKE);
        this.erasePaint.setStrokeCap(Paint.Cap.ROUND);
        this.setEraserWidth(eraseWidth);
        this.scratchPath = new Path();
        this.touchSlop = ViewConfiguration.get(this.getContext()).getScaledTouchSlop();
    }

    public void setEraserWidth(float width) {
        this.erasePaint.setStrokeWidth(width);
    }

    public void setScratchColor(int color) {
        this.bgPaint.setColor(color);
    }

    public void setThreshold(int threshold) {
        // Values outside 1 to 100 are ignored and the previous threshold stays.
        if (threshold > 100 || threshold <= 0) {
            return;
        }

        this.threshold = threshold;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int expectedWidth = this.measureDimension(widthMeasureSpec);
        int expectedHeight = this.measureDimension(heightMeasureSpec);
        this.setMeasuredDimension(expectedWidth, expectedHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(this.scratchBitmap, 0.0F, 0.0F, this.bitmapPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch is consumed only while the view is clickable; otherwise events go to View's
        // default handling and nothing is erased. Codes 0, 1 and 2 are ACTION_DOWN, ACTION_UP and
        // ACTION_MOVE; getAction is unmasked, so pointer and cancel events fall through to the
        // default.
        if (this.isClickable()) {
            float x = event.getX();
            float y = event.getY();
            switch(event.getAction()) {
                case 0:
                    if (this.scratchListener != null) {
                        this.scratchListener.onScratchStart(this);
                    }
                    this.startScratch(x, y);
                    this.invalidate();
                    return true;
                case 1:
                    this.restart();
                    this.invalidate();
                    return true;
                case 2:
                    this.continueScratch(x, y);
                    this.invalidate();
                    return true;
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.resetBitmap(w, h);
    }

    private void resetBitmap(int width, int height) {
        // A new bitmap drops any erased area; the mask is repainted in full and the pixel buffer
        // is resized to match.
        this.scratchBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        this.scratchCanvas = new Canvas(this.scratchBitmap);
        this.redrawBackground(width, height);
        this.pixels = new int[width * height];
    }

    private void redrawBackground(int width, int height) {
        if (this.scratchCanvas != null) {
            this.scratchCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            Rect bounds = new Rect(0, 0, width, height);
            // The mask color fills the bounds first and the overlay image is drawn on top,
            // stretched or tiled to the same bounds by its tile modes.
            this.scratchCanvas.drawRect(bounds, this.bgPaint);
            if (this.overlayDrawable != null) {
                Rect tmpRect = new Rect(bounds);
                this.overlayDrawable.setBounds(tmpRect);
                this.overlayDrawable.draw(this.scratchCanvas);
            }

        }
    }

    /**
     * EXACTLY and AT_MOST both take the offered size, so wrap_content fills the available space;
     * UNSPECIFIED leaves 0.
     */
    private int measureDimension(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = specSize;
        }

        return result;
    }

    private void startScratch(float x, float y) {
        this.scratchPath.reset();
        this.scratchPath.moveTo(x, y);
        this.lastX = x;
        this.lastY = y;
    }

    private void continueScratch(float x, float y) {
        int dx = (int)Math.abs(x - this.lastX);
        int dy = (int)Math.abs(y - this.lastY);
        // Moves shorter than the touch slop on both axes are ignored and lastX/lastY stay put, so
        // small moves add up until one axis reaches the slop. Each accepted segment is drawn alone
        // and the path restarts at its end, so the path never grows over a long stroke.
        if (dx >= this.touchSlop || dy >= this.touchSlop) {
            this.lastX = x;
            this.lastY = y;
            this.scratchPath.lineTo(x, y);
            this.scratchCanvas.drawPath(this.scratchPath, this.erasePaint);
            this.scratchPath.reset();
            this.scratchPath.moveTo(this.lastX, this.lastY);
        }
    }

    // Counts cleared pixels in the background and reports the scratched percentage
    private void computeProgress() {
        int width = this.getWidth();
        int height = this.getHeight();
        (new AsyncTask<Integer, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(Integer... params) {
                // The size is captured on the UI thread when the task starts and passed in as
                // params.
                int w = params[0];
                int h = params[1];
                ScratchView.this.scratchBitmap.getPixels(ScratchView.this.pixels, 0, w, 0, 0, w, h);
                int totalPixels = w * h;
                int transCounter = 0;
                float sum = 0.0F;
                int showProcess = 0;

                for(int i = 0; i < totalPixels; ++i) {
                    // Only a value of exactly zero counts, as CLEAR leaves it; partly erased
                    // antialiased edges do not. Example: 200x100 gives 20000 pixels, and 14000
                    // cleared rounds to 70, which meets the default threshold.
                    if (ScratchView.this.pixels[i] == 0) {
                        ++transCounter;
                        sum = (float)transCounter;
                    }
                }

                if (sum >= 0.0F && (float)totalPixels > 0.0F) {
                    int result = Math.round(sum * 100.0F / (float)totalPixels);
                    this.publishProgress(new Integer[]{result});
                    showProcess = result;
                }

                return showProcess >= ScratchView.this.threshold;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                // AsyncTask delivers this on the UI thread, so progress is stored and
                // ScratchListener notified there.
                ScratchView.this.progress = values[0];
                ScratchView.this.notifyProgress();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // onPostExecute also runs on the UI thread; the completed flag keeps it to one
                // notification even though every stroke end starts another count.
                if (result) {
                    if (!ScratchView.this.completed) {
                        ScratchView.this.completed = true;
                        if (ScratchView.this.listener != null) {
                            ScratchView.this.listener.onComplete(ScratchView.this);
                        }
                        if (ScratchView.this.scratchListener != null) {
                            ScratchView.this.scratchListener.onScratchComplete(ScratchView.this);
                        }
                    }

                }
            }
        }).execute(width, height);
    }

    private void restart() {
        // Called at ACTION_UP: clears stroke state so the next ACTION_DOWN starts fresh, then
        // measures progress for the finished stroke.
        this.lastX = this.lastY = 0.0F;
        this.scratchPath.reset();
        this.computeProgress();
    }

    private void notifyProgress() {
        if (this.listener != null) {
            this.listener.onProgress(this.progress);
        }

    }

    public void setListener(ScratchListener listener) {
        this.listener = listener;
    }

    /** Told when a stroke starts and when the mask is cleared (the luckydog raffle's cards). */
    public void setOnScratchListener(OnScratchListener listener) {
        this.scratchListener = listener;
    }

    public boolean isCompleted() {
        return this.completed;
    }

    public void setOverlayResource(int resourceId) {
        // -1 removes the overlay and is also the attribute default. The mask is repainted at once,
        // which also restores any scratched area; before layout there is no canvas and only the
        // drawable is stored.
        if (resourceId == -1) {
            this.overlayDrawable = null;
        } else {
            Bitmap overlayBitmap = BitmapFactory.decodeResource(this.getResources(), resourceId);
            this.overlayDrawable = new BitmapDrawable(this.getResources(), overlayBitmap);
            this.overlayDrawable.setTileModeXY(this.tileModeX, this.tileModeY);
        }

        this.redrawBackground(this.getWidth(), this.getHeight());
        this.postInvalidate();
    }

    public void reset() {
        // Clearing completed lets the completion callbacks fire again; the recount after
        // rebuilding reports the fresh mask's progress, 0 for an opaque mask.
        this.completed = false;
        this.resetBitmap(this.getWidth(), this.getHeight());
        this.invalidate();
        this.computeProgress();
    }

    /**
     * onScratchStart fires on every ACTION_DOWN while clickable, onScratchComplete once per
     * completion.
     */
    public interface OnScratchListener {
        void onScratchStart(ScratchView view);

        void onScratchComplete(ScratchView view);
    }

    /**
     * onProgress receives the rounded percentage after every stroke and after reset; onComplete
     * fires together with onScratchComplete.
     */
    public interface ScratchListener {
        void onProgress(int progress);

        void onComplete(View view);
    }
}
