package com.nordelor.keyboard.ui.frame;

import com.nordelor.keyboard.input.BaseInputHandler;
import com.nordelor.keyboard.input.inputmethod.latin.GestureData;

/**
 * Contract a keyboard view implements so touch handling can deliver codes, text and gesture input,
 * and query repeat, batch and suggestion state.
 */
public interface KeyboardFrame {

    public void onCodeInput(int primaryCode, int[] keyCodes, int mainCode, int flags, int x, int y,
                  Key2 key);

    /** A key was pressed: its code, for the feedback and the shift state. */
    void onPressKey(int code);

    void onReleaseKey(Key2 key);

    void onTextInput(CharSequence text);

    void onStartBatchInput();

    void onUpdateBatchInput(GestureData gesture);

    void onEndBatchInput(GestureData gesture);

    void onCancelBatchInput();

    void onCancelInput();

    void onFinishSlidingInput();

    void onShiftChanged(boolean shifted);

	public boolean resetInputState(boolean reset);

	public boolean resetComposing(boolean reset);

    boolean isCandidateViewShown();

    boolean isHandwritingMode();

    boolean isShiftLocked();

    boolean isSymbolMode();

    boolean isNumberMode();

    boolean isFullscreenMode();

    int getInputMode();

    BaseInputHandler getInputHandler();

    // ---- asked by the gesture tracker, the left menu and the more-keys panels ----

    /** A swipe over the space bar switches the language. */
    default boolean allowsSwipe() {
        return false;
    }

    default boolean slideForward(boolean inverted) {
        return false;
    }

    default boolean slideBack(boolean inverted) {
        return false;
    }

    default boolean flingLeft(boolean inverted) {
        return false;
    }

    default boolean flingRight(boolean inverted) {
        return false;
    }

    default void setPressed(boolean pressed) {
    }

    default void refreshFrame() {
    }

    default boolean isReady() {
        return true;
    }

    /** More keys type their own code in text mode, their output code otherwise. */
    default boolean isTextMode() {
        return !isSymbolMode();
    }

    /** A key's alternate code is typed only while shifted. */
    default boolean isAlternateCodeDisabled() {
        return !isShiftLocked();
    }

    /** The circle popup types the key's main code instead of the touched code. */
    default boolean isMainCodeForced() {
        return false;
    }
}
