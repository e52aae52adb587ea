package com.nordelor.keyboard.ad;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.abtest.AbTestManager;
import com.nordelor.keyboard.ad.adsdk.AdModule;
import com.nordelor.keyboard.ad.adsdk.callback.AdConfigCallback;
import com.nordelor.keyboard.ad.adsdk.bean.AdConfiguration;

public class AdSwitch {

    /** The A/B experiment that holds the ad switches (beside the ad layout keys). */
    public static final int SWITCH_EXPERIMENT = 846;

    public static boolean isAdEnabled(AdModule module, boolean defaultEnabled) {
        return isAdEnabled("other_ad_switch", module, defaultEnabled);
    }

    /**
     * Returns the value read for key, not defaultEnabled. defaultEnabled only decides whether the
     * module's AB flag is rewritten, which happens only when the two differ. A null module always
     * yields false.
     */
    public static boolean isAdEnabled(String key, AdModule module, boolean defaultEnabled) {
        if (module == null) {
            return false;
        }
        final boolean newState = readSwitch(key);
        if (newState != defaultEnabled) {
            //当配置开关变更时，更新AdModule配置
            module.updateConfig(new AdConfigCallback() {
                @Override
                public void configure(AdConfiguration config) {
                    config.setAbOpen(newState);
                }
            });
        }
        return newState;
    }

    /**
     * The remote switch of key, from the A/B config the Application requests (experiment
     * SWITCH_EXPERIMENT): no value yet, "1" or "true" is on; anything else is off.
     */
    public static boolean readSwitch(String key) {
        String value = AbTestManager.getInstance(CoolKeyboardApplication.getAppContext()).getValue(SWITCH_EXPERIMENT, key);
        return value == null || "1".equals(value) || "true".equalsIgnoreCase(value);
    }


}
