/*
 * A title bar with back and add buttons. Both buttons send their clicks to this view's onClick,
 * which passes them on to the single listener stored by setOnClickListener, so the caller tells
 * the buttons apart by view id.
 */
package com.nordelor.keyboard.preferences.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lezhuan.luckykeyboard.R;

public class PreferenceSettingCustumizeLeftColumnPageTitleView extends RelativeLayout implements View.OnClickListener{

	private TextView titleView;
	private ImageView backButton;
	private ImageView addButton;
	private OnClickListener clickListener;

	public PreferenceSettingCustumizeLeftColumnPageTitleView(Context context,
			AttributeSet attrs) {
		super(context, attrs);

		String infService = Context.LAYOUT_INFLATER_SERVICE;
	    LayoutInflater inflater = (LayoutInflater)context.getSystemService(infService);
	    View v = inflater.inflate(R.layout.preference_custumize_left_column_page_title_view, this);
	    v.findViewById(R.id.rootView);

	    backButton = (ImageView) v.findViewById(R.id.action_bar_back);
	    backButton.setOnClickListener(this);
	    addButton = (ImageView) v.findViewById(R.id.action_bar_add); 
	    addButton.setOnClickListener(this);
	    // The title view is looked up with an id from the design support library's R class rather
	    // than the app's own.
	    titleView = (TextView) v.findViewById(android.support.design.R.id.action_bar_title);
	}
	
	@Override
	public void onClick(View view) {
		if (clickListener != null) {
			clickListener.onClick(view);
		}
	}

	/**
	 * Overridden to store the listener for the two buttons instead of making the whole bar
	 * clickable.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		clickListener = l;
	}
}
