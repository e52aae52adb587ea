package com.nordelor.keyboard.preferences.view;

import android.text.TextUtils;

/**
 * A list preference with one value chosen. With closeOnSelect (the default) a tap commits the
 * value; otherwise the tap is pending until confirmed.
 */
public class SingleChoicePreference extends ListPreference2 {

    private String selectedValue;
    private String pendingValue;
    private boolean switchToSetting = true;
    private boolean closeOnSelect = true;

    public void setSelectedValue(String value) {
        selectedValue = value;
    }

    public void setSwitchToSetting(boolean switchToSetting) {
        this.switchToSetting = switchToSetting;
    }

    public boolean isCloseOnSelect() {
        return closeOnSelect;
    }

    /**
     * The position of the chosen value (the default value when none was chosen), -1 when it is
     * not among the entries.
     */
    public int getSelectedIndex() {
        String value = selectedValue != null ? selectedValue : defaultValue;
        if (entryValues == null || value == null) {
            return -1;
        }
        for (int i = 0; i < entryValues.length; i++) {
            if (TextUtils.equals(entryValues[i], value)) {
                return i;
            }
        }
        return -1;
    }

    public void setPendingValue(String value) {
        pendingValue = value;
    }

    public void commitValue(String value) {
        selectedValue = value;
        pendingValue = null;
    }
}
