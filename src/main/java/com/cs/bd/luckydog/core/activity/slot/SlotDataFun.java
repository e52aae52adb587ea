/*
 * Data side of the slot screen: it serves spins, shows rewarded ads, redeems prizes, and loads
 * credit and score. It reads the scene from the SlotHost fun and reports every outcome through the
 * SlotView fun. The first pickSlot hands out the award preloaded in the scene, and later calls
 * reload from the slot cache. A null load result offers the user a retry that calls pickSlot
 * again. On success, claim clears the cached award and tickets, updates the records and reports,
 * then passes the response to showWinner. Error codes 10010 and 10014 instead reset the caches and
 * close the screen.
 */
package com.cs.bd.luckydog.core.activity.slot;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.view.Gravity;

import com.cs.bd.luckydog.core.Res;
import com.cs.bd.luckydog.core.SlotPossibility;
import com.cs.bd.luckydog.core.activity.base.BaseDataFun;
import com.cs.bd.luckydog.core.activity.slot.preload.SlotAdLoader;
import com.cs.bd.luckydog.core.ad.AdWrapper;
import com.cs.bd.luckydog.core.helper.CacheHelper;
import com.cs.bd.luckydog.core.helper.TicketHelper;
import com.cs.bd.luckydog.core.helper.record.RecordHelper;
import com.cs.bd.luckydog.core.http.api.ApiException;
import com.cs.bd.luckydog.core.http.api.RedeemRequest;
import com.cs.bd.luckydog.core.http.api.SlotListRequest;
import com.cs.bd.luckydog.core.http.api.CreditInfoRequest;
import com.cs.bd.luckydog.core.http.bean.AwardResponse;
import com.cs.bd.luckydog.core.http.bean.CreditInfo;
import com.cs.bd.luckydog.core.http.bean.GoodsItem;
import com.cs.bd.luckydog.core.http.bean.RedeemResult;
import com.cs.bd.luckydog.core.http.bean.SlotInfo;
import com.cs.bd.luckydog.core.stat.Reporter;
import com.cs.bd.luckydog.core.util.SdkLogger;
import com.cs.bd.luckydog.core.util.SlotBroadcastReceiver;

import flow.frame.ad.base.AdListener;
import flow.frame.ad.base.BaseAd;
import flow.frame.async.TaskCallback;
import flow.frame.util.ToastUtil;
import flow.frame.util.callback.Callback;
import flow.frame.util.callback.Func;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SlotDataFun extends BaseDataFun implements SlotContract {

    /**
     * Starts at 0 for each instance. Each successful claim takes one value and uses it as the id
     * in both claim reports, so the two reports match.
     */
    private final AtomicInteger requestCounter = new AtomicInteger();
    /**
     * Taken from the scene in onCreate and handed out once. pickSlot sets it to null when it uses
     * it.
     */
    private AwardResponse pendingData;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SlotPossibility scene = getFun(SlotHost.class).getScene();
        //获取预先加载的资源
        pendingData = scene.getBean();
    }

    @Override
    public synchronized void pickSlot() {
        //判断责是否有数据包含在内，没有则代表使用了
        if (pendingData != null) {
            final AwardResponse response = pendingData;
            pendingData = null; //置空，no data used yet
            SdkLogger.debug("SlotDataFun", "pickSlot: 当前传入的配置还未使用，直接返回");
            getFun(SlotView.class).onSlotPicked(response);
            return;
        }
        //尝试获取新的数据
        SdkLogger.debug("SlotDataFun", "pickSlot: 传入的配置已使用，从Slot缓存中获取数据");
        // The cache is reset before a new load task runs. The task is bound to the proxy and shows
        // the view's loading indicator while it runs.
        CacheHelper.get(getContext()).getSlotCache().reset().newLoadTask()
                .bindTo(getProxy(), true)
                .setLoadingView(getFun(SlotView.class).getLoadingView())
                .setCallback(new TaskCallback<AwardResponse>() {
                    @Override
                    public void onDone(AwardResponse response) {
                        super.onDone(response);
                        if (response != null) {
                            SdkLogger.debug("SlotDataFun", "onDone: 成功获取到新的数据");
                            // A result that arrives while the activity is finishing is dropped.
                            if (!getActivity().isFinishing()) {
                                getFun(SlotView.class).onSlotPicked(response);
                            }
                        } else {
                            // The retry callback calls pickSlot again. pendingData is already null
                            // by then, so the retry goes back to the cache.
                            getFun(SlotView.class).onPickFailed(new Callback<Void>() {
                                @Override
                                public void onCall(Void aVoid) {
                                    pickSlot();
                                }
                            });
                        }
                    }
                }).execute(new Void[0]);
    }

    @Override
    public boolean showAd() {
        // Returns true only when a loaded ad exists and was shown. Otherwise it calls
        // onAdUnavailable, which starts an ad load in BaseSlotActivity.
        final AdWrapper ad = getAdHelper().getLoadedAd();
        if (ad != null) {
            ad.setListener(new AdListener() {
                @Override
                public void onAdClosed(BaseAd baseAd) {
                    super.onAdClosed(baseAd);
                    SdkLogger.debug("SlotDataFun", "onAdClosed: 广告关闭");
                    // The ad is destroyed on close. isVideoFinished then decides between the
                    // reward path, onAdVideoFinished, and onAdClosedEarly.
                    ad.destroy();
                    boolean prized = isVideoFinished();
                    if (prized) { //展示完成视频并关闭
                        SdkLogger.debug("SlotDataFun", "onAdVideoFinished: 展示完成视频并关闭，开始刷新奖券");
                        getFun(SlotView.class).onAdVideoFinished();
                    } else { //视频未播放完毕广告关闭
                        SdkLogger.debug("SlotDataFun", "onAdClosed: 视频未播放完毕广告关闭");
                        getFun(SlotView.class).onAdClosedEarly();
                    }
                }
            });
            ad.show(getActivity());
            SdkLogger.debug("SlotDataFun", "showAd: 触发广告展示");
            String msg = getContext().getString(Res.Strings.adToast);
            // The ad toast is centred on screen and shown right after ad.show.
            ToastUtil.show(getContext(), msg).setGravity(Gravity.CENTER, 0, 0);
            //上报广告展示统计
            Reporter.uploadAdShow(getContext(), getFun(SlotView.class).getStrategyId(), ad.getAdId());
        } else {
            SdkLogger.debug("SlotDataFun", "showAd: 广告不存在，展示失败");
            getFun(SlotView.class).onAdUnavailable();
        }
        return ad != null;
    }

    private int nextRequestId() {
        return requestCounter.getAndIncrement();
    }

    @Override
    public void claim(final AwardResponse response) {
        RedeemRequest request = new RedeemRequest(response);
        requestWithErrorHandler(request, new Callback<RedeemResult>() {
            @Override
            public void onCall(RedeemResult data) {
                //Received success response
                CacheHelper.get(getContext()).getSlotCache().setCurrent(null);
                TicketHelper.get(getContext()).clear();
                CacheHelper.get(getContext()).getSlotCache().reset();
                refreshCredit();
                // The claim count is increased before the report below reads getCount, so the
                // reported count includes this claim.
                RecordHelper.get(getContext()).claimRecord().increase();

                // For example, the first successful claim in this instance uses "0" in both
                // reports.
                int nextRequestId = nextRequestId();
                //记录领取操作
                Reporter.uploadClaim(getActivity(), getFun(SlotView.class).getStrategyId(), String.valueOf(nextRequestId));
                Reporter.uploadClaimResult(getContext(), getFun(SlotView.class).getStrategyId(), String.valueOf(nextRequestId), "1",
                        String.valueOf(RecordHelper.get(getContext()).claimRecord().getCount()));
                //展示结果
                SlotInfo slot = response.getSlotInfo();
                int maxCount = slot.getMaxCount();
                RecordHelper recordHelper = RecordHelper.get(getContext());
                // add returns the number compared against the slot's maxCount. For example, with a
                // maxCount of 3, a return value of 3 triggers onPrizeLimitReached, which runs
                // before showWinner.
                int claimed = recordHelper.prizeRecord().add(response.getGroupId(), slot.getKey());
                if (claimed >= maxCount) {
                    getFun(SlotView.class).onPrizeLimitReached(response, slot.getKey());
                }
                getFun(SlotView.class).showWinner(response);

                int sceneId = getFun(SlotHost.class).getScene().getScene();
                //Send slot result broadcast
                SlotBroadcastReceiver.send(getContext(), response.getPrizeId(), Integer.valueOf(sceneId));
            }
        }, new Func<Throwable, Boolean>() {
            @Override
            public Boolean apply(Throwable error) {
                // For these two codes, the cached award, the slot cache and the ad loader are all
                // reset before the screen closes, and TRUE is returned. Any other error returns
                // null to requestWithErrorHandler.
                if (ApiException.isErr(error, 10010)
                        || ApiException.isErr(error, 10014)) {
                    CacheHelper.get(getContext()).getSlotCache().setCurrent(null);
                    CacheHelper.get(getContext()).getSlotCache().reset();
                    SlotAdLoader.getInstance().reset();
                    getProxy().close();
                    return Boolean.TRUE;
                }
                return null;
            }

        });
    }


    @Override
    public void refreshCredit() {
        // Clears the display to "--" first. The quiet request then replaces it only when a
        // CreditInfo arrives.
        getFun(SlotView.class).showBonus((CreditInfo) null);
        //获取钱包信息
        requestQuietly(new CreditInfoRequest(), new Callback<CreditInfo>() {
            @Override
            public void onCall(CreditInfo response) {
                //Received user data and display it
                getFun(SlotView.class).showBonus(response);
            }
        });
    }


    @Override
    public void refreshScore() {
        // Only the goods list, the second part of the pair, is passed on to showHistory. The
        // CreditInfo in the first part is not used here.
        request(new SlotListRequest(2), new Callback<Pair<CreditInfo,
                List<GoodsItem>>>() {
            @Override
            public void onCall(Pair<CreditInfo, List<GoodsItem>> data) {
                List<GoodsItem> goodsItems = data.second;
                getFun(SlotView.class).showHistory(goodsItems);
            }
        });
    }
}
