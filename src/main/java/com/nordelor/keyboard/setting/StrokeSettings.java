/*
 * Holds the handwriting stroke settings (colour, pad colour, width and time), each bound with a
 * resource default. onValueChanged sends each key to a setter that always updates its field and,
 * only for user changes with a listener set, notifies the StrokeListener. Loads that are not from
 * the user therefore fill the fields silently. The width is stored already scaled, and the getters
 * return the stored values.
 */
package com.nordelor.keyboard.setting;

import android.content.Context;

import com.nordelor.keyboard.ui.PreferenceBinder;
import com.lezhuan.luckykeyboard.R;

public class StrokeSettings implements PreferenceBinder.ValueListener {
    public int strokeColour;
    public int strokeTime;
    /**
     * Holds the scaled width, not the raw setting.
     */
    public float strokeWidth;
    public int padStrokeColour;
    private StrokeListener listener;

    public StrokeSettings(Context context) {
    }

    public void registerSettings(PreferenceBinder binder) {
        binder.bindResourceDefault("StrokeColour", Integer.class, R.integer.KEY_DEFAULT_StrokeColor, this, true);
        binder.bindResourceDefault("StrokeWidth", Integer.class, R.integer.KEY_DEFAULT_StrokeWidth, this, true);
        binder.bindResourceDefault("StrokeTime", Integer.class, R.integer.KEY_DEFAULT_StrokeTime, this, true);
        // Shares the main stroke colour's resource default.
        binder.bindResourceDefault("pad_StrokeColour", Integer.class, R.integer.KEY_DEFAULT_StrokeColor, this, true);
    }

    public void setStrokeListener(StrokeListener listener) {
        this.listener = listener;
    }

    public void setStrokeColour(Integer strokeColour, boolean fromUser) {
        this.strokeColour = strokeColour;
        // The field above is set even when this check fails; only the notification needs a user
        // change.
        if (this.listener != null && fromUser) {
            this.listener.onStrokeColourChanged(this.strokeColour);
        }

    }

    public void setStrokeWidth(Integer strokeWidth, boolean fromUser) {
        // The stored setting is scaled down to 3/10 of its value
        this.strokeWidth = (float) (strokeWidth) * 3.0F / 10.0F;
        if (this.listener != null && fromUser) {
            this.listener.onStrokeWidthChanged(this.strokeWidth);
        }

    }

    public void setStrokeTime(Integer strokeTime, boolean fromUser) {
        this.strokeTime = strokeTime;
        if (this.listener != null && fromUser) {
            this.listener.onStrokeTimeChanged(this.strokeTime);
        }

    }

    public void setPadStrokeColour(Integer strokeColour, boolean fromUser) {
        this.padStrokeColour = strokeColour;
        if (this.listener != null && fromUser) {
            // Reports through the same callback as the main colour, so the listener cannot tell
            // which colour changed.
            this.listener.onStrokeColourChanged(this.padStrokeColour);
        }

    }

    public float getStrokeWidth() {
        return this.strokeWidth;
    }

    public int getStrokeTime() {
        return this.strokeTime;
    }

    @Override
    public void onValueChanged(String key, Object value, boolean fromUser) {
        if ("StrokeColour".equals(key)) {
            this.setStrokeColour((Integer) value, fromUser);
        } else if ("StrokeWidth".equals(key)) {
            this.setStrokeWidth((Integer) value, fromUser);
        } else if ("StrokeTime".equals(key)) {
            this.setStrokeTime((Integer) value, fromUser);
        } else if ("pad_StrokeColour".equals(key)) {
            this.setPadStrokeColour((Integer) value, fromUser);
        }

    }

    public interface StrokeListener {
        void onStrokeWidthChanged(float strokeWidth);

        void onStrokeColourChanged(int strokeColour);

        void onStrokeTimeChanged(int strokeTime);
    }
}
