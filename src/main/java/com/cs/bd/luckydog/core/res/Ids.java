package com.cs.bd.luckydog.core.res;

import com.cs.bd.luckydog.core.R;

/**
 * View ids of the SDK's widgets and screens.
 */
public final class Ids {
    public static final int credit_icon = R.id.credit_icon;
    public static final int credit_primary_button = R.id.credit_primary_button;
    public static final int credit_primary_text = R.id.credit_primary_text;
    public static final int credit_secondary_area = R.id.credit_secondary_area;
    public static final int credit_secondary_extra_area = R.id.credit_secondary_extra_area;
    public static final int credit_secondary_text = R.id.credit_secondary_text;

    private Ids() {
    }
}
