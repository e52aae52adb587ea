/*
 * Presenter of the raffle. It rebuilds the slot, award response and bonus award from the launch
 * intent, builds the card data once and hands it to the view. draw sends a redeem request. On
 * success it refreshes local data and shows a result dialog, whose close button saves the raffle
 * end and then either shows a loaded ad or finishes the host. Two specific API error codes instead
 * refresh text, start an ad load and finish the host. Other errors get null from the handler.
 */
package com.cs.bd.luckydog.core.activity.raffle;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.cs.bd.luckydog.core.activity.base.BaseDataFun;
import com.cs.bd.luckydog.core.activity.slot.SlotStats;
import com.cs.bd.luckydog.core.ad.AdWrapper;
import com.cs.bd.luckydog.core.db.earn.Lottery;
import com.cs.bd.luckydog.core.helper.DataHelper;
import com.cs.bd.luckydog.core.helper.TextConverter;
import com.cs.bd.luckydog.core.helper.config.ConfigHelper;
import com.cs.bd.luckydog.core.http.api.ApiException;
import com.cs.bd.luckydog.core.http.api.RedeemRequest;
import com.cs.bd.luckydog.core.http.bean.AwardResponse;
import com.cs.bd.luckydog.core.http.bean.RedeemResult;
import com.cs.bd.luckydog.core.http.bean.RaffleAward;
import com.cs.bd.luckydog.core.http.bean.SlotInfo;
import com.cs.bd.luckydog.core.statistic.Statistics;
import com.cs.bd.luckydog.core.util.SdkLogger;

import flow.frame.ad.base.AdListener;
import flow.frame.ad.base.BaseAd;
import flow.frame.util.RandomUtil;
import flow.frame.util.callback.Callback;
import flow.frame.util.callback.Func;

import java.util.List;

public class RaffleScreen extends BaseDataFun implements RaffleActions {

	private SlotInfo slotInfo;
	private AwardResponse response;
	private RaffleData data;
	private RaffleAward mainAward;
	private RaffleAward bonusAward;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getHost().getIntent();
		slotInfo = SlotInfo.fromJson(intent.getStringExtra("lottery"));
		response = AwardResponse.fromJson(intent.getStringExtra("raffle_response"));
		mainAward = response.findAward(slotInfo.getId());
		bonusAward = RaffleAward.fromJson(intent.getStringExtra("bonus_award"));
		// The slot, the response and the bonus award are required here. mainAward may be null,
		// which means no main prize.
		if (slotInfo == null || response == null || bonusAward == null) {
			throw new IllegalStateException("Data exception");
		}
		getFun(RaffleView.class).show(slotInfo, getData());
	}

	public RaffleData getData() {
		// Built once and cached, so the shuffled layout stays the same across later calls.
		if (data == null) {
			SlotInfo slot = slotInfo;
			RaffleAward main = mainAward;
			RaffleAward bonus = bonusAward;
			final Lottery lottery = slot.getLottery();
			int icon = lottery.mIcon;
			Integer hitImg = lottery.mHitImg;
			List<Integer> darkImgs = Lottery.getDarkImgList();
			// Removes the slot's own dark image so that no decoy matches it. The Integer cast
			// selects remove(Object) rather than remove by index.
			darkImgs.remove((Integer) lottery.mDarkImg);
			Integer[] darkImgArr = new Integer[2];
			for (int i = 0; i < 2; i++) {
				// Each pick is removed from the list, so the two decoys always differ.
				darkImgArr[i] = darkImgs.remove(RandomUtil.nextInt(darkImgs.size()));
			}
			int[] images = new int[6];
			// 有主奖时放三张命中图，否则只放两张
			if (main != null) {
				images[0] = hitImg;
				images[1] = hitImg;
				images[2] = hitImg;
				images[3] = darkImgArr[0];
				images[4] = darkImgArr[0];
				images[5] = darkImgArr[1];
			} else {
				images[0] = hitImg;
				images[1] = hitImg;
				images[2] = darkImgArr[0];
				images[3] = darkImgArr[0];
				images[4] = darkImgArr[1];
				images[5] = darkImgArr[1];
			}
			// Only the order is randomised, and the counts chosen above stay the same.
			RandomUtil.shuffle(images);
			data = new RaffleData(main, icon, images, bonus);
		}
		return data;
	}

	@Override
	public void draw() {
		final AwardResponse response = this.response;
		final SlotInfo slotInfo = this.slotInfo;
		final RaffleAward mainAward = this.mainAward;
		final RaffleAward bonusAward = this.bonusAward;
		// The last value is "1" for a free slot and "2" otherwise.
		Statistics.uploadRaffleStart(getContext(), slotInfo.getLottery().getTabCategory(), slotInfo.isFree() ? "1" : "2");
		Statistics.uploadScratchStart(getContext(), slotInfo.getLottery().getTabCategory());
		requestWithErrorHandler(new RedeemRequest(response), new Callback<RedeemResult>() {
			@Override 
			public void onCall(RedeemResult awardResult) {
				// 刷新数据
				DataHelper.getInstance(getContext()).getDataRevise().update(null);
				TextConverter.getInstance(getContext()).refresh();
				DataHelper.getInstance(getContext()).getDataRevise().commit();
				// 展示抽奖结果
				final RaffleDialog dialog = new RaffleDialog(getHost());
				// Captured now so that the close listener can save them after the dialog is
				// dismissed.
				final int activityId = slotInfo.getId();
				final long endTime = slotInfo.getEndTime();
				SdkLogger.debug("RaffleDataFun", "complete: 刮卡结束；活动Id：", activityId, ", 刮卡结束时间：", endTime);
				dialog.showResult(mainAward, bonusAward);
				dialog.setCloseListener(new View.OnClickListener() {
					@Override 
					public void onClick(View v) {
						dialog.dismiss();
						Statistics.uploadResultClose(getContext(), String.valueOf(slotInfo.getType()));
						ConfigHelper.getInstance(getContext()).getPreferences().saveRaffleEnd(activityId, endTime);
						// If an ad shows, the screen finishes when the ad closes.
						if (!showAdIfAvailable()) {
							getHost().finish();
						}
					}
				});
				dialog.show();
				Statistics.uploadResultShow(getContext(), slotInfo.getLottery().getTabCategory());
			}
		}, new Func<Throwable, Boolean>() {
			@Override 
			public Boolean apply(Throwable t) {
				// Any error other than these two codes returns null rather than true, and is not
				// handled here.
				if (!ApiException.isErr(t, 10010) && !ApiException.isErr(t, 10014)) {
					return null;
				}
				TextConverter.getInstance(getContext()).refresh();
				// 加载广告
				SlotStats.SlotAdLoader.getInstance().loadAd();
				getHost().finish();
				return true;
			}
		});
	}

	/**
	 * Returns whether a loaded ad was shown. In that case the host finishes and the ad is
	 * destroyed when the ad closes. With no loaded ad, it records a miss and returns false, so the
	 * caller finishes the host itself.
	 */
	public boolean showAdIfAvailable() {
		final AdWrapper ad = getAdHelper().getLoadedAd();
		if (ad != null) {
			ad.setListener(new AdListener() {
				@Override
				public void onAdClosed(BaseAd adInfo) {
					super.onAdClosed(adInfo);
					getHost().finish();
					ad.destroy();
				}
			});
			Statistics.uploadAdShow(getContext(), "2", ad.getAdId());
			ad.show(getActivity());
		} else {
			Statistics.uploadAdMiss(getContext(), "2");
		}
		return ad != null;
	}

	@Override public SlotInfo getSlotInfo() {
		return slotInfo;
	}
}
