/*
 * Binds the "StrokeRnage" key with no default and tells a StrokeRangeListener when the user
 * changes it, passing no value and storing none.
 */
package com.nordelor.keyboard.setting;

import android.content.Context;

import com.nordelor.keyboard.ui.PreferenceBinder;

public class StrokeRangeSettings implements PreferenceBinder.ValueListener {
    private StrokeRangeListener listener;

    public StrokeRangeSettings(Context context) {
    }

    public void registerSettings(PreferenceBinder binder) {
        // The key must be spelled exactly as in the check in onValueChanged.
        binder.bindWithoutDefault("StrokeRnage", String.class, this, false);
    }

    public void setStrokeRangeListener(StrokeRangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onValueChanged(String key, Object value, boolean fromUser) {
        // A change that does not come from the user, or comes with no listener set, triggers
        // nothing.
        if ("StrokeRnage".equals(key) && this.listener != null && fromUser) {
            this.listener.onStrokeRangeChanged();
        }

    }

    public interface StrokeRangeListener {
        void onStrokeRangeChanged();
    }
}
