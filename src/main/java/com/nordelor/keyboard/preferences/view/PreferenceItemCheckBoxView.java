/*
 * Settings row that puts a plain CheckBox into the base layout's checkbox container. A row click
 * is ignored if it comes within 400 ms of the last accepted one. Otherwise the box may flip, and
 * the opposite of its previous state goes to the change listener if one is set. setEnabled swaps
 * the button drawable so that a checked, disabled box shows its own image.
 */
package com.nordelor.keyboard.preferences.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.nordelor.keyboard.res.StyleableIds.StyleableAttrs;
import com.lezhuan.luckykeyboard.R;

/**
 * 带有checkbox的Item View
 */
public class PreferenceItemCheckBoxView extends PreferenceItemBaseView {

    private Context context;
    private CheckBox checkBox;
    private PreferenceChangeListener checkedChangeListener;
    /**
     * Time of the last accepted click in milliseconds. It starts at 0, so the first click always
     * passes.
     */
    private long lastClickTime;
    private int buttonDrawableRes;
    private boolean useButtonWidth;
    private boolean toggleOnClick;

    public PreferenceItemCheckBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray t = context.obtainStyledAttributes(attrs, StyleableAttrs.PreferenceItem);
        // toggleOnClick defaults to true, so a row click flips the box unless the attribute turns
        // this off.
        useButtonWidth = t.getBoolean(9, false);
        toggleOnClick = t.getBoolean(29, true);
        t.recycle();
        initCheckBox();
        setOnClickListener(this);
    }

    public void initCheckBox() {
        // The side comes from a resource boolean; the padding goes on the same side as the box.
        boolean checkboxOnLeft = getContext().getResources().getBoolean(R.bool.checkbox_on_left);
        int width;
        int paddingRight;
        if (useButtonWidth) {
            width = (int) getResources().getDimension(R.dimen.preference_checkbox_button_width);
            paddingRight = 0;
        } else {
            width = (int) context.getResources().getDimension(R.dimen.preference_checkbox_width);
            paddingRight = (int) context.getResources().getDimension(R.dimen.preference_checkbox_padding_right);
        }
        buttonDrawableRes = R.drawable.preference_checkbox_selector;
        LayoutParams cbParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);

        LinearLayout layout = (LinearLayout) findViewById(R.id.checkbox_layout);
        layout.setVisibility(VISIBLE);
        if (checkboxOnLeft) {
            layout.setPadding(paddingRight, 0, 0, 0);
        } else {
            layout.setPadding(0, 0, paddingRight, 0);
        }
        checkBox = new CheckBox(context);
        checkBox.setButtonDrawable(R.drawable.preference_checkbox_selector);
        layout.addView(checkBox, cbParams);
        // Not clickable, so taps on the box are handled by the row's onClick instead.
        checkBox.setClickable(false);
    }

    @Override
    public void onClick(View view) {
        long now = System.currentTimeMillis();
        // Rejected clicks do not move the window. Example: clicks at 1000 and 1300 ms leave
        // lastClickTime at 1000 and drop the second, and a click at 1450 is accepted.
        if (now - lastClickTime < 400) {
            // 点击过快, 不予响应
            return;
        } else {
            lastClickTime = now;
        }

        // The state is read before any flip, so the listener receives the opposite of the old
        // value even when toggleOnClick leaves the box unchanged.
        boolean isChecked = checkBox.isChecked();
        if (toggleOnClick) {
            checkBox.setChecked(!isChecked);
        }
        if (checkedChangeListener != null) {
            checkedChangeListener.onItemChanged(this, !isChecked);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        checkBox.setEnabled(enabled);
        // Cleared on every call so that only the button drawable is drawn.
        checkBox.setBackgroundDrawable(null);

        // Checked and disabled shows the unenable drawable; every other state restores the normal
        // selector.
        if (checkBox.isChecked() && !enabled) {
            checkBox.setButtonDrawable(R.drawable.preference_checkbox_unenable);

        } else {
            checkBox.setButtonDrawable(R.drawable.preference_checkbox_selector);
        }
    }

}
