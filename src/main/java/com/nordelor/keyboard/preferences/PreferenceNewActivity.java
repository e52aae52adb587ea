package com.nordelor.keyboard.preferences;

/**
 * Base of the settings pages whose layouts hold their own title bar.
 */
public abstract class PreferenceNewActivity extends PreferenceBaseActivity {

    /**
     * Whether the page closes itself once it is left (stopped); a page that hands over to a share
     * sheet or keeps a dialog turns it off. It is on again whenever the page comes back.
     */
    protected boolean autoFinish = true;

    @Override
    protected void onResume() {
        super.onResume();
        autoFinish = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (autoFinish && !isChangingConfigurations() && !isFinishing()) {
            finish();
        }
    }
}
