package com.cs.bd.luckydog.core.res;

import com.cs.bd.luckydog.core.R;

/**
 * Layouts of the SDK's widgets and screens.
 */
public final class Layouts {
    public static final int auto_flipper_text = R.layout.lucky_auto_flipper_text;

    private Layouts() {
    }
}
