/*
 * A top-menu entry made of a circular icon, an optional label, a red dot and fold and switch
 * indicators over a TopMenuCircleBgView ripple child. setOnClickListener puts the listener on that
 * child and links it back here, so the child forwards its touches to this view. A Handler steps
 * selectedIndex through the resIds frames 100 ms at a time: press-repeat moves forward while
 * pressed, step-back moves backward, and cycle moves forward. Every scheduling call first clears
 * all pending messages, so only one sequence runs at a time. resize resets the frame state and
 * fixes the width.
 */
package com.nordelor.keyboard.ui.frame;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordelor.keyboard.res.StyleableIds.StyleableAttrs;
import com.nordelor.keyboard.theme.ThemeSettings;
import com.lezhuan.luckykeyboard.R;

/**
 * 顶部菜单选项图标 自定义带文字水波纹状态View
 */

public class TopMenuButton extends FrameLayout {
    private TopMenuCircleImageView iconView;
    private TextView textView;
    private ImageView redPointView;
    private ImageView notFoldView;
    private ImageView switcherView;
    /**
     * Set once the first step-back reaches index 0, and never cleared, so the automatic cycle
     * starts at most once per instance.
     */
    private boolean started;
    /**
     * Frame resources that the handler steps through; touches start stepping only while this is
     * non-null.
     */
    private int[] resIds;
    private int selectedIndex;
    /**
     * Zero means no override; any other value replaces the measured width in onMeasure.
     */
    private int fixedWidth = 0;
    private TopMenuCircleBgView bgView;

    public TopMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttributes(attrs, 0);
    }

    private void initAttributes(AttributeSet attrs, int defStyleAttr) {
        setClickable(true);
        setFocusable(true);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                StyleableAttrs.RippleView, defStyleAttr, 0);

        int rippleColor = typedArray.getColor(
                0, Color.BLACK);
        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconView = (TopMenuCircleImageView) findViewById(R.id.image_view);
        textView = (TextView) findViewById(R.id.text_view);
        redPointView = (ImageView) findViewById(R.id.red_point_view);
        bgView = (TopMenuCircleBgView) findViewById(R.id.menu_bg_view);
        notFoldView = (ImageView) findViewById(R.id.topmenu_iv_not_fold);
        switcherView = (ImageView) findViewById(R.id.topmenu_iv_switcher);
    }

    public void setRedPointVisibility(int visibility) {
        if(redPointView != null) {
            redPointView.setVisibility(visibility);
        }
    }

    public void setNotFoldVisibility(int visibility) {
        if(notFoldView != null) {
            notFoldView.setVisibility(visibility);
        }
    }

    public void setSwitcherVisibility(int visibility) {
        if(switcherView != null) {
            switcherView.setVisibility(visibility);
        }
    }

    /**
     * Also sets this view's selected state, so selector drawables here and in its children follow
     * the switch; switcherView must exist.
     */
    public void setSwitcherSelected(boolean selected) {
        if(selected) {
            switcherView.setImageResource(R.drawable.topmenu_ic_switch_open);
            setSelected(true);
        }else {
            setSelected(false);
            switcherView.setImageResource(R.drawable.topmenu_ic_switch_off);
        }
    }

    public void setIcon(Drawable drawable) {
        // The empty URL leaves the stored URL and urlChanged in TopMenuCircleImageView unchanged,
        // because that class records only non-empty URLs.
        iconView.setImageUrl("");
        iconView.setImageDrawable(drawable);
    }

    public boolean selectIndex(int index, boolean calibration) {
        // Fails when the index is out of range, when resIds is null, or when the index is already
        // selected, so a failure does not always mean the end was reached.
        if (resIds != null && index < resIds.length && index >= 0 && selectedIndex != index) {
            selectedIndex = index;
            setImageResource(resIds[selectedIndex]);
            return true;
        }
        // A failure with calibration on starts walking back toward index 0; the cycle uses this
        // when it runs past the last frame.
        if (calibration) {
            startStepBack();
        }
        return false;
    }

    public void setImageResource(int resId) {
        iconView.setImageResource(resId);
    }

    public void setText(String text) {
        // An empty label also resets the icon to the default theme size; a non-empty one leaves
        // the icon size as it is.
        if (TextUtils.isEmpty(text)) {
            setIconSize(getResources().getDimensionPixelSize(R.dimen.topmenu_icon_theme_default_size));
            textView.setVisibility(GONE);
        } else {
            textView.setVisibility(VISIBLE);
            textView.setText(text);
        }
    }

    public void setFixedWidth(int width) {
        this.fixedWidth = width;
    }

    //----------------------------------------LIFECYCLE OVERRIDES----------------------------------------

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The height still follows the parent's spec; only the width is forced.
        if (this.fixedWidth != 0) {
            setMeasuredDimension(this.fixedWidth, MeasureSpec.getSize(heightMeasureSpec));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super runs first so the pressed state is current when the delayed press-repeat message
        // later checks isPressed.
        final boolean superOnTouchEvent = super.onTouchEvent(event);
        switch (event.getAction()) {
            // There is no break here, so DOWN falls into the MOVE case, which only breaks.
            case MotionEvent.ACTION_DOWN:

                // Reacts to touch.
                if (resIds != null) {
                    startPressRepeat();
                }

            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing or cancelling replaces any running press-repeat with a step-back
                // toward index 0.
                if (resIds != null) {
                    startStepBack();
                }
        }
        return superOnTouchEvent;
    }


    //----------------------------------------PUBLICS----------------------------------------

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // The listener is attached to the ripple child, not to this view; the link also makes the
        // child report this view's id from getId.
        bgView.setOnClickListener(listener);
        bindClickListener();
    }

    private void bindClickListener() {
        bgView.setLinkedView(this);
    }

    //----------------------------------------PRIVATES----------------------------------------

    private void startPressRepeat() {
        // The first press-repeat step comes after 100 ms and moves to the next index.
        cancelPending();
        Message msg = handler.obtainMessage(2, selectedIndex + 1);
        handler.sendMessageDelayed(msg, 100);
    }

    private static final int INTERNAL_CYCLE = 1;

    //指针向后滚  间隔时间
    public void startCycle() {
        // Waits 1000 ms before the first forward step, then the handler continues every 100 ms.
        cancelPending();
        Message msg = handler.obtainMessage(INTERNAL_CYCLE, selectedIndex + 1);
        handler.sendMessageDelayed(msg, 1000);
    }

    private void startStepBack() {
        cancelPending();
        Message msg = handler.obtainMessage(3, selectedIndex - 1);
        handler.sendMessageDelayed(msg, 100);
    }

    private void cancelPending() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * msg.obj always carries the boxed target index. Cycle trace with 3 frames starting at 0: it
     * selects 1, then 2, then index 3 fails with calibration on, so step-back selects 1 and then 0
     * and stops at index 0.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final int data;
            data = (Integer) msg.obj;
            switch (msg.what) {

                // Advances while selection succeeds; on failure, selectIndex itself starts the
                // step-back.
                case INTERNAL_CYCLE:
                    if (selectIndex(data, true)) {
                        Message msg2 = handler.obtainMessage(INTERNAL_CYCLE, data + 1);
                        handler.sendMessageDelayed(msg2, 100);
                    }
                    break;
                // Each press-repeat step is taken only while the view is still pressed; once
                // released, the chain stops without rescheduling.
                case 2:
                    if (isPressed()) {
                        if (selectIndex(data, false)) {
                            Message msg2 = handler.obtainMessage(2, data + 1);
                            handler.sendMessageDelayed(msg2, 100);
                        }
                    }
                    break;
                case 3:
                    if (selectIndex(data, false)) {
                        Message msg2 = handler.obtainMessage(3, data - 1);
                        handler.sendMessageDelayed(msg2, 100);
                    }
                    // Checked after stepping, so a step-back that lands on index 0 triggers the
                    // one-time cycle.
                    if (data == 0 && !started) {
                        started = true;
                        startCycle();
                    }
                    break;
                default:
                    break;
            }

        }
    };


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode()) {
            return;
        }

    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean performLongClick() {
        return super.performLongClick();
    }


    public void startAnim(Animation anim) {
        if (iconView != null) {
            // reset rewinds the Animation, so an instance reused across calls, such as one from
            // AnimationCache, starts again from its beginning.
            anim.reset();
            iconView.startAnimation(anim);
        }
    }

    public void setTypeface(Typeface tf) {
        if (textView != null) {
            textView.setTypeface(tf);
        }
    }

    public void setLabelAndIcon(String icon) {
        if (textView.getVisibility() == VISIBLE) {
            iconView.setDefaultImageResId(R.drawable.theme_local_default_icon);
        } else {
            iconView.setDefaultImageResId(R.drawable.theme_local_default_icon);
        }
        iconView.setImageUrl(icon);
    }

    /**
     * selectedIndex -1 means nothing is selected, so the next selectIndex(0) succeeds.
     */
    private void reset() {
        clearAnimation();
        resIds = null;
        selectedIndex = -1;
    }

    /**
     * 根据父View被分配的宽度调整自身宽度
     */
    public void resize(int parentWidth) {
        this.reset();
        // Requires layout params to exist, i.e. the view must already have been given params by
        // its parent.
        ViewGroup.LayoutParams params = getLayoutParams();
        setFixedWidth(parentWidth);
        params.width = parentWidth;
        setLayoutParams(params);
        updateIconSize();
        setRedPointVisibility(GONE);
        setSwitcherVisibility(GONE);
        setNotFoldVisibility(GONE);
    }

    /** 更新图标大小 */
    private void updateIconSize() {
        if (iconView != null) {
            // In the default layout mode the icon gets a fixed dimension; otherwise it wraps the
            // image's own size.
            setIconSize(ThemeSettings.isDefaultLayoutMode(getContext()) ?
                    getResources().getDimensionPixelSize(R.dimen.topmenu_icon_size) :
                    LayoutParams.WRAP_CONTENT);
        }
    }

    private void setIconSize(int size) {
        if (iconView != null) {
            ViewGroup.LayoutParams params = iconView.getLayoutParams();
            params.width = size;
            params.height = size;
            iconView.setLayoutParams(params);
        }
    }

    /**
     * Circular mode makes the icon register its load listener, so later network images are cropped
     * into circles.
     */
    public void applyThemeSize() {
        iconView.setCircular(true);
        setIconSize(getResources().getDimensionPixelSize(R.dimen.topmenu_icon_theme_size));
        textView.setMaxEms(4);
    }
}
