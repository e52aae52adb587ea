package com.nordelor.keyboard.input.controller;

/**
 * Key events of the soft keyboard that go to the current input handler, and the input state the
 * candidate bar reads and sets (composing text, state flags).
 */
public interface InputListener {
    void onKeyPress(int keyCode);

    void onKeyRelease(int keyCode);

    void onFunctionKey(int keyCode);

    void onWordStart();

    void onWordEnd();

    int getLayoutId();

    /** Input goes to an editor now. */
    boolean isActive();

    /** Composing text waits to be committed or cleared. */
    boolean hasPendingComposing();

    boolean isComposing();

    /** The candidate bar's state flags: set, cleared, toggled by mask. */
    void addFlag(int mask);

    void removeFlag(int mask);

    void toggleFlag(int mask);

    int getState();

    /** Clears the state flags. */
    void reset();

    /** Clears the state flags and the composing text. */
    void clear();
}
