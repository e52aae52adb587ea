package com.nordelor.keyboard.preferences;

/**
 * Base of the settings pages whose layouts hold their own title bar.
 */
public abstract class PreferenceNewActivity extends PreferenceBaseActivity {
}
