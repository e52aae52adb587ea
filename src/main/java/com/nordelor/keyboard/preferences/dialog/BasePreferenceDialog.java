package com.nordelor.keyboard.preferences.dialog;

import android.app.Activity;
import android.content.Context;

import com.nordelor.keyboard.preferences.view.ListPreference2;

/**
 * A choice dialog over the entries of a list preference, reporting to the row that opened it.
 */
public abstract class BasePreferenceDialog extends PreferenceBaseDialog {

    protected ListPreference2 preference;
    protected DialogHost host;

    public BasePreferenceDialog(Context context, ListPreference2 preference, DialogHost host) {
        super(context);
        this.preference = preference;
        this.host = host;
    }

    /**
     * False while the page that would own the dialog is finishing.
     */
    public boolean canShow() {
        return !(context instanceof Activity) || !((Activity) context).isFinishing();
    }
}
