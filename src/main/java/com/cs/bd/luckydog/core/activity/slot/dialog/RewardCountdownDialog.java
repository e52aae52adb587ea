/*
 * Shows a goods item's ticket reward and progress, and switches between a claim button and a
 * countdown area depending on the ticket and progress counts. updateState picks the mode once,
 * during construction, from the GoodsItem counts and the currentCount passed in. Claiming runs the
 * claim callback but keeps the dialog open; tapping the countdown text closes it, and the back key
 * closes it only after the caller has called setCanDismiss(true). Show and claim events are
 * reported with sourceId.
 */
package com.cs.bd.luckydog.core.activity.slot.dialog;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cs.bd.luckydog.core.R;
import com.cs.bd.luckydog.core.http.bean.GoodsItem;
import com.cs.bd.luckydog.core.statistic.StatisticsHelper;
import com.cs.bd.luckydog.core.widget.CountDownTextView;
import com.cs.bd.luckydog.core.widget.LuckyFontTextView;

import flow.frame.activity.ActivityProxy;
import flow.frame.activity.BaseDialog;
import flow.frame.util.callback.Callback;
import flow.frame.util.callback.Callbacks;

import java.text.NumberFormat;

/**
 * 游戏券奖励对话框
 */
public class RewardCountdownDialog extends BaseDialog implements View.OnClickListener {

    /**
     * targetCount and ticketCount are filled from the GoodsItem in bindData; currentCount is the
     * progress passed in by the caller.
     */
    private int targetCount;
    private int currentCount;

    private LinearLayout countdownLayout;
    private TextView hintView;
    private LuckyFontTextView claimButton;
    private CountDownTextView countDownView;

    private int ticketCount;
    private Callback<Void> claimCallback;
    private Callback<Void> closeCallback;

    private String ticketLabel;
    private String progressFormat;
    private String doneText;

    private long countdownMillis;
    private String sourceId;

    /**
     * Starts false and is cleared on each claim, so back closes the dialog only between a
     * setCanDismiss(true) call and the next claim.
     */
    private boolean canDismiss = false;

    public RewardCountdownDialog(@NonNull ActivityProxy context,
                                 GoodsItem goodsItem,
                                 String sourceId,
                                 int currentCount,
                                 long countdownMillis) {
        super(context, R.style.LuckyDialog);
        setCanceledOnTouchOutside(false);

        View v = getLayoutInflater().inflate(R.layout.reward_countdown_dialog, null);

        this.sourceId = sourceId;
        this.currentCount = currentCount;
        this.countdownMillis = countdownMillis;
        // Texts are loaded before bindData because the ticket label and hint strings are used
        // while binding.
        loadTexts();

        bindData(v, goodsItem);
        setupBackKey();

        DisplayMetrics dm = activityProxy.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(dm.widthPixels, dm.heightPixels);
        setContentView(v, layoutParams);

        // 统计抽游戏券弹窗展示
        StatisticsHelper.uploadRewardDialogShow(activityProxy.getContext(), sourceId);
    }

    private void setupBackKey() {
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {

                // Back is always consumed. While canDismiss is true it acts as close, calling the
                // close callback and dismissing the dialog.
                boolean intercept = false;

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    intercept = true;
                    // The close runs only on ACTION_UP, so the down and up events of one press
                    // trigger it once.
                    if (canDismiss && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                        Callbacks.call(closeCallback);
                        dismiss();
                    }
                }

                return intercept;
            }
        });
    }

    private void loadTexts() {
        ticketLabel = activityProxy.getContext().getText(R.string.countdown_ticket_label).toString();
        progressFormat = activityProxy.getContext().getText(R.string.countdown_progress_format).toString();
        doneText = activityProxy.getContext().getText(R.string.countdown_done_text).toString();
    }

    private void bindData(View root, GoodsItem goodsItem) {

        TextView titleView = (TextView) root.findViewById(R.id.countdown_title);
        TextView goodsDescription = (TextView) root.findViewById(R.id.countdown_goods_description);
        TextView ticketNumberView = (TextView) root.findViewById(R.id.countdown_ticket_count);
        TextView goodsNameView = (TextView) root.findViewById(R.id.countdown_goods_name);
        TextView totalGameTicketsView = (TextView) root.findViewById(R.id.countdown_total_tickets);

        String title = goodsItem.getTitle();
        String desc = goodsItem.getDescription();
        ticketCount = goodsItem.getTicketCount();
        targetCount = goodsItem.getTargetCount();

        // 标题
        title = (title == null || TextUtils.isEmpty(title)) ? " " : title;
        titleView.setText(title);
        // 商品描述
        desc = (desc == null || TextUtils.isEmpty(desc)) ? " " : desc;
        goodsDescription.setText(desc);

        // 游戏券数量
        ticketNumberView.setText(ticketCount + " " + ticketLabel);

        // 商品

        goodsNameView.setText(goodsItem.getValue() + goodsItem.getUnit());

        // 总进度需要达到的数量
        String totalGameTickets;
        // A target of zero shows the fixed figure 6500000 without grouping; any other target is
        // grouped for the default locale, for example 12000 as "12,000" in an English locale.
        if (targetCount == 0) {
            totalGameTickets = String.valueOf(6500000);
        } else {
            totalGameTickets = NumberFormat.getNumberInstance().format(targetCount);
        }

        totalGameTicketsView.setText(totalGameTickets);

        countdownLayout = (LinearLayout) root.findViewById(R.id.countdown_layout);
        hintView = (TextView) root.findViewById(R.id.countdown_hint);

        claimButton = (LuckyFontTextView) root.findViewById(R.id.countdown_claim_button);
        claimButton.setOnClickListener(this);

        countDownView = (CountDownTextView) root.findViewById(R.id.countdown_text);
        countDownView.setUsingBootElapseTime();
        countDownView.setOnClickListener(this);
        // When the countdown finishes, its text is replaced by the expired string.
        countDownView.setOnFinishListener(new Callback<CountDownTextView>() {
            @Override
            public void onCall(CountDownTextView countDownTextView) {
                setExpiredText();
            }
        });

        updateState();
    }

    /**
     * 更新对话框状态
     */
    private void updateState() {
        // Example: with ticketCount 5 and targetCount 100, currentCount 100 shows the claim
        // button, while currentCount 40 shows the countdown area with a hint that 60 are still
        // needed. A targetCount of 0 with any tickets always shows the claim button. With
        // ticketCount 0, the countdown starts for countdownMillis and the hint is the done text,
        // whatever the counts.
        if (ticketCount > 0 && currentCount >= targetCount) {
            // 已经完成该次进度，且需要领取游戏券
            claimButton.setVisibility(View.VISIBLE);
            countdownLayout.setVisibility(View.GONE);
        } else {
            // 未完成该次进度
            claimButton.setVisibility(View.GONE);
            countdownLayout.setVisibility(View.VISIBLE);

            if (ticketCount <= 0) {
                // 当前没有游戏券, 开始倒计时
                startCountDown(countdownMillis);
                hintView.setText(doneText);
            } else {
                String infoText = String.format(progressFormat, NumberFormat.getNumberInstance().format(targetCount - currentCount));
                hintView.setText(infoText);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == claimButton) {
            // The claim does not dismiss; it clears canDismiss so the back key is swallowed
            // until setCanDismiss is called again.
            canDismiss = false;
            Callbacks.call(claimCallback);
            // 统计点击领取按钮
            StatisticsHelper.uploadRewardClaim(activityProxy.getContext(), sourceId);
        } else if (v == countDownView) {
            // Tapping the countdown text runs the close callback and then dismisses, whatever
            // canDismiss holds.
            Callbacks.call(closeCallback);
            dismiss();
        }
    }

    public RewardCountdownDialog setClaimCallback(Callback<Void> claimCallback) {
        this.claimCallback = claimCallback;
        return this;
    }

    public RewardCountdownDialog setCloseCallback(Callback<Void> closeCallback) {
        this.closeCallback = closeCallback;
        return this;
    }

    /**
     * Only this call can enable back-to-close; a later claim click turns it off again.
     */
    public void setCanDismiss(boolean canDismiss) {
        this.canDismiss = canDismiss;
    }

    private void startCountDown(long millis) {
        countDownView.startCountDown(millis);
    }

    private void setExpiredText() {
        countDownView.setText(R.string.countdown_expired_text);

    }
}
