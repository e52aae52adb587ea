package com.nordelor.keyboard.setting;

import android.content.Context;

import com.nordelor.keyboard.ui.PreferenceBinder;
import com.nordelor.keyboard.ui.ResourceUtils;
import com.lezhuan.luckykeyboard.R;

/**
 * Layout settings of the flip (pad) keyboard: whether the bottom edit row is shown ("ArrowKey")
 * and the keyboard style, the index of "KeyboardLayoutMode" in OptionsKeyboardLayout_value. The
 * layout mode is read when asked for: its preference is bound by KeyboardSettings, and a binder
 * keeps one binding per key.
 */
public class KeyboardSettings2 extends BaseKeyboardSettings {
    private boolean bottomEditShown;

    public KeyboardSettings2(Context context) {
        super(context);
    }

    @Override
    public void registerSettings(PreferenceBinder binder) {
        super.registerSettings(binder);
        binder.bindResourceDefault("ArrowKey", Boolean.class, R.bool.KEY_DEFAULT_ArrowKey, this, true);
    }

    @Override
    public boolean hasLayoutOverride() {
        return true;
    }

    @Override
    public void onValueChanged(String key, Object value, boolean applyToDependents) {
        if ("ArrowKey".equals(key)) {
            bottomEditShown = (Boolean) value;
        } else {
            super.onValueChanged(key, value, applyToDependents);
        }
    }

    public boolean isBottomEditShown() {
        return bottomEditShown;
    }

    public int getKeyboardStyle() {
        return ResourceUtils.getThemeIndex(context.getApplicationContext(), "KeyboardLayoutMode",
                R.array.OptionsKeyboardLayout_value, R.string.KEY_DEFAULT_PadKeyboardMode);
    }
}
