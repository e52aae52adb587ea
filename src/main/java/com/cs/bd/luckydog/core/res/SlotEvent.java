package com.cs.bd.luckydog.core.res;

import com.cs.bd.luckydog.core.R;

/**
 * Events of the SDK's screens that the user is told of: each is the text shown.
 */
public final class SlotEvent {
    public static final int feedback_content_empty = R.string.lucky_feedback_content_empty;
    public static final int feedback_contact_empty = R.string.lucky_feedback_contact_empty;
    public static final int feedback_contact_invalid = R.string.lucky_feedback_contact_invalid;
    public static final int feedback_img_failed = R.string.lucky_feedback_img_failed;
    public static final int feedback_submit_success = R.string.lucky_feedback_submit_success;
    public static final int feedback_submit_failed = R.string.lucky_feedback_submit_failed;

    private SlotEvent() {
    }
}
