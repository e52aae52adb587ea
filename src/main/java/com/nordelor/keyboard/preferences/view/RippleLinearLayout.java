/*
 * A LinearLayout with ripple feedback from a MaterialBackgroundDetector, to which it forwards size
 * changes, touches and drawing. When a corner radius is set, onDraw clips to a rounded rectangle
 * before the detector draws, and the view uses a software layer for that clip.
 */
package com.nordelor.keyboard.preferences.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.nordelor.keyboard.res.StyleableIds;

public class RippleLinearLayout extends LinearLayout {

	private MaterialBackgroundDetector detector;
	private int cornerRadius;
	private Path clipPath;
	private RectF clipRect;

	public RippleLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		initAttributes(attrs, 0);
	}


	private void initAttributes(AttributeSet attrs, int defStyle) {

		final TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableIds.StyleableAttrs.Ripple, defStyle, 0);

		int color = a.getColor(0, Color.BLACK);
		// The corner radius is in pixels. A value of 0, the default, disables clipping.
		cornerRadius = a.getDimensionPixelOffset(1, 0);

		a.recycle();

		detector = new MaterialBackgroundDetector(getContext(), this, null, color);		
		// Switches to a software layer only when a rounded clip will be drawn.
		if (cornerRadius > 0)
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		detector.onSizeChanged(w, h);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = super.onTouchEvent(event);
		// The detector receives the layout's own handling result and decides what is returned.
		return detector.onTouchEvent(event, result);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (cornerRadius>0) {
			if (clipPath==null)
				clipPath = new Path();
			// The rectangle is created once from the size at the first draw and is not rebuilt if
			// the view is later resized.
			if (clipRect==null)
				clipRect = new RectF(0, 0, getWidth(), getHeight());
			// rebuild the clip shape instead of stacking a new contour on every draw
			clipPath.reset();
			clipPath.addRoundRect(clipRect, cornerRadius, cornerRadius, Path.Direction.CCW);
			// The clip is set before detector.draw, so the ripple is cut to the rounded corners.
			canvas.clipPath(clipPath);
		}

		detector.draw(canvas);
	}
}
