package com.nordelor.keyboard.preferences;

/**
 * Base of the settings home.
 */
public abstract class PreferenceMainActivity extends PreferenceBaseActivity {
}
