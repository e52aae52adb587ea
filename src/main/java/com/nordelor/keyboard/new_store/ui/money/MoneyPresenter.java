/*
 * Runs the earnings screen: it listens for award, user-info and reward-video events, requests
 * awards from the net-profit API by numeric event id, and pushes the results into the view and
 * into the daily task objects held by the model. Each award request runs on the io scheduler and
 * delivers its result on the Android main thread, and each subscription is passed to
 * addDisposable. Sign-in progress lives in a SignInList that is loaded and saved through
 * SignInManager. checkSignIn appends one day record per sign-in, and claimSignInReward later
 * writes a doubled or seventh-day extra amount into the last record. Two broadcast receivers are
 * registered on ON_CREATE and unregistered on ON_DESTROY.
 */
package com.nordelor.keyboard.new_store.ui.money;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.content.Intent;

import com.nordelor.keyboard.ActivateController;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.floatwindow.manager.FloatWindowManager;
import com.nordelor.keyboard.frame.GeneralPreferences;
import com.nordelor.keyboard.netprofit.NetProfitApi;
import com.nordelor.keyboard.netprofit.NetProfitStatistic;
import com.nordelor.keyboard.netprofit.event.AwardEvent;
import com.nordelor.keyboard.netprofit.event.NetProfitEvent;
import com.nordelor.keyboard.netprofit.event.UserInfoEvent;
import com.nordelor.keyboard.netprofit.exception.EventException;
import com.nordelor.keyboard.netprofit.model.UserInfoSync;
import com.nordelor.keyboard.netprofit.signin.SignInConfig;
import com.nordelor.keyboard.netprofit.signin.SignInList;
import com.nordelor.keyboard.netprofit.signin.SignInManager;
import com.nordelor.keyboard.netprofit.typetask.TypeTaskReceiver;
import com.nordelor.keyboard.netprofit.typetask.data.TypeTaskData;
import com.nordelor.keyboard.new_store.ui.money.task.DailyReward;
import com.nordelor.keyboard.new_store.ui.money.task.DailyShare;
import com.nordelor.keyboard.new_store.ui.money.task.DailySignIn;
import com.nordelor.keyboard.new_store.ui.money.task.DailyType;
import com.nordelor.keyboard.preferences.KeyboardEnableGKActivity;
import com.nordelor.keyboard.ui.frame.LogUtil;
import com.nordelor.keyboard.wallpaper.ChooseWallpaperActivity;
import com.cs.bd.luckydog.core.http.bean.AwardResponse;
import com.cs.bd.luckydog.core.http.bean.RaffleAward;
import com.sylario.coolkeyboard.base.mvp.IModel;
import com.sylario.coolkeyboard.base.mvp.BasePresenter;
import com.sylario.coolkeyboard.base.rx.RxBus;
import com.sylario.coolkeyboard.base.utils.ToastUtil;
import com.lezhuan.luckykeyboard.R;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Date;
import java.util.List;

public class MoneyPresenter extends BasePresenter<MoneyContract.Model, MoneyContract.View2> implements GenericLifecycleObserver {
    /**
     * Fetched once from the application's keyboard manager; every award query, refresh and account
     * lookup in this presenter goes through it.
     */
    private final NetProfitApi netProfitManager;

    /**
     * Redraws the task list when a typing task reports completion; registered and unregistered
     * only in onStateChanged.
     */
    private TypeTaskReceiver typeTaskReceiver = new TypeTaskReceiver() {
        @Override
        public void onTaskDone() {
            getView().refreshTaskStates();
        }
    };

    /**
     * Keeps launchEvent26 to one request at a time: it is set before subscribing and cleared in
     * both the success and the error callback, so a second tap while the request runs returns at
     * once.
     */
    private boolean launching = false;

    /**
     * On a keyboard activation broadcast the view reloads its data; this receiver shares the
     * register and unregister calls with typeTaskReceiver.
     */
    private ActivateController.KeyboardActivateReceiver activateReceiver = new ActivateController.KeyboardActivateReceiver() {
        @Override
        protected void onActivate(Context context, Intent intent) {
            getView().refreshData();
        }
    };

    @Override
    protected IModel createModel() {
        // Delegates to the protected factory createMoneyModel, so a subclass can supply another
        // model without touching this override.
        return createMoneyModel();
    }

    public MoneyPresenter() {
        netProfitManager = CoolKeyboardApplication.getKeyboardManager().getNetProfitApi();
        // The subscriptions start as soon as the presenter is built. Award and user-info events
        // come from the API's own event stream, while NetProfitEvent arrives over the
        // application-wide RxBus.
        Disposable disposable = netProfitManager.observeEvents(AwardEvent.class)
                .subscribe(this::onCoinsAdded, MoneyPresenter::printError);
        Disposable disposable2 = netProfitManager.observeEvents(UserInfoEvent.class)
                .subscribe(this::onUserInfoEvent);
        Disposable disposable3 = RxBus.getDefault().toObservable(NetProfitEvent.class)
                .subscribe(this::onRewardVideoEvent);
        // The three stream subscriptions are tracked through addDisposable, together with the
        // per-request disposables added later.
        addDisposable(disposable);
        addDisposable(disposable2);
        addDisposable(disposable3);
    }

    /**
     * Only the goods id is logged; the award does not update the view directly and instead
     * triggers refreshData.
     */
    private void onCoinsAdded(AwardEvent event) throws Exception {
        LogUtil.log("MoneyModel", "收到金币增加事件:" + event.goodsId);
        refreshData();
    }

    private static void printError(Throwable throwable) throws Exception {
        throwable.printStackTrace();
    }


    /**
     * The user info carried by the event goes straight to the view, with no call to setAccount as
     * in handleUserInfo.
     */
    private void onUserInfoEvent(UserInfoEvent event) throws Exception {
        LogUtil.log("MoneyModel", "收到用户信息事件");
        getView().showUserInfo(event.userInfo);
    }

    /**
     * Dispatches on event.type. Type 1 increments the daily reward locally and redraws it. Type 5
     * claims event 22 with progress state 2, and type 2 claims event 22 showing only the balance.
     * Types 3 and 4 both claim the doubled sign-in reward, while 6 and 7 claim events 27 and 28.
     * Any other type is logged and ignored. Example: type 5 calls launchEventByMode22(5), and
     * because 5 is not 1 the progress state becomes 2.
     */
    private void onRewardVideoEvent(NetProfitEvent event) throws Exception {
        LogUtil.log("MoneyModel", "收到激励视频奖励事件，类型 = " + event.type);
        if (event.type == 1) {
            DailyReward dailyReward = getModel().getDailyReward();
            dailyReward.increment();
            getView().showDailyReward(dailyReward);
        } else if (event.type == 5) {
            launchEventByMode22(event.type);
        } else if (event.type == 2) {
            launchEvent22Basic();
        } else if (event.type == 3 || event.type == 4) {
            claimSignInReward(1);
        } else if (event.type == 6) {
            launchEvent27();
        } else if (event.type == 7) {
            launchEvent28();
        }
    }


    /**
     * Factory for the model returned by getModel(), which supplies the DailyShare, DailyReward and
     * DailySignIn objects used throughout.
     */
    protected MoneyContract.Model createMoneyModel() {
        return new MoneyPresenter2();
    }

    /**
     * Shows loading when the account request starts. On success it hands the result to
     * handleUserInfo; on failure it shows a generic error view with a null argument.
     */
    public void loadUserInfo() {
        netProfitManager.subscribeAccount(new SingleObserver<UserInfoSync>() {
            @Override
            public void onSubscribe(Disposable d) {
                getView().showLoading2();
                // The request's Disposable is only available here in onSubscribe, so it is tracked
                // from inside the observer.
                addDisposable(d);
            }

            @Override
            public void onSuccess(UserInfoSync userInfo) {
                handleUserInfo(userInfo);
            }

            @Override
            public void onError(Throwable e) {
                getView().showError(null);
                LogUtil.log("MoneyModel", "userinfo error", e);
            }
        });
    }

    public void refreshData() {
        // Asks the API to refresh with both arguments null; results reach this presenter through
        // the event streams subscribed in the constructor.
        netProfitManager.refresh(null, null);
    }

    /**
     * Stores the account in the API first, so later getAccount calls in claimSignInReward use the
     * server date. It then draws the data and the three daily tasks, notifies the navigator, and
     * ends with checkSignIn, which may start a network request.
     */
    private void handleUserInfo(UserInfoSync userInfo) {
        netProfitManager.setAccount(userInfo);
        getView().showData2();
        getView().showUserInfo(userInfo);

        getView().showDailyShare(getModel().getDailyShare());
        getView().showDailyReward(getModel().getDailyReward());
        getView().showDailySignIn(getModel().getDailySignIn());

        // The navigator may be absent, so the completion callback fires only when it exists.
        MoneyFragment.Callback callback = getView().getNavigator();
        if (callback != null) {
            callback.onMoneyTaskDone();
        }

        checkSignIn(userInfo);
    }

    /**
     * Takes today's date from the server account when given, else from the device. It performs a
     * sign-in when there are no records, when the streak is broken, or when SignInManager says one
     * is needed; otherwise it only shows the stored state. Example: with three records and a
     * sign-in due, day becomes 4 and the award id comes from getEventId(0, 4).
     */
    public void checkSignIn(UserInfoSync userInfo) {
        Date today;
        if (userInfo != null) {
            today = userInfo.getDate();
        } else {
            today = new Date();
        }

        SignInList signInList = SignInManager.load();
        List<SignInList.Record> list = signInList.getRecords();

        // control forces a sign-in regardless of needSignIn; it starts true when there are no
        // records at all.
        boolean control = list.isEmpty();
        // 首先判断是否是重新签到
        if (!control && SignInManager.isBroken(signInList, today)) {
            LogUtil.log("NetProfit", "已断签，开始重新计算签到数据");
            list.clear();
            signInList.setSignDays(0);
            SignInManager.save(signInList);
            control = true;
        }
        if (!control && !SignInManager.needSignIn(signInList, today)) {
            getView().showSignIn(signInList, today);
        } else {
            LogUtil.log("NetProfit", "进行网赚签到操作");
            // 满七天后重新开始一轮签到
            if (list.size() >= 7) {
                list.clear();
                SignInManager.save(signInList);
            }

            // day is the 1-based slot the new record will take, and type 0 selects the base
            // sign-in event for it.
            int day = list.size() + 1;
            int eventId = SignInManager.getEventId(0, day);
            // The date the callbacks use for the record timestamp and for redrawing.
            Date finalToday = today;

            addDisposable(netProfitManager.queryAward(eventId)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        // The amount arrives as a string and is parsed with Integer.valueOf both
                        // for the record and for updateTask.
                        RaffleAward award = result.getResponse().getAward();
                        // 首次签到成功
                        list.add(new SignInList.Record(day, Integer.valueOf(award.getAmount()), 0, 0, true, finalToday.getTime()));
                        signInList.setSignDays(signInList.getSignDays() + 1);
                        SignInManager.save(signInList);
                        LogUtil.log("NetProfit", "每日首次进入签到成功（第" + day + "天）" + award);

                        // The model's sign-in task is moved to state 2 with a count of 1, the same
                        // values handleSignInError sets.
                        DailySignIn dailySignIn = getModel().getDailySignIn();
                        dailySignIn.setState(2);
                        dailySignIn.setCount(1);

                        getView().showDailySignIn(dailySignIn);
                        getView().showSignIn(signInList, finalToday);
                        getView().updateTask(day, Integer.valueOf(award.getAmount()), 1);

                        NetProfitStatistic.sendSignClick();
                    }, error -> {
                        // Failures go to handleSignInError first, which acts only on error code
                        // 10014.
                        handleSignInError(error, day, signInList, finalToday);
                        LogUtil.log("NetProfit", "每日首次进入签到失败（第" + day + "天）", error);
                    }));
        }
    }

    /**
     * Runs only for an EventException with code 10014. If the record for day is missing, it
     * appends one using the configured reward SignInConfig.REWARDS[day - 1] instead of a server
     * amount, then redraws. The model's sign-in task moves to state 2 only when it is still in
     * state 1.
     */
    private void handleSignInError(Throwable error, int day, SignInList signInList, Date finalToday) {
        if (error instanceof EventException && ((EventException) error).getErrorCode() == 10014) {
            List<SignInList.Record> list = signInList.getRecords();
            try {
                // The lookup only probes whether slot day - 1 exists; the exception marks a
                // missing record. Example: with three records and day 4, get(3) throws and a day-4
                // record is added.
                SignInList.Record task = list.get(day - 1);
            } catch (IndexOutOfBoundsException e) {
                // 当天记录不存在时补上
                list.add(new SignInList.Record(day, SignInConfig.REWARDS[day - 1], 0, 0, true, finalToday.getTime()));
                signInList.setSignDays(signInList.getSignDays() + 1);
                SignInManager.save(signInList);
            }
            getView().showSignIn(signInList, finalToday);
            DailySignIn dailySignIn = getModel().getDailySignIn();
            if (dailySignIn.getState() == 1) {
                dailySignIn.setState(2);
                dailySignIn.setCount(1);
                getView().showDailySignIn(dailySignIn);
            }
        }
    }

    /**
     * Writes a follow-up amount into the last record: type 1 sets the doubled reward and type 2
     * sets the extra reward. It returns early when there are no records. On success the server
     * amount is stored; on code 10014 the record's base reward is copied instead. Either way the
     * list is saved and redrawn.
     */
    public void claimSignInReward(int type) {
        SignInList signInList = SignInManager.load();
        List<SignInList.Record> records = signInList.getRecords();
        int day = records.size();

        // The event id depends on both the claim type and the day number of the last record.
        int eventId = SignInManager.getEventId(type, day);

        if (day < 1) {
            return;
        }

        // The callbacks write into this same record object inside signInList, so saving signInList
        // stores the change.
        SignInList.Record currentRecord = records.get(day - 1);
        // 第七天的额外奖励：只在第七天且尚未领取时进行
        if (type == 2 && (day != 7 || currentRecord.getExtraReward() != 0)) {
            return;
        }

        // 没有账户信息时使用客户端当前日期
        UserInfoSync userInfo = netProfitManager.getAccount();
        Date today;
        if (userInfo != null) {
            today = userInfo.getDate();
        } else {
            today = new Date();
        }

        addDisposable(netProfitManager.queryAward(eventId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    RaffleAward award = result.getResponse().getAward();

                    // The server amount for this claim is written into the field that matches the
                    // claim type.
                    if (type == 1) {
                        currentRecord.setDoubleReward(Integer.valueOf(award.getAmount()));
                        LogUtil.log("NetProfit", "签到翻倍成功（第" + day + "天）" + award);
                    } else if (type == 2) {
                        currentRecord.setExtraReward(Integer.valueOf(award.getAmount()));
                        LogUtil.log("NetProfit", "第七天额外奖励领取成功" + award);
                    }
                    SignInManager.save(signInList);
                    getView().showSignIn(signInList, today);
                    // Unlike checkSignIn, which calls updateTask, a follow-up claim calls
                    // updateTaskItem for the same day.
                    getView().updateTaskItem(day, Integer.valueOf(award.getAmount()), 1);

                }, error -> {
                    // Only EventException failures are handled; code 10014 fills the field from
                    // the base reward so the record still shows a value.
                    if (error instanceof EventException) {
                        if (((EventException) error).getErrorCode() == 10014) {
                            if (type == 1) {
                                currentRecord.setDoubleReward(currentRecord.getReward());
                            } else if (type == 2) {
                                currentRecord.setExtraReward(currentRecord.getReward());
                            }
                            SignInManager.save(signInList);
                            getView().showSignIn(signInList, today);
                        }
                        if (type == 1) {
                            LogUtil.log("NetProfit", "签到翻倍失败（第" + day + "天）", error);
                        } else if (type == 2) {
                            LogUtil.log("NetProfit", "第七天额外奖励领取失败", error);
                        }
                    }
                }));
    }

    /**
     * Type 1 only hides loading and records the share statistic. Type 2 claims event 17, shows the
     * balance tagged "2" and sets the share task to state 3. Code 10014 sets state 3 without a
     * balance.
     */
    public void launchEventByMode(int type) {
        DailyShare dailyShare = getModel().getDailyShare();
        if (type == 1) {
            getView().hideLoading();
            NetProfitStatistic.sendShare();
        } else if (type == 2) {
            addDisposable(netProfitManager.queryAward(17)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        LogUtil.log("MoneyModel", "Event 17 launch success");
                        getView().showBalance(Integer.parseInt(result.getResponse().getAward().getAmount()), "2");

                        dailyShare.setState(3);
                        getView().showDailyShare(dailyShare);
                    }, error -> {
                        LogUtil.log("MoneyModel", "Event 17 launch fail", error);
                        if (error instanceof EventException && ((EventException) error).getErrorCode() == 10014) {
                            dailyShare.setState(3);
                            getView().showDailyShare(dailyShare);
                        }
                    }));
            // Sent right after subscribing, before the award request finishes, whatever its
            // outcome.
            NetProfitStatistic.sendShareFinish();
        }
    }

    /**
     * Success shows the balance and sets the reward task to state 3. On code 10014 claim() is
     * called on the task instead of setting the state.
     */
    public void launchEvent18() {
        addDisposable(netProfitManager.queryAward(18)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    LogUtil.log("MoneyModel", "Event 18 launch success");
                    getView().showBalance(Integer.parseInt(result.getResponse().getAward().getAmount()));

                    DailyReward dailyReward = getModel().getDailyReward();
                    dailyReward.setState(3);
                    getView().showDailyReward(dailyReward);
                }, error -> {
                    LogUtil.log("MoneyModel", "Event 18 launch fail", error);
                    if (error instanceof EventException && ((EventException) error).getErrorCode() == 10014) {
                        DailyReward dailyReward = getModel().getDailyReward();
                        dailyReward.claim();
                        getView().showDailyReward(dailyReward);
                    }
                }));
    }

    /**
     * The progress state is 0 when action is 1 and 2 for any other value; the award amount and
     * state go to showTaskProgress with index -1. Code 10014 shows an out-of-times toast.
     */
    public void launchEventByMode22(int action) {
        addDisposable(netProfitManager.queryAward(22)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    LogUtil.log("MoneyModel", "Event 22 launch success");

                    int state = (action == 1) ? 0 : 2;

                    getView().showTaskProgress(-1, Integer.parseInt(result.getResponse().getAward().getAmount()), state);
                }, error -> {
                    LogUtil.log("MoneyModel", "Event 22 launch fail", error);
                    if (error instanceof EventException && ((EventException) error).getErrorCode() == 10014) {
                        ToastUtil.show(R.string.netprofit_task_out_of_times);
                    }
                }));
    }

    /**
     * Guarded by launching. countdown is used only when the request fails with code 10014; any
     * other failure shows a retry toast.
     */
    public void launchEvent26(final long countdown) {
        if (launching) {
            return;
        }
        launching = true;
        addDisposable(netProfitManager.queryAward(26)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    launching = false;
                    LogUtil.log("MoneyModel", "Event 26 launch success");
                    getView().hideError();
                    getView().showTaskProgress(-1, Integer.parseInt(result.getResponse().getAward().getAmount()), 3);
                }, error -> {
                    launching = false;
                    LogUtil.log("MoneyModel", "Event 26 launch fail", error);
                    if (error instanceof EventException && ((EventException) error).getErrorCode() == 10014) {
                        getView().showCountdown(countdown);
                    } else {
                        ToastUtil.show("领取失败，请稍后重试");
                    }
                }));
    }

    /**
     * Success and code 10014 both set the loaded DailyType to state 3 and refresh the task states.
     * Only success shows the balance and calls TypeTaskData.onRewardClaimed; any other failure
     * shows a retry toast.
     */
    public void launchEvent23() {
        addDisposable(netProfitManager.queryAward(23)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    LogUtil.log("MoneyModel", "Event 23 launch success");
                    DailyType dailyType = DailyType.load();
                    dailyType.setState(3);
                    getView().refreshTaskStates();
                    getView().showBalance(Integer.parseInt(result.getResponse().getAward().getAmount()));
                    TypeTaskData.onRewardClaimed();
                }, error -> {
                    LogUtil.log("MoneyModel", "Event 23 launch fail", error);
                    if (error instanceof EventException && ((EventException) error).getErrorCode() == 10014) {
                        DailyType dailyType = DailyType.load();
                        dailyType.setState(3);
                        getView().refreshTaskStates();
                    } else {
                        ToastUtil.show("领取失败，请稍后重试");
                    }
                }));
    }

    /**
     * Success shows the awarded balance; failures are only logged.
     */
    public void launchEvent27() {
        addDisposable(netProfitManager.queryAward(27)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    LogUtil.log("MoneyModel", "Event 27 launch success");
                    getView().showBalance(Integer.parseInt(result.getResponse().getAward().getAmount()));
                }, error -> {
                    LogUtil.log("MoneyModel", "Event 27 launch fail", error);
                }));
    }

    /**
     * Same event id as launchEventByMode22, but it shows only the balance instead of task
     * progress.
     */
    public void launchEvent22Basic() {
        addDisposable(netProfitManager.queryAward(22)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    LogUtil.log("MoneyModel", "Event 22 launch success");
                    getView().showBalance(Integer.parseInt(result.getResponse().getAward().getAmount()));
                }, error -> {
                    LogUtil.log("MoneyModel", "Event 22 launch fail", error);
                }));
    }

    /**
     * Success shows the awarded balance; failures are only logged.
     */
    public void launchEvent28() {
        addDisposable(netProfitManager.queryAward(28)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    LogUtil.log("MoneyModel", "Event 28 launch success");
                    getView().showBalance(Integer.parseInt(result.getResponse().getAward().getAmount()));
                }, error -> {
                    LogUtil.log("MoneyModel", "Event 28 launch fail", error);
                }));
    }

    /**
     * Returns early when the stored flag is already true or when the input method is not enabled.
     * Success or code 10014 sets the flag, so every later call returns before any request is made.
     */
    public void launchEvent19() {
        if (GeneralPreferences.getInstance().getBoolean("key_is_get_task_enable_keyboard_reward", false)) {
            return;
        }

        if (!KeyboardEnableGKActivity.isImeEnabled(CoolKeyboardApplication.getAppContext())) {
            return;
        }

        addDisposable(netProfitManager.queryAward(19)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    GeneralPreferences.getInstance().setBoolean("key_is_get_task_enable_keyboard_reward", true);
                    getView().showBalance(Integer.parseInt(result.getResponse().getAward().getAmount()), "3");
                    getView().refreshData();
                    LogUtil.log("MoneyModel", "Event 19 launch success");
                }, error -> {
                    LogUtil.log("MoneyModel", "Event 19 launch fail", error);
                    if (error instanceof EventException && ((EventException) error).getErrorCode() == 10014) {
                        GeneralPreferences.getInstance().setBoolean("key_is_get_task_enable_keyboard_reward", true);
                        getView().refreshData();
                    }
                }));
    }

    /**
     * Position 1 opens the keyboard enabling screen and position 2 tries to claim the enabling
     * reward; other positions do nothing.
     */
    public void onTaskTypeClick(int position) {
        if (position == 1) {
            KeyboardEnableGKActivity.start(CoolKeyboardApplication.getAppContext(), 1);
        } else if (position == 2) {
            launchEvent19();
        }
    }

    /**
     * Success and code 10014 both set the sign-in task to count 1 and state 3; only success shows
     * the balance tagged "1".
     */
    public void launchEvent16() {
        addDisposable(netProfitManager.queryAward(16)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    getView().showBalance(Integer.parseInt(result.getResponse().getAward().getAmount()), "1");

                    DailySignIn dailySignIn = getModel().getDailySignIn();
                    dailySignIn.setCount(1);
                    dailySignIn.setState(3);
                    getView().showDailySignIn(dailySignIn);

                    LogUtil.log("MoneyModel", "Event 16 launch success");
                }, error -> {
                    LogUtil.log("MoneyModel", "Event 16 launch fail", error);
                    if (error instanceof EventException && ((EventException) error).getErrorCode() == 10014) {
                        DailySignIn dailySignIn = getModel().getDailySignIn();
                        dailySignIn.setCount(1);
                        dailySignIn.setState(3);
                        getView().showDailySignIn(dailySignIn);
                    }

                }));
    }

    /**
     * Action 1 shows the floating window and records a click. Action 2 claims event 20, and
     * success or code 10014 stores the float-window flag and shows the empty view.
     */
    public void onFloatWindowAction(Context context, int action) {
        if (action == 1) {
            FloatWindowManager.getInstance().show(context);
            NetProfitStatistic.sendWindowClick();
        } else if (action == 2) {
            addDisposable(netProfitManager.queryAward(20)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        LogUtil.log("MoneyModel", "Event 20 launch success");

                        GeneralPreferences.getInstance().setBoolean("key_is_get_task_float_window_reward", true);
                        getView().showBalance(Integer.parseInt(result.getResponse().getAward().getAmount()));
                        getView().showEmpty();
                    }, error -> {
                        LogUtil.log("MoneyModel", "Event 20 launch fail", error);
                        if (error instanceof EventException && ((EventException) error).getErrorCode() == 10014) {
                            GeneralPreferences.getInstance().setBoolean("key_is_get_task_float_window_reward", true);
                            getView().showEmpty();
                        }
                    }));
            // Sent right after subscribing, so it is recorded before the award result arrives.
            NetProfitStatistic.sendWindowFinish();
        }
    }

    /**
     * Increments the daily share counter and redraws the share task.
     */
    public void resetMoneyState() {
        DailyShare dailyShare = getModel().getDailyShare();
        dailyShare.increment();
        getView().showDailyShare(dailyShare);
    }

    /**
     * Action 1 opens the wallpaper chooser with "1". Action 2 claims event 29: success sets the
     * wallpaper flag and shows the balance only when both the response and the award are present.
     * Code 10014 also sets the flag, and the wallpaper task is refreshed after every outcome.
     */
    public void onWallpaperAction(Context context, int action) {
        if (action == 1) {
            ChooseWallpaperActivity.Companion.start(context, "1");
        } else if (action == 2) {
            addDisposable(netProfitManager.queryAward(29)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        LogUtil.log("MoneyModel", "Event 29 launch success");
                        GeneralPreferences.getInstance().setBoolean("key_is_get_task_activate_wallpaper", true);
                        AwardResponse awardResponse = result.getResponse();
                        if (awardResponse != null) {
                            RaffleAward award = awardResponse.getAward();
                            if (award != null) {
                                getView().showBalance(Integer.parseInt(award.getAmount()));
                            }
                        }
                        getView().refreshWallpaperTask();
                    }, error -> {
                        if (error instanceof EventException && 10014 == ((EventException) error).getErrorCode()) {
                            GeneralPreferences.getInstance().setBoolean("key_is_get_task_activate_wallpaper", true);
                        }
                        getView().refreshWallpaperTask();
                        LogUtil.log("MoneyModel", "Event 29 launch fail", error);
                    }));
        }
    }

    /**
     * Registers both receivers with the application context on ON_CREATE and unregisters them on
     * ON_DESTROY; these two calls must stay paired. Every other lifecycle event is only logged.
     */
    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        LogUtil.log("MoneyPresenter", event.toString());
        if (event == Lifecycle.Event.ON_CREATE) {
            activateReceiver.register(CoolKeyboardApplication.getAppContext());
            typeTaskReceiver.register(CoolKeyboardApplication.getAppContext());
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            activateReceiver.unregister(CoolKeyboardApplication.getAppContext());
            typeTaskReceiver.unregister(CoolKeyboardApplication.getAppContext());
        }
    }

}
