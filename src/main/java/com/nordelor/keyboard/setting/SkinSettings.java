/*
 * Registers two string preferences with a PreferenceBinder, passing this object as the value
 * listener for both keys, and turns user changes into calls on one OnSkinChangeListener. The
 * listener can be set before or after registerSettings.
 */
package com.nordelor.keyboard.setting;

import android.content.Context;

import com.nordelor.keyboard.theme.ThemeConstants;
import com.nordelor.keyboard.ui.PreferenceBinder;
import com.lezhuan.luckykeyboard.R;

/**
 * Watches the theme ("SkinPackName") and font ("TypeFont") preferences and tells the listener
 * when the user changes either.
 */
public class SkinSettings implements PreferenceBinder.ValueListener {
    public interface OnSkinChangeListener {
        void onSkinChanged(Context context, String skinPackName);

        void onTypefaceChanged(Context context);
    }

    private Context context;
    private OnSkinChangeListener listener;

    public SkinSettings(Context context) {
        // Keeps the application context, which both listener calls receive.
        this.context = context.getApplicationContext();
    }

    public void registerSettings(PreferenceBinder binder) {
        binder.bindValue("SkinPackName", String.class, ThemeConstants.DEFAULT_THEME, this, false);
        binder.bindValue("TypeFont", String.class, context.getString(R.string.KEY_DEAFAULT_Typeface), this, false);
    }

    public void setSkinChangeListener(OnSkinChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onValueChanged(String key, Object value, boolean fromUser) {
        // Changes not made by the user are ignored, as is any change while no listener is set;
        // nothing is queued, so a listener set later misses them.
        if (listener == null || !fromUser) {
            return;
        }
        if ("SkinPackName".equals(key)) {
            // Only a skin change passes the new value on; for a font change the value is not
            // forwarded.
            listener.onSkinChanged(context, (String) value);
        } else if ("TypeFont".equals(key)) {
            listener.onTypefaceChanged(context);
        }
    }
}
