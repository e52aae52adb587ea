package com.nordelor.keyboard.preferences.view;

import android.content.Context;
import android.widget.CheckBox;

import com.lezhuan.luckykeyboard.R;

/**
 * The on/off toggle of a preference row: a check box drawn with the settings' toggle art, and a
 * greyed look for a checked toggle whose row is disabled.
 */
public class MaterialToggleView extends CheckBox {

    public MaterialToggleView(Context context) {
        super(context);
        setButtonDrawable(R.drawable.preference_checkbox_selector);
        setBackground(null);
    }

    public void setUnEnable() {
        setButtonDrawable(R.drawable.preference_checkbox_unenable);
    }

    public void setEnable() {
        setButtonDrawable(R.drawable.preference_checkbox_selector);
    }
}
