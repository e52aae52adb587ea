/*
 * Draws one scanning bitmap sized from the screen height and reports a square size around it.
 * loadResources, which every constructor runs, scales the reference size 546 × 565 by heightPixels
 * / 1920 and builds the bitmap and the paint. onMeasure and onDraw only read those values.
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

/**
 *  显示扫描图片的View
 */
public class ScannerView extends View {
    private static final boolean debugEnabled = !DebugLog.isLogDisabled();
    private Bitmap scannerBitmap;
    private Paint paint;
    private DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
    private float bitmapWidth = 546;
    private float bitmapHeight = 565;
    private float sideOffset = bitmapHeight - bitmapWidth;

    public ScannerView(Context context) {
        super(context);
        loadResources();
    }

    public ScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadResources();
    }

    public ScannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadResources();
    }

    public void loadResources() {
        // Each call scales the current fields again, so it must run once per instance. On a
        // 1080-pixel screen the height becomes 317.8125, the width 307.125 and sideOffset 10.6875.
        bitmapHeight = bitmapHeight / 1920 * displayMetrics.heightPixels;
        bitmapWidth = bitmapWidth / 565 * bitmapHeight;
        sideOffset = bitmapHeight - bitmapWidth;
        try {
            scannerBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.scanning),
                    (int) bitmapWidth, (int) bitmapHeight, false);
        } catch (Exception e) {
            if (debugEnabled) {
                Log.d("ScannerView", "加载ScannerView图片出错: " + e.getMessage());
            }
            scannerBitmap = null;
        }
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width w + 2(h - w) and height h + (h - w) both equal 2h - w, so the view is square: 328
        // × 328 in the example above. The measure specs are ignored.
        setMeasuredDimension((int) (bitmapWidth + sideOffset * 2), (int) (bitmapHeight + sideOffset));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (scannerBitmap != null && paint != null) {
            // The bitmap is drawn sideOffset from the left, which leaves equal margins on both
            // sides and the spare offset below. A failed decode leaves the bitmap null, and then
            // nothing is drawn.
            canvas.drawBitmap(scannerBitmap, sideOffset, 0, paint);
        }
    }
}
