/*
 * A row made of an optional title, an icon and a content text, whose children are found by id once
 * inflation ends. Each setter makes its child visible when it fills it, so any part that is never
 * set keeps the visibility the layout gave it. The parent layouts set sizes and margins in pixels
 * during their own layout pass.
 */
package com.cs.bd.luckydog.core.activity.raffle;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cs.bd.luckydog.core.R;

public class ImageTextView extends LinearLayout {

	private TextView titleView;
	private ImageView iconView;
	private TextView contentView;

	public ImageTextView(Context context) {
		this(context, null);
	}

	public ImageTextView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ImageTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override 
	protected void onFinishInflate() {
		super.onFinishInflate();
		titleView = (TextView) findViewById(R.id.image_text_title);
		iconView = (ImageView) findViewById(R.id.image_text_icon);
		contentView = (TextView) findViewById(R.id.image_text_content);
	}

	/**
	 * The title appears only once it is set. MainRaffleLayout fills it with the part of its title
	 * string that comes before the star.
	 */
	public void setTitle(String value) {
        titleView.setVisibility(VISIBLE);
		titleView.setText(value);
	}

	public void setImageRes(@DrawableRes int resId) {
        iconView.setVisibility(VISIBLE);
		iconView.setImageResource(resId);
	}
	
	public void setImage(Drawable drawable) {
	    iconView.setVisibility(VISIBLE);
        iconView.setImageDrawable(drawable);
    }

	public void setContent(String content) {
        contentView.setVisibility(VISIBLE);
		contentView.setText(content);
	}

	/**
	 * One pixel size is applied to both the title and the content so that they read as one line.
	 * The icon is sized on its own through setImageSize.
	 */
	public void setTextSize(int size) {
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	public void setImageSize(int width, int height) {
		ViewGroup.LayoutParams params = iconView.getLayoutParams();
		// Called from the parents' onLayout: reassigning unchanged params would ask for another
		// layout on every frame, which resizes and so resets the scratch areas beside it.
		if (params.width == width && params.height == height) {
			return;
		}
		params.width = width;
		params.height = height;
		iconView.setLayoutParams(params);
	}

	/**
	 * Changes the icon's current MarginLayoutParams in place. The cast needs params that carry
	 * margins, which a LinearLayout child has. The new values take effect on the row's next
	 * layout.
	 */
	public void setImageMargins(int left, int top, int right, int bottom) {
		MarginLayoutParams params = (MarginLayoutParams) iconView.getLayoutParams();
		params.leftMargin = left;
		params.topMargin = top;
		params.rightMargin = right;
		params.bottomMargin = bottom;
	}
}
