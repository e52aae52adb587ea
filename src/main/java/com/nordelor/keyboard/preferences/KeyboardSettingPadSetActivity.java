/*
 * Binds three list rows to preference keys in onCreate, showing each row's stored value or a
 * string-resource default and registering the activity as the rows' listener. When a row reports a
 * new String value, onItemChanged writes it back under the key of the row it came from. The keys
 * in onCreate and in onItemChanged must stay the same.
 */
package com.nordelor.keyboard.preferences;

import android.os.Bundle;

import com.nordelor.keyboard.frame.AppPreferences;
import com.nordelor.keyboard.preferences.view.PreferenceChangeListener;
import com.nordelor.keyboard.preferences.view.PreferenceItemBaseView;
import com.nordelor.keyboard.preferences.view.PreferenceItemListView;
import com.lezhuan.luckykeyboard.R;

/**
 * Pad mode (shown on pad-size screens): the keyboard layout mode ("KeyboardLayoutMode", phone or
 * pad) and the pad layouts of each orientation ("PadLandScreen", "PadPortraitScreen").
 */
public class KeyboardSettingPadSetActivity extends PreferenceOldActivity implements PreferenceChangeListener {

    private PreferenceItemListView modeItem;
    private PreferenceItemListView landItem;
    private PreferenceItemListView portraitItem;
    private AppPreferences appPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preference_padset_layout);
        setTitle(R.string.settings_title_padset);
        // bind reads through appPreferences, so this assignment must come before the three bind
        // calls; if it came after them, the first call would throw a NullPointerException.
        appPreferences = AppPreferences.getInstance();

        modeItem = bind(R.id.setting_pad_mode, "KeyboardLayoutMode", getString(R.string.KEY_DEFAULT_PadKeyboardMode));
        landItem = bind(R.id.setting_pad_land, "PadLandScreen", getString(R.string.KEY_DEFAULT2_PADLANDLAYOUT));
        portraitItem = bind(R.id.setting_pad_portrait, "PadPortraitScreen", getString(R.string.KEY_DEFAULT_PADPORTRAITLAYOUT));
    }

    /**
     * Finds the row by id and casts it, so the layout must declare a PreferenceItemListView under
     * each id. It shows getStringOrDefault(key, def) as the starting value and routes the row's
     * changes to onItemChanged.
     */
    private PreferenceItemListView bind(int id, String key, String def) {
        PreferenceItemListView item = (PreferenceItemListView) findViewById(id);
        item.setDefaultValue(appPreferences.getStringOrDefault(key, def));
        item.setSelectionListener(this);
        return item;
    }

    @Override
    public boolean onItemChanged(PreferenceItemBaseView view, Object value) {
        // A value that is not a String is not stored, but the change is still reported as handled.
        if (!(value instanceof String)) {
            return true;
        }
        // Identity checks against the three bound rows pick the key. A view that matches none of
        // them is accepted without storing anything.
        if (view == modeItem) {
            appPreferences.setStringSafe("KeyboardLayoutMode", (String) value);
        } else if (view == landItem) {
            appPreferences.setStringSafe("PadLandScreen", (String) value);
        } else if (view == portraitItem) {
            appPreferences.setStringSafe("PadPortraitScreen", (String) value);
        }
        return true;
    }

    @Override
    public boolean onItemClicked(PreferenceItemBaseView view, Object value) {
        return true;
    }
}
