/*
 * Builds one settings row from XML attributes. The constructor reads styled attributes, inflates
 * the base item layout into itself, fills in the title, summary, icon and bottom divider, and
 * registers itself as its own click listener. A click first passes a click throttle. If a launch
 * intent has been set, the click then starts that intent 250 ms later through the view's handler.
 * Touch, draw and size events are each passed on to a MaterialBackgroundDetector that paints the
 * press feedback. Subclasses reuse contentView, clickThrottle and the inflated child views.
 */
package com.nordelor.keyboard.preferences.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordelor.keyboard.common.util.ScreenUtil;
import com.nordelor.keyboard.res.StyleableIds.StyleableAttrs;
import com.nordelor.keyboard.store.util.ClickThrottle;
import com.lezhuan.luckykeyboard.R;

/**
 * 基类控件
 */
@SuppressLint("ResourceAsColor")
public class PreferenceItemBaseView extends RelativeLayout implements View.OnClickListener {

    private Context context;
    private TextView titleView;
    private TextView summaryView;
    private TextView titleSummaryView;
    private TextView colorView;
    private TextView colorPreImage;
    private ImageView primeImageView;
    private ImageView newImageView;
    private ImageView bottomLineView;
    protected View contentView;
    private Intent launchIntent;
    /**
     * Created along with the view, so it posts to the looper of the thread that constructed it;
     * onClick uses it to delay launches.
     */
    private Handler handler = new Handler();
    // launch intent 启动的请求码
    private int requestCode = -1;
    /**
     * Paints the press effect; it only works while onTouchEvent, onDraw and onSizeChanged keep
     * forwarding to it.
     */
    private MaterialBackgroundDetector backgroundDetector;
    /**
     * Protected so subclasses can call it from their own onClick overrides instead of keeping
     * their own timers.
     */
    protected ClickThrottle clickThrottle = new ClickThrottle();

    public PreferenceItemBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Attributes are read by index from StyleableAttrs.PreferenceItem, and most lookups fall
        // back to a resource default. The TypedArray is recycled once every value has been copied
        // into a local.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.PreferenceItem);
        typedArray.getDrawable(23);
        Drawable iconDrawable = typedArray.getDrawable(24);
        CharSequence title = typedArray.getText(5);
        final int titleColor = typedArray.getColor(2, getResources().getColor(R.color.preference_item_title_default_color));
        float titleTextSize = typedArray.getDimension(1, context.getResources().getDimension(R.dimen.preference_main_text_size));
        CharSequence summary = typedArray.getText(6);
        int summaryColor = typedArray.getColor(27, context.getResources().getColor(R.color.preference_item_summary_default_color));
        float summaryTextSize = typedArray.getDimension(26, context.getResources().getDimension(R.dimen.preference_item_summary_text_default_size));
        Boolean hideBottomLine = typedArray.getBoolean(8, false);
        Boolean boldTitle = typedArray.getBoolean(4, false);
        // -1 is the marker for "no height given"; any other value replaces the root layout's
        // height below.
        int minHeight = (int) typedArray.getDimension(25, -1);
        typedArray.getBoolean(28, false);
        typedArray.recycle();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // inflate with a non-null root attaches the layout to this view and returns that root, so
        // contentView is this view and its lookups search the new children.
        contentView = inflater.inflate(R.layout.preference_base_item_view, this);
        View rootView = contentView.findViewById(R.id.rootView);
        contentView.setBackgroundDrawable(getResources().getDrawable(R.drawable.preference_dialog_item_selector));
        // The unqualified LayoutParams is RelativeLayout.LayoutParams here. The cast therefore
        // relies on rootView sitting in this RelativeLayout, which the inflate above guarantees.
        LayoutParams layoutParams = (LayoutParams) rootView.getLayoutParams();
        if (minHeight != -1) {
            layoutParams.height = minHeight;
        }
        titleView = (TextView) contentView.findViewById(R.id.title);
        titleView.setTextColor(titleColor);
        if (title != null) {
            titleView.setText(title);
        }
        // getDimension returns pixels while setTextSize(float) expects sp, so the size is
        // converted back through ScreenUtil.pxToSp.
        titleView.setTextSize(ScreenUtil.pxToSp(titleTextSize));
        if (boldTitle) {
            titleView.getPaint().setFakeBoldText(true);
        }
        summaryView = (TextView) contentView.findViewById(R.id.summary);
        summaryView.setTextSize(ScreenUtil.pxToSp(summaryTextSize));
        summaryView.setTextColor(summaryColor);
        // The summary and its container are shown only for a non-null, non-empty summary.
        // Otherwise both are GONE and take no layout space.
        if (summary != null && !summary.equals("")) {
            contentView.findViewById(R.id.summary_layout).setVisibility(VISIBLE);
            summaryView.setVisibility(VISIBLE);
            summaryView.setText(summary);
        } else {
            summaryView.setVisibility(GONE);
            contentView.findViewById(R.id.summary_layout).setVisibility(GONE);
        }
        // Without an icon attribute the icon view keeps whatever visibility the layout gives it.
        // The null check covers a layout with no icon_image.
        if (iconDrawable != null) {
            ImageView imageView = (ImageView) contentView.findViewById(R.id.icon_image);
            if (imageView != null) {
                imageView.setImageDrawable(iconDrawable);
                imageView.setVisibility(VISIBLE);
            }
        }
        newImageView = (ImageView) contentView.findViewById(R.id.new_image);
        primeImageView = (ImageView) contentView.findViewById(R.id.prime_image);
        bottomLineView = (ImageView) contentView.findViewById(R.id.bottomLine);
        // INVISIBLE rather than GONE, so the divider still keeps its space in the layout.
        if (hideBottomLine) {
            bottomLineView.setVisibility(INVISIBLE);
        }
        setOnClickListener(this);

        /*** 用作点击动画修改  ***/
        int pressColor = getResources().getColor(R.color.preference_item_press_selector_color);
        backgroundDetector = new MaterialBackgroundDetector(context, this, null, pressColor);
    }

    @Override
    public void onClick(View view) {
        // Passes 650 to the throttle; a click the throttle reports as too fast ends here.
        if (clickThrottle.isFastClick(650)) {
            // 点击过快, 不予响应
            return;
        }

        // With no launch intent the click has no effect in this class. Subclasses replace onClick
        // with their own behavior.
        if (launchIntent != null) {
            // A request code other than -1, together with an Activity context, routes the launch
            // through startActivityForResult so the result returns to that Activity.
            if (requestCode != -1 && context instanceof Activity) {
                // The launch waits 250 ms, and launchIntent is read only when the runnable runs. A
                // setLaunchIntent call inside that window therefore changes which screen opens.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((Activity) context).startActivityForResult(launchIntent, requestCode);
                    }
                }, 250);

            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        context.startActivity(launchIntent);
                    }
                }, 250);
            }
        }
    }

    /**
     * Passing null makes later clicks do nothing here.
     */
    public void setLaunchIntent(Intent intent) {
        this.launchIntent = intent;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A disabled row reuses the summary color for its title, and enabling it restores the
        // default title color. The enabled flag itself is set by super.setEnabled.
        if (enabled) {
            setTitleColorRes(R.color.preference_item_title_default_color);
        } else {
            setTitleColorRes(R.color.preference_item_summary_default_color);
        }
    }

    public void setBottomLineVisibility(int visibility) {
        if (bottomLineView != null) {
            bottomLineView.setVisibility(visibility);
        }
    }

    /**
     * Takes a color resource id, not a color value; it is resolved through the stored context.
     */
    public void setTitleColorRes(int colorRes) {
        if (titleView != null) {
            titleView.setTextColor(context.getResources().getColor(colorRes));
        }
    }

    public void setTitle(CharSequence title) {
        // An empty title is ignored and the previous text stays.
        if (titleView != null && !title.equals("")) {
            titleView.setText(title);
        }
    }

    /**
     * Unlike setTitle, this always replaces the text, including with an empty builder, and keeps
     * any spans.
     */
    public void setTitleSpannable(SpannableStringBuilder spannable) {
        if (titleView != null) {
            titleView.setText(spannable);
        }
    }

    public void setSummary(final CharSequence summary) {
        // Does nothing when a non-null summary equals the current text. Otherwise a null summary
        // clears the text and hides both the summary and its container, while any non-null summary
        // shows both. Example: calling setSummary("On") twice touches the views only the first
        // time.
        if ((summary == null && summaryView != null) || (summary != null && !summary.equals(summaryView.getText()))) {
            summaryView.setText(summary);
            int visibleValue = (summary == null) ? GONE : VISIBLE;
            summaryView.setVisibility(visibleValue);
            findViewById(R.id.summary_layout).setVisibility(visibleValue);
        }
    }

    /**
     * Only the summary text view changes; its container keeps its current visibility.
     */
    public void setSummaryVisible(boolean visible) {
        if (visible) {
            summaryView.setVisibility(VISIBLE);
        } else {
            summaryView.setVisibility(GONE);
        }
    }

    public void setNewImageVisibility(int visibility) {
        if (newImageView != null) {
            newImageView.setVisibility(visibility);
        }
    }

    /**
     * titleSummaryView doubles as the "already set up" marker. The first call finds and shows both
     * views and fixes the color view at 26 pixels wide, and later calls reuse them.
     */
    public void showColorView(int color) {
        if (titleSummaryView == null) {
            titleSummaryView = (TextView) findViewById(R.id.title_summary);
            titleSummaryView.setVisibility(VISIBLE);
            colorView = (TextView) findViewById(R.id.color_view);
            colorView.setVisibility(VISIBLE);
            ViewGroup.LayoutParams layoutParams = colorView.getLayoutParams();
            layoutParams.width = 26;    //画出颜色图片的宽度；
            colorView.setLayoutParams(layoutParams);
        }
        // Each call installs a fresh ColorDrawable of the given color as the swatch background.
        ColorDrawable drawable = new ColorDrawable(color);
        drawable.setBounds(0, 0, 26, 32);   //画出颜色图片的宽度；
        colorView.setBackgroundDrawable(drawable);
    }

    /**
     * 显示颜色预览提示图
     */
    public void showColorPreview() {
        // colorPreImage is looked up, sized to 26 pixels and shown only once, then cached.
        if (colorPreImage == null) {
            colorPreImage = (TextView) contentView.findViewById(R.id.color_pre_image);
            ViewGroup.LayoutParams layoutParams = colorPreImage.getLayoutParams();
            layoutParams.width = 26;    //画出颜色图片的宽度；
            colorPreImage.setLayoutParams(layoutParams);
            colorPreImage.setVisibility(VISIBLE);
        }
        // The hint drawable is loaded from resources again on every call.
        Drawable prefixView = getContext().getResources().getDrawable(R.drawable.preference_set_strokecolor_hint_image);
        colorPreImage.setBackgroundDrawable(prefixView);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Whether the view handled the event is passed to the detector, and the detector's answer
        // becomes this method's return value.
        boolean result = super.onTouchEvent(event);
        return backgroundDetector.onTouchEvent(event, result);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The detector draws after the row's normal content, so the press effect lies on top of
        // it.
        backgroundDetector.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the detector's drawing area in step with the view's new size.
        backgroundDetector.onSizeChanged(w, h);
    }
}
