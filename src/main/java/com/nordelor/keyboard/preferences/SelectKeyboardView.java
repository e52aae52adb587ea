/*
 * Shows a keyboard setup screen made of a logo, step 1 and step 2 buttons, a stand-alone step 2
 * button, a linked agreement line and a pointing-hand guide. Sizes come from ScreenUtil screen
 * dimensions in computeSizes and computeMetrics. computeBounds turns them into absolute
 * rectangles, stacked bottom-up, which onMeasure and onLayout apply instead of FrameLayout's own
 * placement. refreshState reads two KeyboardEnableGKActivity checks and either finishes the host
 * Activity or shows the next step, optionally with a scale-then-fade animation. canProceed blocks
 * clicks on the two step buttons until that animation ends, and the guide can replay a press on
 * the button it points at.
 */
package com.nordelor.keyboard.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordelor.keyboard.ActivateController;
import com.nordelor.keyboard.common.util.URLSpanNoUnderline;
import com.nordelor.keyboard.common.util.ScreenUtil;
import com.nordelor.keyboard.new_store.ui.main.MainActivity;
import com.nordelor.keyboard.preferences.view.HandGuideView;
import com.nordelor.keyboard.preferences.view.RippleView;
import com.nordelor.keyboard.preferences.view.PreferenceHelper;
import com.nordelor.keyboard.setting.KeyboardSettings;
import com.nordelor.keyboard.statistic.ThemeStatistic;
import com.nordelor.keyboard.statistics.StatisticConstants;
import com.nordelor.keyboard.statistics.StatisticsReporter;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.lezhuan.luckykeyboard.R;

public class SelectKeyboardView extends FrameLayout implements View.OnClickListener,
        HandGuideView.GuideListener {

    /**
     * Opened by the click spans laid over the agreement line: STATEMENT_URL for the privacy-policy
     * phrase, SERVICE_URL for the agreement phrase.
     */
    private static final String SERVICE_URL = "http://legal.example/keyboard_service.html";
    private static final String STATEMENT_URL = "http://legal.example/keyboard_statement.html";

    private ImageView logoView;
    private RippleView step1Button;
    private RippleView step2Button;
    private RippleView onlyStep2Button;
    private TextView protocolText;
    /**
     * Set to true only by the scale path of showStep and never cleared here. refreshState passes
     * it to showStep as the visible flag, so only the first animated refresh scales the buttons
     * in.
     */
    private boolean animating;
    private int viewWidth;
    private int viewHeight;
    private int paddingX;
    public int textSize;
    public int gapTop;
    public int gapBottom;
    public int padding;
    /**
     * Gates clicks on the two step buttons. It is set by the fade's end, by the fallback message,
     * or by showStep without a guide, and cleared when a guided fade begins.
     */
    private boolean canProceed = false;
    private StepListener listener;
    private String step1Text;
    private String step2Text;
    private HandGuideView guideView;
    /**
     * Starting opacity of the fade-in; refreshState resets it to 0.2 on every call.
     */
    private float alphaStart = 0.2f;
    /**
     * Timings in milliseconds. The fallback unlock is posted 800 + 150 + 700 + 800 = 2450 ms after
     * the scale animation starts.
     */
    private long fadeDuration = 700;
    private long scaleDuration = 800;
    private long endDelay = 150;
    private long tailDelay = 800;
    private boolean debug = false;
    /**
     * Sizes are filled by computeMetrics; bounds are absolute rectangles from computeBounds that
     * layoutViews applies.
     */
    private LayoutSizes layoutSizes = new LayoutSizes();
    private LayoutBounds layoutBounds = new LayoutBounds();
    /**
     * The button the guide points at and the touch point inside it, in the button's own
     * coordinates. These are reset by clearTarget before each placement.
     */
    private RippleView target;
    private int targetX = 0;
    private int targetY = 0;
    /**
     * Sent with each step click to ThemeStatistic. refreshState opens the main page only when it
     * is 0, and the default is 4.
     */
    int mode = 4;

    /**
     * Message 1 is the fallback that unlocks the step buttons if the fade never reports its end.
     * Message 3 releases the synthetic press that onGuideTouch started 550 ms earlier.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Skipped when clicks are already unlocked, so the buttons are not restyled a
                    // second time.
                    if (!canProceed) {
                        canProceed = true;
                        step1Button.clearAnimation();
                        step2Button.clearAnimation();
                        updateStepButtons();
                    }
                    break;
                case 3:
                    if (handler != null) {
                        handler.removeMessages(3);
                        dispatchTouch(target, MotionEvent.ACTION_UP, targetX, targetY);
                    }
                    break;
            }
        }
    };

    public SelectKeyboardView(@NonNull Context context) {
        this(context, null);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public SelectKeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectKeyboardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Step texts must exist before onFinishInflate, which labels the stand-alone button from
        // step2Text, and before computeMetrics measures both texts.
        loadStrings();
    }

    public SelectKeyboardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        loadStrings();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        logoView = (ImageView) findViewById(R.id.select_keyboard_logo);
        step1Button = (RippleView) findViewById(R.id.select_button_step1);
        step2Button = (RippleView) findViewById(R.id.select_button_step2);
        onlyStep2Button = (RippleView) findViewById(R.id.only_select_button_step2);
        step1Button.setOnClickListener(this);
        step2Button.setOnClickListener(this);
        onlyStep2Button.setOnClickListener(this);
        // The stand-alone button shows the step 2 text with every "2." removed.
        onlyStep2Button.setText(step2Text.replace("2.", ""));
        guideView = (HandGuideView) findViewById(R.id.hand_guide_view);
        guideView.setGuideListener(this);
        // Must run before computeBounds, which reads protocolText. Its measured height is still 0
        // here, so the real bounds only come from onMeasure.
        setupProtocolText();
        // Both step buttons start disabled and invisible until refreshState decides which one to
        // show.
        disableSteps();
        setButtonsVisibility(View.INVISIBLE);
        computeSizes();
        computeBounds();
    }

    public void setListener(StepListener listener) {
        this.listener = listener;
    }

    private void updateStepButtons() {
        // If the IME is not enabled, step 1 is active and step 2 disabled. If it is enabled but
        // not the default, step 2 is active and step 1 disabled. If it is the default and not on
        // first use, both show disabled. If it is the default on first use, nothing changes.
        if (!KeyboardEnableGKActivity.isImeEnabled(getContext().getApplicationContext())) {
            onlyStep2Button.setVisibility(INVISIBLE);
            step2Button.setVisibility(VISIBLE);
            step1Button.setVisibility(VISIBLE);
            disableButton(step2Button);
            enableStep(step1Button);
        } else {
            if (!KeyboardEnableGKActivity.isDefaultIme(getContext().getApplicationContext())) {
                onlyStep2Button.setVisibility(INVISIBLE);
                step2Button.setVisibility(VISIBLE);
                step1Button.setVisibility(VISIBLE);
                enableStep(step2Button);
                disableButton(step1Button);
            } else {
                if (!PreferenceHelper.isFirstUse(getContext().getApplicationContext())) {
                    onlyStep2Button.setVisibility(INVISIBLE);
                    disableButton(step2Button);
                    step2Button.setVisibility(VISIBLE);
                    step1Button.setVisibility(VISIBLE);
                    disableButton(step1Button);
                }
            }
        }
    }

    public void refreshLayout(int orientation) {
        // Recomputes sizes from the current ScreenUtil values; new bounds follow when the
        // requested measure pass calls computeBounds.
        computeSizes();
        requestLayout();
    }

    public void reset() {
        // Reapplies step texts and rebuilds the agreement line from current resources; sizes are
        // not recomputed here.
        loadStrings();
        step1Button.setText(step1Text);
        step2Button.setText(step2Text);
        onlyStep2Button.setText(step2Text.replace("2.", ""));
        setupProtocolText();
    }

    public void computeSizes() {
        viewWidth = ScreenUtil.screenWidth;
        // Example: screenHeight 1920 with a 72 px status bar and no navigation bar gives an offset
        // of 72 - 0 + 6 = 78, so viewHeight is 1842.
        viewHeight = ScreenUtil.screenHeight - computeOffset();
        computeMetrics();
    }

    /**
     * Stacks the views from the bottom up: protocol text, step 2, step 1; the logo sits at the top.
     */
    public void computeBounds() {
        // Example: with viewHeight 2000 and a navigation bar, the ratio is 0.05, so the agreement
        // line's bottom is 2000 - 100 = 1900. With gapTop 184, step 2's bottom is the agreement
        // top minus 184.
        float bottomRatio = ScreenUtil.getNavigationBarHeight() > 0 ? 0.05f : 0.02f;
        layoutBounds.protocol.left = 0;
        layoutBounds.protocol.bottom = (int) (viewHeight - viewHeight * bottomRatio);
        layoutBounds.protocol.right = viewWidth;
        layoutBounds.protocol.top = layoutBounds.protocol.bottom - protocolText.getMeasuredHeight();
        layoutBounds.step2.left = paddingX;
        layoutBounds.step2.right = paddingX + layoutSizes.step2.width;
        layoutBounds.step2.bottom = layoutBounds.protocol.top - gapTop;
        layoutBounds.step2.top = layoutBounds.step2.bottom - layoutSizes.step2.height;
        layoutBounds.step1.left = paddingX;
        layoutBounds.step1.right = paddingX + layoutSizes.step1.width;
        layoutBounds.step1.bottom = layoutBounds.step2.top - gapBottom;
        layoutBounds.step1.top = layoutBounds.step1.bottom - layoutSizes.step1.height;
        layoutBounds.onlyStep2.left = paddingX;
        layoutBounds.onlyStep2.right = paddingX + layoutSizes.onlyStep2.width;
        // The bottom sits midway between the step 1 and step 2 bottoms, so the stand-alone button
        // fills the middle slot when those two are hidden.
        layoutBounds.onlyStep2.bottom = (layoutBounds.step1.bottom + layoutBounds.step2.bottom) / 2;
        layoutBounds.onlyStep2.top = layoutBounds.onlyStep2.bottom - layoutSizes.onlyStep2.height;
        // Runs after step 1's bounds are set because computeTextTop reads layoutBounds.step1.top
        // to get the logo height.
        computeMetrics();
        layoutBounds.logo.left = ScreenUtil.dpToPx(18.0f);
        layoutBounds.logo.right = layoutBounds.logo.left + layoutSizes.logo.width;
        // With the height from computeTextTop, the logo spans from 8 dp below the status bar down
        // to 8 dp above step 1's top.
        layoutBounds.logo.top = ScreenUtil.dpToPx(8.0f) + ScreenUtil.statusBarHeight;
        layoutBounds.logo.bottom = layoutBounds.logo.top + layoutSizes.logo.height;
    }

    private void computeMetrics() {
        textSize = (int) step1Button.getTextSize();
        padding = (int) (viewHeight * 0.015f);
        // Example: viewWidth 1080 gives paddingX 119 (1080 × 0.111 = 119.88), so each button is
        // 1080 - 238 = 842 px wide.
        paddingX = (int) (viewWidth * 0.111f);
        layoutSizes.step1.width = viewWidth - paddingX * 2;
        // Order matters: padding and step1.width must already be set, because measureTextHeight
        // reads both.
        layoutSizes.step1.height = (int) measureTextHeight(new Paint(), textSize);
        layoutSizes.step2.width = layoutSizes.step1.width;
        layoutSizes.step2.height = layoutSizes.step1.height;
        layoutSizes.onlyStep2.width = layoutSizes.step1.width;
        layoutSizes.onlyStep2.height = layoutSizes.step1.height;
        // Takes whatever step1.top the latest computeBounds stored; computeBounds calls this
        // method again after updating it.
        layoutSizes.logo.height = computeTextTop();
        layoutSizes.logo.width = computeTextWidth();
        // Example: viewHeight 2000 gives gapTop 184 (from 184.4) and gapBottom 100.
        gapTop = (int) (viewHeight * 0.0922);
        gapBottom = (int) (viewHeight * 0.05);
    }

    private int computeTextTop() {
        int bottom = layoutBounds.step1.top;
        int top = bottom - ScreenUtil.dpToPx(8f) * 2 - ScreenUtil.statusBarHeight;
        return top;
    }

    private int computeTextWidth() {
        // Leaves an 18 dp margin on each side, matching the logo's left edge set in computeBounds.
        int width = viewWidth - ScreenUtil.dpToPx(18f) * 2;
        return width;
    }

    private float measureTextHeight(Paint paint, int textSize) {
        paint.setTextSize(textSize);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Example: descent - top = 49.3 gives a line of ceil 50 + 2 = 52 px. With padding 30 the
        // button is 112 px, or 164 px when the wider step text exceeds width - 60 and so takes two
        // lines.
        float textHeight1 = fontMetrics.descent - fontMetrics.top;
        float textWidth = paint.measureText(step1Text);
        float textWidth2 = paint.measureText(step2Text);
        float textMaxWidth = Math.max(textWidth, textWidth2);
        int lineHeight = (int) Math.ceil(textHeight1) + 2;
        float viewHeight = lineHeight + padding * 2;
        if (textMaxWidth > layoutSizes.step1.width - 2 * padding) {
            viewHeight = 2 * lineHeight + padding * 2;
        }
        return viewHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // FrameLayout's pass measures every child, including the agreement line and the guide. The
        // custom pass then remeasures the buttons and logo and replaces this view's own size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren();
        // Bounds are computed after measuring so the agreement line's measured height is known.
        computeBounds();
    }

    private void measureChildren() {
        logoView.measure(layoutSizes.logo.width, layoutSizes.logo.height);
        step1Button.setPadding(padding, padding, padding, padding);
        step2Button.setPadding(padding, padding, padding, padding);
        onlyStep2Button.setPadding(padding, padding, padding, padding);
        // All three buttons are forced to the same exact size taken from step 1's computed size.
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(layoutSizes.step1.height, MeasureSpec.EXACTLY);
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(layoutSizes.step1.width, MeasureSpec.EXACTLY);
        step1Button.measure(widthMeasureSpec, heightMeasureSpec);
        step2Button.measure(widthMeasureSpec, heightMeasureSpec);
        onlyStep2Button.measure(widthMeasureSpec, heightMeasureSpec);
        // The view claims viewWidth by viewHeight regardless of the specs the parent passed.
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Parent-supplied coordinates are ignored; every child goes to its precomputed rectangle.
        layoutViews();
        step2Button.setGravity(Gravity.CENTER);

    }

    private void layoutViews() {
        step1Button.layout(layoutBounds.step1.left, layoutBounds.step1.top, layoutBounds.step1.right, layoutBounds.step1.bottom);
        step2Button.layout(layoutBounds.step2.left, layoutBounds.step2.top, layoutBounds.step2.right, layoutBounds.step2.bottom);
        onlyStep2Button.layout(layoutBounds.onlyStep2.left, layoutBounds.onlyStep2.top, layoutBounds.onlyStep2.right, layoutBounds.onlyStep2.bottom);
        logoView.layout(layoutBounds.logo.left, layoutBounds.logo.top, layoutBounds.logo.right, layoutBounds.logo.bottom);
        protocolText.layout(layoutBounds.protocol.left, layoutBounds.protocol.top, layoutBounds.protocol.right, layoutBounds.protocol.bottom);
        // The guide is laid out at the origin with its measured size; showGuideAtTarget then moves
        // it with setX and setY.
        guideView.layout(0, 0, guideView.getMeasuredWidth(), guideView.getMeasuredHeight());
    }

    public void showStep(final TextView view, boolean visible, boolean showGuide) {
        // With visible set, the view is either faded in with clicks blocked (showGuide) or enabled
        // at once with clicks unlocked. Otherwise both step buttons scale in first, and the given
        // view fades in 150 ms after the scale ends.
        if (visible) {
            if (showGuide) {
                canProceed = false;
                fadeInStep(view);
            } else {
                canProceed = true;
                enableStep(view);
            }
            return;
        }
        animating = true;
        view.clearAnimation();
        view.setVisibility(VISIBLE);
        // Grows from zero about its centre, following StepInterpolator over scaleDuration.
        ScaleAnimation a = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        a.setInterpolator(new StepInterpolator());
        a.setDuration(scaleDuration);
        // Fallback unlock at 2450 ms, in case the fade's end callback has not removed it by then.
        handler.sendEmptyMessageDelayed(1, scaleDuration + endDelay + fadeDuration + tailDelay);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fadeInStep(view);
                    }
                }, endDelay);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The same animation runs on both step buttons whatever view was passed; only that view is
        // faded in afterwards.
        step1Button.startAnimation(a);
        step2Button.startAnimation(a);
    }

    private void fadeInStep(TextView step2Button) {
        // The parameter hides the step2Button field. The passed view is enabled, which also
        // re-places the guide, then faded from alphaStart to full opacity.
        step2Button.clearAnimation();
        enableStep(step2Button);
        AlphaAnimation a = new AlphaAnimation(alphaStart, 1f);
        // setAnimation ties the animation to the view's next draw, and start marks it to begin
        // then.
        step2Button.setAnimation(a);
        a.setDuration(fadeDuration);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                canProceed = true;
                // Cancels the fallback so updateStepButtons does not run after the fade has
                // already unlocked clicks.
                handler.removeMessages(1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        a.start();
    }

    private void enableStep(TextView button) {
        if (button == null) {
            return;
        }
        button.setVisibility(VISIBLE);
        button.setEnabled(true);
        // Every enable re-places the hand guide, so it follows the most recently enabled visible
        // button.
        showGuideAtTarget();
    }

    public boolean isCanProceed() {
        return canProceed;
    }

    public void dismissGuide() {
        hideGuide();
    }

    private void showGuideAtTarget() {
        clearTarget();
        int[] loc = new int[2];
        // Picks the first of step 1, step 2 and the stand-alone button that is both shown and
        // enabled.
        if (step1Button.isShown() && step1Button.isEnabled()) {
            target = step1Button;
        } else if (step2Button.isShown() && step2Button.isEnabled()) {
            target = step2Button;
        } else if (onlyStep2Button.isShown() && onlyStep2Button.isEnabled()) {
            target = onlyStep2Button;
        }
        if (target == null) {
            return;
        }
        target.getLocationOnScreen(loc);
        // Example: an 800 × 120 button at screen (120, 1500) gives targetX 533 and targetY 80, so
        // the guide goes to (653, 1580).
        targetX = target.getMeasuredWidth() * 2 / 3;
        targetY = target.getMeasuredHeight() * 2 / 3;
        int x = loc[0] + targetX;
        int y = loc[1] + targetY;
        // A target at a non-positive screen point hides the guide instead of showing it there.
        if (x > 0 && y > 0) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                y -= ScreenUtil.statusBarHeight;
            }
            guideView.setX(x);
            guideView.setY(y);
            guideView.setVisibility(VISIBLE);
            guideView.startGuide();
        } else {
            guideView.setVisibility(GONE);
            hideGuide();
        }
    }

    public void hideGuide() {
        if (guideView != null) {
            guideView.stopGuide();
            // Also drops any pending release message for the synthetic press.
            handler.removeMessages(3);
        }
    }

    @Override
    public void onGuideTouch() {
        // Needs a target with a positive touch point, which exists only after showGuideAtTarget
        // has found one.
        if (target == null || targetX <= 0 || targetY <= 0) {
            return;
        }
        dispatchTouch(target, MotionEvent.ACTION_DOWN, targetX, targetY);
        // Message 3 sends the matching ACTION_UP at the same point 550 ms later.
        handler.sendEmptyMessageDelayed(3, 550);
    }

    private void dispatchTouch(RippleView rippleView, int actionDown, float downX, float downY) {
        // Builds one event whose down and event times are both now, with coordinates in the
        // button's own space. It hands the event to the button with a 400 ms duration and recycles
        // it as soon as the call returns, so the event is valid only during that call.
        if (rippleView == null || downX < 0 || downY < 0) {
            return;
        }
        long downTime = SystemClock.uptimeMillis();
        long eventTime = downTime;
        MotionEvent downEvent = MotionEvent.obtain(downTime, eventTime, actionDown, downX, downY, 0);
        rippleView.touchWithDuration(downEvent, 400);
        downEvent.recycle();
    }

    private void clearTarget() {
        target = null;
        targetX = 0;
        targetY = 0;
    }

    @Override
    public void onClick(View view) {
        // The two step buttons ignore clicks until canProceed is set; the stand-alone step 2
        // button has no such gate.
        switch (view.getId()) {
            case R.id.select_button_step1:
                if (!isCanProceed()) {
                    return;
                }
                if (listener != null) {
                    listener.onNextStep();
                }
                ThemeStatistic.sendAddKeyboard(mode);
                break;
            case R.id.select_button_step2:
                if (!isCanProceed()) {
                    return;
                }
                // Opens the system input method picker; a hint toast follows 500 ms later.
                InputMethodManager imm = (InputMethodManager) getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showInputMethodPicker();
                showEnableToast();
                ThemeStatistic.sendSwitchKeyboard(mode);
                break;
            case R.id.only_select_button_step2:
                imm = (InputMethodManager) getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showInputMethodPicker();
                showEnableToast();
                // The stand-alone button reports through both the broadcast and StatisticsReporter
                // with the same code.
                reportSwitch("switch_02");
                StatisticsReporter.report("switch_02", "-1");
                break;
        }
    }

    private void showEnableToast() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), getContext().getResources().getString(R.string.enable_im_step_two_toast), Toast.LENGTH_LONG).show();
            }
        }, 500);
    }

    public void disableSteps() {
        disableButton(step2Button);
        disableButton(step1Button);
    }

    private void disableButton(TextView button) {
        if (button == null) {
            return;
        }
        button.setEnabled(false);
    }

    public void reportSwitch(String code) {
        // Sends a broadcast with the statistics action and the given code under the operator_code
        // extra.
        Intent intent = new Intent(StatisticConstants.processStatisticAction);
        intent.putExtra("operator_code", code);
        getContext().sendBroadcast(intent);
    }

    public void setButtonsVisibility(int visible) {
        // Changes only the two step buttons; the stand-alone button keeps its visibility.
        step1Button.setVisibility(visible);
        step2Button.setVisibility(visible);
    }

    public void refreshState(boolean animate) {
        alphaStart = 0.2f;
        Context context = getContext().getApplicationContext();
        // Both checks are read fresh on each call. If both pass, setup is marked done, the main
        // page opens in mode 0, and the host is finished, so the context must be an Activity. If
        // only the first passes, step 2 comes in with the guide when animate is set; otherwise the
        // stand-alone button replaces both. If neither passes, step 1 comes in, guided only when
        // animate is set.
        boolean isStep1Ready = KeyboardEnableGKActivity.isImeEnabled(context);
        boolean isStep2Ready = KeyboardEnableGKActivity.isDefaultIme(context);
        if (isStep1Ready) {
            if (isStep2Ready) {
                PreferenceHelper.setNotFirstUse(getContext());
                KeyboardSettings.initFirstRun(getContext().getApplicationContext());
                ActivateController.activate(getContext());
                if (this.mode == 0) {
                    openMainPage(getContext());
                }
                ((Activity) getContext()).finish();
            } else {
                if (animate) {
                    onlyStep2Button.setVisibility(INVISIBLE);
                    step1Button.setEnabled(false);
                    step1Button.setVisibility(VISIBLE);
                    // Because animating is passed as visible, the first animated call scales both
                    // buttons in and later calls fade step 2 in directly.
                    showStep(step2Button, animating, true);
                } else {
                    onlyStep2Button.setVisibility(VISIBLE);
                    setButtonsVisibility(INVISIBLE);
                    enableStep(onlyStep2Button);
                }
            }
        } else {
            onlyStep2Button.setVisibility(INVISIBLE);
            step2Button.setEnabled(false);
            step2Button.setVisibility(VISIBLE);
            showStep(step1Button, animating, animate);
        }
    }

    private void openMainPage(Context context) {
        MainActivity.start(getContext(), 1, 0);
    }

    private void setupProtocolText() {
        protocolText = (TextView) findViewById(R.id.protocol_text);

        // The privacy-policy phrase is inserted into the format string after a newline, and the
        // agreement phrase is appended. The newline is kept only when the text would be too wide.
        String privacy = getResources().getString(R.string.keyboard_agreement_text);
        String privacy2 = getResources().getString(R.string.keyboard_privacy_policy_text);
        String disclaimerString = getResources().getString(R.string.keyboard_agreement_pro_text, "\n"+privacy2);
        String agreementString = disclaimerString + privacy;
        boolean tooWide = isTextTooWide(agreementString);
        if (!tooWide) {
            agreementString = agreementString.replace("\n", "");
        }
        SpannableString spanned = new SpannableString(agreementString);
        addLink(spanned, privacy2, STATEMENT_URL);
        addLink(spanned, privacy, SERVICE_URL);
        protocolText.setText(spanned);
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private boolean isTextTooWide(String agreementString) {
        boolean tooWide = false;
        // When the resource flag asks for a single line, nothing is measured and the result is
        // false, so the newline is removed. Example: a 1080 px screen at density 3 allows 1080 -
        // 48 = 1032 px.
        if (!getResources().getBoolean(R.bool.protocol_text_single_line)) {
            Paint paint = new Paint();
            paint.setTextSize(getResources().getDimension(R.dimen.keyboard_protocoltext_size));
            int textWidth = (int) paint.measureText(agreementString);
            int allowedWidth = ScreenUtil.screenWidth - ScreenUtil.dpToPx(16);
            if (textWidth > allowedWidth) {
                tooWide = true;
            }
        }
        return tooWide;
    }

    private void addLink(SpannableString spanString, String messageToFind, String url) {
        String pureMessage = spanString.toString();
        if (TextUtils.isEmpty(pureMessage)) {
            return;
        }
        // Only the first occurrence of the phrase is linked, and a phrase that is not found leaves
        // the text unchanged. Three spans cover the same range: a click span that also reports a
        // privacy click, a translucent black colour and an underline.
        int start = pureMessage.indexOf(messageToFind);
        int end = start + messageToFind.length();
        if (start != -1) {
            spanString.setSpan(new URLSpanNoUnderline(url) {
                @Override
                public void onClick(View widget) {
                    super.onClick(widget);
                    reportPrivacyClick();
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanString.setSpan(new ForegroundColorSpan(0x4C000000), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanString.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private void reportPrivacyClick() {
        StatisticsReporter.report("click_privacy", "-1");
    }

    private int computeOffset() {
        // A navigation bar taller than status bar + 6 makes this negative, so viewHeight then
        // exceeds screenHeight.
        return ScreenUtil.statusBarHeight - ScreenUtil.getNavigationBarHeight()+6;
    }

    private void loadStrings() {
        step1Text = getResources().getString(R.string.enablegkstep1);
        step2Text = getResources().getString(R.string.enablegkstep2);
    }

    /**
     * Receives step 1 clicks once clicks are unlocked.
     */
    public interface StepListener {
        void onNextStep();
    }

    /**
     * Piecewise scale curve: grows past full size, dips below it, then settles at 1.
     */
    class StepInterpolator extends LinearInterpolator {
        private float startFactor = 1.10f;
        private float midFactor = 1.05f;
        private float lowFactor = 0.90f;
        private float endFactor = 1.0f;

        /**
         * Breakpoints are 0.6, 0.7778 and 0.9333, giving scale values 1.1, 0.9 and 1.05 there, and
         * each piece is linear.
         */
        @Override
        public float getInterpolation(float input) {
            float temp = 0;
            if (input <= 0.6f) {
                // 3.667 × input - 1.1, clamped at 0, stays 0 until input 0.3 and then reaches 1.1
                // at 0.6.
                temp = startFactor * 10 * input / 3 - startFactor;
                if (temp < 0) {
                    temp = 0;
                }

                if (debug)
                    DebugLog.logDebug("jdoe", "first ");
            } else if (input <= 0.7777778f) {
                // Equals 1.775 - 1.125 × input, falling from 1.1 at 0.6 to 0.9 at 0.7778.
                temp = 45 * input * (lowFactor - startFactor) / 8 + lowFactor - (lowFactor - startFactor) * 35 / 8;
                if (debug)
                    DebugLog.logDebug("jdoe", "second ");
            } else if (input <= 0.93333334f) {
                // Equals 0.964 × input + 0.15, rising from 0.9 to 1.05 at 0.9333.
                temp = 45 * input * (midFactor - lowFactor) / 7 + lowFactor * 6 - midFactor * 5;
                if (debug)
                    DebugLog.logDebug("jdoe", "three ");
            } else {
                // Equals 1.75 - 0.75 × input, falling from 1.05 to exactly 1.0 at input 1.
                temp = input * 15 * (endFactor - midFactor) + midFactor * 15 - endFactor * 14;
                if (debug)
                    DebugLog.logDebug("jdoe", "four ");
            }
            if (debug)
                DebugLog.logInfo("jdoe", "input= " + input + " temp = " + temp);
            return temp;
        }
    }

    /**
     * Per-view width and height in pixels, filled by computeMetrics and read by computeBounds and
     * measureChildren.
     */
    static class LayoutSizes {
        public Size2 logo = new Size2();
        public Size2 step1 = new Size2();
        public Size2 step2 = new Size2();
        public Size2 onlyStep2 = new Size2();
        public Size2 protocol = new Size2();

        class Size2 {
            int width;
            int height;
        }
    }

    /**
     * Absolute pixel rectangles in this view's coordinates, written by computeBounds and applied
     * by layoutViews.
     */
    class LayoutBounds {
        public Rect2 logo = new Rect2();
        public Rect2 step1 = new Rect2();
        public Rect2 step2 = new Rect2();
        public Rect2 onlyStep2 = new Rect2();
        public Rect2 protocol = new Rect2();

        class Rect2 {
            int left;
            int top;
            int right;
            int bottom;

        }
    }

}
