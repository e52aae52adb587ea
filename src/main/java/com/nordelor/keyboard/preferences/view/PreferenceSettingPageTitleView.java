/*
 * A page title bar with an optional logo and an optional back action. Styled attributes set the
 * background, the logo drawable, the title colour, size and height, and whether the logo shows and
 * back is wired. The title can come from a raw pre_titleText attribute. When back is allowed,
 * tapping it finishes the hosting Activity; otherwise callers can reach the back area through
 * getBackLayout.
 */
package com.nordelor.keyboard.preferences.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.common.util.ScreenUtil;
import com.nordelor.keyboard.res.StyleableIds;
import com.lezhuan.luckykeyboard.R;

public class PreferenceSettingPageTitleView extends RelativeLayout implements View.OnClickListener{
	private static final String resNamespace = "http://schemas.android.com/apk/res/" + CoolKeyboardApplication.getAppContext().getPackageName();
	private ImageView logoView;
	private TextView titleView;
	private LinearLayout backLayout;
	private Context context;
	public PreferenceSettingPageTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);	
		this.context = context;

		Resources res = context.getResources();
		TypedArray a = context.obtainStyledAttributes(attrs,
				StyleableIds.StyleableAttrs.PreferenceView);
		getContext()
				.getResources()
				.getBoolean(R.bool.checkbox_on_left);
		a.getDimensionPixelSize(10, -1);
		Drawable backCover = a
				.getDrawable(12);
		Drawable centerDrawable = a
				.getDrawable(13);
		int titleColor = a.getColor(2,
				res.getColor(android.R.color.white));
		float titleTextSize = a
				.getDimension(
						1,
						res.getDimension(R.dimen.preference_setting_page_title_text_size));

		int titleViewHeight = (int) a
				.getDimension(
						3,
						res.getDimension(R.dimen.preference_pagetitle_height));

		// The logo is hidden by default, and back handling is on by default.
		boolean showLogo = a.getBoolean(11, false);
		boolean allowBack = a.getBoolean(19, true);

		a.recycle();

		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(infService);
		View view = inflater.inflate(R.layout.preference_page_title_view,
				this);
		View rootView = view.findViewById(R.id.rootView);
		if (backCover != null) {
			rootView.setBackgroundDrawable(backCover);
		}

		logoView = (ImageView) view.findViewById(R.id.title_logo);
		// The logo becomes visible only when the flag is set. Its drawable is replaced only when
		// one was supplied; otherwise the layout's own image is shown.
		if (logoView != null && showLogo) {
			if (centerDrawable != null) {
				this.logoView.setImageDrawable(centerDrawable);
			}
			logoView.setVisibility(View.VISIBLE);
		}

		titleView = (TextView) view.findViewById(R.id.title_name);

		titleView.setTextColor(titleColor);
		titleView.setTextSize(ScreenUtil.pxToSp(titleTextSize));
	
		View containView = view.findViewById(R.id.containView);
		// The cast assumes a LinearLayout parent. Negative heights leave the layout's own height.
		if (containView != null && titleViewHeight >= 0) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) containView
					.getLayoutParams();
			params.height = titleViewHeight;
		}

		// This searches this view rather than the inflated root; both reach the same tree because
		// the layout was inflated into this view.
		backLayout = (LinearLayout)findViewById(R.id.back_layout);
		// When back is disallowed, no listener is set, so the back area does nothing unless a
		// caller attaches one.
		if (allowBack) {
			backLayout.setOnClickListener(this);
		}
		// A resource id of 0 means the attribute is absent, so only positive ids set the title.
		int titleTextId = attrs.getAttributeResourceValue(resNamespace, "pre_titleText", 0);
		int summaryTextId = attrs.getAttributeResourceValue(resNamespace, "pre_summaryText", 0);
		if (titleTextId > 0) {
			setTitle(titleTextId);
		}

		if (summaryTextId > 0) {
			setSummaryResource(summaryTextId);
		}
		}

	@Override
	public void onClick(View view) {
		// The context must be an Activity, or the cast throws.
		if (view.getId() == R.id.back_layout) {
			((Activity)context).finish();
		}
		
	}
	
	/**
	 * Gives callers the back area so they can attach their own handling, for example when
	 * allowBack is false.
	 */
	public LinearLayout getBackLayout() {
		return backLayout;
	}
	
	public void setTitle(CharSequence text) {
		titleView.setText(text);
	}



	public void setSummaryResource(int id) {
		
	}

	/**
	 * Takes a string resource id and is skipped while the title view is null.
	 */
	public void setTitle(int textId) {
		if (titleView != null) {
			titleView.setText(textId);
		}	
	}

}
