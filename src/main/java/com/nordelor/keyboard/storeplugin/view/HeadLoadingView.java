/*
 * A header that slides in by animating its top padding from minus its height to 0, plays a frame
 * animation while loading, then slides back out. startLoading queues a delayed start (message 4)
 * and a timeout (message 5), and finishLoading sends message 5 at once. Message 6 is a 10 ms tick
 * that runs the current state in handleState until the enter or exit finishes. loadState links
 * them: 0 hidden, 1 entering, 2 loading, 3 exiting. The finish listener is called when the exit
 * ends, or right away if message 5 arrives while the header is hidden or already exiting.
 */
package com.nordelor.keyboard.storeplugin.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lezhuan.luckykeyboard.R;

public class HeadLoadingView extends LinearLayout {

    private Context context;
    private LinearLayout contentLayout;
    private ImageView iconView;
    private TextView textView;

    private int contentHeight;
    private int currentPadding;
    /**
     * After this many milliseconds message 5 starts the exit, even if finishLoading was never
     * called.
     */
    private long timeoutMs = 10000;

    /**
     * animStartTime, animDuration and animStartOffset drive both the view animation and the
     * padding steps, so the two stay in time.
     */
    private long animStartTime;
    private static final long DEFAULT_ANIM_DURATION = 300;
    private long animDuration = DEFAULT_ANIM_DURATION;
    private long animStartOffset = 10;

    private int loadState = 0;

    public HeadLoadingView(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentLayout = (LinearLayout) findViewById(R.id.head_loading_view_content);
        iconView = (ImageView) contentLayout.findViewById(R.id.head_loading_view_icon);
        iconView.setVisibility(VISIBLE);
        textView = (TextView) contentLayout.findViewById(R.id.head_loading_view_text);
        textView.setVisibility(VISIBLE);
        measureView(this);
        contentHeight = getMeasuredHeight();
        // The negative padding equal to the measured height keeps the content fully hidden above
        // the top until entry starts.
        setPadding(0, -1 * contentHeight, 0, 0);
    }

    /**
     * Width is measured without a constraint. Height is exact when the layout params give a
     * positive height and unconstrained otherwise, so the result is the view's natural height.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0,
                p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Fraction of animDuration passed after the start offset. If the duration is zero or negative,
     * as a very early exit can produce, this returns 1 at once and the exit jumps straight to
     * hidden.
     */
    private float getElapsedFraction() {
        long elapsedTime = System.currentTimeMillis() - animStartTime - animStartOffset;
        if (elapsedTime >= animDuration) {
            return 1.0f;
        }
        return (float) elapsedTime / animDuration;
    }

    private Animation enterAnimation() {
        return createAnimation(R.anim.head_loading_view_enter);
    }

    private Animation exitAnimation() {
        return createAnimation(R.anim.head_loading_view_exit);
    }

    /**
     * Returns null if loading or setting up the animation throws; callers then skip the view
     * animation while the padding steps still run.
     */
    private Animation createAnimation(int resId) {
        Animation animation = null;
        try {
            animation = AnimationUtils.loadAnimation(context, resId);
            animation.setDuration(animDuration);
            animation.setStartOffset(animStartOffset);
            animation.setFillAfter(true);
        } catch (Exception e) {
            return null;
        }
        return animation;
    }

    /**
     * Entry always begins from fully hidden at the default duration; the first tick comes 10 ms
     * later.
     */
    private void startEnter() {
        currentPadding = 0;
        animDuration = DEFAULT_ANIM_DURATION;
        animStartTime = System.currentTimeMillis();
        loadState = 1;
        Animation animation = enterAnimation();
        if (contentLayout != null && animation != null) {
            contentLayout.clearAnimation();
            contentLayout.startAnimation(animation);
        }
        handler.sendEmptyMessageDelayed(6, 10);
    }

    /**
     * During an entry, the exit takes as long as the entry had run. For example, 120 ms into a 300
     * ms entry with height 100, padding has reached about 40 and shrinks back to 0 over about 120
     * ms. During loading the frame animation is stopped first.
     */
    private void startExit() {
        if (1 == loadState) {
            //如果在进入动画没有结束，就开始退出动画，需要把动画的播放时间缩短
            animDuration = System.currentTimeMillis() - animStartTime - animStartOffset;
        } else if (2 == loadState) {
            //如果在loading状态，就强行停止动画
            if (iconView != null) {
                Drawable drawable = iconView.getBackground();
                if (drawable != null && drawable instanceof AnimationDrawable) {
                    AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                    animationDrawable.stop();
                }
            }

        }
        animStartTime = System.currentTimeMillis();
        loadState = 3;
        Animation animation = exitAnimation();
        if (contentLayout != null && animation != null) {
            contentLayout.clearAnimation();
            contentLayout.startAnimation(animation);
        }
        handler.sendEmptyMessageDelayed(6, 10);
    }

    /**
     * Runs on every tick for the current state. Only states 1 and 3 schedule another tick, so
     * state 2 runs once to start the frame animation and then waits for message 5.
     */
    private void handleState(int state) {
        switch (state) {
            case 1:
                //进入动画时刻
                float percent = getElapsedFraction();
                if (percent < 1.0f) {
                    // For example, contentHeight 100 and fraction 0.4 give currentPadding 40 and a
                    // top padding of -60.
                    currentPadding = (int) (percent * contentHeight);
                } else {
                    currentPadding = contentHeight;
                    loadState = 2;
                }
                setPadding(0, currentPadding - contentHeight, 0, 0);
                handler.sendEmptyMessageDelayed(6, 10);
                break;
            case 2:
                //开始执行loading动画
                if (iconView != null) {
                    Drawable drawable = iconView.getBackground();
                    if (drawable != null && drawable instanceof AnimationDrawable) {
                        AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                        animationDrawable.start();
                    }
                }
                break;
            case 3:
                //退出动画时刻
                percent = getElapsedFraction();
                if (percent < 1.0f) {
                    // Shrinks from the padding the entry reached rather than from the full height.
                    // For example, currentPadding 40 at fraction 0.5 gives 20-100=-80.
                    setPadding(0, (int) (currentPadding * (1.0f - percent)) - contentHeight, 0, 0);
                    handler.sendEmptyMessageDelayed(6, 10);
                } else {
                    setPadding(0, -1 * contentHeight, 0, 0);
                    loadState = 0;
                    if (finishListener != null) {
                        finishListener.onLoadFinish();
                    }
                }
                break;
        }
    }

    /**
     * Ignored unless the header is hidden. The 300 ms delay means a load that finishes sooner
     * never shows the header at all.
     */
    public void startLoading() {
        if (loadState != 0) {
            return;
        }
        handler.sendEmptyMessageDelayed(4, 300);
        handler.sendEmptyMessageDelayed(5, timeoutMs);
    }

    /**
     * Handled on the handler's thread: it removes the timeout and starts the exit unless the
     * header is hidden or already exiting.
     */
    public void finishLoading() {
        handler.sendEmptyMessage(5);
    }

    /**
     * 4 starts entry if still hidden, 5 finishes or times out, 6 is the animation tick. Each
     * handler removes duplicate pending messages of its own code.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    if (loadState != 0) {
                        return;
                    }
                    handler.removeMessages(4);
                    startEnter();
                    break;
                case 5:
                    // Nothing is on screen to animate out, so the pending start and timeout are
                    // cancelled and the listener is called right away.
                    if (3 == loadState || loadState == 0) {
                        handler.removeMessages(4);
                        handler.removeMessages(5);
                        if (finishListener != null) {
                            finishListener.onLoadFinish();
                        }
                        return;
                    }
                    handler.removeMessages(6);
                    handler.removeMessages(5);
                    startExit();
                    break;
                case 6:
                    handler.removeMessages(6);
                    handleState(loadState);
                    break;
            }
        }
    };

    public interface OnLoadFinishListener {
        public void onLoadFinish();
    }

    private OnLoadFinishListener finishListener;

    public void setOnLoadFinishListener(OnLoadFinishListener listener) {
        finishListener = listener;
    }

    /**
     * Dropping every pending message stops ticks, the delayed start and the timeout from running
     * after the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDetachedFromWindow();
    }
}
