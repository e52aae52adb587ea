/*
 * Declares the contract between the money screen's data source and its view. The Model hands out
 * the three persisted daily task trackers. View2 receives balance, user, sign-in, countdown and
 * task-progress updates to render, and switches between loading, error, empty and data states.
 */
package com.nordelor.keyboard.new_store.ui.money;

import java.util.Date;

import com.nordelor.keyboard.netprofit.model.UserInfoSync;
import com.nordelor.keyboard.netprofit.signin.SignInList;
import com.nordelor.keyboard.new_store.ui.money.task.DailyReward;
import com.nordelor.keyboard.new_store.ui.money.task.DailyShare;
import com.nordelor.keyboard.new_store.ui.money.task.DailySignIn;
import com.sylario.coolkeyboard.base.mvp.IModel;
import com.sylario.coolkeyboard.base.mvp.IView;

public interface MoneyContract {

    interface Model extends IModel {

        DailyShare getDailyShare();

        DailyReward getDailyReward();

        DailySignIn getDailySignIn();

    }

    /**
     * View2 extends IView with the screen's updates; getNavigator returns a MoneyFragment.Callback
     * for the presenter to navigate with.
     */
    interface View2 extends IView {

        MoneyFragment.Callback getNavigator();

        void refreshData();

        void refreshTaskStates();

        void showEmpty();

        void refreshWallpaperTask();

        void hideLoading();

        void hideError();

        /**
         * There are two showBalance overloads: this one takes a result code and a message, the
         * other a plain balance number.
         */
        void showBalance(int code, String msg);

        void showError(String msg);

        void showLoading2();

        void showData2();

        void showCountdown(long countdown);

        void showBalance(int balance);

        void showUserInfo(UserInfoSync info);

        void showSignIn(SignInList info, Date today);

        void showDailyReward(DailyReward reward);

        void showDailyShare(DailyShare share);

        void showDailySignIn(DailySignIn signIn);

        void updateTask(int state,int i,int j) ;

        void updateTaskItem(int type, int cont, int maxCount);

        void showTaskProgress(int id, int progress, int max);
    }
}
