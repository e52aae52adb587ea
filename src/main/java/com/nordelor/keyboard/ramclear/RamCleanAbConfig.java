/*
 * Reads the RAM-clean settings of experiment 824 from AbTestManager, keeps them as raw strings,
 * and exposes them as parsed ints or a boolean with fallback defaults. The constructor registers
 * for changes to the "delay_show_time" key and then loads every value. When that key changes,
 * onChanged reloads all the values again. Every load, including the first one, ends by sending a
 * broadcast so that receivers can read the new values.
 */
package com.nordelor.keyboard.ramclear;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.abtest.AbTestManager;
import com.nordelor.keyboard.foreground.UpdateRamClearAbTestReceiver;

public class RamCleanAbConfig implements AbTestManager.OnChangeListener {

    /**
     * The values are stored unparsed, and each getter parses its own string, so one malformed
     * value only affects the getter that reads it.
     */
    private String delayShowTime;
    private String dayShowTime;

    private String showTimeSum;

    private String intervalTime;

    private String cleanPageTime;

    private boolean bannerSwitch;

    private String cleanBarClose;

    private String cleanBanner;

    private String infoFlow;

    private Context context;

    /**
     * The listener is registered before the first load, so the constructor itself already sends
     * the update broadcast.
     */
    public RamCleanAbConfig() {
        context = CoolKeyboardApplication.getAppContext();
        AbTestManager.getInstance(context).addListener(824, "delay_show_time", this);
        loadConfig();
    }

    /**
     * getConfig and the direct getValue calls read the same experiment, so every key here comes
     * from experiment 824.
     */
    void loadConfig() {
        delayShowTime = getConfig("delay_show_time");
        dayShowTime = getConfig("day_show_time");

        showTimeSum = AbTestManager.getInstance(context).getValue(824, "show_time_sum");
        intervalTime = AbTestManager.getInstance(context).getValue(824, "interval_time");
        cleanPageTime = AbTestManager.getInstance(context).getValue(824, "clean_page_time");
        String bannerSwitchStr = AbTestManager.getInstance(context).getValue(824, "banner_switch");

        // The switch is on only for the exact string "1"; null, "0" or "true" all turn it off.
        bannerSwitch = TextUtils.equals(bannerSwitchStr, "1");

        cleanBarClose = getConfig("clean_bar_close");
        cleanBanner = getConfig("clean_banner");
        infoFlow = getConfig("info_flow");


        //更新完了发送广播
        Intent intent = new Intent(UpdateRamClearAbTestReceiver.RegistrationHelper.getAction());
        // Sent after every reload, so receivers run once per load and not only when a value
        // actually changed.
        context.sendBroadcast(intent);

    }

    /**
     * 安装时延迟时间
     */
    public int getDelayShowTime() {
        // An empty, null or non-numeric value falls back to 0. For example "15" gives 15, while
        // "abc" or " 15" throw inside parseInt and give 0.
        if (!TextUtils.isEmpty(delayShowTime)) {
            try {
                return Integer.parseInt(delayShowTime);
            } catch (Exception e) {
            }
        }
        return 0;
    }

    public int getDayShowTime() {
        if (!TextUtils.isEmpty(dayShowTime)) {
            try {
                return Integer.parseInt(dayShowTime);
            } catch (Exception e) {
            }
        }
        return 0;
    }

    public int getShowTimeSum() {
        if (!TextUtils.isEmpty(showTimeSum)) {
            try {
                return Integer.parseInt(showTimeSum);
            } catch (Exception e) {
            }
        }
        return 0;
    }


    public int getIntervalTime() {
        if (!TextUtils.isEmpty(intervalTime)) {
            try {
                return Integer.parseInt(intervalTime);
            } catch (Exception e) {
            }
        }
        return 0;
    }

    public boolean isBannerSwitch() {
        return bannerSwitch;
    }

    /**
     * Unlike the other getters, this one defaults to 3. launchRamClear multiplies the result by
     * 1000, so a missing value gives a 3000 ms clean animation.
     */
    public int getCleanPageTime() {
        if (!TextUtils.isEmpty(cleanPageTime)) {
            try {
                return Integer.parseInt(cleanPageTime);
            } catch (Exception e) {
            }
        }
        return 3;
    }

    /**
     * Defaults to 100 when the value is unset or unparsable. RamCleanManager passes the result to
     * the warn bar's setCloseRatio.
     */
    public int getCleanBarClose() {
        return parseIntOr(cleanBarClose, 100);
    }

    public int getCleanBanner() {
        return parseIntOr(cleanBanner, 100);
    }

    public int getInfoFlow() {
        return parseIntOr(infoFlow, 100);
    }

    /**
     * A shared form of the parse-or-default logic: it returns def for empty input and for any
     * exception thrown by parseInt.
     */
    private int parseIntOr(String value, int def) {
        if (!TextUtils.isEmpty(value)) {
            try {
                return Integer.parseInt(value);
            } catch (Exception e) {
            }
        }
        return def;
    }

    public String getConfig(String key) {
        return AbTestManager.getInstance(context).getValue(824, key);
    }

    @Override
    public void onChanged(int experimentId, String key, boolean changed) {
        if (experimentId == 824
                && TextUtils.equals(key, "delay_show_time")) {
            loadConfig();
        }
    }
}
