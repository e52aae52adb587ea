/*
 * A RelativeLayout with ripple feedback from a MaterialBackgroundDetector, to which it forwards
 * size changes, touches and drawing. A Ripple corner radius above 0 makes onDraw clip to a rounded
 * rectangle, and a software layer is used for that clip. It can be created in code or from XML.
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
import android.widget.RelativeLayout;

import com.nordelor.keyboard.res.StyleableIds;

public class RippleRelativeLayout extends RelativeLayout {

	private MaterialBackgroundDetector detector;
	private int cornerRadius;
	private Path clipPath;
	private RectF clipRect;

	/**
	 * Created in code with no attribute set, so the colour and radius come only from defaults:
	 * black and 0, which means no clipping.
	 */
	public RippleRelativeLayout(Context context) {
		super(context);
		initAttributes(null, 0);
	}

	public RippleRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		initAttributes(attrs, 0);
	}


	private void initAttributes(AttributeSet attrs, int defStyle) {

		final TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableIds.StyleableAttrs.Ripple, defStyle, 0);

		int color = a.getColor(0, Color.BLACK);
		// The corner radius is in pixels, and the default of 0 means no rounded clip.
		cornerRadius = a.getDimensionPixelOffset(1, 0);

		a.recycle();

		detector = new MaterialBackgroundDetector(getContext(), this, null, color);		
		// Uses a software layer only when the rounded clip is needed.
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
		// The detector gets the layout's own touch result and chooses the return value.
		return detector.onTouchEvent(event, result);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (cornerRadius>0) {
			if (clipPath==null)
				clipPath = new Path();
			if (clipRect==null)
				clipRect = new RectF(0, 0, getWidth(), getHeight());
			// rebuild the clip shape instead of stacking a new contour on every draw
			clipPath.reset();
			clipPath.addRoundRect(clipRect, cornerRadius, cornerRadius, Path.Direction.CCW);
			// Clipping happens before the detector draws, so the ripple stays inside the rounded
			// corners.
			canvas.clipPath(clipPath);
		}

		detector.draw(canvas);
	}
}
