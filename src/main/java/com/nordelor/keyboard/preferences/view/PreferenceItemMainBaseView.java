/*
 * Settings row variant with its own layout and the title, icon and bottom divider set from
 * attributes. A click launches launchIntent at once when it is non-null. Fast-tap filtering
 * happens at ACTION_DOWN in onTouchEvent, using a ClickThrottle built with 500. A rejected down
 * returns false, so the rest of that gesture, and with it the click, never reaches this view.
 * Touch, draw and size events feed a MaterialBackgroundDetector that paints the press effect.
 */
package com.nordelor.keyboard.preferences.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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
public class PreferenceItemMainBaseView extends RelativeLayout implements View.OnClickListener {

    private Context context;
    private TextView titleView;

    private ImageView newImageView;
    private View bottomLineView;
    protected View contentView;
    private Intent launchIntent;
    // launch intent 启动的请求码
    private int requestCode = -1;
    private MaterialBackgroundDetector backgroundDetector;
    /**
     * Private, unlike the base row's throttle, and consulted only from onTouchEvent.
     */
    private ClickThrottle clickThrottle = new ClickThrottle(500);

    public PreferenceItemMainBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.PreferenceItem);
        Drawable iconDrawable = typedArray.getDrawable(24);
        CharSequence title = typedArray.getText(5);
        final int titleColor = typedArray.getColor(2, getResources().getColor(R.color.preference_item_title_default_color));
        float titleTextSize = typedArray.getDimension(1, context.getResources().getDimension(R.dimen.preference_main_text_size));
        // Defaults to true here, unlike the base row: the divider is hidden unless the attribute
        // sets this to false.
        Boolean hideBottomLine = typedArray.getBoolean(8, true);
        Boolean boldTitle = typedArray.getBoolean(4, false);
        // -1 means no height was given; any other value replaces the root layout's height.
        int itemMinHeight = (int) typedArray.getDimension(25, -1);
        typedArray.recycle();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // inflate with a non-null root attaches into this view and returns it, so contentView is
        // this view.
        contentView = inflater.inflate(R.layout.preference_main_base_item_view, this);
        View rootView = contentView.findViewById(R.id.rootView);
        LayoutParams layoutParams = (LayoutParams) rootView.getLayoutParams();
        if (itemMinHeight != -1) {
            layoutParams.height = itemMinHeight;
        }
        titleView = (TextView) contentView.findViewById(R.id.title);
        titleView.setTextColor(titleColor);
        if (title != null) {
            titleView.setText(title);
        }
        // getDimension gives pixels and setTextSize(float) takes sp, hence the conversion.
        titleView.setTextSize(ScreenUtil.pxToSp(titleTextSize));
        if (boldTitle) {
            titleView.getPaint().setFakeBoldText(true);
        }
        if (iconDrawable != null) {
            ImageView imageView = (ImageView) contentView.findViewById(R.id.icon_image);
            if (imageView != null) {
                imageView.setImageDrawable(iconDrawable);
                imageView.setVisibility(VISIBLE);
            }
        }

        newImageView = (ImageView) contentView.findViewById(R.id.new_image);
        bottomLineView = contentView.findViewById(R.id.bottomLine);
        if (hideBottomLine) {
            // Guarded because the divider is found by id and the lookup may return null.
            if (bottomLineView != null) {
                bottomLineView.setVisibility(INVISIBLE);
            }
        }
        setOnClickListener(this);

        /*** 用作点击动画修改  ***/
        int pressColor = getResources().getColor(R.color.preference_item_press_selector_color);
        backgroundDetector = new MaterialBackgroundDetector(context, this, null, pressColor);

    }

    @Override
    public void onClick(View view) {
        // Unlike the base row there is no click throttle or delay here; throttling happened
        // earlier, at touch-down.
        if (launchIntent != null) {
            if (requestCode != -1 && context instanceof Activity) {
                ((Activity) context).startActivityForResult(launchIntent, requestCode);
            } else {
                context.startActivity(launchIntent);
            }
        }
    }

    public void setNewImageVisibility(int visibility) {
        if (newImageView != null) {
            newImageView.setVisibility(visibility);
        }
    }

    /**
     * INVISIBLE and GONE both count as not visible, and a missing view counts as not visible too.
     */
    public boolean isNewImageVisible() {
        return (newImageView != null && newImageView.getVisibility() == VISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is checked, so the later events of an accepted gesture always reach the
        // normal handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (clickThrottle.isFastClick()) {
                return false;
            }
        }

        boolean result = super.onTouchEvent(event);
        // The super result is handed to the detector, and the detector's answer is what this
        // method returns.
        return backgroundDetector.onTouchEvent(event, result);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after the normal content, so the press effect lies on top.
        backgroundDetector.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the detector's drawing area in step with the view's size.
        backgroundDetector.onSizeChanged(w, h);
    }
}
