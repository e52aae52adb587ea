/*
 * A keyboard view that sends its touches through the class-level PointerTracker. The constructor
 * reads the style attributes into a TouchTracker and a KeyDetector, and then configures
 * PointerTracker with them. setKeyboard must run before touches are useful, because it gives the
 * detector the key geometry and hands that detector to every tracker. Each touch goes to the
 * tracker for its pointer id. The key-press and key-release callbacks update only the affected key
 * and redraw it. destroy detaches the listener and clears the trackers, so none of them keeps
 * reaching this view.
 */
package com.nordelor.keyboard.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.nordelor.keyboard.keyboard.KeyResult;
import com.nordelor.keyboard.keyboard.internal.GestureCallback;
import com.nordelor.keyboard.keyboard.internal.KeyDetector;
import com.nordelor.keyboard.keyboard.internal.KeyEventListener;
import com.nordelor.keyboard.keyboard.internal.TouchTracker;
import com.nordelor.keyboard.res.StyleableIds.StyleableAttrs;
import com.nordelor.keyboard.theme.ThemeScale;
import com.nordelor.keyboard.ui.frame.DrawingContext;
import com.nordelor.keyboard.ui.frame.Key2;
import com.nordelor.keyboard.ui.frame.KeyboardFrame;
import com.nordelor.keyboard.ui.frame.KeyboardView;
import com.lezhuan.luckykeyboard.R;

public class CommonKeyboardView extends KeyboardView implements KeyEventListener {
    private TouchTracker touchTracker;
    private KeyDetector keyDetector;

    public CommonKeyboardView(Context context, AttributeSet attrs) {
        // Uses keyboardViewStyle from the theme as the default style attribute.
        this(context, attrs, R.attr.keyboardViewStyle);
    }

    public CommonKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // R.style.MainKeyboardView is used only for attributes that neither the XML nor the theme
        // style supplies.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.keyboardViewAttrs, defStyleAttr, R.style.MainKeyboardView);

        // These numbers are positions in StyleableAttrs.keyboardViewAttrs, so reordering that
        // array changes which attribute each read returns.
        float cornerRadius = a.getDimension(14, 0.0F);
        float strokeWidth = a.getDimension(15, 0.0F);
        int horizontalGap = a.getInt(26, 0);
        int verticalGap = a.getInt(64, 0);
        touchTracker = new TouchTracker(this, horizontalGap, verticalGap);
        this.keyDetector = new KeyDetector(cornerRadius, strokeWidth);
        // This is a class-level call, so constructing another view configures the same
        // PointerTracker state again with that view's attributes.
        PointerTracker.initFromAttributes(a, touchTracker, this);
    }

    @Override
    public void setKeyboard(DrawingContext keyboard) {
        super.setKeyboard(keyboard);
        PointerTracker.setListeners(touchTracker, this);
        // The offsets move view coordinates into keyboard coordinates. For example, with
        // paddingLeft 12, paddingTop 8 and a vertical correction of 0, a touch at (100, 50) is
        // looked up at (88, 42).
        keyDetector.setKeyboard(keyboard, -getPaddingLeft(), -getPaddingTop() + getVerticalCorrection());
        // This must follow the detector update so every tracker resolves keys against the new
        // keyboard.
        PointerTracker.setKeyDetectorForAll(keyDetector);
    }

    @Override
    public void setKeyboardActionListener(KeyboardFrame listener) {
        super.setKeyboardActionListener(listener);
        // The listener also goes to PointerTracker so key actions found by the trackers reach it.
        PointerTracker.setUiListener(listener);
    }


    @Override
    public KeyResult onLongPress(Key2 key, GestureCallback listener) {
        return null;
    }

    @Override
    public void onKeyCode(int keyCode) {
    }

    public boolean handleTouch(MotionEvent motionEvent) {
        // getActionIndex selects the pointer that caused this event. When a second finger goes
        // down, that finger's id picks its own tracker instead of the first finger's tracker.
        return PointerTracker.getInstance(motionEvent.getPointerId(motionEvent.getActionIndex())).onTouchEvent(motionEvent, this.keyDetector);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Once destroyed is set, touches are left unconsumed and never reach the trackers.
        if (this.destroyed) {
            return false;
        }
        return handleTouch(motionEvent);
    }

    @Override
    public void onKeyPressed(Key2 key, boolean withPreview, boolean lastKeyTime) {
        key.release(false);
        // The action listener is told only when lastKeyTime is true and a listener has been set.
        // The key is updated and redrawn either way.
        if (lastKeyTime && this.keyboardActionListener != null) {
            this.keyboardActionListener.onReleaseKey(key);
        }
        // Redraws only this key's area instead of the whole keyboard.
        invalidateKey(key);
    }

    @Override
    public void onKeyReleased(Key2 key, boolean repeatable) {
        key.setPressed(true);
        invalidateKey(key);
    }

    @Override
    public void onInputCanceled() {
    }

    public void applyTheme(int alphaPercent, float topPadding, int shadowRadius) {
        // ThemeScale turns the 0–100 percentage into the alpha value the base view expects.
        super.setKeyAlpha(ThemeScale.alphaFromPercent(alphaPercent));
        setShadow(topPadding, shadowRadius);
        // Alpha and shadow affect every key, so all of them are marked for redraw.
        markAllDirty();
    }

    @Override
    public void onPointerUp(GestureCallback tracker) {
    }

    @Override
    public void showGestureTrail(GestureCallback tracker, boolean withSliding) {
    }

    @Override
    public boolean onKeyFlick(GestureCallback tracker, Key2 key, int x, int y) {
        return false;
    }

    @Override
    public void destroy() {
        super.destroy();
        // Clearing the class-level listener and trackers keeps them from holding this destroyed
        // view and its action listener.
        PointerTracker.setUiListener(null);
        PointerTracker.clearTrackers();
    }
}
