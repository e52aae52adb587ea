/*
 * Shrinks the text size until the text fits the width. It starts from the size the view had when
 * it was built and steps down 1 px at a time until the measured text is no wider than 85% of the
 * inner width times lineCount, or until it reaches minTextSize. It runs again whenever the text or
 * the width changes.
 */
package com.nordelor.keyboard.ui;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontFitTextView extends TextView {
    private Paint textPaint;
    // 最大字体大小
    private float maxTextSize;
    // 最小字体大小
    private float minTextSize;
    // 行数
    private int lineCount = 1;
    // 自适应是否有效
    private boolean fitEnabled = true;

    public FontFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        this.textPaint = new Paint();
        this.textPaint.set(this.getPaint());
        // Captured once, so every fit starts again from the original size rather than from the
        // last shrunk size.
        this.maxTextSize = this.getTextSize();
    }

    private void fitText(String text, int width) {
        if (width > 0) {
            int availableWidth = width - this.getPaddingLeft() - this.getPaddingRight();
            float trySize = this.maxTextSize;
            this.textPaint.setTextSize(trySize);

            // Example: a width of 200 with no padding and lineCount 1 gives a limit of 170 px.
            // Text measuring 200 px at size 30 keeps shrinking until it measures at most 170 px.
            while (trySize > this.minTextSize && (double)this.textPaint.measureText(text) > (double)availableWidth * 0.85D * (double)this.lineCount) {
                trySize -= 1.0F;
                if (trySize <= this.minTextSize) {
                    trySize = this.minTextSize;
                    break;
                }

                this.textPaint.setTextSize(trySize);
            }

            // The paint works in pixels, but setTextSize(float) takes sp, so the size is converted
            // first.
            this.setTextSize(ResourceUtils.pixelsToSp(this.getContext(), trySize));
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        if (this.fitEnabled) {
            // Before layout, getWidth is 0 and fitText does nothing; onSizeChanged fits the text
            // once a width exists.
            this.fitText(text.toString(), this.getWidth());
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw && this.fitEnabled) {
            this.fitText(this.getText().toString(), w);
        }

    }
}
