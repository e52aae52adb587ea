/*
 * Binds two checkboxes to the AppPreferences flags "RememberDic" and "ImportContacts", and opens
 * the language page from the download row. The activity is the listener for both checkboxes and
 * the row. Each toggle is written as soon as it changes, with no separate save step.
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
 * Dictionary management: learn the words typed ("RememberDic"), take words from the contacts
 * ("ImportContacts"), and the language pages where the dictionaries are downloaded.
 */
public class KeyboardSettingDictionaryActivity extends PreferenceOldActivity implements View.OnClickListener,
        PreferenceChangeListener {

    private PreferenceItemCheckBoxNewView rememberItem;
    private PreferenceItemCheckBoxNewView contactsItem;
    private AppPreferences appPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preference_dictionary_layout);
        setTitle(R.string.settings_title_dictionary);
        appPreferences = AppPreferences.getInstance();

        rememberItem = (PreferenceItemCheckBoxNewView) findViewById(R.id.setting_dictionary_remember);
        // The stored value wins; the boolean resource is used only when the key was never set.
        rememberItem.setCheckedDirect(appPreferences.getBooleanOrDefault("RememberDic",
                getResources().getBoolean(R.bool.KEY_DEFAULT_RememberDic)));
        // Attached only after the start value is set, so loading the saved value cannot write it
        // back.
        rememberItem.setOnCheckChangedListener(this);

        contactsItem = (PreferenceItemCheckBoxNewView) findViewById(R.id.setting_dictionary_contacts);
        // Contacts import stays off until the user turns it on.
        contactsItem.setCheckedDirect(appPreferences.getBooleanOrDefault("ImportContacts", false));
        contactsItem.setOnCheckChangedListener(this);

        findViewById(R.id.setting_dictionary_download).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (shouldIgnoreClick()) {
            return;
        }
        // Only the download row is handled; any other view id does nothing.
        if (v.getId() == R.id.setting_dictionary_download) {
            startActivity(new Intent(this, KeyboardSettingLanguageActivity.class));
        }
    }

    @Override
    public boolean onItemChanged(PreferenceItemBaseView view, Object value) {
        // Matched by the identity of the view; a value that is not a Boolean is not saved, yet
        // true is still returned.
        if (view == rememberItem && value instanceof Boolean) {
            appPreferences.setBooleanSafe("RememberDic", (Boolean) value);
        } else if (view == contactsItem && value instanceof Boolean) {
            appPreferences.setBooleanSafe("ImportContacts", (Boolean) value);
        }
        return true;
    }

    /**
     * Nothing acts on a click; true is returned.
     */
    @Override
    public boolean onItemClicked(PreferenceItemBaseView view, Object value) {
        return true;
    }
}
