/*
 * Serves the money screen's Model by loading each daily tracker from preferences on its first
 * request and returning the same instance afterwards. Each load uses the net-profit account
 * current at that moment.
 */
package com.nordelor.keyboard.new_store.ui.money;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.netprofit.NetProfitApi;
import com.nordelor.keyboard.new_store.ui.money.task.DailyReward;
import com.nordelor.keyboard.new_store.ui.money.task.DailyShare;
import com.nordelor.keyboard.new_store.ui.money.task.DailySignIn;
import com.sylario.coolkeyboard.base.mvp.BaseModel;

public class MoneyPresenter2 extends BaseModel implements MoneyContract.Model {

    private DailyShare dailyShare;
    private DailyReward dailyReward;
    private DailySignIn dailySignIn;

    private final NetProfitApi netProfitManager;

    /**
     * The API is taken from the application's keyboard manager at construction, so that manager
     * must already exist.
     */
    public MoneyPresenter2() {
        this.netProfitManager = CoolKeyboardApplication.getKeyboardManager().getNetProfitApi();
    }

    @Override
    public DailyShare getDailyShare() {
        // The day check inside load runs only on this first call; later calls return the cached
        // tracker even after the date changes.
        if (dailyShare == null) {
            dailyShare = DailyShare.load(netProfitManager.getAccount());
        }
        return dailyShare;
    }

    @Override
    public DailyReward getDailyReward() {
        if (dailyReward == null) {
            dailyReward = DailyReward.load(netProfitManager.getAccount());
        }
        return dailyReward;
    }

    @Override
    public DailySignIn getDailySignIn() {
        if (dailySignIn == null) {
            dailySignIn = DailySignIn.load(netProfitManager.getAccount());
        }
        return dailySignIn;
    }
}
