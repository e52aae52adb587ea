/*
 * Lazily builds one CoolInput around a new FtEngine on the first getInstance call. getInstance is
 * synchronized, so concurrent first calls still create a single instance.
 */
package com.nordelor.keyboard.engine.core;

import android.content.Context;

import com.facilems.FtInput.FtEngine;
import com.nordelor.keyboard.engine.CoolInput;
import com.nordelor.keyboard.engine.JniUtils;

/**
 * Holds the one engine instance that the input handlers share.
 */
public class CoolInputManager {
    private static CoolInputManager instance;
    private final CoolInput currentInput;

    private CoolInputManager(Context context) {
        // Runs before the engine is built, so a library that is found is loaded before FtEngine is
        // constructed.
        JniUtils.loadNativeLibrary();
        currentInput = new CoolInput(new FtEngine());
    }

    public static synchronized CoolInputManager getInstance(Context context) {
        if (instance == null) {
            instance = new CoolInputManager(context);
        }
        return instance;
    }

    public CoolInput getCurrentInput() {
        return currentInput;
    }
}
