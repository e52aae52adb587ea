/*
 * Builds and sends in-keyboard usage events for keyboard functions, emoji, tools, the menu and
 * languages. Every method takes a builder from newLocalBuilder, so each record carries the ids of
 * the provider's user builder. It then sets one operation code and one or two fields and sends at
 * once. Fields left unset go out as "-1".
 */
package com.nordelor.keyboard.statistic;

/**
 * <br> 功能简述: 通用统计
 */
public class GeneralStatistic extends StatisticBase {

    /**
     * <br> 功能简述: 输入法内功能点击
     */
    public static void sendKeyboardFunction(String searchType, int id) {
        StatisticBean.Builder builder = GeneralStatistic.newLocalBuilder();
        // The search type becomes the entrance and the numeric id the position, so id 4 is sent as
        // "4".
        builder.setOperationCode("kb_f000").setEntrance(searchType).setPosition(id + "").build().sendStatistic();
    }

    /**
     * <br> 功能简述: 表情点击
     */
    public static void sendEmojiAction(int id) {
        StatisticBean.Builder builder = GeneralStatistic.newLocalBuilder();
        builder.setOperationCode("emoji_a000").setEntrance(id + "").build().sendStatistic();
    }

    /**
     * <br> 功能简述: 表情分享
     */
    public static void sendEmojiShare(int flag) {
        StatisticBean.Builder builder = GeneralStatistic.newLocalBuilder();
        builder.setOperationCode("emoji_share").setEntrance(flag + "").build().sendStatistic();
    }

    /**
     * <br> 功能简述: 工具类点击
     */
    public static void sendToolAction(int id) {
        StatisticBean.Builder builder = GeneralStatistic.newLocalBuilder();
        builder.setOperationCode("tool_a000").setPosition(id + "").build().sendStatistic();
    }

    /**
     * <br> 功能简述: 菜单点击
     */
    public static void sendMenuAction(int actionCode) {
        StatisticBean.Builder builder = GeneralStatistic.newLocalBuilder();
        builder.setOperationCode("menu_a000").setPosition(actionCode + "").build().sendStatistic();
    }

    /**
     * <br> 功能简述: 语言点击 统计
     */
    public static void sendLanguageAction(String language) {
        StatisticBean.Builder builder = GeneralStatistic.newLocalBuilder();
        // Concatenating with "" turns a null language into the text "null" rather than keeping the
        // "-1" default.
        builder.setOperationCode("lan2_a000").setPosition(language + "").build().sendStatistic();
    }

    /**
     * <br> 功能简述: 语言键盘开关
     */
    public static void sendLanguageSwitch(int state) {
        StatisticBean.Builder builder = GeneralStatistic.newLocalBuilder();
        builder.setOperationCode("lan1_a000").setPosition(state + "").build().sendStatistic();
    }

}
