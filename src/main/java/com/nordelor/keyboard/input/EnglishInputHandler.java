package com.nordelor.keyboard.input;

import android.os.Handler;

import com.nordelor.keyboard.engine.CoolInput;
import com.nordelor.keyboard.input.controller.ComposeCallback;

/**
 * Sucheng (quick Cangjie, subtype 0x500): the same radical keys as Cangjie, the engine of the
 * pack matching the first and last radicals.
 */
public class EnglishInputHandler extends StrokeInput {
    public EnglishInputHandler(ComposeCallback callback, CoolInput input, Handler handler) {
        super(callback, input, handler);
        // a sucheng code is two radicals
        maxDisplayLength = 2;
    }
}
