/*
 * A spinning arc used as an indeterminate progress indicator. Its size and centre are fixed in
 * onSizeChanged. Each onDraw advances the arc's angles, rotates the canvas a further 4 degrees and
 * calls invalidate, so the view keeps redrawing itself for as long as it is drawn.
 */
package com.nordelor.keyboard.preferences.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.nordelor.keyboard.common.util.DeviceUtils;
import com.nordelor.keyboard.res.StyleableIds;

public class ProgressBarCircularIndeterminate extends View
{

	private int radius = 30;
	private RectF arcBounds = new RectF();

	private int strokeWidth = 2;
	private Paint paint;

	private int centerX;
	private int centerY;

	private int sweepAngle = 360;
	private int startAngle = 0;

	private float rotation = 0;

	private int anchor = 0;

	private int color = 0xff8fe1ff;

	public ProgressBarCircularIndeterminate(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		initAttributes(attrs);

	}

	@SuppressLint("NewApi")
	private void initAttributes(AttributeSet attrs)
	{
		// When supported, drawing goes to a hardware layer.
		if (DeviceUtils.supportsLayerType())
			setLayerType(View.LAYER_TYPE_HARDWARE, null);

		TypedArray a = getContext().obtainStyledAttributes(attrs,StyleableIds.StyleableAttrs.ProgressBarCircular, 0, 0);
		
		if (a != null)
        {
            // When the attribute is absent, the stroke is 6 pixels, overriding the field default
            // of 2. The colour keeps the field value.
            strokeWidth = a.getDimensionPixelOffset(1,
                    6);
            color = a.getColor(0, color);
            a.recycle();
        }

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.STROKE);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		centerX = w / 2;
		centerY = h / 2;
		// The stroke is subtracted so the arc stays inside the view. For example, w = 100 and
		// stroke 6 give radius 47 and bounds 3 to 97 around centre 50.
		radius = (w - strokeWidth) / 2;

		arcBounds = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		drawRing(canvas);

		// Requests the next frame at once, which is what drives the animation.
		invalidate();
	}

	private void drawRing(Canvas canvas)
	{

		// Each frame moves the arc through a cycle. With the tail held at anchor, the sweep grows
		// 6 degrees per frame until it reaches 290. Then the tail advances 6 degrees per frame
		// while the sweep shrinks by the same amount. Once the tail is more than 290 degrees past
		// the anchor, the anchor moves to it and the sweep restarts at 1. From the initial 360,
		// the first frame leaves start at 6 and sweep at 360.
		if (startAngle == anchor)
		{
			sweepAngle += 6;
		}

		if (sweepAngle >= 290 || startAngle > anchor)
		{
			startAngle += 6;
			sweepAngle -= 6;
		}

		if (startAngle > anchor + 290)
		{
			anchor = startAngle;
			startAngle = anchor;
			sweepAngle = 1;
		}

		rotation += 4;
		// The rotation accumulates across frames and pivots on the view centre.
		canvas.rotate(rotation, getWidth()/2, getHeight()/2);


        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paint);

	}
}
