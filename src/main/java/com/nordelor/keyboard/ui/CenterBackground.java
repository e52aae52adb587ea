/*
 * Draws one resource bitmap scaled against the screen height and shifted right. Each constructor
 * calls loadBackground, which scales both stored sizes from the display metrics and decodes the
 * image. onMeasure and onDraw then use those sizes. Example: height 1080 gives 565/1920*1080 ≈
 * 317.8 high, 546/565*317.8 ≈ 307.1 wide, and offsetX ≈ 10.7.
 */
package com.nordelor.keyboard.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.nordelor.keyboard.ui.frame.DebugLog;
import com.lezhuan.luckykeyboard.R;

public class CenterBackground extends View {
    private Bitmap background;
    private Paint paint;
    /**
     * Field initializers run before the constructor bodies, so loadBackground can read the
     * metrics.
     */
    private DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
    int screenHeight = displayMetrics.heightPixels;
    int screenWidth = displayMetrics.widthPixels;

    private float bitmapWidth = 546;
    private float bitmapHeight = 565;

    private float offsetX = bitmapHeight - bitmapWidth;

    public CenterBackground(Context context) {
        super(context);
        loadBackground();

    }

    public CenterBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadBackground();
    }

    public CenterBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadBackground();
    }

    public void loadBackground() {
        try {
            float toTalH = bitmapHeight;
            bitmapHeight = bitmapHeight / 1920 * displayMetrics.heightPixels;
            bitmapWidth = bitmapWidth / toTalH * bitmapHeight;
            offsetX = bitmapHeight - bitmapWidth;
            background = BitmapFactory.decodeResource(getResources(), R.drawable.sky_background);

            // Unfiltered resize to the truncated scaled size; any exception leaves background
            // null, and onDraw then skips drawing.
            background = Bitmap.createScaledBitmap(background,(int) bitmapWidth, (int) bitmapHeight, false);
        } catch (Exception e) {
            if(logEnabled){
                Log.d("ScannerView", "加载CenterBackground图片出错: " + e.getMessage());
            }

            background = null;
        }

        paint = new Paint();
        paint.setAntiAlias(true);
    }

    private static final boolean logEnabled = !DebugLog.isEnabled();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measured size is the scaled bitmap size, whatever the parent offers.
        setMeasuredDimension((int) bitmapWidth, (int) bitmapHeight);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 确保Bitmap和Paint已初始化
        if (background != null && paint != null) {
            // Drawn offsetX pixels right of the view's left edge.
            canvas.drawBitmap(background, offsetX, 0, paint);
        }
    }


}
