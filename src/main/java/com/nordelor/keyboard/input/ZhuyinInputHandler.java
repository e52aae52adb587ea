package com.nordelor.keyboard.input;

import android.os.Handler;

import com.nordelor.keyboard.engine.CoolInput;
import com.nordelor.keyboard.input.controller.ComposeCallback;

/**
 * Zhuyin (bopomofo, subtype 0x800): phonetic input composed and queried like pinyin, with the
 * bopomofo symbols of the layout's keys.
 */
public class ZhuyinInputHandler extends ComposingInputHandler {
    public ZhuyinInputHandler(ComposeCallback callback, CoolInput input, Handler handler) {
        super(callback, input, handler);
    }
}
