package com.nordelor.keyboard;

import android.content.Context;

import com.nordelor.keyboard.keyboardmanage.controller.KeyboardViewController;
import com.nordelor.keyboard.keyboardmanage.viewmanage.CandidateParent;

/**
 * What the keyboard's settings and views need from the input method service.
 */
public interface KeyboardHost {
    Context getContext();

    boolean isDestroyed();

    KeyboardSession getHost();

    CandidateParent getCandidateParent();

    KeyboardViewController getKeyboardController();
}
