/*
 * The base activity of a slot play. onCreate sets the reel listener and starts a 3 s countdown.
 * When the countdown ends the slot is shown and SlotContract is asked to pick, and the picked
 * award is stored and spun to. When the reels stop, the play is counted and SlotViewStrategies
 * decides between claiming at once and showing an ad first. If the ad is watched to the end, the
 * stored award is claimed; if the pick fails, the countdown restarts.
 */
package com.cs.bd.luckydog.core.activity.slot.strategy;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.cs.bd.luckydog.core.Res;
import com.cs.bd.luckydog.core.activity.slot.BaseSlotActivity;
import com.cs.bd.luckydog.core.activity.slot.SlotContract;
import com.cs.bd.luckydog.core.activity.slot.SlotHost;
import com.cs.bd.luckydog.core.activity.slot.SlotMachineView;
import com.cs.bd.luckydog.core.helper.data.HelperManager;
import com.cs.bd.luckydog.core.http.bean.AwardResponse;
import com.cs.bd.luckydog.core.util.SdkLogger;

import flow.frame.async.TaskListener;
import flow.frame.util.callback.Callback;

/**
 * The play of the slot screen: after the countdown the draw is picked and the reels spin to it;
 * when they stop, the award is claimed, at once or after an ad as the strategy says.
 */
public abstract class SlotStrategy extends BaseSlotActivity {
    /** Countdown before the reels spin. */
    static final long COUNTDOWN_MILLIS = 3000;

    /**
     * The award being played; it is set at pick and again at stop, and read when the ad ends. It
     * stays null until a pick arrives, so an earlier ad end claims nothing.
     */
    private AwardResponse current;

    public SlotStrategy(String tag) {
        super(tag);
    }

    protected SlotViewStrategies getStrategies() {
        return getFun(SlotHost.class).getStrategies();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the countdown so that a spin's stop reaches onSpinStopped.
        getSlotMachine().setListener(new SlotMachineView.SlotListener() {
            @Override
            public void onSpinStart() {
            }

            @Override
            public void onStopped(Object result) {
                // The result is expected to be the AwardResponse passed to spin.
                onSpinStopped((AwardResponse) result);
            }

            @Override
            public void onIdle() {
            }
        });
        getCountDownView().startCountDown(COUNTDOWN_MILLIS);
    }

    @Override
    public void onCountDownFinished() {
        showSlot();
        getFun(SlotContract.class).pickSlot();
    }

    @Override
    public void onSlotPicked(AwardResponse data) {
        current = data;
        getSlotMachine().spin(data);
    }

    @Override
    public void onPickFailed(Callback<Void> retry) {
        SdkLogger.debug(tag, "onPickFailed: 获取老虎机数据失败，倒计时后重试");
        // After another countdown, onCountDownFinished asks for a pick again, so picks repeat
        // until one succeeds.
        getCountDownView().startCountDown(COUNTDOWN_MILLIS);
    }

    /** The reels show the award: claim it, or show the ad first. */
    protected void onSpinStopped(AwardResponse result) {
        current = result;
        long activityId = result.getActivityId();
        // Without a raffle award nothing is counted and played is 0.
        Integer awardId = result.getRaffleAward() != null ? result.getRaffleAward().getAwardId() : null;
        // Played is one less than what increase returns. If it returns 2, played is 1, so
        // QUATERNARY shows an ad (1 is odd) and TERTIARY does too (1 is more than 0).
        int played = awardId == null ? 0 : HelperManager.getInstance(getContext()).getRaffleRecordHelper()
                .increase(activityId, awardId) - 1;
        SlotViewStrategies strategies = getStrategies();
        // PRIMARY and DISABLE do not reward after an ad, so their awards are claimed at once.
        if (strategies.isRewardAfterAd() && strategies.needShowAd(getContext(), played)) {
            getFun(SlotContract.class).showAd();
        } else {
            getFun(SlotContract.class).claim(result);
        }
    }

    @Override
    public void onAdVideoFinished() {
        super.onAdVideoFinished();
        if (current != null) {
            // Claims the award stored at spin stop.
            getFun(SlotContract.class).claim(current);
        }
    }

    @Override
    public void onAdClosedEarly() {
        // Nothing is claimed, and current keeps its award.
        SdkLogger.debug(tag, "onAdClosedEarly: 广告未看完，不发放奖励");
    }

    @Override
    public void onPrizeLimitReached(AwardResponse result, String slotKey) {
        // Only logs the event; no claim is made.
        SdkLogger.debug(tag, "onPrizeLimitReached: ", slotKey);
    }

    @Override
    public TaskListener getLoadingView() {
        // Looked up once; the returned listener shows this view while a task runs and hides it
        // when the task ends.
        final View noTouch = findViewById(Res.Ids.noTouch);
        return new TaskListener() {
            @Override
            public void onTaskStart() {
                noTouch.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTaskFinish() {
                noTouch.setVisibility(View.GONE);
            }
        };
    }
}
