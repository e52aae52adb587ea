/*
 * Lays out the candidate strip as a left button, a ViewFlipper holding the candidate list, and a
 * right button, and keeps the buttons' icons, visibility and widths in step with the list's scroll
 * state. requestLayout reads the list's scroll offset and range and sets scrolledLeft,
 * leftIsSearch and hasMoreRight. onMeasure then uses those flags to give the flipper whatever
 * width the visible buttons leave. Button touches and D-pad keys either scroll the list, commit a
 * candidate or call into the controller, and the transitions built in initFrames animate D-pad
 * paging. applyTheme, updateRightImage and the button handlers dereference the controller, so
 * setController has to run first.
 */
package com.nordelor.keyboard.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.nordelor.keyboard.keyboardmanage.controller.CandidateController;
import com.nordelor.keyboard.theme.ThemeResourceLoader;
import com.nordelor.keyboard.theme.ThemeScale;
import com.nordelor.keyboard.ui.frame.AnimationCache;
import com.nordelor.keyboard.ui.frame.ViewFlipperTransition;
import com.lezhuan.luckykeyboard.R;

public class CandidateViewContent extends LinearLayout implements View.OnTouchListener {

    private CandidateView candidateView;

    private ImageButton leftButton;
    private ImageButton rightButton;
    private FrameLayout rightParent;
    private Drawable leftArrowDrawable; // 左向箭头
    private Drawable rightArrowDrawable; // 右向箭头
    private Drawable spreadOutDrawable; // 展开图标
    private Drawable searchDrawable; // 搜索图标

    private ViewFlipper flipper;

    private boolean scrolledLeft; // 是否向左滑动
    private boolean hasMoreRight; // 是否还有更多的词
    private boolean leftIsSearch = false; // 当前左键是否是作为搜索的转换键

    private CandidateController controller;
    LayoutInflater inflater;
    /**
     * Last keyboard size seen by onMeasure; super.onMeasure runs only when ThemeScale reports a
     * different size.
     */
    int viewWidth = 0;
    int viewHeight = 0;

    private Context context;

    public CandidateViewContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initInflater();
    }

    private void initInflater() {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    protected void onFinishInflate() {
        // Children are looked up by id once inflation is done; every later method relies on these
        // references.
        candidateView = (CandidateView) findViewById(R.id.candidates);
        flipper = (ViewFlipper) findViewById(R.id.candidate_flipper);
        leftButton = (ImageButton) findViewById(R.id.candidate_left);
        rightButton = (ImageButton) findViewById(R.id.candidate_right);
        rightParent = (FrameLayout) findViewById(R.id.candidate_right_parent);
        if (leftButton != null)
            leftButton.setOnTouchListener(this);
        if (rightButton != null)
            rightButton.setOnTouchListener(this);

        // Must follow the candidateView lookup, because both transitions keep that reference.
        initFrames();
        // isControllerEnabled returns false while no controller is set, so the left button keeps
        // its inflated visibility unless a controller is already present.
        if (this.isControllerEnabled()) {
            leftButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 皮肤改变，其中的图片能找到的更新
     */
    public boolean applyTheme(ThemeResourceLoader theme) {
        candidateView.applyTheme(theme);

        // Icons are looked up by name in the theme and kept, so requestLayout and updateRightImage
        // can swap them later without another lookup; both buttons get the same background name.
        spreadOutDrawable = theme.getDrawable("candidate_spread_out", "candidate_spread_out", false);
        leftArrowDrawable = theme.getDrawable("ic_suggest_strip_scroll_left_arrow",
                "ic_suggest_strip_scroll_left_arrow", false);
        searchDrawable = theme.getDrawable("quickentry_search", "quickentry_search", false);

        rightArrowDrawable = theme.getDrawable("ic_suggest_strip_scroll_right_arrow",
                "ic_suggest_strip_scroll_right_arrow", false);

        leftButton.setBackgroundDrawable(theme.getDrawable("ic_suggest_scroll_background",
                "ic_suggest_scroll_background", false));
        rightButton.setBackgroundDrawable(theme.getDrawable("ic_suggest_scroll_background",
                "ic_suggest_scroll_background", false));

        // Left width follows the theme's scaled key height and right width comes from a dimension
        // resource; both are cached here for onMeasure and getLeftWidth, and stay 0 until
        // applyTheme runs.
        leftButtonWidth = ThemeScale.getScaledKeyHeight(controller.getContext());
        rightButtonWidth = controller.getContext().getResources()
                .getDimensionPixelSize(R.dimen.candiate_more_width);
        leftButton.getLayoutParams().width = leftButtonWidth;

        updateRightImage();
        return true;
    }

    /**
     * Updates only the candidate list's typefaces; button drawables and widths keep what
     * applyTheme set.
     */
    public void refreshTheme(ThemeResourceLoader theme) {
        if (candidateView != null) {
            candidateView.applyTypefaces(theme);
        }
    }

    /**
     * Builds two flip transitions between the candidate list and its mirror view: downFrame uses
     * the down animations and is started on DPAD_UP (previous page), upFrame uses the up
     * animations on DPAD_DOWN (next page).
     */
    public void initFrames() {
        ViewFlipper flipper = (ViewFlipper) findViewById(R.id.candidate_flipper);

        downFrame = new ViewFlipperTransition(flipper, candidateView, findViewById(R.id.candidates_mirror),
                AnimationCache.getAnimation(R.anim.keyboard_down_in),
                AnimationCache.getAnimation(R.anim.keyboard_down_out));

        upFrame = new ViewFlipperTransition(flipper, candidateView, findViewById(R.id.candidates_mirror),
                AnimationCache.getAnimation(R.anim.keyboard_up_in),
                AnimationCache.getAnimation(R.anim.keyboard_up_out));
    }

    /**
     * 监听主事件
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionevent) {
        // Acts on ACTION_DOWN only, so a button responds as soon as it is pressed; returning false
        // leaves the event unconsumed, so the button's own touch handling still runs.
        if (motionevent.getAction() == MotionEvent.ACTION_DOWN) {
            if (view == rightButton) {
                handleButtonClick(rightButton.getId(), false);
                controller.setMode(-1);
            } else if (view == leftButton) {
                handleButtonClick(leftButton.getId(), false);
                controller.setMode(-1);
            }
        }

        return false;
    }

    private void showLeftArrow() {
        // Compares by identity and skips the setter when the arrow is already shown.
        if (leftButton.getDrawable() != leftArrowDrawable) {
            leftButton.setImageDrawable(leftArrowDrawable);
        }
    }

    public void showLeftSearchIcon() {
        if (leftButton.getDrawable() != searchDrawable) {
            leftButton.setImageDrawable(searchDrawable);
        }
    }

    /**
     * 更新右边的更多按钮的图标
     */
    public void updateRightImage() {
        if (rightButton != null) {
            // The spread-out icon goes with isSoftKeyboardAllowed, the same flag that makes a
            // right-button click call onMoreForecastClicked instead of scrolling.
            rightButton.setImageDrawable(controller.isSoftKeyboardAllowed() ? spreadOutDrawable
                    : rightArrowDrawable);
        }
    }

    public boolean hasScrolledLeft() {
        return scrolledLeft;
    }

    int leftButtonWidth;
    int rightButtonWidth;

    /**
     * 主要调整控件的大小
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured size comes from ThemeScale rather than from the measure specs.
        final int PREF_HEIGHT = ThemeScale.keyboardHeight;
        if (viewWidth != ThemeScale.keyboardWidth || viewHeight != PREF_HEIGHT) {
            viewWidth = ThemeScale.keyboardWidth;
            viewHeight = PREF_HEIGHT;
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        // 滚动选择词的两个按钮
        int left = 0;
        int right = 0;

        if (leftButton != null) {
            // 调节左键的宽度
            if (scrolledLeft || this.isControllerEnabled()) {
                left += leftButtonWidth;
            }

            // Buttons are sized at their full themed width even when their width is not reserved;
            // requestLayout hides them with GONE.
            sizeView(leftButton, leftButtonWidth, viewHeight, false);
        }

        if (rightButton != null) {
            if (hasMoreRight) {
                right += rightButtonWidth;
            }

            sizeView(rightButton, rightButtonWidth, viewHeight, false);
        }

        // 右侧按钮的父布局
        {

            if (rightParent != null) {
                sizeView(rightParent, rightButtonWidth, viewHeight, false);
            }
        }

        int candidatesWidth = viewWidth - (left + right);
        if (flipper != null) {
            sizeView(flipper, candidatesWidth, viewHeight, false);
        }

        if (candidateView != null) {
            candidateView.setCandidateHeight(viewHeight);
        }

        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * 调整view大小
     */
    private void sizeView(View view, int width, int height, boolean force) {
        // Changes layout params and re-measures only when the size differs, so repeated passes
        // leave unchanged children alone.
        if (view.getLayoutParams().height != height || view.getLayoutParams().width != width) {
            view.getLayoutParams().height = height;
            view.getLayoutParams().width = width;

            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec
                    .makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    /**
     * 当滚动条滑动的时候，或者，智能预测的时候，更新两侧按钮内容
     */
    @Override
    public void requestLayout() {
        // The framework calls this whenever a child requests layout, including when the list
        // scrolls, so the flags are recomputed here before the layout pass is queued;
        // candidateView is null during construction and after release.
        if (candidateView != null) {
            int width = candidateView.getWidth();
            int range = candidateView.computeHorizontalScrollRange();
            int offset = candidateView.getScrollX();
            // Any positive scroll offset counts as scrolled.
            scrolledLeft = offset > 0;

            // With prediction on, the left button is either the search icon or hidden, and
            // overflow comes from the list itself instead of scroll arithmetic.
            if ((controller != null) ? controller.isPredictionEnabled() : false) {
                leftIsSearch = this.isControllerEnabled();

                if (leftIsSearch) {
                    showLeftSearchIcon();
                    leftButton.setVisibility(View.VISIBLE);
                } else {
                    leftButton.setVisibility(View.GONE);
                }

                hasMoreRight = candidateView.isOverflowing();
            } else {
                // With the controller enabled the left button always shows: search icon at the
                // start, arrow once scrolled. Otherwise it shows only as an arrow while scrolled.
                if (this.isControllerEnabled()) {
                    leftIsSearch = !scrolledLeft;
                    leftButton.setVisibility(View.VISIBLE);
                    if (leftIsSearch) {
                        showLeftSearchIcon();
                    } else {
                        showLeftArrow();
                    }
                } else {
                    leftIsSearch = false;
                    showLeftArrow();

                    int newVisibility = (scrolledLeft ? View.VISIBLE : View.GONE);
                    if (leftButton != null && newVisibility != leftButton.getVisibility()) {
                        leftButton.setVisibility(newVisibility);
                    }
                }

                // Computed error 5
                hasMoreRight = range - (width + offset) > 5;
            }

            if (rightButton != null) {
                rightButton.setVisibility(hasMoreRight ? VISIBLE : GONE);
                rightParent.setVisibility(hasMoreRight ? VISIBLE : GONE);
            }
            // The right icon is refreshed only when the button is shown.
            if (hasMoreRight) {
                updateRightImage();
            }
        }

        super.requestLayout();
    }

    private long lastClickTime; // 防抖动

    /**
     * Left is a scroll back, or sends the highlighted text to the controller when it is the search
     * key; the candidates id commits the selection; other ids are ignored.
     */
    public void handleButtonClick(int id, boolean fling) {
        switch (id) {
            case R.id.candidate_left:
                if (!leftIsSearch) {
                    candidateView.scrollToPrevious(fling);
                } else {
                    controller.onInputText(candidateView.getHighlightedText());
                }
                break;
            case R.id.candidate_right:
                long time = System.currentTimeMillis();
                // Right clicks within 400 ms of the last accepted one are dropped, and dropped
                // clicks do not move lastClickTime: clicks at 1000 and 1300 run once, and a third
                // at 1450 runs again.
                if (Math.abs(time - lastClickTime) < 400)
                    return;
                lastClickTime = time;
                if (controller.isSoftKeyboardAllowed()) {
                    controller.onMoreForecastClicked();
                } else {
                    candidateView.scrollToNext(fling);
                }

                break;
            case R.id.candidates:
                candidateView.commitCandidate();
                break;
        }
    }

    private ViewFlipperTransition downFrame;
    private ViewFlipperTransition upFrame;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int width = candidateView.getWidth();
        int range = candidateView.computeHorizontalScrollRange();
        int offset = candidateView.getScrollX();

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Pages forward only when content remains past the visible width and there are
                // candidates, animating upFrame before the scroll; otherwise the key falls through
                // to the superclass.
                if (range > width + offset && candidateView.hasCandidates()) {
                    upFrame.startFlip(true);
                    candidateView.scrollToNext(false);
                    return true;
                }

                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Center, left and right go straight to the list, and its result is returned.
                return candidateView.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_DPAD_UP:
                // Pages back only when the list is scrolled.
                if (offset > 0 && candidateView.hasCandidates()) {
                    downFrame.startFlip(true);
                    candidateView.scrollToPrevious(false);
                    return true;
                }

                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns the themed width even when the left button is hidden.
     */
    public int getLeftWidth() {
        return leftButtonWidth;
    }

    /**
     * Forwards the controller to the list, so it has to be called after inflation has set
     * candidateView.
     */
    public void setController(CandidateController controller) {
        this.controller = controller;
        candidateView.setController(controller);
    }

    public CandidateView getCandidateView() {
        return candidateView;
    }

    /**
     * 释放资源
     */
    public void release() {
        // Drops the list and button references; requestLayout then skips its recalculation because
        // candidateView is null.
        if (candidateView != null) {
            candidateView.release();
            candidateView = null;
        }
        if (leftButton != null) {
            leftButton.setBackgroundDrawable(null);
            leftButton.setImageDrawable(null);
            leftButton.setOnTouchListener(null);
            leftButton = null;
        }
        if (rightButton != null) {
            rightButton.setBackgroundDrawable(null);
            rightButton.setImageDrawable(null);
            rightButton.setOnTouchListener(null);
            rightButton = null;
        }

        leftArrowDrawable = null;
        rightArrowDrawable = null;
        spreadOutDrawable = null;
    }

    /**
     * False with no controller, otherwise the controller's isCapsLocked result; it decides whether
     * the left button is kept visible.
     */
    public boolean isControllerEnabled() {
        return (this.controller == null ? false
                : this.controller.isCapsLocked());
    }
}
