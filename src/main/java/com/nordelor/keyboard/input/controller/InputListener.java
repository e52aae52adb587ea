package com.nordelor.keyboard.input.controller;

/**
 * Key events of the soft keyboard that go to the current input handler.
 */
public interface InputListener {
    void onKeyPress(int keyCode);

    void onKeyRelease(int keyCode);

    void onFunctionKey(int keyCode);

    void onWordStart();

    void onWordEnd();

    int getLayoutId();
}
