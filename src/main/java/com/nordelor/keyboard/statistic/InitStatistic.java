/*
 * Reports a snapshot of current settings: the selected keyboard language, the default keyboard,
 * whether accessibility quick send is enabled and whether the sylario switch is on. sendAll is the
 * single entry point. It sends four independent records in that order, each built from
 * newLocalBuilder with its own operation code. The helpers read state at call time, so calling
 * sendAll again reports the settings as they are then.
 */
package com.nordelor.keyboard.statistic;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.accessibility_send.AccessibilitySendHelper;
import com.nordelor.keyboard.sylario.source.SylarioRepository;
import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardStateApi;
import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardStateManager;
import com.nordelor.keyboard.util.DefaultKeyboardUtil;

/**
 * 上报当前设置状态的统计
 */
public class InitStatistic extends StatisticBase {

    public static void sendAll() {
        sendLanguage(); // 语言
        sendDefaultKeyboard(); // 默认键盘
        sendQuickSend(); // 快捷发送
        sendSylarioSwitch(); // 斗图开关
    }

    // 语言
    private static void sendLanguage() {
        KeyboardStateApi.KeyboardSelection kb = KeyboardStateManager
                .getInstance(CoolKeyboardApplication.getAppContext()).getKeyboardSelection();
        // The selected index picks the current keyboard's display name, and the list element is
        // cast to String, so the list must hold strings.
        String lan = (String) kb.displayNames.get(kb.selectedIndex);
        StatisticBean.Builder builder = StatisticBase.newLocalBuilder();
        builder.setOperationCode("language").setEntrance(lan).build().sendStatistic();
    }

    // 默认键盘
    private static void sendDefaultKeyboard() {
        String defaultKeyboard = DefaultKeyboardUtil
                .getDefaultKeyboard(CoolKeyboardApplication.getAppContext());
        StatisticBean.Builder builder = StatisticBase.newLocalBuilder();
        builder.setOperationCode("default_kb").setEntrance(defaultKeyboard).build().sendStatistic();
    }

    // 快捷发送
    private static void sendQuickSend() {
        boolean isEnable = AccessibilitySendHelper.isAccessibilityEnabled(CoolKeyboardApplication.getAppContext());
        StatisticBean.Builder builder = StatisticBase.newLocalBuilder();
        // Position is "1" when accessibility quick send is enabled and "0" otherwise.
        builder.setOperationCode("dou_qck_send").setPosition(isEnable ? "1" : "0").build().sendStatistic();
    }

    // 斗图开关
    private static void sendSylarioSwitch() {
        boolean isEnable = SylarioRepository.isSylarioEnabled();
        StatisticBean.Builder builder = StatisticBase.newLocalBuilder();
        // Position is "1" when the sylario switch is on, "0" otherwise.
        builder.setOperationCode("dou_switch").setPosition(isEnable ? "1" : "0").build().sendStatistic();
    }
}
