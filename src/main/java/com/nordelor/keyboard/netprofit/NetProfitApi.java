package com.nordelor.keyboard.netprofit;

import android.support.annotation.Nullable;

import com.nordelor.keyboard.netprofit.bean.ProfitResponse;
import com.nordelor.keyboard.netprofit.model.UserInfoSync;
import com.nordelor.keyboard.netprofit.event.NetProfitEvent;
import com.cs.bd.luckydog.core.http.bean.GoodsItem;
import com.cs.bd.luckydog.core.http.bean.RedeemRecord;
import com.cs.bd.luckydog.core.http.bean.RedeemResult;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.List;

/**
 * Description : 操作金币相关的接口
 */

public interface NetProfitApi {

    /**
     * 请求提现进度
     * @param goodsId 商品id
     * @return 请求提现的结果(匹配现在的金币)
     */
    Single<ProfitResponse> queryAward(int goodsId);

    /**
     * Null until an account has been stored by setAccount or by a successful refresh.
     */
    @Nullable UserInfoSync getAccount();

    /**
     * Replaces the cached account directly. No UserInfoEvent is posted.
     */
    void setAccount(UserInfoSync account);

    /**
     * 更新金币信息
     * @param success 回调
     */
    void refresh(Consumer<? super UserInfoSync> success, Consumer<? super Throwable> err);

    /**
     * 订阅金币账号信息
     * @param observer 观察者
     */
    void subscribeAccount(SingleObserver<UserInfoSync> observer);


    /**
     * 获取提现记录
     *
     * @return 提现记录列表Observable
     */
    Single<List<RedeemRecord>> getWithdrawRecords();

    /**
     * 获取商品列表
     * @param type 商品类型
     * @return 商品列表Observable
     */
    Single<List<GoodsItem>> getGoodsList(int type);

    /**
     * 提现
     *
     * @param item 商品
     * @param name 用户名
     * @param account 账号
     * @return 提现结果Observable
     */
    Single<RedeemResult> redeem(GoodsItem item, String name, String account);

    /**
     * 观察金币事件
     * @param type 事件类型
     * @param <T> 事件类
     * @return 观察者
     */
    <T extends NetProfitEvent> Observable<T> observeEvents(Class<T> type);

    // 特殊事件id
    int[] LEVEL_IDS = {
            1,2,3,4,5,
            6,7,8,9,10,
            11,12,13,14,15};
}
