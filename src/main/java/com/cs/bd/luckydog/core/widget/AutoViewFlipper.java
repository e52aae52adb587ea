/*
 * Cycles between two text views, flipping to the next one every 4 seconds while the view is
 * attached to a window. start and stop control a running flag, and flipRunnable reposts itself
 * only while that flag is set. setTextProvider fills both children from a TextProvider. It then
 * hooks the in-animation so each child is given fresh text just as it starts coming into view.
 */
package com.cs.bd.luckydog.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cs.bd.luckydog.core.res.Layouts;

/** 
 * 自动轮播的view
 */
public class AutoViewFlipper extends ViewFlipper {
    
    /**
     * 是否正在运行
     */
    private boolean running = false;
    
    /**
     * 下一个动画that will be显示的view's index
     */
    private int nextIndex = 1;

    /**
     * 如果正在运行, show next and repost一个延迟的消息.
     */
    private final Runnable flipRunnable = new Runnable() {
        
        @Override
        public void run() {
            // A callback already in the queue when stop ran does nothing, because running is false
            // by then.
            if (running) {
                showNext();
                // The runnable reposts itself, which keeps the cycle going at a fixed 4000 ms
                // period until stop clears the flag and removes it.
                postDelayed(flipRunnable, 4_000);
            }
        }
    };

    /**
     * 文字提供者
     */
    public interface TextProvider {
        
        /**
         * @return 文字
         */
        String getText();
    }

    /**
     * 添加两个用于轮播的text view
     */
    public AutoViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Exactly two children are added; the modulo-2 index in setTextProvider relies on that
        // count.
        for (int i = 0; i < 2; i++) {
            TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(Layouts.auto_flipper_text, this, false);
            addView(textView);
        }
    }

    public AutoViewFlipper(Context context) {
        this(context, null);
    }

    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Flipping starts when the view is attached and stops when it is detached, so no callbacks
        // stay queued on a view that is off screen.
        start();
    }

    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    /**
     * 停止轮播
     */
    public void stop() {
        running = false;
        removeCallbacks(flipRunnable);
    }

    /**
     * 开始轮播
     */
    public void start() {
        // The guard stops a second queued runnable, which would double the flip rate, when start
        // is called while already running.
        if (!running) {
            running = true;
            postDelayed(flipRunnable, 4_000);
        }
    }

    /**
     * 显示提供的文字内容
     *
     * @param provider 提供文字内容
     */
    public void setTextProvider(final TextProvider provider) {
        // Both children get text at once so whichever one is shown first is not blank.
        for (int i = 0; i < 2; i++) {
            TextView textView = (TextView) getChildAt(i);
            textView.setText(provider.getText());
        }
        getInAnimation().setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // nextIndex starts at 1, the child shown by the first showNext. Successive
                // animations refill child 1, then child 0 (2 % 2), then child 1, and so on.
                TextView nextChild = (TextView) getChildAt(nextIndex++ % 2);
                nextChild.setText(provider.getText());
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
