package com.nordelor.keyboard.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.nordelor.keyboard.theme.ThemeResourceLoader;
import com.lezhuan.luckykeyboard.R;

/**
 * The sample candidate strip of the font size popup: a few words drawn in the theme's candidate
 * colour at the size being chosen.
 */
public class FontResizeCandidateView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] words;
    private int fontSize;

    public FontResizeCandidateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        words = context.getResources().getString(R.string.font_resize_sample).split("\\|");
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.LEFT);
        fontSize = (int) paint.getTextSize();
    }

    /** Takes the candidate text colour of the theme. */
    public void applySkin(ThemeResourceLoader theme) {
        if (theme != null) {
            paint.setColor(theme.getInt("candidate_normal", "candidate_normal", false));
        }
        invalidate();
    }

    /** The text size in pixels. */
    public void setFontSize(int size) {
        this.fontSize = size;
        refresh();
    }

    public void refresh() {
        paint.setTextSize(fontSize);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float gap = paint.getTextSize();
        float x = gap / 2;
        Paint.FontMetrics fm = paint.getFontMetrics();
        float y = (getHeight() - fm.ascent - fm.descent) / 2;
        for (String word : words) {
            canvas.drawText(word, x, y, paint);
            x += paint.measureText(word) + gap;
            if (x > getWidth()) {
                break;
            }
        }
    }
}
