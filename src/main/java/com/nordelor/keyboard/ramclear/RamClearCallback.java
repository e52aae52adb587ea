package com.nordelor.keyboard.ramclear;

import com.nordelor.keyboard.keyboardmanage.controller.KeyboardViewController;
import com.nordelor.keyboard.keyboardmanage.viewmanage.CandidateParent;

/**
 * The keyboard service as the RAM warning bar needs it: where the bar goes above the candidates,
 * and the view controller whose touch area the bar pushes down.
 */
public interface RamClearCallback {

    CandidateParent getCandidateParent();

    KeyboardViewController getKeyboardController();
}
