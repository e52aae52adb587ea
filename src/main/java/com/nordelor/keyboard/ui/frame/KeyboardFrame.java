package com.nordelor.keyboard.ui.frame;

import com.nordelor.keyboard.input.BaseInputHandler;
import com.nordelor.keyboard.input.inputmethod.latin.GestureData;

/**
 * Contract a keyboard view implements so touch handling can deliver codes, text and gesture input,
 * and query repeat, batch and suggestion state.
 */
public interface KeyboardFrame {

    public void onCodeInput(int touches, int[] mPrevKeyCodes, int x, int y, int downTime,
                  int deleteCount, Key2 mLastKey);

    boolean isKeyRepeating();

    public void stopRepeat();

    boolean isTouchEnabled();

    void onGestureInput(GestureData tracker);

    boolean isBatchInputActive();

    boolean isSuggestionsVisible();
    
    void onKeyPress(Key2 k);

    void onTextInput(CharSequence key);

    int getPendingCount();

    void clearSuggestions();

    void showSuggestion(GestureData gesture);

    boolean isGestureActive();

    void dismissPopup();

    void finishBatchInput();

    BaseInputHandler getInputController();

    boolean isInputEnabled();
    
    public void setKeyboardMode(int mode);

    void setShiftPressed(boolean b);

	public boolean handleShift(boolean caps);

	public boolean setRepeatEnabled(boolean b);
}
