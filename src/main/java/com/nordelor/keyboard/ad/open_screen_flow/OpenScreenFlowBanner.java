/*
 * Dialog that shows the shared open-screen flow ad and takes its close-button click area from an
 * A/B test value.
 */
package com.nordelor.keyboard.ad.open_screen_flow;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.abtest.AbTestManager;
import com.sylario.coolkeyboard.base.utils.LogUtils2;

public class OpenScreenFlowBanner extends OpenScreenAdDialog {
    public OpenScreenFlowBanner(Context context) {
        super(context);
    }


    /**
     * Binds the manager's loaded ad into this dialog's container. The ad's close action dismisses
     * the dialog.
     */
    @Override
    protected boolean showAd(ViewGroup viewGroup) {
        // 显示原生广告
        return OpenScreenFlowAdManager.getInstance().showInteractionAd(viewGroup, this::dismiss);
    }


    @Override
    protected int getClosePercent() {
        String presetPosStr = AbTestManager.getInstance(CoolKeyboardApplication.getAppContext()).getString(846, "setting_banner");
        LogUtils2.log("OpenScreenFlowAdMgr", "拿到开屏信息流关闭按钮点击区域比例：" + presetPosStr);
        if (!TextUtils.isEmpty(presetPosStr)) {
            try {
                // A value such as "30" returns 30. An empty value, or a non-numeric one like the
                // "setting_banner" default, falls through to the superclass percentage.
                return Integer.valueOf(presetPosStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return super.getClosePercent();
    }

}
