/*
 * Binder for WithdrawActivity that fills its twelve view fields from the source view and wires
 * four click targets: both mode views to onModeViewClicked, the withdraw button to withdraw, and
 * the retry view to retryClick. Each wired view is also kept in its own field here, so unbind can
 * remove its listener after the target's fields are nulled. The activity creates this binder
 * through ButterKnife.bind(this) in init and calls unbind once, in onDestroy.
 */
package com.nordelor.keyboard.netprofit.withdraw;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nordelor.keyboard.preferences.view.RippleView;
import com.lezhuan.luckykeyboard.R;

public class WithdrawActivity_ViewBinding implements Unbinder {
    private WithdrawActivity target;

    /**
     * One held view per click target; unbind clears their listeners through these, because the
     * matching target fields are null by then.
     */
    private View weiXinView;
    private View zhiFuBaoView;
    private View withdrawView;
    private View retryView;


    @UiThread
    public WithdrawActivity_ViewBinding(WithdrawActivity target, View source) {
        this.target = target;

        View view;
        target.mBalanceText = Utils.findRequiredViewAsType(source, R.id.point, "field 'mBalanceText'", TextView.class);
        target.mMoneyText = Utils.findRequiredViewAsType(source, R.id.money, "field 'mMoneyText'", TextView.class);
        // The mode fields are declared as plain View, so the found view is assigned without
        // castView.
        view = Utils.findRequiredView(source, R.id.mode_WeiXin, "field 'modeWeiXin' and method 'onModeViewClicked'");
        target.modeWeiXin = view;
        weiXinView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onModeViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.mode_ZhiFuBao, "field 'modeZhiFuBao' and method 'onModeViewClicked'");
        target.modeZhiFuBao = view;
        zhiFuBaoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onModeViewClicked(v);
            }
        });
        target.coin = Utils.findRequiredViewAsType(source, R.id.coin, "field 'coin'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.bt_withdraw, "field 'btWithdraw' and method 'withdraw'");
        target.btWithdraw = Utils.castView(view, R.id.bt_withdraw, "field 'btWithdraw'", TextView.class);
        this.withdrawView = view;
        // A second tap that lands before the main looper runs again is dropped, which stops one
        // fast double tap from calling withdraw twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.withdraw();
            }
        });
        target.lyWithdraw = Utils.findRequiredViewAsType(source, R.id.ly_withdraw, "field 'lyWithdraw'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.error_retry, "field 'errorRetry' and method 'retryClick'");
        // Cast to RippleView, the type the activity declares for errorRetry.
        target.errorRetry = Utils.castView(view, R.id.error_retry, "field 'errorRetry'", RippleView.class);
        retryView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.retryClick();
            }
        });
        // These are the state containers that showLoading, showContent and showError toggle
        // between.
        target.dataView = Utils.findRequiredViewAsType(source, R.id.data_view, "field 'dataView'", ViewGroup.class);
        target.errorView = Utils.findRequiredViewAsType(source, R.id.error_view, "field 'errorView'", ViewGroup.class);
        target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", ViewGroup.class);
        target.gridLayout = Utils.findRequiredViewAsType(source, R.id.gridlayout, "field 'gridLayout'", GridLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        WithdrawActivity target = this.target;
        // Reached on a second unbind, because the first one nulls target before clearing the
        // fields.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mBalanceText = null;
        target.mMoneyText = null;
        target.modeWeiXin = null;
        target.modeZhiFuBao = null;
        target.coin = null;
        target.btWithdraw = null;
        target.lyWithdraw = null;
        target.errorRetry = null;

        target.dataView = null;
        target.errorView = null;
        target.loadingView = null;
        target.gridLayout = null;

        // Clearing the listeners stops later clicks from reaching the activity through the
        // captured target.
        weiXinView.setOnClickListener(null);
        weiXinView = null;
        zhiFuBaoView.setOnClickListener(null);
        zhiFuBaoView = null;
        withdrawView.setOnClickListener(null);
        withdrawView = null;
        retryView.setOnClickListener(null);
        retryView = null;
    }
}
