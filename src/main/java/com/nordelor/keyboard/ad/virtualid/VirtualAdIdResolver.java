/*
 * Resolves an integer ad id from A/B config 831. The value stored under the caller's key is a
 * comma list of the form "common,exclusive". Campaign mode, which applies when the config's
 * "campaign" value equals the buy channel id, picks the second entry; otherwise the first entry is
 * used. Any empty, missing or non-numeric entry falls back to backupId.
 */
package com.nordelor.keyboard.ad.virtualid;

import android.text.TextUtils;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.abtest.AbTestManager;
import com.nordelor.keyboard.base.buychannel.BuyChannelManager;
import com.nordelor.keyboard.ui.frame.DebugLog;

/**
 * 虚拟ID解析器
 */
public class VirtualAdIdResolver {

    public static int getVirtualId(String tag, String source, int backupId) {
        if (isCampaignMode()) {
            return getExclusiveVirtualId(tag, source, backupId);
        }
        return getCommonVirtualId(tag, source, backupId);
    }

    /**
     * 获取专用虚拟ID
     */
    public static int getExclusiveVirtualId(String tag, String source, int backupId) {
        return parseVirtualId(tag, source, "专用虚拟ID", backupId);
    }

    /**
     * 获取通用虚拟ID
     */
    public static int getCommonVirtualId(String tag, String source, int backupId) {
        int normalVirtualId = parseVirtualId(tag, source, "通用虚拟ID", backupId);
        return normalVirtualId;
    }

    /**
     * Example: with "123,456", the exclusive id is 456 and the common id is 123. With ",456", the
     * common entry is empty, so backupId is returned. With "123," or "123", split drops the
     * trailing empty entry, so asking for the exclusive id throws an index error and returns
     * backupId.
     */
    public static int parseVirtualId(String tag, String source, String name, int backupId) {
        String virtualIdSource = getVirtualIdSetting(source);
        if (TextUtils.isEmpty(virtualIdSource)) {
            DebugLog.debug(tag, "下发的虚拟ID都为空，使用本地虚拟ID：" + backupId);
            return backupId;
        }

        try {
            String id;
            // Only this exact name picks index 1; any other name, including a mistyped one, reads
            // index 0.
            if ("专用虚拟ID".equals(name)) {
                id = virtualIdSource.split(",")[1];
            } else {
                id = virtualIdSource.split(",")[0];
            }
            if (!TextUtils.isEmpty(id)) {
                // Text that is not a plain integer, such as " 456" with a leading space, throws
                // NumberFormatException and falls back to backupId.
                return Integer.parseInt(id);
            }
            DebugLog.debug(tag, name + "为空，使用本地虚拟ID：" + backupId);
            return backupId;
        } catch (ArrayIndexOutOfBoundsException e) {
            DebugLog.debug(tag, "下发的虚拟ID格式出错：源字段：" + virtualIdSource);
            return backupId;
        } catch (NumberFormatException e) {
            DebugLog.debug(tag, (name + "不是有效值，改为使用本地虚拟ID：" + backupId));
            return backupId;
        }
    }

    /**
     * 是否Campaign模式
     */
    public static boolean isCampaignMode() {
        // An absent or empty campaign value means normal mode; otherwise it must equal the channel
        // id exactly.
        String campaign = getVirtualIdSetting("campaign");
        if (!TextUtils.isEmpty(campaign)) {
            return campaign.equals(BuyChannelManager.getInstance().getChannelId());
        } else {
            return false;
        }
    }

    private static String getVirtualIdSetting(String key) {
        return AbTestManager.getInstance(CoolKeyboardApplication.getAppContext()).getValue(831, key);
    }
}
