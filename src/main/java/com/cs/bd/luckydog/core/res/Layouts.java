/*
 * Gives the generated R.layout values of the SDK's widgets and feedback screen shorter aliases,
 * one field per layout.
 */
package com.cs.bd.luckydog.core.res;

import com.cs.bd.luckydog.core.R;

/**
 * Layouts of the SDK's widgets and screens.
 */
public final class Layouts {
    public static final int auto_flipper_text = R.layout.lucky_auto_flipper_text;

    public static final int activity_feedback = R.layout.lucky_activity_feedback;
    public static final int item_feedback_add = R.layout.lucky_item_feedback_add;
    public static final int item_feedback_img = R.layout.lucky_item_feedback_img;

    private Layouts() {
    }
}
