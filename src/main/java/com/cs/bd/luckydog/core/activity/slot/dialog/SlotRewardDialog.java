/*
 * Shows a full-screen reward dialog from a layout, fills it from an AwardResponse in bindAward,
 * and delivers the award when the award button is pressed. Pressing it either posts delivery
 * straight to the main thread or first plays a chest frame animation and delivers once all its
 * frames have run. It then fades the button out and logs the click. A give-up button appears after
 * three seconds. It and the back key open a confirmation dialog whose first button reports the
 * give-up to the listener and closes this dialog. bindAward must run before the award button can
 * be pressed, because delivery and the chest animation read the stored award.
 */
package com.cs.bd.luckydog.core.activity.slot.dialog;

import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.bd.commerce.util.thread.CustomThreadExecutorProxy;
import com.cs.bd.luckydog.core.LuckyDogSdk;
import com.cs.bd.luckydog.core.R;
import com.cs.bd.luckydog.core.helper.CurrentCreator;
import com.cs.bd.luckydog.core.http.bean.AwardResponse;
import com.cs.bd.luckydog.core.statistic.Statistics;
import com.cs.bd.luckydog.core.util.SdkLogger;
import com.cs.bd.luckydog.core.widget.LuckyFontTextView;

import flow.frame.activity.ActivityProxy;
import flow.frame.activity.BaseDialog;

public class SlotRewardDialog extends BaseDialog implements View.OnClickListener {

    /**
     * onAward receives the response given to bindAward just before the dialog dismisses itself;
     * onAwardAction receives "2" when the give-up began from the back key and "1" when it began
     * from the give-up button.
     */
    public interface RewardListener {
        void onAward(AwardResponse response);

        void onAwardAction(String code);
    }

    private View contentView;

    private ImageView iconView, giveUpView, coinView;
    private LuckyFontTextView titleView;
    private ImageView chestView;
    private TextView hintView;
    private RelativeLayout awardButton;

    private AwardResponse award;
    private RewardListener listener;

    /**
     * Sent with every statistics upload this dialog makes.
     */
    private String sourceId;

    public SlotRewardDialog(@NonNull ActivityProxy activity, String source) {
        super(activity, R.style.DialogTheme);
        setCanceledOnTouchOutside(false);
        this.sourceId = source;

        if (contentView == null) {
            // Inflated with no parent, so the root's size comes only from the full-screen layout
            // params passed to setContentView below.
            contentView = View.inflate(getContext(), R.layout.slot_reward_dialog, null);
            iconView = (ImageView) contentView.findViewById(R.id.icon_image);
            awardButton = (RelativeLayout) contentView.findViewById(R.id.award_button);
            awardButton.setOnClickListener(this);

            // give up
            giveUpView = (ImageView) contentView.findViewById(R.id.give_up_button);
            // Starts hidden and is shown 3000 ms later on the main thread; the back key handler
            // checks this visibility, so back does nothing until then.
            giveUpView.setVisibility(View.GONE);
            giveUpView.setOnClickListener(this);
            CustomThreadExecutorProxy.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    giveUpView.setVisibility(View.VISIBLE);
                }
            }, 3 * 1000);

            //coin & title
            coinView = (ImageView) contentView.findViewById(R.id.coin_image);
            titleView = (LuckyFontTextView) contentView.findViewById(R.id.award_name_text);

            chestView = (ImageView) contentView.findViewById(R.id.chest_image);

            hintView = (TextView) contentView.findViewById(R.id.hint_text);

            playEntryAnimation();

            setupBackKey();

            // The content is sized to the activity's full display width and height in pixels.
            DisplayMetrics dm = activityProxy.getActivity().getResources()
                    .getDisplayMetrics();
            setContentView(contentView, new ViewGroup.LayoutParams(dm.widthPixels, dm.heightPixels));
        }
    }

    private void setupBackKey() {
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Every back event returns true, so back never cancels the dialog; only an
                // ACTION_UP with the give-up button visible opens the confirmation, which keeps
                // the DOWN and UP pair from opening it twice.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (giveUpView.getVisibility() == View.VISIBLE
                            && event.getAction() == KeyEvent.ACTION_UP) {
                        showGiveUpDialog(true);
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Stores the response for later delivery and fills the views; the award item must be non-null,
     * and for any type other than 5 its amount must be non-null because it is trimmed.
     */
    public void bindAward(AwardResponse response) {
        this.award = response;

        // Type 5 picks the coin_gold image and leaves iconView untouched; any other type picks
        // coin_normal and draws the amount text into iconView.
        boolean isGold = award.getAwardItem().getType() == 5;
        int icon = isGold ? R.drawable.coin_gold : R.drawable.coin_normal;

        String name = award.getAwardItem().getName();
        // Appends "!" and trims the result, so a name of " 100 Coins" becomes "100 Coins!".
        name = new StringBuffer().append(name).append("!").toString().trim();
        titleView.setText(name);

        if (!isGold) {
            String creatorName = award.getAwardItem().getAmount().trim();
            CurrentCreator.Builder builder = new CurrentCreator.Builder(creatorName)
                    .setTextSize(47.32f).setSymbolSize(33f).setHeight(60f)
                    .setGradientColors("#efac1c", "#fffc89", "#efac1c");
            Drawable drawable = CurrentCreator.create(getContext(), builder);
            iconView.setImageDrawable(drawable);
        }
        coinView.setImageResource(icon);
    }

    private void playEntryAnimation() {
        if (coinView != null && titleView != null) {
            // Grows from 10% to full size about each view's own centre over 200 ms.
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(200);
            coinView.startAnimation(scaleAnimation);
            titleView.startAnimation(scaleAnimation);
        }
        if (titleView != null && hintView != null) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(200);
            titleView.startAnimation(alphaAnimation);
            hintView.startAnimation(alphaAnimation);
        }
    }

    private void fadeOutAwardButton() {
        if (awardButton != null) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(400);
            // fillAfter keeps the button at zero alpha after the animation ends; it still occupies
            // its place in the layout.
            alphaAnimation.setFillAfter(true);
            awardButton.startAnimation(alphaAnimation);
        }
    }

    private void playChestAnimation() {
        // Chest type 4 selects the special open-chest image and any other type the normal one; the
        // cast below requires the chosen drawable to be an AnimationDrawable.
        int drawable = (award.getAwardItem().getChestType() == 4) ? R.drawable.chest_open_special : R.drawable.chest_open_normal;
        chestView.setImageResource(drawable);
        chestView.setVisibility(View.VISIBLE);
        final AnimationDrawable animationDrawable = (AnimationDrawable) chestView.getDrawable();
        animationDrawable.start();

        // deliver the award once every frame of the chest animation has played
        int duration = 0;
        for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
            duration += animationDrawable.getDuration(i);
        }

        CustomThreadExecutorProxy.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    SdkLogger.debug("SlotRewardDialog", "onGetAward");
                    listener.onAward(award);
                }
                dismiss();
            }
        }, duration);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.award_button) {
            // With the skip flag set, delivery is still posted to the main thread rather than run
            // inline, so it happens after this click handler has finished.
            if (LuckyDogSdk.getInstance().getSetupParams().isSkipChestAnimation()) {
                CustomThreadExecutorProxy.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            SdkLogger.debug("SlotRewardDialog", "onGetAward");
                            listener.onAward(award);
                        }
                        dismiss();
                    }
                });
            } else {
                playChestAnimation();
            }

            // Both paths fade the button 400 ms after the click.
            CustomThreadExecutorProxy.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    fadeOutAwardButton();
                }
            }, 400);

            // Disabled at once so further taps cannot start a second delivery while the animation
            // or posted task is pending.
            awardButton.setEnabled(false);

            Statistics.uploadAwardClick(activityProxy.getContext(), sourceId);
        } else if (id == R.id.give_up_button) {
            showGiveUpDialog(false);
        }
    }

    /**
     * @param isBackClick 是否为返回键触发
     */
    private void showGiveUpDialog(final boolean isBackClick) {
        SdkLogger.debug("SlotRewardDialog", "showAskGiveUpDialog()");
        // The confirmation dialog is created anew on each call; its two button listeners capture
        // isBackClick so the reported codes match how it was opened.
        final DualButtonDialog dialog = new DualButtonDialog(activityProxy);
        dialog.setFirstClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The third argument says how the confirmation was opened, "2" for back and "1"
                // for the button; the fourth, "1", marks the first button's choice.
                Statistics.uploadGiveUpChoice(activityProxy.getActivity(), sourceId, isBackClick ? "2" : "1", "1");
                if (listener != null) {
                    listener.onAwardAction(isBackClick ? "2" : "1");
                }
                // Closing this dialog after the listener call ends the reward flow without
                // delivering the award.
                dismiss();
            }
        });
        dialog.setSecondClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The second button only closes the confirmation and logs choice "2", leaving the
                // reward dialog open.
                Statistics.uploadGiveUpChoice(activityProxy.getActivity(), sourceId, isBackClick ? "2" : "1", "2");
            }
        });
        dialog.show();
    }

    /**
     * Replaces any earlier listener; while none is set, delivery and give-up still dismiss the
     * dialog but notify nobody.
     */
    public void setListener(@NonNull RewardListener listener) {
        this.listener = listener;
    }
}
