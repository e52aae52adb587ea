/*
 * An ImageView that forwards its size changes, touch events and drawing to a
 * MaterialBackgroundDetector to show ripple feedback. The detector receives the result of the
 * ImageView's own touch handling and decides the final return value, unless ripples are disabled.
 */
package com.nordelor.keyboard.preferences.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.nordelor.keyboard.res.StyleableIds;

public class RippleImageView extends ImageView {

	private MaterialBackgroundDetector detector;
	private boolean rippleEnabled = true;

	public RippleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(attrs, 0);
	}


	private void initAttributes(AttributeSet attrs, int defStyle) {

		// The ripple colour comes from the Ripple styleable and defaults to black.
		final TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableIds.StyleableAttrs.Ripple, defStyle, 0);

		int color = a.getColor(0, Color.BLACK);

		a.recycle();

		detector = new MaterialBackgroundDetector(getContext(), this, null, color);		
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		detector.onSizeChanged(w, h);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = super.onTouchEvent(event);
		// When ripples are off, the ImageView's own result is returned and the detector sees no
		// touches.
		return rippleEnabled ? detector.onTouchEvent(event, result) : result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Skips the detector in the layout editor preview.
		if (isInEditMode())
			return;
		detector.draw(canvas);
	}

	/**
	 * Affects only touch forwarding; the detector still draws in onDraw.
	 */
	public void setRippleEnabled(boolean rippleEnabled) {
		this.rippleEnabled = rippleEnabled;
	}
}
