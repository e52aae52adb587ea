/*
 * Shows a popup panel of alternate keys above a pressed parent key and turns the slide that
 * continues from that press into key selection. showMoreKeys must run first: it positions this
 * view in window coordinates, stores the panel origin in popupX/popupY and the slide limits, and
 * hands the panel to the controller. Touches then go through onTouchEvent to the down, move and up
 * handlers. These clamp coordinates with clampX/clampY into panel-relative values, let the key
 * detector find a key, and keep pressedKey2 and the pressed look in step through detectKey. On
 * release, the key under the finger is sent to the keyboard action listener as text or as a code.
 */
package com.nordelor.keyboard.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.nordelor.keyboard.base.DensityUtils;
import com.nordelor.keyboard.keyboard.KeyResult;
import com.nordelor.keyboard.keyboard.internal.KeyDetector;
import com.nordelor.keyboard.keyboard.internal.KeyboardUtils;
import com.nordelor.keyboard.keyboard.internal.PreviewTextLayout;
import com.nordelor.keyboard.keyboard.internal.SlideKeyDetector;
import com.nordelor.keyboard.theme.ThemeResourceLoader;
import com.nordelor.keyboard.ui.frame.DrawingContext;
import com.nordelor.keyboard.ui.frame.Key2;
import com.nordelor.keyboard.ui.frame.KeyboardFrame;
import com.nordelor.keyboard.ui.frame.KeyboardView;
import com.lezhuan.luckykeyboard.R;

public class MoreKeysKeyboardView extends KeyboardView implements KeyResult {

    /**
     * Key under the tracked pointer, or null; detectKey compares against it to decide which keys
     * to release and press, so every caller stores its result back here.
     */
    private Key2 pressedKey2;
    /**
     * Default only; the constructor replaces it with the minikeyboard_horizontalpadding dimension.
     */
    private int horizontalPadding = 44;
    private Key2 parentKey;
    /**
     * Panel origin relative to the anchor, including this view's own left/top padding; clampX and
     * clampY subtract it so raw touch coordinates become panel-relative.
     */
    private int popupX;
    private int popupY;
    private boolean singlePanel;
    /**
     * Vertical shift added to the panel's computed top in showMoreKeys and subtracted from
     * parentKey.y for anchorY; starts from a dimension and can be replaced through setOffsetY
     * before the next showMoreKeys.
     */
    private int offsetY;

    /**
     * Reused buffer for getLocationInWindow, so showMoreKeys allocates no array per call.
     */
    private final int[] location = KeyboardUtils.newLocationArray();
    private PreviewTextLayout layoutHelper;
    private boolean hasMultipleKeys = false;
    protected final KeyDetector keyDetector;
    private int anchorY;
    private int minSlideY;
    private int maxSlideY;
    /**
     * Pixel distance that clampY subtracts from touches lying between popupY and maxSlideY.
     */
    private int slideStep;
    /**
     * Starts as EMPTY_CONTROLLER instead of null; showMoreKeys replaces it with the caller's
     * controller.
     */
    private MoreKeysController controller = EMPTY_CONTROLLER;
    private int firstKeyWidth;//第一个按键的宽度
    /**
     * Width of the accepted touch band measured from popupX, the total keyboard width minus the
     * first key's left padding; clampX pulls touches at or past its end back inside.
     */
    private int slideRange;//滑动范围

    public MoreKeysKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        keyDetector =new SlideKeyDetector(
                getResources().getDimension(R.dimen.config_more_keys_keyboard_slide_allowance));
        offsetY = context.getResources().getDimensionPixelOffset(R.dimen.mini_keyboard_offset_y);
        horizontalPadding = context.getResources().getDimensionPixelOffset(R.dimen.minikeyboard_horizontalpadding);

    }

    public MoreKeysKeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public int getHorizontalPadding() {
        return horizontalPadding;
    }

    @Override
    public void setKeyboard(DrawingContext keyboard) {
        super.setKeyboard(keyboard);
        // The detector receives the negated left and top padding, the top adjusted by the vertical
        // correction, as its offsets for the new keyboard.
        keyDetector.setKeyboard(keyboard, -getPaddingLeft(),
                -getPaddingTop() + getVerticalCorrection());
    }


    @Override
    public boolean isModal() {
        return true;
    }

    @Override
    public int translateX(int globalX) {
        // Coordinates pass through unchanged; the conversion to panel-relative values happens in
        // clampX and clampY instead.
        return globalX;
    }

    @Override
    public int translateY(int globalY) {
        return globalY;
    }

    /**
     * Reads getMeasuredWidth/Height and the keyboard's keys, so the view must be measured and its
     * keyboard set before this call.
     */
    public void showMoreKeys(Key2 parentKey, View anchor, MoreKeysController controller, int eventX, int eventY, KeyboardFrame keyboardActionListener) {

        setKeyboardActionListener(keyboardActionListener);

        this.parentKey = parentKey;
        this.controller = controller;
        this.keyboardActionListener = keyboardActionListener;

        // Decides whether two gaps widen minSlideY and whether firstKeyWidth is taken from the
        // first key.
        hasMultipleKeys = keyboard != null && keyboard.getKeys() != null
                && keyboard.getKeys().size() > 1;

        View container = getAnchorView();
        anchor.getLocationInWindow(location);
        //get padding
        final int anchorPaddingLeft = anchor.getPaddingLeft();
        final int anchorPaddingTop = anchor.getPaddingTop();
        final int paddingRight = getPaddingRight();
        final int paddingBottom = getPaddingBottom();

        final int width = getMeasuredWidth();
        // Centers the panel over the parent key in window coordinates; e.g. parentKey.x 100, key
        // width 60, panel width 300 and location[0] 0 give 100 - 120 = -20, which the clamp below
        // moves to 0.
        final int x = parentKey.x - (width - parentKey.width) / 2 + location[0];

        //位置置MoreKeysView的bottom与parentKey的top对齐，
        final int y = parentKey.y + anchorPaddingTop - getMeasuredHeight() + location[1];

        final int adjust = offsetY;//获取默认偏移

        final int shiftedY = y + adjust;

        // Keeps the panel within the anchor's width, then adds the layout-dependent shift from
        // computeLeftOffset, which receives the unclamped x so it can measure how far the panel
        // spilled over.
        final int shiftedX = (x < 0 ? 0 : x > anchor.getMeasuredWidth() - width ?
                anchor.getMeasuredWidth() - width : x) + computeLeftOffset(anchor,x);

        final int shiftedY2 = shiftedY < 0 ? 0 : shiftedY;


        // Converting back to anchor-relative coordinates gives the origin that clampX/clampY
        // subtract from raw touch positions.
        popupX = getPaddingLeft() + shiftedX - location[0];
        popupY = shiftedY2 + getPaddingTop() - location[1];

        //计算滑动区域
        anchorY = parentKey.y - offsetY;
        // 30 dp in pixels; e.g. density 3 gives 90.
        slideStep = (int) (30 * getResources().getDisplayMetrics().density);

        // The slide band spans one key pitch above and below anchorY, widened upward by two gaps
        // when the panel has more than one key.
        minSlideY = anchorY - getKeyboard().getKeyPitch()
                - (hasMultipleKeys ? parentKey.gap * 2 : 0);
        maxSlideY = anchorY + getKeyboard().getKeyPitch();

        //横滑特殊处理
        firstKeyWidth = hasMultipleKeys ? keyboard.getKeys().get(0).width : 0;

        // With an empty key list no padding is subtracted, so the range is the full keyboard
        // width.
        slideRange = keyboard.getTotalWidth() - (keyboard.getKeys().size() > 0 ?
                keyboard.getKeys().get(0).paddingLeft : 0);

        // Moves this view itself, since getAnchorView returns this, to the computed window
        // position.
        container.setX(shiftedX < 0 ? 0 :shiftedX );
        container.setY(shiftedY >= 0 ? shiftedY : 0);

        // Notified last, once the position and slide limits are ready for touch handling.
        controller.onShowMoreKeysPanel(this);
    }

    @Override
    public void onDownEvent(int x, int y, int pointerId, long eventTime) {
        pointerId_ = pointerId;

        final int newY = clampY(y);
        final int newX = clampX(x);

        // Presses the found key and redraws it, then reports the press; a touch that lands on no
        // key reports nothing.
        pressedKey2 = detectKey(newX, newY);
        if (keyboardActionListener != null && pressedKey2 != null) {
            keyboardActionListener.onPressKey(pressedKey2.getPrimaryCode());
        }
    }

    @Override
    public void onMoveEvent(int x, int y, int pointerId,long eventTime) {
        if (pointerId_ != pointerId) return;

        final int newY = clampY(y);
        final int newX = clampX(x);

        // Sliding off every key after one was pressed cancels tracking through the controller;
        // sliding from no key onto a key does not.
        final boolean previousKeyExsit = pressedKey2 != null;
        pressedKey2 = detectKey(newX, newY);
        if (previousKeyExsit && pressedKey2 == null) {
            controller.onCancelTracking();
        }
    }

    /**
     * Pointer id from the last down event; onMoveEvent and onUpEvent ignore events from any other
     * pointer.
     */
    private int pointerId_;
    @Override
    public void onUpEvent(int x, int y, int pointerId, long eventTime) {
        if (pointerId_ != pointerId) {
            return;
        }

        final int newY = clampY(y);
        // Detects again at the release point instead of relying on the last move, so releasing
        // over a different key sends that key.
        final Key2 newKey = detectKey(clampX(x), newY);
        pressedKey2 = newKey;
        if (pressedKey2 != null) {
            // Unpressed before sending, and cleared afterward so a later detectKey does not
            // release it a second time.
            releasePreview(pressedKey2);
            // -1 is passed for both hit coordinates, so the panel-relative touch position is not
            // forwarded.
            sendKeyAction(pressedKey2, -1, -1);
            pressedKey2 = null;
        }
    }

    /**
     * Text takes precedence over codes. Otherwise outputCode is sent, unless the listener is in
     * text mode or outputCode equals Integer.MIN_VALUE, in which case the primary code is sent;
     * e.g. primaryCode 97 with outputCode MIN_VALUE sends 97.
     */
    protected void sendKeyAction(Key2 key, int hitX,int hitY){
        if (keyboardActionListener == null)
            return;
        int primaryCode = key.getPrimaryCode();

        CharSequence outputText = key.getText();
        if (outputText != null) {
            keyboardActionListener.onTextInput(outputText);
        } else {
            int code = keyboardActionListener.isTextMode() || Integer.MIN_VALUE == key.outputCode ? primaryCode : key.outputCode;

            // A KeyboardKey supplies its own main code as the third argument; other keys repeat
            // the chosen code there.
            if (key instanceof KeyboardLayout.KeyboardKey) {
                keyboardActionListener.onCodeInput(code, key.getCodes(), ((KeyboardLayout.KeyboardKey) key).getMainCode(),
                                             1, hitX, hitY, key);
            } else {
                keyboardActionListener.onCodeInput(code, key.getCodes(), code,
                                             1, hitX, hitY, key);
            }
        }
    }

    /**
     * Returns the key at panel-relative (x, y) and moves the pressed state. If it differs from
     * pressedKey2, the old key is released and redrawn and the new one pressed and redrawn; the
     * same key, including null twice, changes nothing.
     */
    private Key2 detectKey(int x, int y) {
        final Key2 oldKey = pressedKey2;
        final Key2 newKey = keyDetector.detectKey(x, y);
        if ((oldKey == newKey)) {
            return newKey;
        }

        if (oldKey != null) {
            releasePreview(oldKey);
            invalidateKey(oldKey);
        }

        if (newKey != null) {
            pressKey(newKey);
            invalidateKey(newKey);
        }
        return newKey;
    }

    private void releasePreview(Key2 oldKey) {
        oldKey.setPressed(false);
        invalidateKey(oldKey);
    }

    private void pressKey(Key2 newKey) {
        newKey.press();
        invalidateKey(newKey);
    }

    @Override
    public void dismissMoreKeysPanel() {
        // Cleared even when the panel is detached, so a stale key is not released later; the
        // controller is told only while the view has a parent.
        pressedKey2 = null;

        if (!isShowingInParent()) {
            return;
        }
        controller.onDismissMoreKeysPanel();
    }

    //修改Y方向坐标
    private int clampY(int y) {

        // Maps a raw y to a panel-relative one: above popupY gives 1, past maxSlideY is pinned to
        // maxSlideY - 1, otherwise slideStep is subtracted but not past popupY + 1, and exactly
        // popupY gives 0. With popupY 200, slideStep 90, maxSlideY 400: y 350 → 260 → 60; y 250 →
        // 201 → 1; y 500 → 399 → 199.
        if (y < popupY) {
            y += popupY - y  + 1;
        } else if (y > popupY) {
            if (y > maxSlideY) {
                y -= (y - maxSlideY) + 1;
            } else {
                if (y - slideStep - 1 < popupY) {
                    y = popupY + 1;
                } else {
                    y -= slideStep;
                }
            }
        }
        return y - popupY;
    }

    //修改X方向坐标
    public int clampX(int x) {
        // Maps a raw x to a panel-relative one: left of popupX gives 1, at or past popupX +
        // slideRange is pulled back to half the first key's width inside that end, otherwise
        // popupX is just subtracted. With popupX 50, slideRange 400, first key 80 wide: x 500 →
        // offset 90 → 410 → 360.
        int firstWidth = 0;
        if (keyboard.getKeys().size() > 0)
            firstWidth = keyboard.getKeys().get(0).width;

        if (x < popupX) {
            x += popupX - x + 1;
        } else if (x >= popupX + slideRange) {//超过右边界
            int offset = x - (popupX + slideRange) + firstWidth / 2;
            x -= offset;
        }
        return x - popupX;
    }

    //坐标拦截处理
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        final int action = getMaskedAction(event);
        final long eventTime = event.getEventTime();
        // The switch also matches pointer-down and pointer-up actions, so secondary pointers reach
        // the same handlers; for ACTION_MOVE the action index is 0, and onMoveEvent drops that
        // pointer unless it is the tracked one.
        final int index = event.getActionIndex();
        final int x = (int) event.getX(index);
        final int y = (int) event.getY(index);
        final int pointerId = event.getPointerId(index);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                onDownEvent(x, y, pointerId,eventTime);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                onUpEvent(x, y, pointerId, eventTime);
                break;
            case MotionEvent.ACTION_MOVE:
                onMoveEvent(x, y, pointerId,eventTime);
                break;
        }

        // Every event is consumed, including actions the switch does not handle, such as cancel.
        return true;
    }

    @Override
    public void showInParent(ViewGroup container) {
        // Detaching first keeps addView from receiving a view that already has a parent, which it
        // rejects.
        removeFromParent();

        container.addView(getAnchorView());
    }

    @Override
    public void removeFromParent(){
        final View container = getAnchorView();
        final ViewGroup parent = (ViewGroup) container.getParent();
        if (parent == null) return;
        parent.removeView(container);
    }

    @Override
    public boolean isShowingInParent() {
        final View container = getAnchorView();
        return container.getParent() != null;
    }

    @Override
    public void setTheme(ThemeResourceLoader theme) {
        super.setTheme(theme);
    }


    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public void applyPreviewBackground(ThemeResourceLoader theme, Key2 key) {
        boolean isHostPackage = theme.isHostPackage();
        // The single-key style applies only for the host package theme, a key whose first code is
        // not 32, and exactly one popup character or exactly one popup label.
        if (isHostPackage && key.codes[0] != 32 &&
                ((key.popupCharacters != null && key.popupCharacters.length() == 1) ||
                        (key.popupLabels != null && key.popupLabels.length == 1))) {
            setBackgroundDrawable(theme.getDrawable(
                    "keyboard_popup_single_panel_background",
                    "keyboard_popup_single_panel_background",
                    false));
            // Pads the panel so that its one key sits centered in a preview-sized box.
            int horizontalPadding = getPreviewHorizontalPadding();
            int verticalPadding = getPreviewVerticalPadding();
            setPadding(horizontalPadding,
                    verticalPadding,
                    horizontalPadding,
                    verticalPadding);
            setKeyTextSize(getResources().getDimensionPixelSize(R.dimen.preview_text_size));
            singlePanel = true;
        } else {
            setBackgroundDrawable(theme.getDrawable(
                    "keyboard_popup_panel_background",
                    "keyboard_popup_panel_background",
                    false));
        }
    }

    private int getPreviewVerticalPadding() {
        // Half the difference between preview height and key height; e.g. 120 and 80 give 20
        // pixels above and below.
        int keyHeight = getResources().getDimensionPixelSize(R.dimen.keyboard_popup_preview_height) - getKeyboard().getKeyHeight();
        // The halved pixel difference is already in pixels.
        return keyHeight / 2;
    }

    private int getPreviewHorizontalPadding() {
        return (getResources().getDimensionPixelSize(R.dimen.keyboard_popup_preview_width) - getKeyboard().getKeyWidth()) / 2;
    }

    /**
     * Extra horizontal shift added after clamping, based on how PreviewTextLayout arranged the
     * parent key's popup characters; 0 for a single-key panel or a parent without popup
     * characters.
     */
    private int computeLeftOffset(View anchor, int x) {
        if (getKeyboard().getKeys().size() == 1 || parentKey.popupCharacters == null)
            return 0;

        // Built on first use from the parent key of that call and reused by every later call.
        if (layoutHelper == null) {
            layoutHelper = new PreviewTextLayout(getContext(),getKeyboard(),parentKey);
        }

        int width = anchor.getMeasuredWidth();
        int keyWidth = getKeyboard().getKeyWidth();
        int keyLeft = parentKey.x;

        final boolean singleLine = layoutHelper.singleLine;
        final boolean bLeft = layoutHelper.isFitting;
        final int idx = layoutHelper.overflowIndex;//key的个数
        final boolean even = layoutHelper.maxColumns % 2 == 0;

        final int offset = keyWidth / 2;

        int shift = 0;
        // shift is how far the centered x spills past the left edge or past the last position that
        // still fits within the anchor width.
        if (x < 0) {
            shift = Math.abs(x);
        } else if (x > width - getMeasuredWidth()) {
            shift = Math.abs(x - (width - getMeasuredWidth()));
        }

        // Multi-line layouts: overflowIndex 1 returns the parent key's x; any other value gives
        // one key width per index beyond the first, less the spill.
        if (!singleLine) {
            if (idx == 1)
                return keyLeft;
            else
                return keyWidth * (idx - 1) - shift;

        }

        // Single line that does not fit. For overflowIndex above 1, e.g. keyWidth 80,
        // overflowIndex 3, shift 20 and an even maxColumns: left is 160 - 20 = 140 and the result
        // is -(140 - 40) = -100.
        if (!bLeft) {
            if (idx == 1) {
                keyLeft += parentKey.width - width;
                if (shift > 0)
                    return keyLeft;
                else
                    return -offset;
            } else {
                int left = keyWidth * (idx - 1) - shift;
                if (even)
                    return -(left - offset );
                else
                    return -left;
            }

        }else{
            // Fitting single line: an even column count shifts by half a key width less the spill,
            // an odd count not at all.
            return even ? 0 +  offset - shift : 0;//偶数加偏移
        }
    }

    /**
     * The view positions, attaches and detaches itself; there is no separate container view.
     */
    private View getAnchorView() {
        return this;
    }

    public interface MoreKeysVisibilityListener{
        void onMoreKeysVisibilityChanged(boolean show);
    }
}
