package com.nordelor.keyboard.ad;

import com.nordelor.keyboard.ad.adsdk.AdModule;
import com.nordelor.keyboard.ad.adsdk.base.AdConfigCallback;
import com.nordelor.keyboard.ad.adsdk.bean.AdConfiguration;

public class AdSwitch {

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
     * Every key currently reads as off, so callers that pass defaultEnabled true always push
     * setAbOpen(false) to the module.
     */
    public static boolean readSwitch(String key) {
        // 开关始终视为关闭
        return false;
    }


}
