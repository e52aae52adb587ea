/*
 * Gives the generated R.id values of the SDK's widgets and feedback screen shorter aliases, one
 * field per view id, so code can refer to Ids fields instead of R.id directly.
 */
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

    /**
     * The feedback-screen aliases do not share names with the resources they point at; for
     * example, et_content is R.id.lucky_feedback_content. To trace a field to its layout, search
     * for the resource name on the right.
     */
    public static final int et_content = R.id.lucky_feedback_content;
    public static final int tv_content_count = R.id.lucky_feedback_content_count;
    public static final int et_contact = R.id.lucky_feedback_contact;
    public static final int iv_back = R.id.lucky_feedback_back;
    public static final int tv_submit = R.id.lucky_feedback_submit;
    public static final int img_flow_layout = R.id.lucky_feedback_images;
    public static final int tv_img_count = R.id.lucky_feedback_image_count;
    public static final int iv_img = R.id.lucky_feedback_image;
    public static final int iv_delete = R.id.lucky_feedback_image_delete;

    private Ids() {
    }
}
