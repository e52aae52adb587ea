/*
 * Renders a short text into a fresh bitmap sized in dp: a rounded rectangle filled with the first
 * colour, then the text centred on it. The text is painted with a top-to-bottom gradient of all
 * the colours when there are two or more. The builder only collects values and create() reads them
 * once, so one builder can serve several icons.
 */
package com.cs.bd.luckydog.core.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.cs.bd.commerce.util.DrawUtils;

/**
 * Draws a currency symbol (or any short text) as an icon: the text in a gradient of the given
 * colours on a round (or rounded) badge.
 */
public final class CurrentCreator {
    private CurrentCreator() {
    }

    public static class Builder {
        final String text;
        /**
         * Negative means no explicit radius, and create() then uses half the shorter side, which
         * turns a square into a circle and a wide badge into a pill.
         */
        float radius = -1;
        float textSize = 12;
        float symbolSize = -1;
        float width = 20;
        float height = 20;
        /**
         * The default pair of whites gives a white badge with white text.
         */
        int[] colors = {Color.WHITE, Color.WHITE};

        public Builder(String text) {
            // Null text becomes empty, so drawText never receives null.
            this.text = text != null ? text : "";
        }

        public Builder radius(float radius) {
            this.radius = radius;
            return this;
        }

        public Builder textSize(float textSize) {
            this.textSize = textSize;
            return this;
        }

        public Builder width(float width) {
            this.width = width;
            return this;
        }

        public Builder height(float height) {
            this.height = height;
            return this;
        }

        public Builder setTextSize(float textSize) {
            return textSize(textSize);
        }

        /** Size of the currency symbol within the text. */
        public Builder setSymbolSize(float symbolSize) {
            this.symbolSize = symbolSize;
            return this;
        }

        public Builder setHeight(float height) {
            return height(height);
        }

        public Builder setGradientColors(String... colors) {
            return colors(colors);
        }

        public Builder colors(String... colors) {
            this.colors = new int[colors.length];
            for (int i = 0; i < colors.length; i++) {
                // Color.parseColor throws IllegalArgumentException on a string it does not know.
                this.colors[i] = Color.parseColor(colors[i]);
            }
            return this;
        }
    }

    public static Drawable create(Context context, Builder builder) {
        // Sizes are dp turned into pixels; Math.max keeps each side at least 1, since createBitmap
        // rejects a zero size.
        int w = Math.max(1, DrawUtils.dip2px(builder.width));
        int h = Math.max(1, DrawUtils.dip2px(builder.height));
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(builder.colors[0]);
        float r = builder.radius >= 0 ? DrawUtils.dip2px(builder.radius) : Math.min(w, h) / 2f;
        canvas.drawRoundRect(new RectF(0, 0, w, h), r, r, paint);
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        // With a single colour no shader is set, so the text keeps the plain white from setColor;
        // null positions spread the colours evenly from the top to the bottom of the bitmap.
        textPaint.setShader(builder.colors.length > 1
                ? new LinearGradient(0, 0, 0, h, builder.colors, null, Shader.TileMode.CLAMP) : null);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(DrawUtils.dip2px(builder.textSize));
        // Baseline for vertical centring: ascent is negative, so with h = 40, ascent -20 and
        // descent 5 the baseline is 20 - (-15)/2 = 27.5.
        float y = h / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(builder.text, w / 2f, y, textPaint);
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
