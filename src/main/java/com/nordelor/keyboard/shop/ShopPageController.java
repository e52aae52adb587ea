package com.nordelor.keyboard.shop;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordelor.keyboard.storeplugin.view.ContentFrame;

/**
 * Switches a store page's frame (ContentFrame: the loading view, the error view, then the page's
 * content) between loading, error and content, for the page that listens to it.
 */
public class ShopPageController {

    /** A store page as the navigator and the controller see it. */
    public interface ShopActionListener {
        /** True when the page handled back itself. */
        default boolean onBackPressed() {
            return false;
        }

        /** True while the page must not be left (for example during an apply). */
        default boolean isBlocking() {
            return false;
        }

        /** True when the page may load its data before it is shown. */
        default boolean isPreloadEnabled() {
            return false;
        }
    }

    /** What happens to a store page inside a tabbed host. */
    public interface ShopEventListener {
        default void onTabHidden() {
        }

        default void onUnload() {
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ContentFrame frame;
    private ViewGroup content;
    private ShopActionListener listener;

    private final Runnable showLoadingTask = new Runnable() {
        @Override
        public void run() {
            show(0);
        }
    };

    public ShopPageController(ContentFrame frame, ViewGroup content, ShopActionListener listener) {
        this.frame = frame;
        this.content = content;
        this.listener = listener;
    }

    private View loadingView() {
        return frame == null || frame.getChildCount() < 1 ? null : frame.getChildAt(0);
    }

    private View errorView() {
        return frame == null || frame.getChildCount() < 2 ? null : frame.getChildAt(1);
    }

    /** Which of loading (0), error (1) and content (2) is shown. */
    private void show(int which) {
        View loading = loadingView();
        View error = errorView();
        if (loading != null) {
            loading.setVisibility(which == 0 ? View.VISIBLE : View.GONE);
        }
        if (error != null) {
            error.setVisibility(which == 1 ? View.VISIBLE : View.GONE);
        }
        if (content != null) {
            content.setVisibility(which == 2 ? View.VISIBLE : View.GONE);
        }
    }

    /** Shows the loading view after delayMs (0: now), so a quick load does not flicker. */
    public void showLoading(int delayMs) {
        handler.removeCallbacks(showLoadingTask);
        if (delayMs <= 0) {
            show(0);
        } else {
            handler.postDelayed(showLoadingTask, delayMs);
        }
    }

    public void hideLoading() {
        handler.removeCallbacks(showLoadingTask);
        View loading = loadingView();
        if (loading != null) {
            loading.setVisibility(View.GONE);
        }
    }

    /** The page's data is there: the content is shown. */
    public void showContent() {
        handler.removeCallbacks(showLoadingTask);
        show(2);
    }

    /** The page has nothing to show: the error view, with the message when it has a text. */
    public void showError(String message) {
        handler.removeCallbacks(showLoadingTask);
        show(1);
        View error = errorView();
        if (error instanceof TextView && message != null) {
            ((TextView) error).setText(message);
        }
    }

    public void destroy() {
        handler.removeCallbacks(showLoadingTask);
        frame = null;
        content = null;
        listener = null;
    }
}
