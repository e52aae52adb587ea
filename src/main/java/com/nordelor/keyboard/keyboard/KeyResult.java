package com.nordelor.keyboard.keyboard;

import android.view.View;
import android.view.ViewGroup;

import com.nordelor.keyboard.ui.frame.Key2;
import com.nordelor.keyboard.ui.frame.KeyboardFrame;

/**
 * A panel shown over the keyboard by a long press: the more keys of a key, or the circle of its
 * letters. While shown it takes the touches of the pointer that opened it.
 */
public interface KeyResult {

    /**
     * Told when a panel opens, is dismissed or loses its pointer.
     */
    interface MoreKeysController {
        void onShowMoreKeysPanel(KeyResult panel);

        void onDismissMoreKeysPanel();

        void onCancelTracking();
    }

    /** A controller that does nothing, for a panel that has none yet. */
    MoreKeysController EMPTY_CONTROLLER = new MoreKeysController() {
        @Override
        public void onShowMoreKeysPanel(KeyResult panel) {
        }

        @Override
        public void onDismissMoreKeysPanel() {
        }

        @Override
        public void onCancelTracking() {
        }
    };

    void showMoreKeys(Key2 parentKey, View anchor, MoreKeysController controller, int x, int y, KeyboardFrame listener);

    void dismissMoreKeysPanel();

    void onDownEvent(int x, int y, int pointerId, long eventTime);

    void onMoveEvent(int x, int y, int pointerId, long eventTime);

    void onUpEvent(int x, int y, int pointerId, long eventTime);

    void showInParent(ViewGroup parent);

    void removeFromParent();

    boolean isShowingInParent();

    /** The x of a point of the keyboard view inside the panel. */
    int translateX(int x);

    int translateY(int y);

    /** A modal panel keeps every touch until it is dismissed. */
    boolean isModal();
}
