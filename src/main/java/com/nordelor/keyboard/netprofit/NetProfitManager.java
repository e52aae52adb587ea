/*
 * A singleton that implements NetProfitApi on top of LuckyDogSdk2. init configures and prepares
 * the SDK, then starts a first account refresh. Each query is a Single.create whose loader checks
 * for a network connection, calls the SDK and emits a result or an error; null lists and accounts
 * are turned into errors. refresh caches the fetched account and posts UserInfoEvent on the shared
 * RxBus, queryAward posts AwardEvent there, and observeEvents exposes that bus by event class.
 * redeem chains a fresh account fetch, a points check and the SDK redeem, which in turn starts
 * another refresh.
 */
package com.nordelor.keyboard.netprofit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.nordelor.keyboard.AppConfig;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.base.buychannel.BuyChannelManager;
import com.nordelor.keyboard.common.util.AppUtils;
import com.nordelor.keyboard.netprofit.bean.ProfitResponse;
import com.nordelor.keyboard.netprofit.model.UserInfoSync;
import com.nordelor.keyboard.netprofit.event.AwardEvent;
import com.nordelor.keyboard.netprofit.event.NetProfitEvent;
import com.nordelor.keyboard.netprofit.event.UserInfoEvent;
import com.nordelor.keyboard.netprofit.exception.EventException;
import com.nordelor.keyboard.netprofit.exception.RedeemException;
import com.nordelor.keyboard.netprofit.exception.UserInfoException;
import com.nordelor.keyboard.store.faceapi.except.NoNetworkException;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.cs.bd.luckydog.core.LuckyDogSdk2;
import com.cs.bd.luckydog.core.RedeemParamsParcel;
import com.cs.bd.luckydog.core.SdkParams;
import com.cs.bd.luckydog.core.helper.launch.LaunchResult;
import com.cs.bd.luckydog.core.http.bean.CreditInfo;
import com.cs.bd.luckydog.core.http.bean.GoodsItem;
import com.cs.bd.luckydog.core.http.bean.RedeemRecord;
import com.cs.bd.luckydog.core.http.bean.RedeemResult;
import com.sylario.coolkeyboard.base.rx.RxBus;
import com.sylario.coolkeyboard.base.utils.NetUtils;
import com.lezhuan.luckykeyboard.R;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.operators.single.SingleError;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Description : 操作引擎的类
 */

public class NetProfitManager implements NetProfitApi {
    /**
     * Main-thread handler used to post AwardEvent, so the bus receives it on the main thread
     * whichever thread ran the query.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Carries AwardEvent and UserInfoEvent. observeEvents reads from this bus.
     */
    RxBus eventBus = new RxBus();
    /**
     * Created lazily by getInstance, which checks twice around a class lock.
     */
    private static NetProfitManager instance;

    /**
     * Last account delivered by refresh or passed to setAccount; null until one of them has run.
     */
    private UserInfoSync account;

    /**
     * Subscription of the running refresh; while it is live, further refresh calls start nothing.
     */
    private Disposable refreshDisposable;

    private NetProfitManager() {
    }

    public static NetProfitManager getInstance() {
        if (instance == null) {
            synchronized (NetProfitManager.class) {
                if (instance == null) {
                    instance = new NetProfitManager();
                }
            }
        }
        return instance;
    }

    /**
     * Setup must come before prepare. The final refresh passes null callbacks, so it only updates
     * the cached account and posts an UserInfoEvent.
     */
    public void init(Context context) {
        // The channel string must parse as an int, or init throws NumberFormatException before the
        // SDK is set up.
        SdkParams params = new SdkParams()
                .setCid(context.getString(R.string.cfg_commerce_cid))
                .setChannel(Integer.parseInt(AppUtils.getChannel(context)))
                .setDataChannel(AppConfig.DATA_CHANNEL)
                .setStatisticsProductId(AppConfig.STATISTICS_PRODUCT_ID)
                .setClientBuychannel(null)
                .setInstallTimestamp(AppUtils.getInstallTime())
                .setUserFrom(BuyChannelManager.getInstance().getChannelType())
                .setLogEnable(true)
                .setTestServer(false)
                .setHelpInit(false)
                .setBubbleDragon(false)
                .setApiKey("YOUR_API_KEY")
                .setApiSecret("YOUR_API_SECRET");

        LuckyDogSdk2.getInstance(context).setup(params);
        LuckyDogSdk2.getInstance(context).prepare();

        refresh(null, null);
    }

    /**
     * 发出提现进度通知
     * @param goodsId 商品id
     * @param res 进度
     */
    private void postAward(int goodsId, ProfitResponse res) {
        eventBus.post(new AwardEvent(goodsId, res));
    }


    @Override
    public Single<ProfitResponse> queryAward(final int goodsId) {
        // No scheduler is applied, so the blocking SDK call runs on whichever thread the caller
        // subscribes on.
        return Single.create(emitter -> loadAward(goodsId, emitter));
    }

    private void loadAward(int goodsId, SingleEmitter emitter) throws Exception {
        // Without a network the request fails at once with NoNetworkException, and the SDK is
        // never called.
        if (!NetUtils.isNetworkAvailable(CoolKeyboardApplication.getAppContext())) {
            emitter.onError(new NoNetworkException());
            return;
        }
        try {
            LaunchResult result = LuckyDogSdk2.getInstance(CoolKeyboardApplication.getAppContext()).launchEvent(goodsId);
            if (result.isSuccess()) {
                ProfitResponse res = new ProfitResponse(result.getResult(), result.getData());
                emitter.onSuccess(res);
                // The subscriber gets the result first; the AwardEvent follows on the main thread.
                handler.post(() -> notifyAward(goodsId, res));
            } else {
                // A failed launch carries the SDK error code and message in an EventException.
                emitter.onError(new EventException(result.getErrorCode(), result.getErrorMessage()));
            }
        } catch (Throwable e) {
            emitter.onError(e);
        }
    }

    private void notifyAward(int goodsId, ProfitResponse res) {
        postAward(goodsId, res);
    }

    @Override
    @Nullable
    public UserInfoSync getAccount() {
        return account;
    }


    @Override
    public void setAccount(UserInfoSync account) {
        this.account = account;
    }

    @Override
    public void refresh(Consumer<? super UserInfoSync> success,
            Consumer<? super Throwable> err) {
        // A call made while a refresh is still running returns without subscribing, and its
        // callbacks are not called.
        if ((refreshDisposable == null || refreshDisposable.isDisposed())) {
            // The fetch runs on the io scheduler and results are handled on the main thread.
            // success and err may be null, as init and loadRedeem pass them.
            refreshDisposable = fetchAccountStream()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(account -> {
                        // The cache is updated before UserInfoEvent listeners and the success
                        // callback run, so they see the new account through getAccount.
                        this.account = account;
                        notifyAccount(account);
                        if (success != null) {
                            success.accept(account);
                        }
                    }, error -> {
                        if (err != null) {
                            err.accept(error);
                        }
                    });
        }
    }


    @Override
    public void subscribeAccount(SingleObserver<UserInfoSync> observer) {
        // Unlike refresh, this neither caches the result nor posts an UserInfoEvent.
        fetchAccountStream()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    private void notifyAccount(UserInfoSync account) {
        eventBus.post(new UserInfoEvent(account));
    }

    /**
     * 获取连接金币账号的Observable
     * @return Observable
     */
    private Single<UserInfoSync> fetchAccountStream() {
        // Logs SDK readiness when the stream is built, not when it is subscribed.
        DebugLog.log("MoneyFragment", "isReady:" + LuckyDogSdk2.getInstance(CoolKeyboardApplication.getAppContext()).isReady());
        // 刷新一次账户的信息
        return Single.create(NetProfitManager::loadAccount);
    }

    /**
     * 载入积分账户信息
     *
     * @param emitter es
     * @throws Exception e
     */
    private static void loadAccount(SingleEmitter emitter)
            throws Exception {
        if (!NetUtils.isNetworkAvailable(CoolKeyboardApplication.getAppContext())) {
            emitter.onError(new NoNetworkException());
            return;
        }
        try {
            CreditInfo credits = LuckyDogSdk2.getInstance(CoolKeyboardApplication.getAppContext()).getCredits();
            if (credits != null) {
                emitter.onSuccess(new UserInfoSync(credits));
            } else {
                // A null CreditInfo and any thrown error both arrive as UserInfoException; apart
                // from NoNetworkException, subscribers see only that type.
                emitter.onError(new UserInfoException("return userinfo is null"));
            }
        } catch (Throwable e) {
            emitter.onError(new UserInfoException(e));
        }
    }

    @Override
    public <T extends NetProfitEvent> Observable<T> observeEvents(Class<T> type) {
        return eventBus.observe(type);
    }

    @Override
    public Single<List<GoodsItem>> getGoodsList(int type) {
        return Single.create(emitter -> loadGoodsList(type, emitter));
    }

    private static void loadGoodsList(int type, SingleEmitter emitter)
            throws Exception {
        if (!NetUtils.isNetworkAvailable(CoolKeyboardApplication.getAppContext())) {
            emitter.onError(new NoNetworkException());
            return;
        }
        try {
            List<GoodsItem> goods = LuckyDogSdk2.getInstance(CoolKeyboardApplication.getAppContext()).getGoods(type);
            // A null list from the SDK becomes a RuntimeException, so subscribers never get a null
            // success.
            if (goods == null) {
                emitter.onError(new RuntimeException("返回商品列表为null"));
            } else {
                emitter.onSuccess(goods);
            }
        } catch (Throwable e) {
            emitter.onError(e);
        }
    }

    /**
     * Packs the arguments into a RedeemParamsParcel up front; the network check and SDK call run
     * only once the Single is subscribed.
     */
    public Single<RedeemResult> createRedeem(int id, @Nullable String title,
            int credits, String result, String txNo, int payScene, String qq,
            @Nullable String storeId, int type) {
        RedeemParamsParcel params = new RedeemParamsParcel(id, title, credits, result, txNo,
                payScene, qq, storeId, type);
        return Single.create(emitter -> loadRedeem(params, emitter));
    }

    private void loadRedeem(RedeemParamsParcel params, SingleEmitter<RedeemResult> emitter)throws Exception {
        if (!NetUtils.isNetworkAvailable(CoolKeyboardApplication.getAppContext())) {
            emitter.onError(new NoNetworkException());
            return;
        }
        try {
            RedeemResult redeem = LuckyDogSdk2.getInstance(CoolKeyboardApplication.getAppContext()).redeem(params);

            if (redeem != null) {
                // After a successful redeem, a refresh updates the cached credits and posts an
                // UserInfoEvent.
                refresh(null, null);
                emitter.onSuccess(redeem);
            } else {
                emitter.onError(new RedeemException("redeem failed"));
            }
        } catch (Throwable e) {
            // Thrown errors are wrapped in RedeemException, the same type used for a null result.
            emitter.onError(new RedeemException(e));
        }
    }

    @Override
    public Single<RedeemResult> redeem(GoodsItem item, String name, String extra) {
        // Fetches a fresh account instead of reading the cache, then checks its points against the
        // price. A fetch error ends the chain before any redeem call.
        return fetchAccountStream()
                .flatMap(account -> checkAndRedeem(item, name, extra, account));
    }

    /**
     * 查看兑换条件
     *
     * @param item
     *         商品
     * @param name
     *         姓名
     * @param account
     *         账号
     * @param account1
     *         账户
     * @return Single<{@link RedeemResult}> 结果
     * @throws Exception
     */
    private SingleSource checkAndRedeem(final GoodsItem item,
            final String name, final String account, UserInfoSync account1) throws Exception {
        // Example: 500 points against a price of 500 passes, while 499 fails without calling the
        // SDK. On success, name goes to result, the nickname to qq and the third argument to
        // storeId, with credits 2 and type 1.
        if (account1.getPoint() >= item.getPrice()) {
            return createRedeem(item.getId(), "", 2, name, "", 0,
                    account1.getNickName(), account, 1);
        }
        // SingleError calls the Callable on each subscription, so every subscriber gets its own
        // RedeemException.
        return new SingleError<>(
                (Callable<Throwable>) () -> new RedeemException("point not enough"));
    }


    @Override
    public Single<List<RedeemRecord>> getWithdrawRecords() {
        // As with the other loaders, the SDK call runs on whatever thread subscribes.
        return Single.create(NetProfitManager::loadWithdrawRecords);
    }


    private static void loadWithdrawRecords(SingleEmitter emitter)
            throws Exception {
        if (!NetUtils.isNetworkAvailable(CoolKeyboardApplication.getAppContext())) {
            emitter.onError(new NoNetworkException());
            return;
        }
        try {
            List<RedeemRecord> redeemRecords = LuckyDogSdk2.getInstance(CoolKeyboardApplication.getAppContext()).getRedeemRecords();
            // A null record list becomes a RuntimeException rather than an empty list.
            if (redeemRecords == null) {
                emitter.onError(new RuntimeException("返回提现记录为null"));
            } else {
                emitter.onSuccess(redeemRecords);
            }
        } catch (Throwable e) {
            emitter.onError(e);
        }
    }
}
