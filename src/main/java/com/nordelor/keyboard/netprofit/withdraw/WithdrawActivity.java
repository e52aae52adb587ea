/*
 * Withdrawal screen that lists redeemable goods as GoodButtons in a grid, shows the point balance
 * and sends a redeem request. init shows the loading view and starts two independent loads, user
 * info and the goods list. Each success sets its own flag, and the content view appears only when
 * both flags are set; either failure switches to the error view, and retry reruns only the
 * unfinished load. Withdraw checks the balance, then the account dialog collects name and account,
 * the confirm dialog triggers submitWithdraw, and success opens WithdrawHistoryActivity. Every Rx
 * subscription goes through addDisposable and is disposed in onDestroy.
 */
package com.nordelor.keyboard.netprofit.withdraw;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.frame.GeneralPreferences;
import com.nordelor.keyboard.netprofit.NetProfitApi;
import com.nordelor.keyboard.netprofit.NetProfitManager;
import com.nordelor.keyboard.netprofit.model.UserInfoSync;
import com.nordelor.keyboard.netprofit.signin.SignInHelper;
import com.nordelor.keyboard.preferences.PreferenceNewActivity;
import com.nordelor.keyboard.statistic.AppsFlyerStatistic;
import com.cs.bd.luckydog.core.http.bean.GoodsItem;
import com.cs.bd.luckydog.core.http.bean.RedeemResult;
import com.sylario.coolkeyboard.base.utils.LogUtils2;
import com.sylario.coolkeyboard.base.utils.ToastUtil;
import com.nordelor.keyboard.preferences.view.RippleView;
import com.lezhuan.luckykeyboard.R;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WithdrawActivity extends PreferenceNewActivity {
    String logTag = "withdraw";

    @BindView(R.id.point)
    TextView mBalanceText;
    @BindView(R.id.money)
    TextView mMoneyText;
    @BindView(R.id.mode_WeiXin)
    View modeWeiXin;
    @BindView(R.id.mode_ZhiFuBao)
    View modeZhiFuBao;
    @BindView(R.id.coin)
    ImageView coin;
    @BindView(R.id.gridlayout)
    GridLayout gridLayout;
    @BindView(R.id.bt_withdraw)
    TextView btWithdraw;
    @BindView(R.id.ly_withdraw)
    LinearLayout lyWithdraw;

    @BindView(R.id.error_retry)
    RippleView errorRetry;

    @BindView(R.id.data_view)
    ViewGroup dataView;

    @BindView(R.id.error_view)
    ViewGroup errorView;

    @BindView(R.id.loading_view)
    ViewGroup loadingView;

    Unbinder unbinder;
    /**
     * Stays 0 until user info loads; it is compared with item prices and with the 20000 unlock
     * threshold.
     */
    int balance = 0;

    Mode mode = Mode.ZhiFuBao;
    /**
     * Index into both goodsList and goodButtons. It stays at 0, the first item, unless an item
     * priced 50000 or a button click changes it.
     */
    int selectedIndex = 0;
    String name = "";
    /**
     * Filled by the account dialog's listener and read by submitWithdraw.
     */
    String account = "";
    List<GoodsItem> goodsList = new ArrayList<>();
    /**
     * Created anew on each showConfirmDialog call; onWithdrawFailed dismisses the most recent one.
     */
    WithdrawConfirmDialog confirmDialog;

    List<GoodButton> goodButtons = new ArrayList<>();
    boolean userInfoLoaded = false;
    /**
     * Both flags gate showContent, and retryClick reads them to skip loads that already succeeded.
     */
    boolean goodsLoaded = false;

    List<Disposable> disposables = new ArrayList<>();
    /**
     * The button for the item priced 20000. It is null until goods load, so a refreshUnlockState
     * call from user info before then can only update the stored flag.
     */
    GoodButton lockedButton = null;
    GoodsItem selectedGoods;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdraw_activity_layout);
        init();
    }

    protected void init() {
        // Binding comes first, because showLoading and both load callbacks touch bound views.
        unbinder = ButterKnife.bind(this);
        showLoading();
        loadUserInfo();
        loadGoodsInfo();
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        dataView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    /**
     * Each load success calls this method. The first load to finish returns with no change, and
     * the second one reveals the content.
     */
    public void showContent() {
        if (goodsLoaded && userInfoLoaded) {
            loadingView.setVisibility(View.GONE);
            dataView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        }
    }

    public void showError(String tag) {
        loadingView.setVisibility(View.GONE);
        dataView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    private void loadUserInfo() {
        // onSubscribe stores the Disposable, then whichever callback fires either sets the loaded
        // flag or shows the error view.
        CoolKeyboardApplication.getKeyboardManager().getNetProfitApi().subscribeAccount(new SingleObserver<UserInfoSync>() {

            @Override
            public void onSubscribe(Disposable d) {
                LogUtils2.log(logTag, "loadUserInfo onSubscribe");
                addDisposable(d);
            }

            @Override
            public void onSuccess(UserInfoSync userInfoSync) {
                onUserInfoLoaded(userInfoSync);
            }

            @Override
            public void onError(Throwable e) {
                LogUtils2.log(logTag, "loadUserInfo error");
                showError("nonet");
            }
        });
    }

    /**
     * A null userInfo still counts as loaded, which leaves balance at 0 and the texts unchanged.
     */
    private void onUserInfoLoaded(UserInfoSync userInfo) {
        if (userInfo != null) {
            balance = userInfo.getPoint();
            // balance is assigned before this call because refreshUnlockState compares it with
            // 20000.
            refreshUnlockState();
            mBalanceText.setText(userInfo.getPoint() + "");
            // Float division, then two decimals in the default locale: 12345 points give 1.2345,
            // which shows as 1.23.
            String d = String.format("%.2f", userInfo.getPoint() / 10000.0f);
            mMoneyText.setText(Html.fromHtml(String.format(getString(R.string.withdraw_activity_money), d)));
        }

        userInfoLoaded = true;
        LogUtils2.log(logTag, "loadUserInfo success");
        showContent();
    }

    public void loadGoodsInfo() {
        // getGoodsList(0) runs on the io scheduler and delivers on the main thread, so its
        // callbacks can touch views.
        addDisposable(
                CoolKeyboardApplication.getKeyboardManager().getNetProfitApi().getGoodsList(0)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(this::onGoodsLoaded, this::onGoodsLoadFailed));
    }

    private void onGoodsLoaded(List<GoodsItem> list) throws Exception {
        LogUtils2.log(logTag, "loadGoodsInfo success:" + list.size());
        LogUtils2.log(logTag, "loadGoodsInfo success:" + list.toString());
        // The list is replaced, not merged, and buttons are created from the new contents.
        goodsList.clear();
        goodsList.addAll(list);
        addGoodButtons();
        goodsLoaded = true;
        showContent();
    }

    private void onGoodsLoadFailed(Throwable throwable) throws Exception {
        LogUtils2.logWithArgs(logTag, "loadGoodsInfo failed", throwable);
        showError("nonet");
    }

    private void addGoodButtons() {
        // A null item ends the loop, so later items get no button even though they stay in
        // goodsList.
        for (int i = 0; i < goodsList.size(); i++) {
            final GoodButton but = new GoodButton(this);
            but.setIndex(i);
            final GoodsItem good = goodsList.get(i);
            if (good == null) {
                break;
            }
            but.setPrice(good.getPrice());
            // Price 20000 marks the gated button, whose lock state comes from refreshUnlockState;
            // every other button is unlocked outright.
            if (good.getPrice() == 20000) {
                lockedButton = but;
                refreshUnlockState();
            } else {
                but.updateLockState(false);
            }
            // The item priced 50000 is preselected; if there is no such item, selectedIndex keeps
            // its earlier value.
            if (good.getPrice() == 50000) {
                but.setSelected(true);
                this.selectedIndex = i;
            }
            but.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // index equals the i given to setIndex. Every button in goodButtons is
                    // deselected before this one is selected, so exactly one shows as selected
                    // after a click. Clicks come after the loop, by which time but itself is in
                    // goodButtons.
                    selectedIndex = but.index;
                    for (GoodButton goodButton : goodButtons) {
                        goodButton.setSelected(false);
                    }
                    but.setSelected(true);
                }
            });
            gridLayout.addView(but);
            goodButtons.add(but);
        }
    }

    /**
     * The button is unlocked if the stored flag is set, or if sign-in is complete and balance is
     * at least 20000. In the second case the flag is stored, so the button stays unlocked later
     * even if balance drops. Example: balance 19999 keeps it locked, while 20000 with sign-in done
     * unlocks it and records that. This runs after both loads, so whichever load finishes last
     * applies the result to lockedButton.
     */
    private void refreshUnlockState() {
        boolean lock = true;
        if (isTwoYuanUnlocked()) {
            LogUtils2.log(logTag, "曾解锁");
            lock = false;
        } else {
            if (SignInHelper.isSignInCompleted() && balance >= 20000) {
                LogUtils2.log(logTag, "2元按钮满足解锁条件");
                lock = false;
                markTwoYuanUnlocked();
            } else {
                LogUtils2.log(logTag, "2元按钮不满足解锁条件");
                lock = true;
            }
        }
        if (lockedButton != null) {
            if (lock) {
                // The tip icon is added only in the locked case, before the lock state is applied.
                lockedButton.addTipIcon();
            }
            lockedButton.updateLockState(lock);
        }
    }

    private boolean isTwoYuanUnlocked() {
        // Read from GeneralPreferences under this key, defaulting to false; markTwoYuanUnlocked
        // writes the same key.
        boolean b = GeneralPreferences.getInstance().getBoolean("has_unlock_two_yuan_button", false);
        LogUtils2.log(logTag, "曾经解锁：" + b);
        return b;
    }

    private void markTwoYuanUnlocked() {
        GeneralPreferences.getInstance().setBoolean("has_unlock_two_yuan_button", true);
        LogUtils2.log(logTag, "记录曾经解锁");
    }

    /**
     * 提交提现请求
     */
    public void submitWithdraw() {
        // Uses selectedIndex together with the name and account stored by the account dialog's
        // listener.
        NetProfitApi api = CoolKeyboardApplication.getKeyboardManager().getNetProfitApi();
        selectedGoods = goodsList.get(selectedIndex);
        // redeem runs on io and reports on the main thread. The log line below runs right after
        // subscribing, before any result arrives.
        addDisposable(api.redeem(selectedGoods, name, account)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onWithdrawSuccess, this::onWithdrawFailed));

        LogUtils2.log(logTag, "name:" + name + " account:" + account + " goods:" + selectedIndex + " " + selectedGoods);
    }

    private void onWithdrawSuccess(RedeemResult result) throws Exception {
        // Opens the history screen and finishes this one, then sends the success statistic.
        Intent intent = new Intent(this, WithdrawHistoryActivity.class);
        startActivity(intent);
        finish();
        AppsFlyerStatistic.sendWithdrawSuccess();
        LogUtils2.log(logTag, "withdraw success");
    }

    private void onWithdrawFailed(Throwable throwable) throws Exception {
        // The activity stays open so another attempt is possible; only the confirm dialog goes
        // away.
        ToastUtil.show(getText(R.string.withdraw_toast_fail));
        LogUtils2.logWithArgs(logTag, "withdraw failed", throwable);
        confirmDialog.dismiss();
    }

    private void addDisposable(Disposable d) {
        // After adding, the list is pruned of null entries and of entries already disposed.
        disposables.add(d);
        Iterator<Disposable> it = disposables.iterator();
        while (it.hasNext()) {
            Disposable disposable = it.next();
            if (disposable == null || disposable.isDisposed()) {
                it.remove();
            }
        }
    }

    private void disposeAll() {
        for (Disposable d : disposables) {
            d.dispose();
        }
    }


    @Override
    protected void onDestroy() {
        // Disposing before unbind keeps pending callbacks from reaching views whose fields unbind
        // is about to null.
        disposeAll();
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }

    private void showConfirmDialog() {
        // The dialog is built before the isFinishing check, and it is never shown when the
        // activity is finishing.
        confirmDialog = new WithdrawConfirmDialog(this);
        if (isFinishing()) {
            return;
        }
        confirmDialog.show();
        // The listener is attached after show(); a confirm click calls submitWithdraw with the
        // name and account already stored.
        confirmDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitWithdraw();
            }
        });
    }

    private void showAccountDialog() {
        // This local shadows the confirmDialog field, which only showConfirmDialog assigns.
        WithdrawAccountDialog confirmDialog = new WithdrawAccountDialog(this);
        if (isFinishing()) {
            return;
        }
        confirmDialog.show();
        confirmDialog.setListener(new WithdrawAccountDialog.ConfirmListener() {
            @Override
            public void onConfirm(String name, String account) {
                // The confirm dialog submits only on a later click, so storing name and account
                // after showing it still happens before submitWithdraw.
                showConfirmDialog();
                WithdrawActivity.this.name = name;
                WithdrawActivity.this.account = account;
                LogUtils2.log(logTag, "name:" + WithdrawActivity.this.name + " account:" + WithdrawActivity.this.account);
            }
        });
    }

    @OnClick({R.id.mode_WeiXin, R.id.mode_ZhiFuBao})
    public void onModeViewClicked(View view) {
        // Stores the mode first, then moves the selected state to the clicked view.
        selectModeById(view.getId());
        updateModeSelection(view);
    }

    enum Mode {
        WeiXin, ZhiFuBao
    }

    private void selectModeById(int id) {
        // Any id other than the two mode views leaves mode unchanged.
        switch (id) {
            case R.id.mode_WeiXin:
                mode = Mode.WeiXin;
                LogUtils2.log(logTag, "方式： 微信");
                break;
            case R.id.mode_ZhiFuBao:
                mode = Mode.ZhiFuBao;
                LogUtils2.log("xyz", "方式：支付宝");
                break;

            default:
                break;
        }
    }

    @OnClick(R.id.bt_withdraw)
    public void withdraw() {
        // Nothing happens before the goods list has loaded, or when it came back empty.
        if (goodsList.isEmpty()) {
            return;
        }
        selectedGoods = goodsList.get(selectedIndex);
        // Example: with balance 30000 and a 50000 item selected, the not-enough-points toast shows
        // and the method stops here; equal values pass.
        if (balance < selectedGoods.getPrice()) {
            ToastUtil.show(getText(R.string.withdraw_toast_no_enough_point));
            LogUtils2.log(logTag, "不够积分,现有积分：" + balance + " 兑换所需积分：" + selectedGoods.getPrice());
            return;
        }
        showAccountDialog();
        // Sent once the balance check passes, not when the withdrawal succeeds.
        AppsFlyerStatistic.sendWithdraw();
    }

    private void updateModeSelection(View view) {
        modeWeiXin.setSelected(false);
        modeZhiFuBao.setSelected(false);
        view.setSelected(true);
    }

    /**
     * The screen does not switch back to the loading view; the error view stays up until
     * showContent sees both flags set.
     */
    @OnClick(R.id.error_retry)
    public void retryClick() {
        // Only the loads that have not yet succeeded run again.
        if (!userInfoLoaded) {
            loadUserInfo();
        }
        if (!goodsLoaded) {
            loadGoodsInfo();
        }
    }
}
