package com.cs.bd.luckydog.core.res;

import com.cs.bd.luckydog.core.R;

/**
 * Drawables of the SDK's widgets.
 */
public final class Drawables {
    public static final int ic_dollar = R.drawable.lucky_ic_dollar;

    private Drawables() {
    }
}
