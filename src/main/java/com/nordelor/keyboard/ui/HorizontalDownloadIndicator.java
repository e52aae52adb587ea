/*
 * Draws a translucent track across the whole view, then a bar over it whose width is the progress
 * share of that width.
 */
package com.nordelor.keyboard.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin bar that shows how far a download is (0 to 100).
 */
public class HorizontalDownloadIndicator extends View {

    private final Paint track = new Paint();
    private final Paint bar = new Paint();
    private int progress;

    public HorizontalDownloadIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        track.setColor(Color.argb(0x40, 0xFF, 0xFF, 0xFF));
        bar.setColor(Color.rgb(0x4C, 0xAF, 0x50));
    }

    public void setProgress(int progress) {
        // Clamped to 0..100, so 150 shows a full bar and -5 shows an empty one.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), track);
        // Float division keeps fractions: a width of 300 at progress 40 gives a bar 120 px wide.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), bar);
    }
}
