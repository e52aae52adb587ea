/*
 * Acts as the SDK's single entry point. A lazily created singleton holds the Application, the
 * Context and the last SdkParams, and nearly every public call first checks that those params are
 * present. setup stores and persists the params, helps initialize the statistics and ad SDKs,
 * starts the raffle and launch loaders, refreshes A/B config and registers an activity listener
 * once. getSlotPossibility combines a local override or A/B strategy, the loaded raffle response,
 * the stored raffle record and the ad-cache state into a SlotPossibility, and showSlot then
 * requires that result to be playable.
 */
package com.cs.bd.luckydog.core;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.cs.bd.commerce.util.DrawUtils;
import com.cs.bd.commerce.util.thread.CustomThreadExecutorProxy;
import com.cs.bd.luckydog.core.activity.cashout.CashOutLauncher;
import com.cs.bd.luckydog.core.activity.detail.DetailLauncher;
import com.cs.bd.luckydog.core.activity.giftcard.GiftCardLauncher;
import com.cs.bd.luckydog.core.activity.slot.SlotActivity;
import com.cs.bd.luckydog.core.activity.slot.strategy.SlotViewStrategies;
import com.cs.bd.luckydog.core.ad.AdCacheManager;
import com.cs.bd.luckydog.core.helper.ActivityLifeReceiver;
import com.cs.bd.luckydog.core.helper.RaffleHelper;
import com.cs.bd.luckydog.core.helper.data.HelperManager;
import com.cs.bd.luckydog.core.helper.launch.LaunchHelper;
import com.cs.bd.luckydog.core.helper.launch.LaunchResult;
import com.cs.bd.luckydog.core.http.bean.GoodsItem;
import com.cs.bd.luckydog.core.http.bean.AwardResponse;
import com.cs.bd.luckydog.core.http.bean.HomeResponse;
import com.cs.bd.luckydog.core.http.bean.RedeemParamsBuilder;
import com.cs.bd.luckydog.core.http.bean.RedeemRecord;
import com.cs.bd.luckydog.core.http.bean.RedeemResult;
import com.cs.bd.luckydog.core.http.bean.CreditInfo;
import com.cs.bd.luckydog.core.http.bean.RaffleAward;
import com.cs.bd.luckydog.core.http.bean.ConfigInfo;
import com.cs.bd.luckydog.core.http.api.SlotInfoRequest;
import com.cs.bd.luckydog.core.http.api.RedeemRequest;
import com.cs.bd.luckydog.core.http.api.RedeemRecordRequest;
import com.cs.bd.luckydog.core.http.api.CreditInfoRequest;
import com.cs.bd.luckydog.core.http.api.ConfigRequest;
import com.cs.bd.luckydog.core.util.ActivityLifeHelper;
import com.cs.bd.luckydog.core.util.CommonUtils;
import com.cs.bd.luckydog.core.util.SdkLogger;

import flow.frame.FrameCore;
import flow.frame.lib.AdHelper;
import flow.frame.lib.StatisticHelper;
import flow.frame.util.CollectionUtil;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * SDK对内对外的方法接口类
 */
public class LuckyDogSdk {

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile LuckyDogSdk instance;

    public static LuckyDogSdk getInstance() {
        // Checked once without the lock for speed and again inside it, so two threads racing here
        // still create only one instance.
        if (instance == null) {
            synchronized (LuckyDogSdk.class) {
                if (instance == null) {
                    instance = new LuckyDogSdk();
                }
            }
        }
        return instance;
    }

    /**
     * application and context are assigned by the four-argument setup or by tryAutoSetup, and both
     * stay null until one of them runs; every helper below is obtained with context.
     */
    private Application application;
    private Context context;
    /**
     * A non-null value is what isSetup, and so isReady, tests; it is replaced on every setup call.
     */
    private volatile SdkParams setupParams;
    private volatile boolean sdkDebug;
    /**
     * Kept so that the activity listener is registered on the first setup only, not again on later
     * ones.
     */
    private volatile ActivityLifeHelper activityReceiver;

    public Application getApplication() {
        return application;
    }

    public Context getContext() {
        return context;
    }

    private LuckyDogSdk() {
    }

    /**
     * 使用指定的 Application 和 Context 初始化 SDK
     */
    public void setup(Application application, Context context, @NonNull SdkParams params) {
        // Context must be stored before setup(params), because that method fetches every helper
        // with it.
        this.application = application;
        this.context = context;
        DrawUtils.resetDensity(this.context);
        FrameCore.getInstance().init(application);
        setup(params);
    }

    public SdkParams getSetupParams() {
        return setupParams;
    }

    /**
     * Records that an assisted statistics init has been attempted; ensureStatisticSdk uses it to
     * try only once while the statistics SDK reports itself unavailable.
     */
    private volatile boolean statisticInitialized;

    /**
     * Synchronized so that concurrent setups cannot interleave between the firstSetup check, the
     * assignment of setupParams and the one-time listener registration.
     */
    public synchronized void setup(@NonNull SdkParams params) {
        // Only logs when the upload key or secret is empty; it never throws, so setup carries on
        // either way.
        verifyParams(params);
        // Read before setupParams is assigned, so it is true only for the first setup.
        boolean firstSetup = !isSetup();
        this.setupParams = params;
        SdkLogger.setDebug(params.isLogEnable());
        ensureStatisticSdk(params);
        SdkLogger.debug("LuckyDogCore", "setup: 初始化参数：", params);
        // Saving here lets tryAutoSetup rebuild the SDK later from load() without the caller
        // passing the params again.
        HelperManager.getInstance(context).getParamsHelper().save(params);
        HelperManager.getInstance(context).getParamsHelper().apply();
        // prepare must run after setupParams is assigned, because it only logs while isSetup is
        // false.
        prepare();

        // Passes false on the first setup and true on any later one.
        HelperManager.getInstance(context).getAbHelper().refresh(!firstSetup);

        // Reads back the params just assigned, so this equals params.isTestServer().
        boolean testServer = LuckyDogSdk.getInstance().getSetupParams().isTestServer();
        AdHelper.getInstance().setTestServer(testServer);
        SdkLogger.debug("LuckyDogCore", "setup: 切换广告SDK测试服状态为：", testServer);

        AdCacheManager.getInstance().init();

        // The whole method is synchronized, so this null check allows at most one registration
        // across all setup calls.
        if (activityReceiver == null) {
            SdkLogger.debug("LuckyDogCore", "setup: LuckySdkCore注册Activity监听");
            activityReceiver = ActivityLifeReceiver.register(application, false);
        }
    }

    /**
     * 校验上传所需的 ApiKey 和 ApiSecret
     */
    private void verifyParams(SdkParams params) {
        String apiKey = params.getApiKeyForUpload();
        String secret = params.getApiSecretForUpload();
        if (TextUtils.isEmpty(apiKey) || TextUtils.isEmpty(secret)) {
            // Repeats the same error 200 times; the method has no other effect.
            for (int i = 0; i < 200; i++) {
                Log.e("LuckyDogCore", "verifyParams: 【ApiKeyForUpload 和 ApiSecretForUpload 都不能为空！！！！！】" + "============================================");
            }
        }
    }

    /**
     * 统计SDK+广告SDK 辅助初始化
     */
    private void ensureStatisticSdk(SdkParams params) {
        // Availability is queried before the helpInit check, so it is computed even when no
        // assisted init follows.
        boolean available = StatisticHelper.getInstance(context).isAvailable(context);
        if (!params.isHelpInit()) {
            return;
        }

        // 统计SDK可用时每次都初始化，不可用时只尝试一次
        if (!available && statisticInitialized) {
            return;
        }
        statisticInitialized = true;
        SdkLogger.debug("LuckyDogCore", "ensureStatisticSdk: 辅助初始化统计 SDK 和广告 SDK=======================================");
        SdkLogger.debug("LuckyDogCore", "ensureStatisticSdk: 辅助初始化统计 SDK 和广告 SDK=======================================");
        SdkLogger.debug("LuckyDogCore", "ensureStatisticSdk: 辅助初始化统计 SDK 和广告 SDK=======================================");
        StatisticHelper.getInstance(context).autoInit(params);

        // The ad SDK is assisted only through this path, so it is skipped whenever helpInit is
        // false or the statistics attempt returned early.
        ensureAdSdk(params);
    }

    /**
     * 初始化广告sdk
     */
    private void ensureAdSdk(SdkParams params) {
        // Makes up to three attempts: one now, a second at once if the first throws, then one
        // posted to the main thread with a delay of 1000. A third failure is logged and no further
        // attempt is made.
        try {
            AdHelper.getInstance().autoInit(context, params);
        } catch (Throwable e) {
            SdkLogger.errorThrowable("LuckyDogCore", "ensureAdSdk: 尝试自动初始化广告SDK发生异常，进行二次初始化", e);
            try {
                AdHelper.getInstance().autoInit(context, params);
            } catch (Throwable t) {
                SdkLogger.errorThrowable("LuckyDogCore", "ensureAdSdk: 二次初始化广告SDK发生异常，进行延迟初始化", e);

                CustomThreadExecutorProxy.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AdHelper.getInstance().autoInit(context, params);
                        } catch (Throwable throwable) {
                            SdkLogger.errorThrowable("LuckyDogCore", "ensureAdSdk: 延迟初始化广告SDK依然异常，终止广告sdk初始化尝试", throwable);
                        }
                    }
                }, 1000);
            }
        }
    }

    /**
     * 尝试无参初始化礼品卡SDK
     */
    public boolean tryAutoSetup(Application application, Context context) {
        // When the SDK is already set up, the passed application and context are ignored and the
        // method just reports true.
        if (!isSetup()) {
            this.application = application;
            this.context = context;

            SdkLogger.debug("LuckyDogCore", "tryAutoSetup: 尝试自动初始化礼品卡SDK");
            // Returns the params persisted by an earlier setup, or null if none were saved; in
            // that case the SDK stays unset and false is returned.
            SdkParams params = HelperManager.getInstance(this.context).getParamsHelper().load();
            if (params != null) {
                setup(params);
                SdkLogger.debug("LuckyDogCore", "tryAutoSetup: 存在已保存初始化参数，自动初始化成功：", params);
            } else {
                SdkLogger.debug("LuckyDogCore", "tryAutoSetup: 不存在已保存的初始化参数，判定为自动初始化失败");
            }
        }
        // Reflects the outcome whichever branch ran, so callers can test the return value alone.
        return isSetup();
    }

    public boolean isSetup() {
        return setupParams != null;
    }

    /**
     * 判断SDK是否已经初始化
     */
    public boolean isReady() {
        // Identical to isSetup, so every isReady guard below passes exactly when params have been
        // set.
        return isSetup();
    }

    /**
     * 预加载 Lucky Dog 数据
     */
    public void prepare() {
        if (isSetup()) {
            // Starts both loaders. getSlotPossibility later reads the raffle loader's data, and
            // launchEvent goes through the launch helper.
            RaffleHelper.getInstance(context).getLoader().load();
            LaunchHelper.getInstance(context).getLoader().load();
        } else {
            SdkLogger.debug("LuckyDogCore", "prepare: 尝试获取服务器时间但是此时 SDK 还未初始化");
        }
    }

    /**
     * 展示老虎机对话框 （带回调)
     *
     * @param slotPossibility obtained from {@link #getSlotPossibility(int)}
     * @see SlotActivity
     */
    public void showSlot(@NonNull SlotPossibility slotPossibility) {
        if (isReady()) {
            SdkLogger.debug("LuckyDogCore", "showSlot: 调用了 showSlot 接口");
            // Passing a possibility whose isPlayable is false throws, so obtain it from
            // getSlotPossibility first.
            if (!slotPossibility.isPlayable()) {
                throw new IllegalStateException(slotPossibility + " is not available");
            }

            SlotActivity.startSlot(context, slotPossibility);
        } else {
            SdkLogger.debug("LuckyDogCore", "showSlot: 尝试展示老虎机对话框，但是此时未获取到服务器时间");
            // When the SDK is not ready nothing is shown; the call only triggers prepare, which
            // itself just logs while unset. The three open methods below follow the same pattern.
            prepare();
        }
    }

    /**
     * 礼品卡积分详情页
     */
    public void openDetail() {
        if (isReady()) {
            SdkLogger.debug("LuckyDogCore", "openDetail: 调用了 openDetail 接口");
            DetailLauncher.start(context);
        } else {
            SdkLogger.debug("LuckyDogCore", "openDetail: 尝试展示详情页，但是此时未获取到服务器时间");
            prepare();
        }
    }

    /**
     * 礼品卡CashOut 提现模块
     */
    public void openCashOut() {
        if (isReady()) {
            SdkLogger.debug("LuckyDogCore", "openCashOut: 调用了 openCashOut 接口");
            CashOutLauncher.start(context);
        } else {
            SdkLogger.debug("LuckyDogCore", "openCashOut: 尝试展示提现页，但是此时未获取到服务器时间");
            prepare();
        }
    }

    public void openGiftCard() {
        if (isReady()) {
            SdkLogger.debug("LuckyDogCore", "openGiftCard: 调用了 openGiftCard 接口");
            GiftCardLauncher.start(context);
        } else {
            SdkLogger.debug("LuckyDogCore", "openGiftCard: 尝试展示购物卡页，但是此时未获取到服务器时间");
            prepare();
        }
    }

    /**
     * 获取用户积分信息
     */
    @NonNull
    public CreditInfo requestUserData() throws Exception {
        if (!isSetup()) {
            throw new IllegalStateException("当前 SDK 未初始化，无法返回数据");
        }
        // Blocks on the request's execute and lets anything it throws reach the caller.
        return new CreditInfoRequest().execute();
    }

    private boolean hasCachedAd() throws Throwable {
        if ((TextUtils.equals(SdkParams.getSdkName(), "client_sdk"))) {
            // For the client_sdk name the ad cache is queried on the main thread. The answer
            // leaves the callable through a one-element array written inside it and read after
            // callOnMainThread returns.
            final boolean[] results = new boolean[1];
            CommonUtils.callOnMainThread(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    SdkLogger.debug("LuckyDogCore", "call: 在主线程中执行hasAnyLoaded");
                    results[0] = AdCacheManager.getInstance().hasAnyLoaded();
                    SdkLogger.debug("LuckyDogCore", "call: 主线程中执行结果=" + results[0]);
                    return results[0];
                }
            });

            SdkLogger.debug("LuckyDogCore", "getSlotPossibilitySync: 获取当前是否缓存广告结束，hasCachedAd=", results[0]);
            return results[0];
        } else {
            SdkLogger.debug("LuckyDogCore", "hasCachedAd: 当前并非客户端SDK接入，直接同步处理");
            // Other integrations query the cache directly on the calling thread.
            return AdCacheManager.getInstance().hasAnyLoaded();
        }
    }

    /**
     * 返回对应场景老虎机的展示情况
     *
     * @see #showSlot(SlotPossibility)
     */
    public SlotPossibility getSlotPossibility(int scene) {
        if (!isSetup()) {
            return new SlotPossibility(scene, SlotViewStrategies.DISABLE, "LuckyDogSdk has not been setup");
        }
        if (!isReady()) {
            return new SlotPossibility(scene, SlotViewStrategies.DISABLE, "Server time has not been proceed");
        }

        // A non-negative local value overrides A/B. The default -1 means no override, so the
        // per-scene A/B strategy is used.
        int localStrategy = CollectionUtil.getInt(LocalConfig.KEY_SLOT_STRATEGY, -1);
        if (localStrategy >= 0) {
            SdkLogger.debug("LuckyDogCore", "getSlotPossibilitySync: 本地配置生效，强制设置 Slot strategy 为 ", localStrategy);
        } else {
            localStrategy = HelperManager.getInstance(context).getAbHelper().getAbConfig().getSlotStrategy(scene);
        }

        SlotViewStrategies slotStrategy = SlotViewStrategies.getSlotStrategy(localStrategy);
        // Every early return in this method yields a DISABLE possibility with a reason string, so
        // callers only need to check playability.
        if (!slotStrategy.isAvailable()) {
            // close slot
            SdkLogger.debug("LuckyDogCore", "startActivity: 场景：", scene, "已经被 Ab 禁用，无法展示");
            return new SlotPossibility(scene, SlotViewStrategies.DISABLE, "Ab not received or has forbidden this entrance");
        }

        AwardResponse awardResponse = (AwardResponse) RaffleHelper.getInstance(context).getLoader().getData();

        HomeResponse data = awardResponse == null ? null : awardResponse.getHome();
        // Missing data triggers a fresh raffle load and disables this call; a later call can pass
        // this point once the loader holds data.
        if (awardResponse == null || data == null) {
            // ask for slot data
            SdkLogger.debug("LuckyDogCore", "getSlotPossibilitySync: 还未成功请求到服务器的老虎机id");
            RaffleHelper.getInstance(context).getLoader().load();
            return new SlotPossibility(scene, SlotViewStrategies.DISABLE, "Slot net request is not successfully for now");
        } else {
            // Only an available raffle of slot type is supported; any other raffle disables the
            // scene.
            if (!awardResponse.isRaffleAvailable() || !awardResponse.getRaffleAward().isSlot()) {
                // do not support other raffle type yet.
                SdkLogger.debug("LuckyDogCore", "getSlotPossibilitySync: 成功请求到老虎机抽奖数据，但是本地SDK不支持该数据:" + awardResponse);
                return new SlotPossibility(scene, SlotViewStrategies.DISABLE, "Received unsupported slot raffle result");
            }
            RaffleAward raffleAward = awardResponse.getRaffleAward();
            Integer awardId = raffleAward == null ? null : raffleAward.getAwardId();
            if (awardId == null) {
                return new SlotPossibility(scene, SlotViewStrategies.DISABLE, "Received unsupported slot raffle result");
            }

            long activityId = awardResponse.getActivityId();
            // The record is keyed by activity id and award id. Its second element is compared with
            // the daily limit, and a missing record counts as 0.
            Pair<Long, Integer> raffleInfo = HelperManager.getInstance(context).getRaffleRecordHelper().getRecord(activityId, awardId);
            int dailyLeft = raffleInfo != null ? raffleInfo.second : 0;
            // Example: a recorded count of 3 with a daily limit of 3 disables the scene, while 2
            // with the same limit continues.
            if (dailyLeft >= data.getDailyLimit()) {
                // reach the limited count today
                return new SlotPossibility(scene, SlotViewStrategies.DISABLE, "Reached the limitation of slot today");
            }
            // Only reward-after-ad strategies check the ad cache, and needShowAd receives the same
            // count that was just checked against the limit.
            if (slotStrategy.isRewardAfterAd()) {
                try {
                    boolean needShowAd = slotStrategy.needShowAd(context, dailyLeft);

                    boolean hasAd = hasCachedAd();
                    if (needShowAd && !hasAd) {
                        SdkLogger.debug("LuckyDogCore", "getSlotPossibilitySync: AB需要广告，但是此时并没有广告缓存，禁用场景");
                        return new SlotPossibility(scene, SlotViewStrategies.DISABLE, "Slot style require ad but there is no one cached");
                    }
                } catch (Throwable throwable) {
                    // Any exception from needShowAd or hasCachedAd, including the main-thread
                    // path, disables the scene instead of reaching the caller.
                    SdkLogger.debugThrowable("LuckyDogCore", "getSlotPossibilitySync: 发生异常", throwable);
                    return new SlotPossibility(scene, SlotViewStrategies.DISABLE, "Something goes wrong");
                }
            }
            // The checked raffle response is attached to the returned possibility, which showSlot
            // passes on to SlotActivity.
            return new SlotPossibility(scene, slotStrategy, "This entrance is good to go").setBean(awardResponse);
        }
    }

    /**
     * 结算场景事件
     */
    public LaunchResult launchEvent(int scene) {
        // Because isReady matches isSetup, this returns a LaunchResult carrying the reason only
        // before setup.
        if (!isSetup() || !isReady()) {
            return new LaunchResult(scene, "LuckyDogSdk has not been setup", null);
        }

        LaunchResult result = LaunchHelper.getInstance(context).launch(scene);
        if (result.isSuccess()) {
            // reset cached slot data
            SdkLogger.debug("LuckyDogCore", "launchEventSync: 成功结算自定义时间，重置老虎机缓存数据");
            // Only a successful launch resets the raffle loader; a failed launch leaves its slot
            // data in place.
            RaffleHelper.getInstance(context).getLoader().reset();
        }

        return result;
    }

    /**
     * Stored only; within this class, isSdkDebug is the only reader.
     */
    public void setSdkDebug(boolean sdkDebug) {
        this.sdkDebug = sdkDebug;
    }

    public boolean isSdkDebug() {
        return sdkDebug;
    }

    public String getVersion() {
        return String.valueOf("2.6.6");
    }

    public @NonNull
    ConfigInfo requestConfig() throws Exception {
        if (!isSetup()) {
            throw new IllegalStateException("当前 SDK 未初始化，无法返回数据");
        }
        return (new ConfigRequest()).execute();
    }

    public @NonNull
    List<GoodsItem> requestSlotInfo(int scene) throws Exception {
        if (!isSetup()) {
            throw new IllegalStateException("当前 SDK 未初始化，无法返回数据");
        }
        // The execute result is cast to the list type without a check.
        return (List<GoodsItem>) (new SlotInfoRequest(scene)).execute();
    }

    public @NonNull
    RedeemResult redeem(RedeemParamsParcel redeemParamsParcel) throws Exception {
        if (!isSetup()) {
            throw new IllegalStateException("当前 SDK 未初始化，无法返回数据");
        }

        // Copies the nine parcel fields into the builder one to one; the parcel must be non-null
        // or the first getter throws.
        RedeemParamsBuilder builder = new RedeemParamsBuilder()
                .goodsId(redeemParamsParcel.getGoodsId())
                .goodsName(redeemParamsParcel.getGoodsName())
                .price(redeemParamsParcel.getPrice())
                .currency(redeemParamsParcel.getCurrency())
                .account(redeemParamsParcel.getAccount())
                .email(redeemParamsParcel.getEmail())
                .userName(redeemParamsParcel.getUserName())
                .country(redeemParamsParcel.getCountry())
                .phone(redeemParamsParcel.getPhone());

        return (new RedeemRequest(builder)).execute();
    }

    public @NonNull
    List<RedeemRecord> requestSlotList() throws Exception {
        if (!isSetup()) {
            throw new IllegalStateException("当前 SDK 未初始化，无法返回数据");
        }
        // The same unchecked cast as in requestSlotInfo; the list is returned exactly as the
        // request produced it.
        return (List<RedeemRecord>) (new RedeemRecordRequest()).execute();
    }

}
