/*
 * Draws one dashed line between the coordinates passed to setLine; the resize popup uses it to
 * mark the keyboard's height boundary. Dash length, gap and stroke width come from dimension
 * resources. setAtLimit swaps the paint between two colour resources. All touches on the view are
 * consumed.
 */
package com.nordelor.keyboard.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lezhuan.luckykeyboard.R;

/**
 * 键盘缩放对话框
 * 
 */

public class KeyboardResizePopupView extends View {

	/**
	 * 上下文
	 */
	private Context context;

	/**
	 * 画虚线的画笔
	 */
	private Paint dashPaint;

	/**
	 * 画虚线的x起点坐标
	 */
	private int startX;

	/**
	 * 画虚线的y起点坐标
	 */
	private int startY;

	/**
	 * 画虚线的x终点坐标
	 */
	private int endX;

	/**
	 * 画虚线的y终点坐标
	 */
	private int endY;

	/**
	 * line 虚线宽度
	 */
	private float strokeWidth = 2.0f;

	/**
	 * dashWidth 虚线实线宽度
	 */
	private float dashWidth = 6.0f;

	/**
	 * dashInterval 虚线空心宽度
	 */
	private float dashInterval = 2.0f;

	/**
	 * 为true时虚线使用普通颜色
	 */
	private boolean atLimit;

	public KeyboardResizePopupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	/**
	 * 初始化
	 */
	private void init(Context context) {
		// The resource dimensions replace the field defaults before the dash effect is built from
		// them.
		this.context = context;
		this.strokeWidth = this.context.getResources().getDimension(
				R.dimen.keyboard_resize_stroke_width);
		this.dashWidth = this.context.getResources().getDimension(
				R.dimen.keyboard_resize_dash_width);
		this.dashInterval = this.context.getResources().getDimension(
				R.dimen.keyboard_resize_interval);
		// 初始化画虚线的画笔
		float[] intervals = new float[] { dashWidth, dashInterval, dashWidth,
				dashInterval };
		// The pattern alternates dash and gap. The phase of half a dash shifts where the first
		// dash begins.
		DashPathEffect effects = new DashPathEffect(intervals, dashWidth / 2);
		dashPaint = new Paint();
		dashPaint.setStyle(Paint.Style.STROKE);
		dashPaint.setColor(this.context.getResources().getColor(
				R.color.keyboard_resize_dash_path));
		dashPaint.setPathEffect(effects);
		dashPaint.setStrokeWidth(strokeWidth);
	}

	/**
	 * 绘制虚线
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawLine(startX, startY, endX, endY, dashPaint);
	}

	/**
	 * 设置虚线
	 */
	public void setLine(int startX, int startY, int endX, int endY) {
		this.startX = startX;
		// Both y values move up by half the stroke width. For example, a 4px stroke at y 100 is
		// drawn at 98.
		this.startY = (int) (startY - strokeWidth / 2);
		this.endX = endX;
		this.endY = (int) (endY - strokeWidth / 2);
		this.invalidate();
	}

	/**
	 * 为true时使用普通虚线颜色，否则使用极限颜色
	 */
	public void setAtLimit(boolean atLimit) {
		this.atLimit = atLimit;
		// Only the paint changes here, with no invalidate, so the new colour appears on the next
		// redraw.
		if (atLimit) {
			dashPaint.setColor(context.getResources().getColor(
					R.color.keyboard_resize_dash_path));
		} else {
			dashPaint.setColor(context.getResources().getColor(
					R.color.keyboard_resize_dash_path_infinity));
		}
	}

	public boolean isAtLimit() {
		return atLimit;
	}

	/**
	 * 捕获触屏事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true consumes every touch, so events do not fall through to views beneath the
		// line.
		return true;
	}

}
