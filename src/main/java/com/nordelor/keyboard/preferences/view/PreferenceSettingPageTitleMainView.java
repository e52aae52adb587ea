/*
 * A page title bar. It reads background, title colour, title size and height from styled
 * attributes, inflates its layout and applies them. The title can also come from a raw
 * pre_titleText attribute in the app's own namespace. Tapping the back area finishes the hosting
 * Activity.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.common.util.ScreenUtil;
import com.nordelor.keyboard.res.StyleableIds;
import com.lezhuan.luckykeyboard.R;

public class PreferenceSettingPageTitleMainView extends RelativeLayout implements View.OnClickListener{
	/**
	 * Built once when the class loads, so the application context must already be available the
	 * first time this view is inflated.
	 */
	private static final String resNamespace = "http://schemas.android.com/apk/res/" + CoolKeyboardApplication.getAppContext().getPackageName();
	private TextView titleView;
	private Context context;
	public PreferenceSettingPageTitleMainView(Context context, AttributeSet attrs) {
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
		a.getDrawable(13);
		int titleColor = a.getColor(2,
				res.getColor(android.R.color.white));
		float titleTextSize = a
				.getDimension(
						1,
						res.getDimension(R.dimen.preference_setting_page_title_text_size));

		// The bar height is in pixels, truncated to int, and falls back to the
		// preference_pagetitle_height dimension.
		int titleViewHeight = (int) a
				.getDimension(
						3,
						res.getDimension(R.dimen.preference_pagetitle_height));

		a.getBoolean(11, false);

		a.recycle();

		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(infService);
		View view = inflater.inflate(R.layout.preference_page_title_main_view,
				this);
		View rootView = view.findViewById(R.id.rootView);
		// The layout's own background stays unless the attribute supplies a drawable.
		if (backCover != null) {
			rootView.setBackgroundDrawable(backCover);
		}

		titleView = (TextView) view.findViewById(R.id.title_name);
		View backLayout = view.findViewById(R.id.back_layout);
		if (backLayout != null) {
			backLayout.setOnClickListener(this);
		}

		titleView.setTextColor(titleColor);
		titleView.setTextSize(ScreenUtil.pxToSp(titleTextSize));
	
		View containView = view.findViewById(R.id.containView);
		// The cast assumes containView sits inside a LinearLayout. The height is applied only when
		// it is non-negative.
		if (containView != null && titleViewHeight >= 0) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) containView
					.getLayoutParams();
			params.height = titleViewHeight;
		}

		
		// The raw attribute lookup returns 0 when the attribute is absent, so only positive
		// resource ids are applied.
		int titleTextId = attrs.getAttributeResourceValue(resNamespace, "pre_titleText", 0);
		int summaryTextId = attrs.getAttributeResourceValue(resNamespace, "pre_summaryText", 0);
		if (titleTextId > 0) {
			setTitle(titleTextId);
		}

		if (summaryTextId > 0) {
			setSummaryResource(summaryTextId);
		}


		}

	/**
	 * The cast requires the view's context to be an Activity; any other context throws
	 * ClassCastException when back is tapped.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.back_layout) {
			((Activity)context).finish();
		}
		
	}
	
	public void setTitle(CharSequence text) {
		titleView.setText(text);
	}



	public void setSummaryResource(int id) {
		
	}

	/**
	 * Takes a string resource id. The null check allows the call before the title view exists.
	 */
	public void setTitle(int textId) {
		if (titleView != null) {
			titleView.setText(textId);
		}	
	}

}
