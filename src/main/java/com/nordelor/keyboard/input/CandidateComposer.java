package com.nordelor.keyboard.input;

import android.os.Handler;

import com.nordelor.keyboard.engine.CoolInput;
import com.nordelor.keyboard.input.controller.ComposeCallback;

/**
 * The parent of the composers whose keys build segments queried one at a time (stroke, wubi,
 * cangjie, handwriting); the segment and selection state is BaseInputSession's.
 */
public abstract class CandidateComposer extends BaseInputSession {
    public CandidateComposer(ComposeCallback callback, CoolInput input, Handler handler) {
        super(callback, input, handler);
    }
}
