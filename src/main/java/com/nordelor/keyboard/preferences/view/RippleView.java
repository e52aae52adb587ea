/*
 * Text view that draws a touch ripple through a MaterialBackgroundDetector, optionally clipped to
 * rounded corners. Both constructors read the ripple colour and corner radius from styled
 * attributes. Size changes, touches and drawing are forwarded to the detector, which paints its
 * ripple after the text drawn by super.onDraw.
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
import android.widget.TextView;

import com.nordelor.keyboard.res.StyleableIds.StyleableAttrs;

public class RippleView extends TextView {

	private MaterialBackgroundDetector rippleDetector;
	private int radius;
	private Path clipPath;
	private RectF rect;

	public RippleView(Context ctx) {
		super(ctx);
		initAttributes(null, 0);
	}

	public RippleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(attrs, 0);
	}

	private void initAttributes(AttributeSet attrs, int defStyle) {
		TypedArray attr = getContext().obtainStyledAttributes(attrs,
				StyleableAttrs.RippleView, defStyle, 0);

		// index 0: ripple colour, index 1: corner radius
		int color = attr.getColor(0, Color.BLACK);
		radius = attr.getDimensionPixelOffset(1, 0);
		attr.recycle();

		rippleDetector = new MaterialBackgroundDetector(getContext(), this,
				null, color);

		// Canvas path clipping, used in onDraw, is not supported by hardware-accelerated canvases
		// before API 18, so a positive radius puts the view on a software layer.
		if (radius > 0)
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		rippleDetector.onSizeChanged(w, h);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Should always call super.onTouchEvent(event) first
		// No shortcut evaluation!
		boolean ret = super.onTouchEvent(event);

		// A disabled view returns the framework's result without starting a ripple.
		if (!isEnabled())
			return ret;

		return rippleDetector.onTouchEvent(event, ret);
	}

	/**
	 * Plays a ripple for the given event with a caller-chosen duration, skipping the view's own
	 * touch handling and passing false to the detector as the framework result.
	 */
	public void touchWithDuration(MotionEvent ev, int duration) {
		rippleDetector.setDuration(duration);
		rippleDetector.onTouchEvent(ev, false);
	}

	public void cancelRipple() {
		rippleDetector.cancelAnimator();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// In the layout editor preview only the text is drawn; the detector is skipped.
		if (isInEditMode())
			return;
		// The rounded clip uses the view's size at its first draw and is applied after the text is
		// drawn, so only the ripple is cut to the corners.
		if (radius > 0) {
			if (clipPath == null) {
				clipPath = new Path();
			}
			if (rect == null) {
				rect = new RectF(0, 0, getWidth(), getHeight());
			}
			clipPath.addRoundRect(rect, radius, radius, Path.Direction.CCW);
			canvas.clipPath(clipPath);
		}
		rippleDetector.draw(canvas);
	}
}
