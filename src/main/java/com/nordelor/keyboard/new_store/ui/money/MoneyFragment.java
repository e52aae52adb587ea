/*
 * Shows the user's coin balance and a screen of coin-earning task items, and routes each tap
 * either to a MoneyPresenter call or straight to an activity, a statistics event or a reward-ad
 * manager. The presenter answers through the view callbacks, which set item states and
 * descriptions or open coin dialogs. Some task states are worked out locally from a
 * GeneralPreferences reward flag plus a live check, and are redone on each resume. Shared state is
 * a CountingTask that feeds the counting view and supplies the time used to spot a change of day,
 * a share-result flag consumed on the next resume, and a main-thread Handler whose pending posts
 * are cleared, along with the banner ad listener, in onDestroy.
 */
package com.nordelor.keyboard.new_store.ui.money;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.nordelor.keyboard.ActivateController;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.ad.adsdk.bean.AdConfiguration;
import com.nordelor.keyboard.ad.adsdk.callback.AdLifeCycle;
import com.nordelor.keyboard.ad.adsdk.listener.AdLoadListener;
import com.nordelor.keyboard.ad.adsdk.result.AdSource;
import com.nordelor.keyboard.ad.coin_double_banner.CoinDoubleBannerAd;
import com.nordelor.keyboard.ad.coin_receive_ad.CoinReceiveBannerAd;
import com.nordelor.keyboard.ad.counting_video.CountingVideoAdMgr;
import com.nordelor.keyboard.ad.coinreward.ReceiveCoinRewardAdManager;
import com.nordelor.keyboard.ad.reward.RewardVideoAdManager;
import com.nordelor.keyboard.ad.signindouble.SignInDoubleRewardAdMgr;
import com.nordelor.keyboard.ad.signinview.SignInViewRewardAdMgr;
import com.nordelor.keyboard.ad.videocoin.VideoDoubleCoinRewardAdMgr;
import com.nordelor.keyboard.common.util.AppUtil;
import com.nordelor.keyboard.feature.counting.CountingTask;
import com.nordelor.keyboard.feature.floatwindow.FloatWindowController;
import com.nordelor.keyboard.frame.GeneralPreferences;
import com.nordelor.keyboard.netprofit.NetProfitApi;
import com.nordelor.keyboard.netprofit.NetProfitStatistic;
import com.nordelor.keyboard.netprofit.model.UserInfoSync;
import com.nordelor.keyboard.netprofit.card.CardGameActivity;
import com.nordelor.keyboard.netprofit.card.CardGameStatistic;
import com.nordelor.keyboard.netprofit.h5.TurntableActivity;
import com.nordelor.keyboard.netprofit.h5.TurntableConfig;
import com.nordelor.keyboard.netprofit.scratch.ScratchCardActivity;
import com.nordelor.keyboard.netprofit.scratch.ScratchStatistics;
import com.nordelor.keyboard.netprofit.signin.CoinDoubleDialog;
import com.nordelor.keyboard.netprofit.signin.ReceiveCoinDialog;
import com.nordelor.keyboard.netprofit.signin.ReceiveCoinDialog2;
import com.nordelor.keyboard.netprofit.signin.SignInAdapter;
import com.nordelor.keyboard.netprofit.signin.SignInList;
import com.nordelor.keyboard.netprofit.typetask.DefaultKeyboardGuideDialog;
import com.nordelor.keyboard.netprofit.typetask.InputActivity;
import com.nordelor.keyboard.netprofit.typetask.TypeTaskController;
import com.nordelor.keyboard.netprofit.typetask.TypeTaskStatistics;
import com.nordelor.keyboard.netprofit.widget.CountingTaskView;
import com.nordelor.keyboard.netprofit.widget.TaskItemView;
import com.nordelor.keyboard.netprofit.withdraw.WithdrawActivity;
import com.nordelor.keyboard.netprofit.withdraw.WithdrawHistoryActivity;
import com.nordelor.keyboard.new_store.ui.main.MainActivity;
import com.nordelor.keyboard.new_store.ui.money.task.DailyReward;
import com.nordelor.keyboard.new_store.ui.money.task.DailyShare;
import com.nordelor.keyboard.new_store.ui.money.task.DailySignIn;
import com.nordelor.keyboard.new_store.ui.money.task.DailyType;
import com.nordelor.keyboard.new_store.widgets.KeyboardActivateTipsView;
import com.nordelor.keyboard.preferences.KeyboardEnableGKActivity;
import com.nordelor.keyboard.statistic.AppsFlyerStatistic;
import com.sylario.coolkeyboard.base.base.BaseFragment;
import com.sylario.coolkeyboard.base.mvp.BasePresenter;
import com.lezhuan.luckykeyboard.R;

import java.util.Calendar;
import java.util.Date;

import kotlin.Unit;

/**
 * Acts as both MoneyView and MoneyContract.View2, so the presenter drives this class through two
 * view interfaces; every presenter call casts the BaseFragment presenter to MoneyPresenter.
 */
public class MoneyFragment extends BaseFragment implements MoneyView, MoneyContract.View2 {

  private MoneyDialog dialog;
  /**
   * Listener registered on the CoinDoubleBannerAd singleton by updateTask; kept here so onDestroy
   * can unregister it.
   */
  private AdLifeCycle coinDoubleAd;
  /**
   * Created and loaded in initViews; checkDateChanged reads its time once it reports ready.
   */
  private CountingTask signInData;
  /**
   * Set by hideLoading from the share result and cleared by onResume after it asks the presenter
   * to reset the money state, so one successful share causes one reset.
   */
  private boolean shareSuccess;

  /**
   * Returns the host activity, which is null while the fragment is detached.
   */
  @Override public Activity getActivity2() {
    return super.getActivity();
  }

  /**
   * Host activities may implement this; getNavigator hands out the host only when it does.
   */
  public interface Callback {
    void onMoneyTaskDone();
  }

  private SignInAdapter signInAdapter;

  /**
   * Delegates to the protected factory so a subclass can supply a different MoneyPresenter.
   */
  @Override protected BasePresenter createPresenter() {
    return newPresenter();
  }

  /**
   * Attaches an empty argument Bundle; the fragment reads no arguments.
   */
  public static MoneyFragment newInstance() {
    Bundle args = new Bundle();

    MoneyFragment fragment = new MoneyFragment();
    fragment.setArguments(args);
    return fragment;
  }

  protected MoneyPresenter newPresenter() {
    return new MoneyPresenter();
  }

  @Override protected int getLayoutId() {
    return R.layout.fragment_money;
  }

  @Override protected void onPrepare() {

  }

  /**
   * Sets up the screen in order: user info is requested first, then each task item gets its click
   * handler, states are filled from preferences, the sign-in grid and counting task are built, and
   * finally the typing and wallpaper items are refreshed.
   */
  @Override protected void initViews() {

    ((MoneyPresenter) presenter).loadUserInfo();

    // Each TaskItemView passes the task id of the tapped action, and the per-item handler decides
    // what that id means.
    mDailySignInTaskItemView.setOnItemClickListener((taskId, itemView) -> onDailySignInClick(taskId, itemView));
    mShareTaskItemView.setOnItemClickListener((taskId, itemView) -> onShareClick(taskId, itemView));
    mFloatTaskItemView.setOnItemClickListener((taskId, itemView) -> onFloatWindowClick(taskId, itemView));
    itemDailyReward.setOnItemClickListener((taskId, itemView) -> onDailyRewardClick(taskId, itemView));
    taskItemRewardVideo.setOnItemClickListener((taskId, itemView) -> onRewardVideoClick(taskId, itemView));
    taskItemChooseWallpaper.setOnItemClickListener((taskId, itemView) -> onWallpaperClick(taskId, itemView));
    taskItemShare.setOnItemClickListener((taskId, itemView) -> onShareTaskClick(taskId, itemView));
    taskDailyType.setOnItemClickListener((taskId, itemView) -> onDailyTypeClick(taskId, itemView));
    // Fragment's own keyboard-task refresh, not the presenter's refreshData.
    refreshData();
    mKeyboardTaskItemView.setOnItemClickListener((taskId, itemView) -> {
      onKeyboardTaskClick(taskId, itemView);
    });

    mKeyboardActivateView.setSource(1);
    // Registering the tips view as a lifecycle observer lets it follow the fragment's lifecycle
    // events without explicit calls here.
    getLifecycle().addObserver(mKeyboardActivateView);

    // Seven columns: position 0 spans all seven, so the first adapter item fills a row on its own
    // and every later item takes one cell, seven to a row.
    GridLayoutManager gridLayoutManager = new GridLayoutManager(getHostActivity(), 7);
    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override public int getSpanSize(int position) {
        if (position == 0) {
          return 7;
        }
        return 1;
      }
    });
    mSignInView.setLayoutManager(gridLayoutManager);
    mSignInView.setNestedScrollingEnabled(false);
    // Must exist before initListener runs, since initListener calls setListener on it.
    signInAdapter = new SignInAdapter(getHostActivity());
    mSignInView.setAdapter(signInAdapter);

    signInData = new CountingTask();
    // The listener is attached before load() so the loaded task reaches updateCountingTask and the
    // counting view.
    signInData.setListener(this::updateCountingTask);
    signInData.load();
    // Claiming from the counting view goes to onCountingTaskClaimed with the claimed count.
    mCountingTaskView.setCallback(this::onCountingTaskClaimed);

    mTurntableTaskItemView.setOnItemClickListener((taskId, itemView) -> onTurntableClick(taskId, itemView));

    mCardGameTaskItemView.setOnItemClickListener((taskId, itemView) -> onCardGameClick(taskId, itemView));

    // 刮刮卡
    mStratchTaskItemView.setOnItemClickListener((taskId, itemView) -> onScratchClick(taskId, itemView));

    refreshTaskStates();

    refreshWallpaperTask();
  }

  /**
   * Pushes each CountingTask update into the counting view.
   */
  private void updateCountingTask(CountingTask task) {
    mCountingTaskView.setTask(task);
  }

  /**
   * Returns Unit because the view's callback is a Kotlin function type; it forwards the count as a
   * primitive long to the presenter and logs the click.
   */
  private Unit onCountingTaskClaimed(Long count) {
    ((MoneyPresenter) presenter).launchEvent26(count.longValue());
    NetProfitStatistic.sendTimeClick();

    return Unit.INSTANCE;
  }

  /**
   * The three containers below are shown one at a time by showLoading2, showData2 and showError.
   */
  @BindView(R.id.data_view)
  ViewGroup dataView;

  @BindView(R.id.error_view)
  ViewGroup errorView;

  @BindView(R.id.loading_view)
  ViewGroup loadingView;

  @BindView(R.id.task_daily_reward)
  TaskItemView itemDailyReward;
  @BindView(R.id.daily_sign_in)
  TaskItemView mDailySignInTaskItemView;
  @BindView(R.id.task_item_share_daily)
  TaskItemView mShareTaskItemView;
  @BindView(R.id.task_item_reward_video)
  TaskItemView taskItemRewardVideo;
  @BindView(R.id.task_item_choose_wallpaper)
  TaskItemView taskItemChooseWallpaper;
  @BindView(R.id.task_item_share)
  TaskItemView taskItemShare;
  @BindView(R.id.task_daily_type)
  TaskItemView taskDailyType;
  @BindView(R.id.sign_in_recycler_view)
  RecyclerView mSignInView;
  @BindView(R.id.task_item_enable_keyboard)
  TaskItemView mKeyboardTaskItemView;
  @BindView(R.id.task_item_float_window)
  TaskItemView mFloatTaskItemView;
  @BindView(R.id.keyboard_activate_tips)
  KeyboardActivateTipsView mKeyboardActivateView;
  @BindView(R.id.counting_task)
  CountingTaskView mCountingTaskView;
  @BindView(R.id.task_item_turntable)
  TaskItemView mTurntableTaskItemView;
  @BindView(R.id.task_item_card_game)
  TaskItemView mCardGameTaskItemView;
  @BindView(R.id.task_item_scratch)
  TaskItemView mStratchTaskItemView;

  @BindView(R.id.balance)
  TextView mBalanceText;

  @BindView(R.id.nick_name)
  TextView mNickNameText;

  @BindView(R.id.balance_rmb)
  TextView mBalanceRMBText;

  private void onDailySignInClick(int taskId, TaskItemView taskItemView) {
    onSignInAction(taskId);
  }

  private void onShareClick(int taskId, TaskItemView taskItemView) {
    ((MoneyPresenter) presenter).launchEventByMode(taskId);
  }

  private void onFloatWindowClick(int taskId, TaskItemView taskItemView) {
    ((MoneyPresenter) presenter).onFloatWindowAction(getContext(), taskId);
  }

  private void onDailyRewardClick(int taskId, TaskItemView taskItemView) {
    onDailyRewardAction(taskId);
  }

  /**
   * Requests the reward video with request number 5; the two statistics are sent when the request
   * is made, not when the video finishes.
   */
  private void onRewardVideoClick(int taskId, TaskItemView taskItemView) {
    RewardVideoAdManager.getInstance().requestRewardVideo(MoneyFragment.this, 5);
    NetProfitStatistic.sendVideoClick2();
    AppsFlyerStatistic.sendVideoDouble();
  }

  private void onWallpaperClick(int taskId, TaskItemView taskItemView) {
    ((MoneyPresenter) presenter).onWallpaperAction(getHostActivity(), taskId);
  }

  /**
   * Sends the share text through AppUtil.shareText, ignoring its result, unlike hideLoading, which
   * keeps it.
   */
  private void onShareTaskClick(int taskId, TaskItemView taskItemView) {
    String shareText = getString(R.string.share_content);

    AppUtil.shareText(getContext(), shareText, true);
    NetProfitStatistic.sendShare1();
  }

  private void onDailyTypeClick(int taskId, TaskItemView taskItemView) {
    onDailyTypeAction(taskId);
  }

  /**
   * Passes the tap on the enable-keyboard item to the presenter as is.
   */
  private void onKeyboardTaskClick(int taskId, TaskItemView taskItemView) {
    ((MoneyPresenter) presenter).onTaskTypeClick(taskId);
  }

  private void onCardGameClick(int taskId, TaskItemView taskItemView) {
    CardGameActivity.Companion.start(getContext());
    CardGameStatistic.INSTANCE.sendCardStatistic();
  }

  private void onScratchClick(int taskId, TaskItemView taskItemView) {
    ScratchStatistics.Companion.sendScratchEvent();
    startActivity(new Intent(getContext(), ScratchCardActivity.class));
  }

  /**
   * Only task id 1 does anything: it logs the wheel_a000 operation and opens the turntable; other
   * ids are ignored.
   */
  private void onTurntableClick(int taskId, TaskItemView taskItemView) {
    if (taskId == 1) {
      CoolKeyboardApplication.getKeyboardManager().getInstance().newActionBuilder().setOperationCode("wheel_a000").build()
          .sendStatistic();
      TurntableActivity.Launcher.launch(getContext());
    }
  }

  /**
   * Sets the keyboard task state; the stored reward flag wins over
   * whether the keyboard is currently enabled.
   */
  @Override
  public void refreshData() {
    // Worked order: flag stored gives state 3 even if the keyboard was later disabled; no flag and
    // IME enabled gives 2; otherwise 1.
    boolean taskFinished =
        GeneralPreferences.getInstance().getBoolean("key_is_get_task_enable_keyboard_reward", false);
    if (taskFinished) {
      mKeyboardTaskItemView.setState(3);
    } else {
      if (KeyboardEnableGKActivity.isImeEnabled(getContext())) {
        mKeyboardTaskItemView.setState(2);
      } else {
        mKeyboardTaskItemView.setState(1);
      }
    }
  }

  /**
   * Shows the point count, its cash value and the nickname, each inserted into a format string
   * resource.
   */
  @Override
  public void showUserInfo(UserInfoSync userInfo) {
    mBalanceText.setText(userInfo.getPoint() + "");
    double rmb = (double) userInfo.getPoint();
    // Points are divided by 10000 and printed with two decimals, for example 15000 points gives
    // 1.5, shown as "1.50"; the default locale picks the decimal separator.
    rmb = rmb / 10000;
    String cashText = String.format("%.2f", rmb);
    // The cash string resource is parsed as HTML, so it may carry markup around the amount.
    mBalanceRMBText.setText(Html.fromHtml(String.format(getString(R.string.money_exchange_cash), cashText)));
    mNickNameText.setText(String.format(getString(R.string.money_user_name), userInfo.getNickName()));
  }

  /**
   * The description is "count of max" for the day, built from the share state's count and
   * maxCount; the same pattern follows for reward and sign-in.
   */
  @Override
  public void showDailyShare(DailyShare taskState) {
    mShareTaskItemView.setState(taskState.getState());
    String share =
        String.format(getString(R.string.money_daily_share_desc), taskState.getCount(),
            taskState.getMaxCount());
    mShareTaskItemView.setDescription(share);
  }

  @Override
  public void showDailyReward(DailyReward taskState) {
    itemDailyReward.setState(taskState.getState());
    String share =
        String.format(getString(R.string.money_daily_reward_desc), taskState.getCount(),
            taskState.getMaxCount());
    itemDailyReward.setDescription(share);
  }

  @Override
  public void showDailySignIn(DailySignIn taskState) {
    mDailySignInTaskItemView.setState(taskState.getState());
    String signIn =
        String.format(getString(R.string.money_daily_sign_in_desc), taskState.getCount(),
            taskState.getMaxCount());
    mDailySignInTaskItemView.setDescription(signIn);
  }

  /**
   * Reads the typing task from DailyType.load() directly rather than from the presenter, so it can
   * be called from initViews before any presenter data arrives.
   */
  @Override
  public void refreshTaskStates() {
    DailyType taskState = DailyType.load();
    taskDailyType.setState(taskState.getState());
    String type =
        String.format(getString(R.string.money_type_task_desc), taskState.getCount(),
            taskState.getMaxCount());
    taskDailyType.setDescription(type);
  }

  @Override
  public void showSignIn(SignInList signInData, Date date) {
    signInAdapter.bindData(signInData, date);
  }

  /**
   * Refreshes the float-window item one second later on uiHandler; onDestroy drops the post if the
   * fragment goes away first.
   */
  @Override public void showEmpty() {
    uiHandler.postDelayed(this::refreshFloatTask, 1000L);
  }

  /**
   * Same three-way rule as refreshData: the stored reward flag gives 3, otherwise an enabled float
   * window gives 2, else 1.
   */
  private void refreshFloatTask() {
    boolean taskFinished =
        GeneralPreferences.getInstance().getBoolean("key_is_get_task_float_window_reward", false);
    if (taskFinished) {
      mFloatTaskItemView.setState(3);
    } else {
      if (FloatWindowController.getInstance().isFloatWindowEnabled(getActivity())) {
        mFloatTaskItemView.setState(2);
      } else {
        mFloatTaskItemView.setState(1);
      }
    }
  }

  /**
   * Stored wallpaper flag gives 3; otherwise ActivateController.isActivated() chooses between 2
   * and 1.
   */
  @Override public void refreshWallpaperTask() {
    boolean taskFinished =
        GeneralPreferences.getInstance().getBoolean("key_is_get_task_activate_wallpaper", false);
    if (taskFinished) {
      taskItemChooseWallpaper.setState(3);
    } else {
      if (ActivateController.isActivated()) {
        taskItemChooseWallpaper.setState(2);
      } else {
        taskItemChooseWallpaper.setState(1);
      }
    }
  }

  /**
   * Opens the coin dialog with the earned, doubled and minimum amounts, then maps its reply to an
   * ad: 1 to the sign-in double ad, 0 and 2 to the video double ad with the same request number, 3
   * to the counting video; any other value does nothing.
   */
  @Override
  public void showTaskProgress(int coin, int doubleCoin, int minAtLeast) {
    CoinDoubleDialog coinDoubleDialog = new CoinDoubleDialog(getHostActivity());
    coinDoubleDialog.showWithAmount(coin, doubleCoin, minAtLeast);
    coinDoubleDialog.setOnDoubleListener(new CoinDoubleDialog.OnDoubleListener() {
      @Override
      public void onDoubleResult(int show) {
        if (show == 1) {
          SignInDoubleRewardAdMgr.getInstance().fetchAd(MoneyFragment.this, 4);
          NetProfitStatistic.sendSignDouble();
          AppsFlyerStatistic.sendSignDouble();
        } else if (show == 0) {
          VideoDoubleCoinRewardAdMgr.getInstance().showRewardAd(MoneyFragment.this, 2);
          NetProfitStatistic.sendVideoDouble1();
        } else if (show == 2) {
          VideoDoubleCoinRewardAdMgr.getInstance().showRewardAd(MoneyFragment.this, 2);
          NetProfitStatistic.sendVideoDouble2();
        } else if (show == 3) {
          CountingVideoAdMgr.Companion.getInstance().loadRewardVideo(MoneyFragment.this, 6);
          NetProfitStatistic.sendTimeDouble();
        }
      }
    });
  }

  /**
   * Loads the double-coin banner before showing the coin dialog; loaded or failed, the same dialog
   * appears, so the banner only affects what the dialog can show, not whether it opens.
   */
  @Override
  public void updateTask(int coin, int doubleCoin, int minAtLeast) {
    // Replaces any earlier listener reference; only the newest one is removed by onDestroy.
    coinDoubleAd = new AdLoadListener() {
      @Override
      public void onAdLoaded(int islazyloadads, AdSource adSource, boolean aBoolean, AdConfiguration adConfiguration) {
        // The listener removes itself on its first result so a later load does not reopen this
        // dialog.
        CoinDoubleBannerAd.getInstance().removeAdListener(this);
        // Skips the dialog when the host is gone or finishing; runOnUiThread is used because the
        // ad callback thread is not fixed here.
        if (MoneyFragment.this.getHostActivity() != null && !MoneyFragment.this.getHostActivity().isFinishing()) {
          MoneyFragment.this.getHostActivity().runOnUiThread(() -> onLoadedProgress(coin, doubleCoin, minAtLeast));
        }
      }

      private void onLoadedProgress(int coin, int doubleCoin, int minAtLeast) {
        showTaskProgress(coin, doubleCoin, minAtLeast);
      }

      @Override
      public void onAdLoadFailed(int islazyloadads, String adSource, AdConfiguration adResultError) {
        CoinDoubleBannerAd.getInstance().removeAdListener(this);
        if (MoneyFragment.this.getHostActivity() != null && !MoneyFragment.this.getHostActivity().isFinishing()) {
          MoneyFragment.this.getHostActivity().runOnUiThread(() -> onFailedProgress(coin, doubleCoin, minAtLeast));
        }
      }

      private void onFailedProgress(int coin, int doubleCoin, int minAtLeast) {
        showTaskProgress(coin, doubleCoin, minAtLeast);
      }
    };
    // Listener must be added before loadAd so a quick result is not missed.
    CoinDoubleBannerAd.getInstance().addAdListener(coinDoubleAd);
    CoinDoubleBannerAd.getInstance().loadAd(getHostActivity());
  }

  /**
   * Opens a plain coin-reward dialog for the given amount.
   */
  @Override
  public void showBalance(int coin) {
    ReceiveCoinDialog dialog = new ReceiveCoinDialog(getHostActivity());
    dialog.showCoinReward(coin);
  }

  /**
   * Opens the coin dialog with the task id, the amount just earned and a total.
   */
  @Override
  public void updateTaskItem(int taskId, int amount, int total) {
    ReceiveCoinDialog receiveCoinDialog = new ReceiveCoinDialog(getHostActivity());
    receiveCoinDialog.showWithAmount(taskId, amount, total);
  }

  /**
   * The dialog's extra-reward button shows the coin reward ad with request number 7.
   */
  @Override
  public void showBalance(int taskId, String message) {
    ReceiveCoinDialog2 dialog = new ReceiveCoinDialog2(getHostActivity());
    dialog.setMoreRewardListener(new ReceiveCoinDialog2.OnMoreRewardListener() {
      @Override
      public void onMoreReward() {
        ReceiveCoinRewardAdManager.getInstance().showRewardAd(MoneyFragment.this, 7);
      }
    });
    dialog.showWithCoins(taskId, message);
  }

  /**
   * Opens the share chooser with the share text and stores whether AppUtil.shareText reported
   * success, for onResume to act on.
   */
  @Override
  public void hideLoading() {
    String shareText = getString(R.string.share_content);

    shareSuccess = AppUtil.shareText(getContext(), shareText, true);
  }

  /**
   * Claims the counting reward, then recomputes the view state and applies it; applyState needs
   * the refreshed state to show the claim.
   */
  @Override
  public void hideError() {
    mCountingTaskView.claimReward();
    mCountingTaskView.refreshState();
    mCountingTaskView.applyState();
  }

  /**
   * Sets the claim count limit from the given time, then recomputes and applies the state in the
   * same order as hideError.
   */
  @Override
  public void showCountdown(long time) {
    mCountingTaskView.setClaimCountToLimit(time);
    mCountingTaskView.refreshState();
    mCountingTaskView.applyState();
  }

  /**
   * Null when the host is missing or does not implement Callback, so callers must check.
   */
  @Override
  public Callback getNavigator() {
    FragmentActivity activity = getActivity();
    if (activity instanceof Callback) {
      return (Callback) activity;
    } else {
      return null;
    }
  }

  /**
   * Retry reloads user info, the same request initViews makes first.
   */
  @OnClick(R.id.error_retry)
  public void retryClick() {
    ((MoneyPresenter) presenter).loadUserInfo();
  }

  @OnClick(R.id.exchange)
  public void withdrawCash() {
    // The launch is posted to uiHandler, so it runs after the click returns and is dropped if
    // onDestroy runs first; the statistic is sent at once.
    uiHandler.post(new Runnable() {
      @Override public void run() {
        MoneyFragment.this.startActivity(new Intent(MoneyFragment.this.getContext(), WithdrawActivity.class));
      }
    });

    NetProfitStatistic.sendWinClick("1");
  }

  /**
   * Same posted launch as withdrawCash, for the history screen, logged with "2".
   */
  @OnClick(R.id.exchange_record)
  public void withdrawCashHistory() {
    uiHandler.post(new Runnable() {
      @Override public void run() {
        MoneyFragment.this.startActivity(new Intent(MoneyFragment.this.getContext(),
            WithdrawHistoryActivity.class));
      }
    });

    NetProfitStatistic.sendWinClick("2");
  }

  /**
   * Every resume re-checks the states that can change outside this screen: float window after a
   * delay, wallpaper, the day, the turntable switch and a pending share reset.
   */
  @Override public void onResume() {
    super.onResume();

    showEmpty();
    refreshWallpaperTask();

    // 当日期发生变化时，需要重新加载挣钱的信息
    checkDateChanged();

    // 大转盘
    if (TurntableConfig.Companion.isSwitchOn()) {
      // Hidden with GONE, not INVISIBLE, so the item frees its space when the turntable switch is
      // off.
      mTurntableTaskItemView.setVisibility(View.VISIBLE);
    } else {
      mTurntableTaskItemView.setVisibility(View.GONE);
    }

    // Reset happens once per successful share because the flag is cleared right after.
    if (shareSuccess) {
      ((MoneyPresenter) presenter).resetMoneyState();
      shareSuccess = false;
    }
  }

  /**
   * Compares only the calendar day of the CountingTask time against the account's server
   * date, so a change of day while the fragment sits in the background triggers a refresh on
   * resume. If the task data is not ready yet, it is loaded and the check is skipped until the
   * next resume.
   */
  private void checkDateChanged() {
    // On the first resumes the task may still be loading; this reload returns early so the date
    // check waits for a later resume.
    if (!signInData.isReady()) {
      signInData.load();
      return;
    }

    NetProfitApi netProfit = CoolKeyboardApplication.getKeyboardManager().getNetProfitApi();
    UserInfoSync userInfo = netProfit.getAccount();
    // Without a cached account there is nothing to compare against, so no refresh happens.
    if (userInfo != null && signInData.isReady()) {
      // 日期不同时间坐标也会不同，忽略时间上的差异，只关注日期上的差异
      Date nowDate = new Date(signInData.getTime());
      Date oldDate = userInfo.getDate();

      // Calendar.getInstance() uses the device's default time zone, so the day compared is the
      // local day, for example 23:50 on one day and 00:05 on the next differ and trigger a
      // refresh.
      Calendar nowCalendar = Calendar.getInstance();
      nowCalendar.setTime(nowDate);
      Calendar oldCalendar = Calendar.getInstance();
      oldCalendar.setTime(oldDate);

      // 只比较年月日，不考虑时分秒
      if (nowCalendar.get(Calendar.YEAR) != oldCalendar.get(Calendar.YEAR)
          || nowCalendar.get(Calendar.MONTH) != oldCalendar.get(Calendar.MONTH)
          || nowCalendar.get(Calendar.DAY_OF_MONTH) != oldCalendar.get(Calendar.DAY_OF_MONTH)) {
        // Both arguments are null, so no callback is told when the refresh ends.
        netProfit.refresh(null, null);
      }
    }
  }

  /**
   * Any tap to double a sign-in cell fetches the sign-in view ad with request number 3; the
   * position and coin amount are not used.
   */
  @Override protected void initListener() {
    signInAdapter.setListener(new SignInAdapter.SignInListener() {
      @Override
      public void onDoubleClick(int position, int coin) {
        SignInViewRewardAdMgr.getInstance().fetchAd(MoneyFragment.this, 3);
        NetProfitStatistic.sendSignDouble2();
        AppsFlyerStatistic.sendSignDouble();
      }
    });
  }

  @Override
  public void showLoading2() {
    loadingView.setVisibility(View.VISIBLE);
    dataView.setVisibility(View.GONE);
    errorView.setVisibility(View.GONE);
  }

  @Override
  public void showData2() {
    loadingView.setVisibility(View.GONE);
    dataView.setVisibility(View.VISIBLE);
    errorView.setVisibility(View.GONE);
  }

  /**
   * The message argument is ignored; only the error container is shown.
   */
  @Override
  public void showError(String message) {
    loadingView.setVisibility(View.GONE);
    dataView.setVisibility(View.GONE);
    errorView.setVisibility(View.VISIBLE);
  }

  /**
   * Cancels every pending uiHandler post and unregisters the banner listener before the base
   * teardown, then destroys or releases the shared ad singletons, so any other user of them must
   * reload.
   */
  @Override public void onDestroy() {
    uiHandler.removeCallbacksAndMessages(null);
    CoinDoubleBannerAd.getInstance().removeAdListener(coinDoubleAd);
    coinDoubleAd = null;
    super.onDestroy();
    CoinDoubleBannerAd.getInstance().destroy();
    CoinReceiveBannerAd.getInstance().destroy();
    SignInDoubleRewardAdMgr.getInstance().release();
    SignInViewRewardAdMgr.getInstance().release();
  }

  /**
   * Shows only the loading view without hiding the data or error views, unlike showLoading2.
   */
  @Override public void showLoading() {
    loadingView.setVisibility(View.VISIBLE);
  }

  /**
   * Only hides the loading view; the data itself is not reloaded here.
   */
  @Override
  public void refresh() {
    loadingView.setVisibility(View.GONE);
  }

  /**
   * No-argument Handler binds to the Looper of the thread that constructs the fragment; field
   * initializers run at construction, so it is ready before any method uses it.
   */
  private Handler uiHandler = new Handler();

  /**
   * Task id 1 requests the reward video with request number 1; id 2 asks the presenter to send its
   * event and logs completion; other ids do nothing.
   */
  public void onDailyRewardAction(int taskId) {
    if (taskId == 1) {
      RewardVideoAdManager.getInstance().requestRewardVideo(this, 1);
      NetProfitStatistic.sendVideoClick1();
    } else if (taskId == 2) {
      ((MoneyPresenter) presenter).launchEvent18();
      NetProfitStatistic.sendVideoFinish();
    }
  }

  /**
   * Id 1 checks sign-in against the cached account, which may be null; id 2 sends the finish
   * event; other ids are ignored.
   */
  private void onSignInAction(int taskId) {
    if (taskId == 1) {
      NetProfitApi netProfit = CoolKeyboardApplication.getKeyboardManager().getNetProfitApi();
      ((MoneyPresenter) presenter).checkSignIn(netProfit.getAccount());
    } else if (taskId == 2) {
      ((MoneyPresenter) presenter).launchEvent16();
      NetProfitStatistic.sendSignFinish();
    }
  }

  /**
   * Id 1 always logs the tap; if the keyboard is not an enabled input method it shows the guide
   * dialog and stops, otherwise it turns on the typing function and opens the input screen. Id 2
   * goes to the presenter.
   */
  private void onDailyTypeAction(int taskId) {
    if (taskId == 1) {
      TypeTaskStatistics.sender.sendTypeWinStatistic();
      if (!KeyboardEnableGKActivity.isImeEnabled(getContext())) {

        new DefaultKeyboardGuideDialog(getActivity()).show();

        return;
      } else {
        // 开启逐字任务
        TypeTaskController.Companion.setTypeFunctionOpen(true);
      }
      startActivity(new Intent(getContext(), InputActivity.class));
    } else if (taskId == 2) {
      ((MoneyPresenter) presenter).launchEvent23();
    }
  }

  /**
   * Calls the presenter's refreshData, which differs from this fragment's keyboard-only
   * refreshData.
   */
  public void reloadTypeTask() {
    ((MoneyPresenter) presenter).refreshData();
  }

  /**
   * Dismisses only a dialog that exists and is showing, so repeated calls are harmless.
   */
  public void dismissDialog() {
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }
  }

  // 拦截Back事件
  public boolean onBackPressedCheck() {
    // MainActivity gets first chance: handleBack runs only when canHandleBack is true, and true
    // from both consumes the event; otherwise the base fragment decides.
    FragmentActivity activity = getActivity();
    if (activity instanceof MainActivity) {
      MainActivity mainActivity = (MainActivity) activity;
      if (mainActivity.canHandleBack() && mainActivity.handleBack()) {
        return true;
      }
    }

    return super.onBackPressed();
  }
}
