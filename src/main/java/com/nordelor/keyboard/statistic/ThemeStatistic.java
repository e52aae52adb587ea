/*
 * Sends theme, background, sticker, font, sound and settings-page events. Every method takes an
 * action builder from newBuilder, sets one operation code and at most three of entrance, position,
 * related object and remark, then builds and sends at once; unset slots go out as "-1". Integer
 * ids become strings through id + "", and string arguments named json are passed through unchanged
 * as the related object. reportFontApplied is the only method that delegates instead of building.
 */
package com.nordelor.keyboard.statistic;

import android.text.TextUtils;

import com.nordelor.keyboard.ActivateController;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.preferences.KeyboardEnableGKActivity;

/**
 * <br> 功能简述: 主题统计
 */
public class ThemeStatistic extends StatisticBase {
    /**
     * <br> 功能简述: 设置功能点击
     */
    public static void sendSettingAction(int id) {
        StatisticBean.Builder builder = ThemeStatistic.newBuilder();
        // The setting id goes in the entrance slot, so id 5 is sent as entrance "5".
        builder.setOperationCode("setting_a000").setEntrance(id + "").build().sendStatistic();
    }

    /**
     * <br> 功能简述: 设置进入方式统计
     */
    public static void sendEnterSettings(int id) {
        StatisticBean.Builder builder = ThemeStatistic.newBuilder();
        builder.setOperationCode("enter_settings").setEntrance(id + "").build().sendStatistic();
    }

    /**
     * <br> 功能简述: 启动页功能点击
     */
    public static void sendStartFunction(int id) {
        StatisticBean.Builder builder = ThemeStatistic.newBuilder();
        // The start-page function id goes in entrance under start_f000.
        builder.setOperationCode("start_f000").setEntrance(id + "").build().sendStatistic();
    }

    /**
     * <br> 功能简述: 添加键盘
     */
    public static void sendAddKeyboard(int id) {
        StatisticBean.Builder builder = ThemeStatistic.newBuilder();
        builder.setOperationCode("add_keyboard").setEntrance(id + "").build().sendStatistic();
    }

    /**
     * <br> 功能简述: 切换键盘
     */
    public static void sendSwitchKeyboard(int id) {
        StatisticBean.Builder builder = ThemeStatistic.newBuilder();
        builder.setOperationCode("switch_keyboard").setEntrance(id + "").build().sendStatistic();
    }

    /**
     * <br> 功能简述: 下一步
     */
    public static void sendStartNext(int id) {
        StatisticBean.Builder builder = ThemeStatistic.newBuilder();
        builder.setOperationCode("start_next").setEntrance(id + "").build().sendStatistic();
    }

    /**
     * <br> 功能简述: 主题进入
     */
    public static void sendThemeEnter(int id) {
        StatisticBean.Builder builder = ThemeStatistic.newBuilder();
        builder.setOperationCode("theme_ent").setEntrance(id + "").build().sendStatistic();
    }

    /**
     * <br> 功能简述: 主题请求点击
     */
    public static void sendThemeRequest(int id) {
        StatisticBean.Builder builder = ThemeStatistic.newBuilder();
        // Unlike theme_ent, the request id goes in position, leaving entrance at "-1".
        builder.setOperationCode("theme_req").setPosition(id + "").build().sendStatistic();
    }

    /**
     * <br> 功能简述: 主题点击
     */
    public static void sendThemeAction(String json) {
        StatisticBean.Builder builder = ThemeStatistic.newBuilder();
        // The caller's string is sent as-is in the related-object slot; no parsing or checking
        // happens here.
        builder.setOperationCode("theme_a000").setRelatedObject(json).build().sendStatistic();
    }

    /**
     * <br> 功能简述: 主题下载
     */
    public static void sendThemeDown(String json) {
        StatisticBean.Builder builder = ThemeStatistic.newBuilder();
        builder.setOperationCode("theme_down").setRelatedObject(json).build().sendStatistic();
    }

    /**
     * <br> 功能简述: 主题激活
     */
    public static void sendThemeActive(int themeType, String json) {
        StatisticBean.Builder builder = ThemeStatistic.newBuilder();
        // The theme type goes in entrance and the caller's string in related object, so this
        // record fills two slots.
        builder.setOperationCode("theme_active").setEntrance(themeType + "").setRelatedObject(json).build()
                .sendStatistic();
    }

    /**
     * <br> 功能简述: 背景相册选择
     */
    public static void sendBackPhoto() {
        StatisticBean.Builder builder = ThemeStatistic.newBuilder();
        // Only the operation code is set; every other slot keeps its "-1" default.
        builder.setOperationCode("back_pho_a000").build().sendStatistic();
    }

    /**
     * <br> 功能简述: 背景选图片
     */
    public static void sendBackPicture() {
        StatisticBean.Builder builder = ThemeStatistic.newBuilder();
        builder.setOperationCode("back_pic_a000").build().sendStatistic();
    }

    /**
     * <br> 功能简述: 背景删除
     */
    public static void sendBackDelete(int ternimal) {
        StatisticBean.Builder builder = ThemeStatistic.newBuilder();
        // The deletion's int argument becomes the position.
        builder.setOperationCode("back_delete").setPosition(ternimal + "").build().sendStatistic();
    }

    // 背景使用点击
    public static void sendBackAction(String json) {
        StatisticBean.Builder builder = ThemeStatistic.newBuilder();
        // back_succ below has the same shape; only the operation code tells a use click apart from
        // a successful use.
        builder.setOperationCode("back_a000").setRelatedObject(json).build().sendStatistic();
    }

    /**
     * <br> 功能简述: 背景使用成功
     */
    public static void sendBackSuccess(String json) {
        StatisticBean.Builder builder = ThemeStatistic.newBuilder();
        builder.setOperationCode("back_succ").setRelatedObject(json).build().sendStatistic();
    }

    // 贴图进入
    public static void sendStickerEnter(int id) {
        StatisticBean.Builder builder = ThemeStatistic.newBuilder();
        // Sticker entry follows the theme_ent pattern, with the id in entrance.
        builder.setOperationCode("sticker_ent").setEntrance(id + "").build().sendStatistic();
    }

    // 贴图请求
    public static void sendStickerRequest(int id) {
        StatisticBean.Builder builder = ThemeStatistic.newBuilder();
        // Mirrors sendThemeRequest, with the id in position.
        builder.setOperationCode("sticker_req").setPosition(id + "").build().sendStatistic();
    }

    /**
     * <br> 功能简述: 贴图点击
     */
    public static void sendStickerAction(String json) {
        StatisticBean.Builder builder = ThemeStatistic.newBuilder();
        builder.setOperationCode("sticker_a000").setRelatedObject(json).build().sendStatistic();
    }

    /**
     * <br> 功能简述: 贴图下载
     */
    public static void sendStickerDown(String json) {
        StatisticBean.Builder builder = ThemeStatistic.newBuilder();
        builder.setOperationCode("sticker_down").setRelatedObject(json).build().sendStatistic();
    }

    /**
     * <br> 功能简述: 贴图分享
     */
    public static void sendStickerShare(String json) {
        StatisticBean.Builder builder = ThemeStatistic.newBuilder();
        builder.setOperationCode("sticker_share").setRelatedObject(json).build().sendStatistic();
    }

    /**
     * <br> 功能简述: 字体激活统计
     */
    public static void sendFontActive(String json) {
        StatisticBean.Builder builder = ThemeStatistic.newBuilder();
        builder.setOperationCode("font_active").setRelatedObject(json).build().sendStatistic();
    }

    /** A font pack was applied: sendFontActive under the font page's name. */
    public static void reportFontApplied(String packName) {
        // Sends the pack name as the related object under font_active, the same record that
        // sendFontActive produces.
        sendFontActive(packName);
    }

    /**
     * <br> 功能简述: 音效激活统计
     */
    public static void sendSoundActive(String json) {
        StatisticBean.Builder builder = ThemeStatistic.newBuilder();
        // A sound pack was applied; the string goes to related object as with font_active.
        builder.setOperationCode("sound_active").setRelatedObject(json).build().sendStatistic();
    }

    /**
     * <br> 功能简述: 退出方式
     */
    public static void sendQuitAction(String action) {
        StatisticBean.Builder builder = ThemeStatistic.newBuilder();
        // The action string is the entrance, so a null action reaches the record as the text
        // "null" rather than "-1".
        builder.setOperationCode("quit_a000").setEntrance(action).build().sendStatistic();
    }

    /**
     * <br> 功能简述: 设置中各切换模块统计
     */
    public static void sendSettingModule(String type) {
        // Both flags start as "2" and become "1" only when their condition holds.
        String out = "2";
        String in = "2";
        // in is "1" only for the "last" user type.
        if (TextUtils.equals(ActivateController.getUserType(), "last")) {
            in = "1";
        }
        // out depends on the user type: "last" users need the IME enabled and others need
        // activation. A "last" user whose IME is off therefore sends in "1" and out "2".
        if (ActivateController.getUserType().equals("last")) {
            if (KeyboardEnableGKActivity.isImeEnabled(CoolKeyboardApplication.getAppContext())) {
                out = "1";
            }
        } else {
            if (ActivateController.isActivated()) {
                out = "1";
            }
        }
        StatisticBean.Builder builder = ThemeStatistic.newBuilder();
        // The module type goes in entrance, in goes in position and out in remark; a "last" user
        // with the IME enabled sends position "1" and remark "1".
        builder.setOperationCode("setting_module").setEntrance(type).setPosition(in).setRemark(out)
                .build().sendStatistic();
    }
}
