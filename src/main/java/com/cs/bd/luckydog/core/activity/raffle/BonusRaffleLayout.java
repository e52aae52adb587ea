/*
 * Lays out the bonus scratch card by hand, after the normal layout of the ratio-bound frame has
 * run. The scratch surface and the prize info row are placed over one shared rectangle, and the
 * title is placed just above that rectangle. All positions come from a 939-by-353 reference grid,
 * scaled to the real view size, so the card keeps its proportions at any width. Children are
 * looked up once inflation finishes, so onLayout and setBonusAmount depend on those views
 * existing.
 */
package com.cs.bd.luckydog.core.activity.raffle;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.cs.bd.luckydog.core.R;
import com.cs.bd.luckydog.core.http.bean.Amount;
import com.cs.bd.luckydog.core.util.CommonUtils;
import com.cs.bd.luckydog.core.widget.RatioFrameLayout;
import com.sylario.coolkeyboard.base.widget.ScratchView;

public class BonusRaffleLayout extends RatioFrameLayout {

	private TextView titleText;

	private ImageTextView imageText;
	private ScratchView scratchView;

	/**
	 * scalePoint reuses this point on every call, so each layout pass makes no new allocation.
	 * Each call overwrites the previous result, so read x and y out before calling again, as
	 * onLayout does.
	 */
	private final Point pointBuffer = new Point();

	public BonusRaffleLayout(@NonNull Context context) {
		this(context, null);
	}

	public BonusRaffleLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BonusRaffleLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override 
	protected void onFinishInflate() {
		super.onFinishInflate();
		titleText = (TextView) findViewById(R.id.bonus_raffle_title);
		imageText = (ImageTextView) findViewById(R.id.bonus_raffle_info);
		scratchView = (ScratchView) findViewById(R.id.bonus_raffle_scratch);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		// 刮框
		Point point = scalePoint(40, 157);
		int left = point.x;
		int top = point.y;
		point = scalePoint(898, 313);
		int right = point.x;
		int bottom = point.y;
		scratchView.layout(left, top, right, bottom);
		imageText.layout(left, top, right, bottom);
		
		// 标题
		int height = scaleWidth(98);
		titleText.getLayoutParams().height = height;
		int margin = scaleWidth(16);
		// The title ends one margin above the scratch top. For a 939 px wide view, height is 98
		// and margin is 16, so the title spans from top minus 114 to top minus 16.
		titleText.layout(left, top - height - margin, right, top - margin);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(72));
		
		// 奖励信息
		imageText.setImageMargins(0, 0, scaleWidth(36), 0);
		imageText.setTextSize(scaleWidth(72));
		imageText.setImageSize(scaleWidth(93), scaleWidth(90));
	}

	/**
	 * The amount is shown as the text that CommonUtils.formatAmount produces, and the drawable is
	 * shown beside it. Both become visible through ImageTextView's setters.
	 */
	public void setBonusAmount(Amount amount, Drawable drawable) {
		String content = CommonUtils.formatAmount(amount);
		imageText.setContent(content);
		imageText.setImage(drawable);
	}

	private Point scalePoint(float x, float y) {
		int w = getWidth();
		int h = getHeight();
		pointBuffer.x = (int) (x / 939 * w);
		pointBuffer.y = (int) (y / 353 * h);
		return pointBuffer;
	}

	/**
	 * Only the width drives these sizes, so text and icons follow the card's width. For example, a
	 * width of 1878 turns 72 into 144 px.
	 */
	private int scaleWidth(float value) {
		return (int) (value / 939 * getWidth());
	}
}
