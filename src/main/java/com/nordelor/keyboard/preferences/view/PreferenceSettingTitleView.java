/*
 * A section title row. It reads the title, summary, text size, a logo flag and a logo drawable
 * from styled attributes, then inflates its layout and applies them. The title colour always comes
 * from a fixed colour resource rather than from attributes.
 */
package com.nordelor.keyboard.preferences.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordelor.keyboard.common.util.ScreenUtil;
import com.nordelor.keyboard.res.StyleableIds;
import com.lezhuan.luckykeyboard.R;

public class PreferenceSettingTitleView extends LinearLayout{
	
	private TextView titleView;

	/**
	 * Inflates nothing, so titleView stays null and setTitle would throw; only the attribute
	 * constructor builds the row.
	 */
	public PreferenceSettingTitleView(Context context) {
		super(context);
	}
		
	public PreferenceSettingTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				StyleableIds.StyleableAttrs.PreferenceView);
		
		String title = a.getString(5);
		// The size is read in pixels and converted to sp below, because setTextSize(float) takes
		// sp.
		float titleTextSize = a.getDimension(
				1, 
				context.getResources().getDimension(R.dimen.preference_item_title_text_size));
		
		String summary = a.getString(6);
		boolean enableLeft = a.getBoolean(11, false);
		Drawable logoDrawable = a.getDrawable(13);
		a.recycle();
		
		String infService = Context.LAYOUT_INFLATER_SERVICE;
	    LayoutInflater inflater = (LayoutInflater)context.getSystemService(infService);
	    View v = inflater.inflate(R.layout.preference_title_view, this);
	    
		int titleColor = ContextCompat.getColor(getContext(), R.color.preference_setting_title_default_color);
	    
		titleView = (TextView)v.findViewById(R.id.title_name);
		titleView.setTextSize(ScreenUtil.pxToSp(titleTextSize));
		titleView.setTextColor(titleColor);
		if (!TextUtils.isEmpty(title)) {
			setTitle(title);
		} 
		// The summary also goes through setTitle, so a non-empty summary replaces the title text.
		if (!TextUtils.isEmpty(summary)) {
			setTitle(summary);
		}

		// The logo is shown only when the flag is set and the layout contains it. A null drawable
		// leaves the visible image empty.
		if (enableLeft) {
			ImageView logoView = (ImageView) v.findViewById(R.id.title_logo);
			if (logoView != null) {
				logoView.setVisibility(View.VISIBLE);
				logoView.setImageDrawable(logoDrawable);
			}
		}
	}
	
	public void setTitle(String title) {
		titleView.setText(title);
	}
}
