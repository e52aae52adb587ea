/*
 * Passes changes to background images, transparency, emoji style, sticker order and the T9 switch
 * count on to a BackgroundListener. The constructor reads the keyboard mode once, and
 * registerSettings and onValueChanged both build the T9 key from it, so the two always match. A
 * change is forwarded only when it comes from the user, a listener is set and its isAvailable()
 * returns true. Nothing is stored here. Transparency and the portrait background also depend on
 * the current orientation.
 */
package com.nordelor.keyboard.setting;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.nordelor.keyboard.common.util.AppUtils;
import com.nordelor.keyboard.ui.PreferenceBinder;

public class KeyboardBackgroundSettings implements PreferenceBinder.ValueListener {
    private Context context;
    private BackgroundListener listener;
    private int keyboardMode;

    public KeyboardBackgroundSettings(Context context) {
        this.context = context;
        // Fixed for this object's lifetime, since it is used as the suffix of a bound key.
        this.keyboardMode = AppUtils.getKeyboardMode(context);
    }

    public void registerSettings(PreferenceBinder binder) {
        binder.bindValue("Transparent2", Integer.class, 0, this, false);
        binder.bindValue("Transparent1", Integer.class, 0, this, false);
        binder.bindValue("PortraitBackground", String.class, "", this, false);
        binder.bindValue("LandscapeBackground", String.class, "", this, false);
        binder.bindValue("net_keyboard_bg_l", String.class, "", this, false);
        binder.bindValue("net_keyboard_bg_p", String.class, "", this, false);
        binder.bindValue("Emojistyle", String.class, "", this, false);
        binder.bindValue("sticker_sort", String.class, "", this, true);
        // The key depends on the mode, so if the mode were 2 the key would be "switch_t9_count2",
        // and each mode keeps its own count.
        binder.bindValue("switch_t9_count" + this.keyboardMode, Integer.class, 0, this, true);
    }

    public void setBackgroundListener(BackgroundListener listener) {
        this.listener = listener;
    }

    @Override
    public void onValueChanged(String key, Object value, boolean fromUser) {
        // Changes that do not come from the user, or that arrive before a listener is set, are
        // dropped without any record.
        if (this.listener != null && fromUser) {
            // isAvailable comes from PreferenceBinder.Condition and lets the listener refuse
            // updates entirely.
            if (!this.listener.isAvailable()) {
                return;
            }

            if (TextUtils.equals("Emojistyle", key)) {
                this.listener.onEmojiStyleChanged();
            } else if (TextUtils.equals("switch_t9_count" + this.keyboardMode, key)) {
                this.listener.onT9CountChanged();
            } else if (TextUtils.equals("Transparent2", key)) {
                if (!this.isPortrait()) {
                    this.listener.refreshTransparency();
                }
            } else if (TextUtils.equals("Transparent1", key)) {
                if (this.isPortrait()) {
                    this.listener.refreshTransparency();
                }
            } else if (TextUtils.equals("PortraitBackground", key)) {
                // Only the portrait background waits for portrait; the landscape and both net
                // backgrounds are forwarded in either orientation.
                if (this.isPortrait()) {
                    this.listener.setPortraitBackground((String) value);
                }
            } else if (TextUtils.equals("LandscapeBackground", key)) {
                this.listener.setLandscapeBackground((String) value);
            } else if (TextUtils.equals("net_keyboard_bg_l", key)) {
                this.listener.setNetLandscapeBackground((String) value);
            } else if (TextUtils.equals("net_keyboard_bg_p", key)) {
                this.listener.setNetPortraitBackground((String) value);
            } else if (TextUtils.equals("sticker_sort", key)) {
                // Passed on uncast, so the listener decides how to read the value.
                this.listener.setStickerSort(value);
            }
        }
    }

    private boolean isPortrait() {
        // Any orientation other than landscape, including undefined, counts as portrait; it is
        // read from the application context's configuration.
        return Configuration.ORIENTATION_LANDSCAPE != this.context.getApplicationContext().getResources().getConfiguration().orientation;
    }


    public interface BackgroundListener extends PreferenceBinder.Condition {
        void setStickerSort(Object value);

        void refreshTransparency();

        void onEmojiStyleChanged();

        void onT9CountChanged();

        void setLandscapeBackground(String background);

        void setPortraitBackground(String background);

        void setNetPortraitBackground(String portraitBg);

        void setNetLandscapeBackground(String landscapeBg);
    }
}
