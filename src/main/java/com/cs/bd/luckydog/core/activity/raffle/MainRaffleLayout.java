/*
 * Lays out the main scratch card: a scratch surface, a title row above it, and six ticket images
 * placed in the same rectangle as a grid of two rows by three columns. Positions come from a
 * 938-by-955 reference grid, scaled to the real size after the normal layout pass. setTitle splits
 * a string resource on a star so that the icon sits between the two halves. setTicketImages fills
 * the six images in row order.
 */
package com.cs.bd.luckydog.core.activity.raffle;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cs.bd.luckydog.core.R;
import com.cs.bd.luckydog.core.widget.RatioFrameLayout;
import com.sylario.coolkeyboard.base.widget.ScratchView;

public class MainRaffleLayout extends RatioFrameLayout {

	/**
	 * Index i*3+j holds row i, column j of the grid. The six ids in onFinishInflate fill the slots
	 * in that order.
	 */
	private ImageView[] ticketIcons = new ImageView[6];
	private ImageTextView titleLayout;
	private ScratchView scratchView;

	private final Point pointBuffer = new Point();

	public MainRaffleLayout(@NonNull Context context) {
		this(context, null);
	}

	public MainRaffleLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MainRaffleLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		titleLayout = (ImageTextView) findViewById(R.id.main_raffle_title);
		ticketIcons[0] = (ImageView) findViewById(R.id.main_raffle_image_1);
		ticketIcons[1] = (ImageView) findViewById(R.id.main_raffle_image_2);
		ticketIcons[2] = (ImageView) findViewById(R.id.main_raffle_image_3);
		ticketIcons[3] = (ImageView) findViewById(R.id.main_raffle_image_4);
		ticketIcons[4] = (ImageView) findViewById(R.id.main_raffle_image_5);
		ticketIcons[5] = (ImageView) findViewById(R.id.main_raffle_image_6);
		scratchView = (ScratchView) findViewById(R.id.main_raffle_scratch);
	}

	public void setTitle(@DrawableRes int resId) {
		String title = getContext().getString(R.string.raffle_main_title);
		// The resource must contain a star, or array[1] is out of range. The text before the star
		// becomes the title and the text after it becomes the content.
		String[] array = title.split("★");
		titleLayout.setTitle(array[0]);
		titleLayout.setImageRes(resId);
		titleLayout.setContent(array[1]);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		Point point;
		int left;
		int top;
		int right;
		int bottom;
		// Scaled by width like the other sizes, this one gap serves between title and surface,
		// between columns and between rows.
		int margin = scaleWidth(16);

		// 刮框
		point = scalePoint(41, 160);
		left = point.x;
		top = point.y;
		point = scalePoint(898, 913);
		right = point.x;
		bottom = point.y;
		scratchView.layout(left, top, right, bottom);

		// 标题
		int height = scaleWidth(100);
		titleLayout.getLayoutParams().height = height;
		titleLayout.layout(left, top - height - margin, right, top - margin);
		titleLayout.setTextSize(scaleWidth(48));
		titleLayout.setImageSize(scaleWidth(52), scaleWidth(52));

		// Three columns share the width left after two gaps. For example, a 900 px span with a 16
		// px margin gives columns of about 289 px.
		float itemWidth = (right - left - margin * 2) / 3;
		// Two rows share the height left after the single gap between them.
		float itemHeight = (bottom - top - margin * (2 - 1)) / 2;
		for (int i = 0; i < 2; i++) {
			int itemLeft = left;
			for (int j = 0; j < 3; j++) {
				ImageView imageView = ticketIcons[i * 3 + j];
				float itemRight = itemLeft + itemWidth;
				imageView.layout(itemLeft, top, (int) itemRight, (int) (top + itemHeight));
				// Each column starts one margin after the previous right edge. The outer loop then
				// moves top down by one row plus a margin for the second row.
				itemLeft = (int) (itemRight + margin);
			}
			top = (int) (top + itemHeight + margin);
		}
	}

	/**
	 * Needs at least six ids, given in row order. With fewer, the loop reads past the end of the
	 * array.
	 */
	public void setTicketImages(@DrawableRes @Size(6) int ...imageIds) {
		for (int i = 0; i < ticketIcons.length; i++) {
			ticketIcons[i].setImageResource(imageIds[i]);
		}
	}

	/**
	 * Returns the surface found at inflation, which is null until onFinishInflate has run.
	 */
	public ScratchView getScratchView() {
		return scratchView;
	}

	private Point scalePoint(float x, float y) {
		int w = getWidth();
		int h = getHeight();
		pointBuffer.x = (int) (x / 938 * w);
		pointBuffer.y = (int) (y / 955 * h);
		return pointBuffer;
	}

	private int scaleWidth(float value) {
		return (int) (value / 938 * getWidth());
	}
}
