/*
 * Circular ripple background for a top-menu button. A MaterialBackgroundDetector takes the touches
 * and draws the ripple. drawContent draws that ripple onto an offscreen bitmap, masks it with a
 * circle bitmap using SRC_IN, and draws the result over a filled white circle on the real canvas.
 * Both offscreen bitmaps are held through SoftReference and recreated at the current view size
 * when they have been collected or recycled. The linked view, set by TopMenuButton, receives every
 * touch event and supplies getId.
 */
package com.nordelor.keyboard.ui.frame;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.nordelor.keyboard.common.util.ScreenUtil;
import com.nordelor.keyboard.res.StyleableIds.StyleableAttrs;
import com.nordelor.keyboard.preferences.view.MaterialBackgroundDetector;

import java.lang.ref.SoftReference;

/**
 * 水波纹状态View
 */

public class TopMenuCircleBgView extends RelativeLayout implements MaterialBackgroundDetector.TouchCallback {
    private Paint maskPaint;
    private Paint circlePaint;
    private MaterialBackgroundDetector touchDetector;
    private Canvas bitmapCanvas;
    private Xfermode xfermode;
    private SoftReference<Bitmap> contentBitmap;
    private SoftReference<Bitmap> maskBitmap;
    /**
     * Fill color of the circle drawn under the ripple on the real canvas.
     */
    private int fillColor = Color.parseColor("#ffffff");
    private int viewWidth;
    private int viewHeight;
    /**
     * Half of 48 dp, so the circle is 48 dp across whatever the view size.
     */
    private int radius;
    /**
     * Half of the smaller side, used for both x and y. Example: a 120x96 view gives center 48, so
     * the circle sits at (48,48), which is centered only when width equals height.
     */
    private int center;
    private int circleColor;
    private View linkedView;

    public TopMenuCircleBgView(Context context) {
        super(context);
        bitmapCanvas = new Canvas();
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    }

    public TopMenuCircleBgView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.bitmapCanvas = new Canvas();
        this.xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

        initAttributes(attrs, 0);
    }

    private void initAttributes(AttributeSet attrs, int defStyleAttr) {
        setClickable(true);
        setFocusable(true);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                StyleableAttrs.RippleView, defStyleAttr, 0);

        int rippleColor = typedArray.getColor(
                0, Color.BLACK);
        typedArray.recycle();

        touchDetector = new MaterialBackgroundDetector(getContext(), this,
                this, rippleColor);
        touchDetector.setDuration(900);
        radius = ScreenUtil.dpToPx(48)/2;
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        circlePaint.setStrokeWidth(1);
        circlePaint.setColor(fillColor);
        // The ripple color's alpha is dropped. Under SRC_IN the mask's opaque color shows wherever
        // the ripple has coverage, scaled by the ripple's alpha.
        circleColor = toSolidColor(rippleColor);
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean superTouch = super.onTouchEvent(event);
        // linkedView must be set before touches arrive; TopMenuButton sets it in its
        // setOnClickListener. The detector's result, not super's, becomes the return value.
        this.linkedView.onTouchEvent(event);
        return touchDetector.onTouchEvent(event, superTouch);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
        // The new size is also passed to the detector so it can size the ripple.
        this.center = Math.min(viewWidth, viewHeight) / 2;
        touchDetector.onSizeChanged(w, h);
    }

    public void setLinkedView(View view) {
        this.linkedView = view;
    }

    @Override
    public int getId() {
        if(this.linkedView != null) {
            return linkedView.getId();
        }else {
            return super.getId();
        }
    }

    @Override
    public Drawable getBackground() {
        return super.getBackground();
    }

    @Override
    protected void onDraw(Canvas canvas) {
            drawContent(canvas);
    }

    /** draw touch ripple content  */
    private void drawContent(Canvas canvas) {
        // Bitmaps are created at the current view size, which needs a non-zero size from
        // onSizeChanged, since Bitmap.createBitmap rejects zero dimensions.
        Bitmap bitmap = contentBitmap == null ? null : contentBitmap.get();
        if(bitmap == null || bitmap.isRecycled()) {
            //ARGB_8888:32位 这个level可以显示质量不错的图片
            bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            contentBitmap = new SoftReference<>(bitmap);
        }

        //eraseColor移除当前的所有Pixel,并填入透明色
        bitmap.eraseColor(Color.TRANSPARENT);
        // The bitmap was erased just above, so each frame starts transparent and earlier ripple
        // frames do not build up.
        bitmapCanvas.setBitmap(bitmap);

        //保存画布的状态,相当于压棧操作做保护
        bitmapCanvas.save();

        //绘制水波纹
        touchDetector.draw(bitmapCanvas);

        // SRC_IN keeps mask pixels only where the ripple already drew, so the ripple appears only
        // inside the circle.
        maskPaint.setXfermode(xfermode);

        //用圆形遮罩裁剪水波纹, 绘制到Bitmap的Canvas上, 并不直接绘制到view上
        Bitmap circle = maskBitmap == null ? null : maskBitmap.get();
        if(circle == null || circle.isRecycled()) {
            circle = createCircleBitmap();
            maskBitmap = new SoftReference<>(circle);
        }

        bitmapCanvas.drawBitmap(circle, 0, 0, maskPaint);
        // Cleared again so the final drawBitmap onto the view uses normal source-over blending.
        maskPaint.setXfermode(null);


        //将带有背景颜色的水波纹画到实际的当前View上
        canvas.drawCircle(center, center, radius, circlePaint);
        // The masked ripple is drawn over the white circle, so the circle shows through wherever
        // there is no ripple.
        canvas.drawBitmap(bitmap, 0, 0, maskPaint);

        //画布回到之前保存的状态
        bitmapCanvas.restore();
    }

    /** create a view-sized bitmap holding a circle of 48dp diameter */
    private Bitmap createCircleBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(circleColor);
        canvas.drawCircle(center, center, radius, paint);
        return bitmap;
    }

    /** 去掉透明度的颜色, 用于水波纹背景 */
    private int toSolidColor(int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.rgb(red, green, blue);
    }

    @Override
    public void onClick(View v) {
        // Called back by the touch detector; performClick delivers the click to the listener
        // TopMenuButton attached here.
        super.performClick();
    }

    @Override
    public void onLongClick(View v) {
        super.performLongClick();
    }
}
