package com.nordelor.keyboard.input.inputmethod.latin;

import android.os.Handler;

import com.nordelor.keyboard.engine.CoolInput;
import com.nordelor.keyboard.input.controller.ComposeCallback;

/**
 * Typing of the languages without a dictionary of their own (language 130): keys are committed as
 * typed, with the spacing rules of Latin typing but no suggestions.
 */
public class RawInputHandler extends LatinInputMethod {
    public RawInputHandler(ComposeCallback composeCallback, CoolInput coolInput, Handler handler) {
        super(composeCallback, coolInput, handler);
    }

    @Override
    protected boolean isPredictionSetting() {
        return false;
    }
}
