/*
 * Wires a MoneyFragment to its inflated layout. The constructor looks up each view by resource id,
 * casts it to the field's type and assigns it straight into the fragment. It then attaches click
 * listeners to the retry, exchange and exchange-record buttons, and each listener calls back into
 * the fragment. unbind reverses this: it nulls every field it set and detaches the three
 * listeners, so the fragment no longer holds the view tree. The binding keeps the fragment
 * reference until unbind, which may run only once per construction.
 */
package com.nordelor.keyboard.new_store.ui.money;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nordelor.keyboard.netprofit.widget.CountingTaskView;
import com.nordelor.keyboard.netprofit.widget.TaskItemView;
import com.nordelor.keyboard.new_store.widgets.KeyboardActivateTipsView;
import com.lezhuan.luckykeyboard.R;

public class MoneyFragment_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; a null value marks the binding as already released.
     */
    private MoneyFragment fragment;
    /**
     * The three button views are kept only so that unbind can remove their listeners.
     */
    private View retryButton;
    private View exchangeButton;
    private View exchangeRecordButton;

    /**
     * Must run on the UI thread, with source as the root of the fragment's inflated layout;
     * target's view fields are written directly.
     */
    @UiThread
    public MoneyFragment_ViewBinding(final MoneyFragment target, View source) {
        this.fragment = target;

        // findRequiredViewAsType throws IllegalStateException when the id is absent from source or
        // the view is not of the given class, and the quoted text names the field in that message.
        // Every field below is therefore non-null after construction.
        target.mBalanceText = Utils.findRequiredViewAsType(source, R.id.balance, "field 'mBalanceText'", TextView.class);
        target.mBalanceRMBText = Utils.findRequiredViewAsType(source, R.id.balance_rmb, "field 'mBalanceRMBText'", TextView.class);
        target.mNickNameText = Utils.findRequiredViewAsType(source, R.id.nick_name, "field 'mNickNameText'", TextView.class);
        target.mSignInView = Utils.findRequiredViewAsType(source, R.id.sign_in_recycler_view, "field 'mSignInView'", RecyclerView.class);
        target.dataView = Utils.findRequiredViewAsType(source, R.id.data_view, "field 'dataView'", ViewGroup.class);
        target.errorView = Utils.findRequiredViewAsType(source, R.id.error_view, "field 'errorView'", ViewGroup.class);
        target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", ViewGroup.class);
        target.mTurntableTaskItemView = Utils.findRequiredViewAsType(source, R.id.task_item_turntable, "field 'mTurntableTaskItemView'", TaskItemView.class);
        target.mStratchTaskItemView = Utils.findRequiredViewAsType(source, R.id.task_item_scratch, "field 'mStratchTaskItemView'", TaskItemView.class);
        target.mCardGameTaskItemView = Utils.findRequiredViewAsType(source, R.id.task_item_card_game, "field 'mCardGameTaskItemView'", TaskItemView.class);
        target.mDailySignInTaskItemView = Utils.findRequiredViewAsType(source, R.id.daily_sign_in, "field 'mDailySignInTaskItemView'", TaskItemView.class);
        target.mShareTaskItemView = Utils.findRequiredViewAsType(source, R.id.task_item_share_daily, "field 'mShareTaskItemView'", TaskItemView.class);
        target.mFloatTaskItemView = Utils.findRequiredViewAsType(source, R.id.task_item_float_window, "field 'mFloatTaskItemView'", TaskItemView.class);
        target.mKeyboardTaskItemView = Utils.findRequiredViewAsType(source, R.id.task_item_enable_keyboard, "field 'mKeyboardTaskItemView'", TaskItemView.class);
        target.itemDailyReward = Utils.findRequiredViewAsType(source, R.id.task_daily_reward, "field 'itemDailyReward'", TaskItemView.class);
        target.taskItemRewardVideo = Utils.findRequiredViewAsType(source, R.id.task_item_reward_video, "field 'taskItemRewardVideo'", TaskItemView.class);
        target.taskItemChooseWallpaper = Utils.findRequiredViewAsType(source, R.id.task_item_choose_wallpaper, "field 'taskItemChooseWallpaper'", TaskItemView.class);
        target.taskItemShare = Utils.findRequiredViewAsType(source, R.id.task_item_share, "field 'taskItemShare'", TaskItemView.class);
        target.mKeyboardActivateView = Utils.findRequiredViewAsType(source, R.id.keyboard_activate_tips, "field 'mKeyboardActivateView'", KeyboardActivateTipsView.class);
        target.taskDailyType = Utils.findRequiredViewAsType(source, R.id.task_daily_type, "field 'taskDailyType'", TaskItemView.class);
        target.mCountingTaskView = Utils.findRequiredViewAsType(source, R.id.counting_task, "field 'mCountingTaskView'", CountingTaskView.class);

        // findRequiredView fetches a plain View, because only a click handler is needed; the
        // message names the method it triggers.
        this.retryButton = Utils.findRequiredView(source, R.id.error_retry, "method 'retryClick'");
        // DebouncingOnClickListener drops further clicks until its re-enable task runs on the main
        // thread, so a quick double tap calls retryClick once.
        this.retryButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.retryClick();
            }
        });

        // DebouncingOnClickListener keeps one shared enabled flag, so a click on exchange also
        // briefly blocks the retry and record buttons.
        this.exchangeButton = Utils.findRequiredView(source, R.id.exchange, "method 'withdrawCash'");
        this.exchangeButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.withdrawCash();
            }
        });

        this.exchangeRecordButton = Utils.findRequiredView(source, R.id.exchange_record, "method 'withdrawCashHistory'");
        this.exchangeRecordButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.withdrawCashHistory();
            }
        });
    }

    /**
     * Nulls the fragment reference first, so a second call hits the guard and throws instead of
     * touching already-cleared fields.
     */
    @Override
    @CallSuper
    public void unbind() {
        MoneyFragment target = this.fragment;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.fragment = null;
            // Clearing each view field lets the view hierarchy be collected while the fragment
            // instance itself lives on.
            target.mBalanceText = null;
            target.mBalanceRMBText = null;
            target.mNickNameText = null;
            target.mSignInView = null;
            target.dataView = null;
            target.errorView = null;
            target.loadingView = null;
            target.mTurntableTaskItemView = null;
            target.mStratchTaskItemView = null;
            target.mCardGameTaskItemView = null;
            target.mDailySignInTaskItemView = null;
            target.mShareTaskItemView = null;
            target.mFloatTaskItemView = null;
            target.mKeyboardTaskItemView = null;
            target.itemDailyReward = null;
            target.taskItemRewardVideo = null;
            target.taskItemChooseWallpaper = null;
            target.taskItemShare = null;
            target.mKeyboardActivateView = null;
            target.taskDailyType = null;
            target.mCountingTaskView = null;
            // Listeners are removed before the references are dropped: each anonymous listener
            // captures target, so a listener left attached would keep the fragment reachable from
            // the view.
            this.retryButton.setOnClickListener(null);
            this.retryButton = null;
            this.exchangeButton.setOnClickListener(null);
            this.exchangeButton = null;
            this.exchangeRecordButton.setOnClickListener(null);
            this.exchangeRecordButton = null;
        }
    }
}
