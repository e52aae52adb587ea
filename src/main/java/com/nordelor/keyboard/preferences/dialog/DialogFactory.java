/*
 * Two static factories. create maps a numeric type to a dialog and throws IllegalArgumentException
 * for any type except TYPE_CONFIRM. createDialog picks the choice dialog that matches the
 * preference's subclass.
 */
package com.nordelor.keyboard.preferences.dialog;

import android.app.Dialog;
import android.content.Context;

import com.nordelor.keyboard.preferences.view.ListPreference2;
import com.nordelor.keyboard.preferences.view.MultiChoicePreference;
import com.nordelor.keyboard.preferences.view.SingleChoicePreference;

/**
 * Builds the settings dialogs.
 */
public class DialogFactory {

    /** A message with OK and Cancel ({@link ConfirmDialog}). */
    public static final int TYPE_CONFIRM = 7;

    public static Dialog create(Context context, int type) {
        switch (type) {
            case TYPE_CONFIRM:
                return new ConfirmDialog(context);
            default:
                throw new IllegalArgumentException("unknown dialog type " + type);
        }
    }

    /**
     * Both instanceof checks fail for a null preference or any other ListPreference2, which then
     * gets null. Callers must check the result before showing it.
     */
    public static BasePreferenceDialog createDialog(Context context, ListPreference2 preference, DialogHost host) {
        if (preference instanceof SingleChoicePreference) {
            return new SingleChoiceDialog(context, (SingleChoicePreference) preference, host);
        } else if (preference instanceof MultiChoicePreference) {
            return new MultiChoiceDialog(context, (MultiChoicePreference) preference, host);
        }
        return null;
    }
}
