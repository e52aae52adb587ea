/*
 * Shared view layer of the slot-machine screen. It inflates the score layout or the normal layout,
 * depending on the SDK's direct-reward setting, and wires up the countdown, the close text, the
 * delayed exit tip and two alternating light animations. Data is requested through the
 * SlotContract fun, which answers through the SlotView methods here, such as showBonus,
 * showHistory, showWinner and onAdUnavailable. getStrategyId maps the concrete class to a
 * reporting id with instanceof checks. onResultReported and onCountDownFinished are empty hooks
 * for subclasses. Every exit through the tip or the back key ends in submitResult, which records
 * the exit, reports it and closes the proxy.
 */
package com.cs.bd.luckydog.core.activity.slot;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cs.bd.luckydog.core.LuckyDogSdk;
import com.cs.bd.luckydog.core.Res;
import com.cs.bd.luckydog.core.activity.base.BaseViewFun;
import com.cs.bd.luckydog.core.activity.detail.DetailLauncher;
import com.cs.bd.luckydog.core.activity.slot.preload.SlotAdLoader;
import com.cs.bd.luckydog.core.activity.slot.preload.SlotPrizeLoader;
import com.cs.bd.luckydog.core.activity.slot.strategy.PrimarySlotStrategy;
import com.cs.bd.luckydog.core.activity.slot.strategy.QuaternarySlotStrategy;
import com.cs.bd.luckydog.core.activity.slot.strategy.SecondarySlotStrategy;
import com.cs.bd.luckydog.core.activity.slot.strategy.TertiarySlotStrategy;
import com.cs.bd.luckydog.core.helper.CurrentCreator;
import com.cs.bd.luckydog.core.helper.record.RecordHelper;
import com.cs.bd.luckydog.core.helper.record.RecordResult;
import com.cs.bd.luckydog.core.http.bean.AwardResponse;
import com.cs.bd.luckydog.core.http.bean.CreditInfo;
import com.cs.bd.luckydog.core.http.bean.GoodsItem;
import com.cs.bd.luckydog.core.stat.Reporter;
import com.cs.bd.luckydog.core.util.SdkLogger;
import com.cs.bd.luckydog.core.widget.CountDownTextView;
import com.cs.bd.luckydog.core.widget.FontTextView;
import com.cs.bd.luckydog.core.widget.SimpleAnimationListener;
import com.cs.bd.luckydog.core.widget.TouchBlocker;

import flow.frame.activity.OnBackPressedListener;
import flow.frame.async.HandlerUtil;
import flow.frame.util.DataUtil;
import flow.frame.util.callback.Callback;

import java.util.List;

public abstract class BaseSlotActivity extends BaseViewFun implements View.OnClickListener, SlotView {

    /**
     * Used as the log tag for SdkLogger calls in this class.
     */
    public final String tag;

    public BaseSlotActivity(String tag) {
        this.tag = tag;
    }

    private ViewGroup slotContainer;
    private SlotMachineView slotMachine;
    private CountDownTextView countDownView;
    private TextView closeText;
    private View tipView;

    public SlotMachineView getSlotMachine() {
        return slotMachine;
    }

    public CountDownTextView getCountDownView() {
        return countDownView;
    }

    private FontTextView titleText;
    private FontTextView subtitleText;

    private ImageView prizeIcon;
    private ImageView leftLight, rightLight;
    /**
     * Both lights share these two animations. Each one's end listener restarts both lights with
     * the roles swapped, so the lights keep alternating until onPause clears them.
     */
    private AlphaAnimation fadeInAnim, fadeOutAnim;

    private LinearLayout scoreLayout;
    private TextView scoreText;


    /**
     * Stays null until onAdUnavailable runs, so onDestroy releases it only if an ad load was
     * started.
     */
    private SlotAdLoader adController;
    /**
     * Built on the first createPrizeDrawable call. Later calls return this same drawable whatever
     * currency they pass.
     */
    private Drawable prizeDrawable;//文字图片

    /**
     * Set only by showWinner, and released in onDestroy if it was set.
     */
    private SlotPrizeLoader slotLoader;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This flag picks the layout and decides whether showScore runs, so the score views exist
        // only in the direct-reward layout.
        boolean directReward = LuckyDogSdk.getInstance().getSetupParams().isDirectReward();
        int layout = directReward ? Res.Layouts.WITH_SCORE : Res.Layouts.NORMAL;
        setContentView(layout);
        slotContainer = (ViewGroup) findViewById(Res.Ids.slotContainer);
        slotMachine = (SlotMachineView) findViewById(Res.Ids.slotMachine);
        countDownView = findViewById(Res.Ids.countDown);
        countDownView.setOnClickListener(this);
        countDownView.refresh();
        // The finish callback only forwards to onCountDownFinished, which does nothing unless a
        // subclass overrides it.
        countDownView.setOnFinishListener(new Callback<CountDownTextView>() {
            @Override
            public void onCall(CountDownTextView view) {
                onCountDownFinished();
            }
        });
        titleText = findViewById(Res.Ids.title);
        subtitleText = findViewById(Res.Ids.subtitle);
        prizeIcon = findViewById(Res.Ids.prizeIcon);
        // A full overlay with a TouchBlocker swallows touches so they do not reach the views
        // beneath it.
        View noTouch = findViewById(Res.Ids.noTouch);
        //屏蔽触摸事件
        noTouch.setOnTouchListener(new TouchBlocker());
        initTipView();
        initLightAnimations();
        initSkipText();
        // refreshCredit first shows "--" through showBonus(null), then replaces it with the
        // fetched credit.
        getFun(SlotContract.class).refreshCredit();
        if (directReward) {
            // scoreLayout and scoreText are looked up only in showScore, and showHistory writes to
            // them. The refreshScore call made there is what leads to showHistory.
            showScore();
        }
    }

    private void initTipView() {
        tipView = findViewById(Res.Ids.tip);
        tipView.setOnClickListener(this);
        tipView.setVisibility(View.GONE);
        // The tip starts hidden and appears 3000 ms later through showTipTask. onDestroy removes
        // this callback so it cannot run after the screen is gone.
        HandlerUtil.getMainHandler().postDelayed(showTipTask, 3000);
        // The listener returns true on every back press. It always reports type "2", but it exits
        // through submitResult only once the tip has become visible. Before the 3 s delay, back
        // therefore only reports.
        getProxy().addBackPressedListener(new OnBackPressedListener() {
            @Override
            public boolean onBackPressed() {
                onResultReported("2");
                if (tipView.getVisibility() == View.VISIBLE) {
                    submitResult("2");
                }
                return true;
            }
        });
    }

    /**
     * Hook called with "1" for a tip click and "2" for a back press, always before submitResult
     * runs.
     */
    protected void onResultReported(String type) {
    }

    private final Runnable showTipTask = new Runnable() {
        @Override
        public void run() {
            tipView.setVisibility(View.VISIBLE);
        }
    };

    private void initLightAnimations() {
        leftLight = findViewById(Res.Ids.leftLight);
        rightLight = findViewById(Res.Ids.rightLight);
        fadeInAnim = new AlphaAnimation(0.1f, 1f);
        fadeInAnim.setDuration(400);
        fadeInAnim.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                leftLight.startAnimation(fadeOutAnim);
                rightLight.startAnimation(fadeInAnim);
            }
        });
        fadeOutAnim = new AlphaAnimation(1f, 0.1f);
        fadeOutAnim.setDuration(400);
        fadeOutAnim.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                leftLight.startAnimation(fadeInAnim);
                rightLight.startAnimation(fadeOutAnim);
            }
        });
    }

    private void initSkipText() {
        int retryResId = Res.Strings.exitLabel;
        closeText = (TextView) findViewById(Res.Ids.close);
        closeText.setOnClickListener(this);
        closeText.setText(retryResId);
        // setFlags replaces every paint flag. The text is plain (dither only) when the label is
        // the retry string and underlined otherwise. Anti-aliasing is set again on the next line
        // because setFlags clears it.
        int flag = (retryResId == SlotView.RETRY_TEXT_RES) ? Paint.DITHER_FLAG : Paint.UNDERLINE_TEXT_FLAG;
        closeText.getPaint().setFlags(flag);
        closeText.getPaint().setAntiAlias(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The loop starts with the left light fading out and the right light fading in. The two
        // end listeners keep it going from there.
        leftLight.startAnimation(fadeOutAnim);
        rightLight.startAnimation(fadeInAnim);
    }

    @Override
    public void onPause() {
        super.onPause();
        leftLight.clearAnimation();
        rightLight.clearAnimation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adController != null) {
            adController.release();
        }
        if (slotLoader != null) {
            slotLoader.release();
        }
        HandlerUtil.getMainHandler().removeCallbacks(showTipTask);
    }

    @Override
    public void onAdUnavailable() {
        // SlotDataFun.showAd calls this when no loaded ad exists. It starts loading through the
        // shared SlotAdLoader, and onDestroy releases that loader.
        adController = SlotAdLoader.getInstance();
        adController.load();
    }

    @Override
    public void showBonus(@Nullable CreditInfo creditInfo) {
        // A null creditInfo shows "--" in both texts and leaves the icon unchanged. refreshCredit
        // passes null before its request returns.
        titleText.setText(creditInfo != null ? creditInfo.getCoinText() : "--");
        subtitleText.setText(creditInfo != null ? creditInfo.getCashText() : "--");
        if (creditInfo != null) {
            String targetCurrency = creditInfo.getCurrency();
            // Direct reward always shows the coin icon. Otherwise "$" uses the dollar drawable,
            // and any other currency gets a generated text drawable.
            if (LuckyDogSdk.getInstance().getSetupParams().isDirectReward()) {
                //显示金币图标
                prizeIcon.setImageResource(Res.Drawables.coin);
            } else if ("$".equals(targetCurrency)) {
                //显示美元符号
                prizeIcon.setImageResource(Res.Drawables.dollar);
            } else {
                //生成文字图片
                prizeIcon.setImageDrawable(createPrizeDrawable(targetCurrency));
            }
        }
    }

    private Drawable createPrizeDrawable(String currency) {
        if (prizeDrawable == null) {
            // Builds a 20x20 drawable with 12.5 text and a three-stop gold colour set from the
            // currency text.
            CurrentCreator.Builder builder = new CurrentCreator.Builder(currency)
                    .textSize(12.5f).width(20).height(20)
                    .colors("#efac1c", "#fffc89", "#efac1c");
            prizeDrawable = CurrentCreator.create(getContext(), builder);
        }
        return prizeDrawable;
    }

    public void showSlot() {
        // Only switches the container when it is not already visible, so repeated calls log once.
        if (slotContainer.getVisibility() != View.VISIBLE) {
            SdkLogger.debug(tag, "showSlot: 切换老虎机为可见");
            slotContainer.setVisibility(View.VISIBLE);
        }
    }

    public void onCountDownFinished() {
    }

    @Override
    public void onAdVideoFinished() {
    }

    @Override
    public void onClick(View v) {
        // Close and tip clicks are ignored while the slot machine is spinning.
        if (v == closeText) {
            if (!getSlotMachine().isRunning()) {
                // Close reports the click, opens the detail screen and finishes the activity,
                // without going through submitResult.
                Reporter.uploadCloseClick(getActivity(), getStrategyId());
                DetailLauncher.start(getContext());
                getActivity().finish();
            }
        } else if (v == tipView) {
            if (!getSlotMachine().isRunning()) {
                onResultReported("1");
                submitResult("1");
            }
        }
    }

    private void submitResult(String type) {
        // The exit record returns a result whose id is sent as the request id in the exit report.
        // Reaching the record's limit also opens the detail screen before the proxy closes.
        RecordResult result = RecordHelper.get(getActivity()).exitRecord().record();
        String requestId = result.getId();
        Reporter.uploadExit(getActivity(), getStrategyId(), type, requestId);
        if (result.reachedLimit()) {
            DetailLauncher.start(getActivity());
        }
        getProxy().close();
    }

    private void showScore() {
        scoreLayout = (LinearLayout) findViewById(Res.Ids.scoreLayout);
        scoreText = (TextView) findViewById(Res.Ids.scoreText);
        getFun(SlotContract.class).refreshScore();
    }

    @Override
    public void showHistory(List<GoodsItem> history) {
        //刷新积分
        GoodsItem goodsItem = DataUtil.first(history);
        // An empty history leaves the score untouched.
        if (goodsItem == null) {
            return;
        }
        // Score is the credit price divided by the currency price, both taken from the first item.
        // For example, 1000 / 100 gives 10. Integer division drops any remainder, and a rate of 0
        // leaves the score hidden.
        int rate = DataUtil.toInt(goodsItem.getCurrencyPrice());
        if (rate == 0) {
            return;
        }
        int currentCoin = goodsItem.getCreditPrice();
        SdkLogger.debug(tag, "积分价格 = " + goodsItem.getCreditPrice() + " 货币价格 = " + goodsItem.getCurrencyPrice());
        int score = currentCoin / rate;
        scoreLayout.setVisibility(View.VISIBLE);
        scoreText.setText(String.valueOf(score));
    }

    @Override
    public void showWinner(AwardResponse response) {
        // Called by SlotDataFun.claim after a successful redeem. It starts loading the prize by
        // its id, and onDestroy releases the loader.
        slotLoader = SlotPrizeLoader.getInstance();
        slotLoader.load(response.getPrizeId());
    }

    //统计用的策略编号
    @Override
    public String getStrategyId() {
        // The four strategy classes map to "1" to "4", and any other subclass reports "5".
        if (this instanceof PrimarySlotStrategy) return "1";
        if (this instanceof SecondarySlotStrategy) return "2";
        if (this instanceof TertiarySlotStrategy) return "3";
        if (this instanceof QuaternarySlotStrategy) return "4";
        return "5";
    }
}
