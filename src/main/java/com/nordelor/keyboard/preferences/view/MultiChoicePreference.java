package com.nordelor.keyboard.preferences.view;

/**
 * A list preference with any number of entries checked.
 */
public class MultiChoicePreference extends ListPreference2 {

    private boolean[] checkedStates;
    private boolean allowEmpty = true;
    private boolean choiceEnabled = true;

    public boolean[] getCheckedStates() {
        if (checkedStates == null && entries != null) {
            checkedStates = new boolean[entries.length];
        }
        return checkedStates;
    }

    public void setCheckedStates(boolean[] states) {
        checkedStates = states;
    }

    /**
     * Checked states from stored "1"/"0" flags, one per entry.
     */
    public void setCheckedValues(String[] values) {
        boolean[] states = new boolean[values.length];
        for (int i = 0; i < values.length; i++) {
            states[i] = "1".equals(values[i].trim());
        }
        checkedStates = states;
    }

    /**
     * Whether the user may clear every entry.
     */
    public void setCheckedState(boolean allowEmpty) {
        this.allowEmpty = allowEmpty;
    }

    public boolean isAllowEmpty() {
        return allowEmpty;
    }

    public boolean isChoiceEnabled() {
        return choiceEnabled;
    }
}
