/*
 * A settings row whose slider edits a value in the range 0 to maxValue and reports it to a
 * HandwriteVisibilityListener. The constructor reads styled attributes, inflates the row layout
 * and styles the title, the value text or a colour swatch, and the divider. The SeekBar itself
 * always runs from 0 to 100. Its callbacks scale that progress into the 0 to maxValue range before
 * calling the listener, and setProgressValue converts a value back into bar progress. A listener
 * set later with setListener receives every callback, including the ones fired by
 * setProgressValue.
 */
package com.nordelor.keyboard.preferences.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nordelor.keyboard.common.util.ScreenUtil;
import com.nordelor.keyboard.res.StyleableIds;
import com.lezhuan.luckykeyboard.R;

@SuppressLint("ResourceAsColor")
public class PreferenceItemSeekbarView extends RelativeLayout {
	private Context context;
	private SeekBar seekBar;
	private HandwriteVisibilityListener listener;
	private TextView valueView;
	private TextView titleView;
	private ImageView bottomLine;
	protected View rootView;
	private ImageView imageView;
	private int maxValue;

	public PreferenceItemSeekbarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Attributes are read by index from the PreferenceView styleable array, and the TypedArray
		// is recycled only after the last read.
		TypedArray a = context.obtainStyledAttributes(attrs,
				StyleableIds.StyleableAttrs.PreferenceView);
		CharSequence title = a
				.getText(5);
		int titleColor = a.getColor(2, 
				getResources().getColor(R.color.preference_item_title_default_color));
		float titleSize = a.getDimension(1,
				context.getResources()
						.getDimension(R.dimen.preference_main_text_size));
		CharSequence value = a
				.getText(6);
		int valueColor =  a.getColor(27,
				context.getResources()
						.getColor(R.color.preference_item_summary_default_color));
		float phoneSummarySize = a
				.getDimension(26,
						context.getResources()
								.getDimension(R.dimen.preference_item_summary_text_default_size));
		Boolean hideBottomLine = a
				.getBoolean(8,
						false);
		Boolean isBold = a.getBoolean(4, false);
		Boolean showRightImage = a.getBoolean(
				37, false);

		// The value -1 means no custom height was given. The float dimension is truncated to whole
		// pixels.
		int customSlideSize = (int) a.getDimension(25, -1);

		// maxValue is a divisor in every scaling step, including 50 / maxValue, so it must not be
		// zero. The default of 100 makes value and progress the same.
		maxValue = a.getInt(36, 100);
		a.recycle();
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(infService);
		rootView = inflater.inflate(R.layout.preference_seekbar_item_view,
				this);
		View mainView = rootView.findViewById(R.id.rootView);
		LayoutParams mainViewParams = (LayoutParams) mainView.getLayoutParams();
		// Only the height is overridden, and only when the attribute was supplied; otherwise the
		// layout's own height stays.
		if (customSlideSize != -1) {
			mainViewParams.height = customSlideSize;
		}
		titleView = (TextView) rootView.findViewById(R.id.seekbar_title);
		titleView.setTextColor(titleColor);
		if (title != null) {	
			titleView.setText(title);
		}

		// The dimension is read in pixels, but TextView.setTextSize(float) takes sp, so it is
		// converted first.
		titleView.setTextSize(ScreenUtil.pxToSp(titleSize));
		if (isBold) {
			titleView.getPaint().setFakeBoldText(true);
		}
		valueView = (TextView) rootView.findViewById(R.id.seekbar_value);
		// With the right image enabled, the value text is hidden and gets no size, colour or text.
		// imageView is assigned only in this branch, which is why setImageHeight and setImageColor
		// check it for null.
		if (showRightImage) {
			LinearLayout seekbar_image_layout = (LinearLayout) rootView.findViewById(R.id.seekbar_image_layout);
			seekbar_image_layout.setVisibility(View.VISIBLE);
			imageView = (ImageView) rootView.findViewById(R.id.seekbar_image);
			setValueVisible(false);
		} else {
			valueView.setTextSize(ScreenUtil.pxToSp(phoneSummarySize));
			valueView.setTextColor(valueColor);
			if (value != null && !value.equals("")) {
				valueView.setText(value);
			}
		}
		bottomLine = (ImageView) rootView.findViewById(R.id.bottomLine);
		if (hideBottomLine) {
			bottomLine.setVisibility(View.INVISIBLE);
		}

		setClickable(false);
		seekBar = (SeekBar) rootView.findViewById(R.id.seekbar_progressbar);
		// The bar resolution is fixed at 100 steps whatever maxValue is. For example, with
		// maxValue 10 and progress 30, 50 / 10 is 5, so the result is 10 * (5 + 30) / 100 = 3 in
		// integer arithmetic.
		seekBar.setMax(100);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (listener != null) {
					int progress = seekBar.getProgress();
					// The listener first gets the committed value. setProgressValue then snaps the
					// bar to it and fires onProgressChanged again. With maxValue 10, progress 37
					// commits 4, and the bar is reset to 4 * 100 / 10 = 40.
					listener.onProgressCommitted(PreferenceItemSeekbarView.this, maxValue * (50 / maxValue + progress) / 100);
					setProgressValue(maxValue * (progress + 50 / maxValue) / 100);
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				if (listener != null) {
					listener.onStartTracking(PreferenceItemSeekbarView.this);
				}
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (listener != null) {
					// This uses the same scaling as the commit, so live values and committed
					// values agree for the same progress.
					listener.onProgressChanged(PreferenceItemSeekbarView.this, maxValue * (progress + 50 / maxValue) / 100);
				}
			}
		});

	}

    @Override
    @SuppressLint("NewApi")
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Enabled rows use the default title colour; disabled rows reuse the summary colour to
        // look dimmed.
        if (enabled) {
            setTitleColor(R.color.preference_item_title_default_color);
        } else {
            setTitleColor(R.color.preference_item_summary_default_color);
        }
        seekBar.setEnabled(enabled);
    }

    /**
     * resId must be a colour resource id, not a colour value; it is resolved through the context's
     * resources.
     */
    public void setTitleColor(int resId) {
        if (titleView != null) {
            titleView.setTextColor(context.getResources().getColor(resId));
        }
    }

	/**
	 * The view is updated only when the text differs from what is shown. A null text clears the
	 * value.
	 */
	public void setValueText(CharSequence text) {
		if ((text == null && valueView != null)
		   || (text != null && !text.equals(valueView.getText()))) {
			valueView.setText(text);
		}
	}
	
	public void setValueVisible(boolean value) {
		if (value) {
			valueView.setVisibility(View.VISIBLE);	
		} else {
			valueView.setVisibility(View.GONE);	
		}
	}
	
	public void setListener(HandwriteVisibilityListener listener) {
		this.listener = listener;
	}
	
	/**
	 * value is in the 0 to maxValue range. For example, value 60 with maxValue 200 gives progress
	 * 30. The listener is notified even though the user did not move the bar.
	 */
	public void setProgressValue(int value) {
		int progress = value * 100 / maxValue;
		seekBar.setProgress(progress);
		if (listener != null) {
			listener.onProgressChanged(this, value);
		}
	}

	/**
	 * Does nothing unless the right image was enabled. The width is fixed at 26 pixels and only
	 * the height varies.
	 */
	public void setImageHeight(int height) {
		if (imageView == null) {
			return;
		}
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		params.width = 26;
		params.height = height;
		imageView.setLayoutParams(params);
	}

	/**
	 * Paints the swatch as a solid colour background. Does nothing when the image was not enabled.
	 */
	public void setImageColor(int color) {
		if (imageView == null) {
			return;
		}
		ColorDrawable colorDrawable = new ColorDrawable(color);
		imageView.setBackgroundDrawable(colorDrawable);
	}
}
