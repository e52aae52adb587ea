/*
 * Binds the arrow-key and search-key checkboxes to their AppPreferences flags. Three rows open
 * further pages: the arc menu, the menu order and the swipe layout switch. The activity listens to
 * both checkboxes and all three rows, and each toggle is written as soon as it changes.
 */
package com.nordelor.keyboard.preferences;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.nordelor.keyboard.frame.AppPreferences;
import com.nordelor.keyboard.preferences.view.PreferenceChangeListener;
import com.nordelor.keyboard.preferences.view.PreferenceItemBaseView;
import com.nordelor.keyboard.preferences.view.PreferenceItemCheckBoxNewView;
import com.lezhuan.luckykeyboard.R;

/**
 * Display settings: the arrow keys and the search key on the keyboard ("ArrowKey",
 * "KeyboardSearch"), and the pages of the arc menu, its order and the swipe layout switch.
 */
public class KeyboardSettingDisplayActivity extends PreferenceOldActivity implements View.OnClickListener,
        PreferenceChangeListener {

    private PreferenceItemCheckBoxNewView arrowKeyItem;
    private PreferenceItemCheckBoxNewView searchItem;
    private AppPreferences appPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preference_display_layout);
        setTitle(R.string.settings_title_display);
        appPreferences = AppPreferences.getInstance();

        arrowKeyItem = (PreferenceItemCheckBoxNewView) findViewById(R.id.setting_display_arrowkey);
        // The stored flag wins; the boolean resource gives the default only for a key that was
        // never set.
        arrowKeyItem.setCheckedDirect(appPreferences.getBooleanOrDefault("ArrowKey",
                getResources().getBoolean(R.bool.KEY_DEFAULT_ArrowKey)));
        // Attached after the start value is set, so loading does not write the value back.
        arrowKeyItem.setOnCheckChangedListener(this);

        searchItem = (PreferenceItemCheckBoxNewView) findViewById(R.id.setting_display_search);
        searchItem.setCheckedDirect(appPreferences.getBooleanOrDefault("KeyboardSearch",
                getResources().getBoolean(R.bool.KEY_DEFAULT_KeyboardSearch)));
        searchItem.setOnCheckChangedListener(this);

        findViewById(R.id.setting_display_arcmenu).setOnClickListener(this);
        findViewById(R.id.setting_display_menuop).setOnClickListener(this);
        findViewById(R.id.setting_display_gestureswitch).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // shouldIgnoreClick is asked first, so no page opens when it returns true.
        if (shouldIgnoreClick()) {
            return;
        }
        int id = v.getId();
        // Each row id maps to one page; any other view id does nothing.
        if (id == R.id.setting_display_arcmenu) {
            startActivity(new Intent(this, KeyboardSettingArcMenuActivity.class));
        } else if (id == R.id.setting_display_menuop) {
            startActivity(new Intent(this, KeyboardSettingSetMenuOpActivity.class));
        } else if (id == R.id.setting_display_gestureswitch) {
            startActivity(new Intent(this, KeyboardSettingGestureSwitchActivity.class));
        }
    }

    @Override
    public boolean onItemChanged(PreferenceItemBaseView view, Object value) {
        // Matched by the identity of the view; a value that is not a Boolean is not saved, yet
        // true is still returned.
        if (view == arrowKeyItem && value instanceof Boolean) {
            appPreferences.setBooleanSafe("ArrowKey", (Boolean) value);
        } else if (view == searchItem && value instanceof Boolean) {
            appPreferences.setBooleanSafe("KeyboardSearch", (Boolean) value);
        }
        return true;
    }

    @Override
    public boolean onItemClicked(PreferenceItemBaseView view, Object value) {
        // Nothing acts on a click; true is returned.
        return true;
    }
}
