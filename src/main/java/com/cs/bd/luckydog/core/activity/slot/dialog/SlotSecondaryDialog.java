/*
 * Shows a full-screen award dialog whose controls depend on the source string given to the
 * constructor. For source "3" the award button delivers the award and a give-up button appears
 * after three seconds. For any other source a close button is shown and the award button is made
 * non-clickable. The constructor builds the views, sets the back key handling, sizes the content,
 * applies the source rules and logs a show event. bindAward fills the award text and images. A
 * click on the award button hands the stored award to the listener and closes the dialog. The
 * give-up flow asks for confirmation before it reports the choice and closes the dialog.
 */
package com.cs.bd.luckydog.core.activity.slot.dialog;

import android.content.DialogInterface;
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
import com.cs.bd.luckydog.core.R;
import com.cs.bd.luckydog.core.helper.CurrentCreator;
import com.cs.bd.luckydog.core.http.bean.AwardResponse;
import com.cs.bd.luckydog.core.statistic.Statistics;
import com.cs.bd.luckydog.core.widget.LuckyFontTextView;

import flow.frame.activity.ActivityProxy;
import flow.frame.activity.BaseDialog;

public class SlotSecondaryDialog extends BaseDialog implements View.OnClickListener {

    /**
     * onAward gets the response passed to bindAward; onAwardAction gets "2" when the give-up began
     * from the back key and "1" when it began from the give-up button.
     */
    public interface RewardListener {
        void onAward(AwardResponse response);
        void onAwardAction(String code);
    }

    private LuckyFontTextView titleView;
    private ImageView iconView, giveUpView, coinView;
    private LuckyFontTextView subtitleView, closeView;
    private TextView hintView;
    private RelativeLayout awardButton;

    private AwardResponse award;
    private RewardListener listener;

    private String sourceId;

    public SlotSecondaryDialog(@NonNull ActivityProxy activity, String source) {
        super(activity, R.style.DialogTheme);
        setCanceledOnTouchOutside(false);
        this.sourceId = source;

        // Inflated with no parent, so its size comes from the layout params given to
        // setContentView.
        View contentView = getLayoutInflater().inflate(R.layout.slot_secondary_dialog, null, false);

        titleView = (LuckyFontTextView) contentView.findViewById(R.id.title_text);
        // The heading is always the fixed slot_secondary_title string; the award name goes into
        // subtitleView.
        titleView.setText(getContext().getString(R.string.slot_secondary_title));

        iconView = (ImageView) contentView.findViewById(R.id.icon_image);
        awardButton = (RelativeLayout) contentView.findViewById(R.id.award_button);
        awardButton.setOnClickListener(this);

        // give up
        giveUpView = (ImageView) contentView.findViewById(R.id.give_up_button);
        // Stays hidden unless updateButtons sees source "3" and shows it after 3000 ms.
        giveUpView.setVisibility(View.GONE);
        giveUpView.setOnClickListener(this);

        // coin & title
        coinView = (ImageView) contentView.findViewById(R.id.coin_image);
        subtitleView = (LuckyFontTextView) contentView.findViewById(R.id.award_name_text);

        hintView = (TextView) contentView.findViewById(R.id.hint_text);

        // close button
        closeView = (LuckyFontTextView) contentView.findViewById(R.id.close_button);
        closeView.setOnClickListener(this);

        // Every back event is consumed; the give-up confirmation opens only on ACTION_UP while the
        // give-up button is visible, so for sources other than "3" back does nothing and only the
        // close button exits.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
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

        playEntryAnimation();

        // The content is sized to the full display width and height in pixels.
        DisplayMetrics dm = activityProxy.getResources().getDisplayMetrics();
        setContentView(contentView, new ViewGroup.LayoutParams(dm.widthPixels, dm.heightPixels));

        // Runs after setOnClickListener, which makes the award button clickable, so the
        // setClickable(false) in the non-"3" branch is not undone.
        updateButtons(source);
        // Logged when the dialog is constructed, whether or not show is called later.
        Statistics.uploadSecondaryDialogShow(activityProxy.getContext(), sourceId);
    }

    private void updateButtons(String source) {
        // source "3" shows the hint and a delayed give-up button instead of the close button
        boolean secondary = "3".equals(source);

        if (secondary) {
            hintView.setVisibility(View.VISIBLE);
            closeView.setVisibility(View.GONE);

            awardButton.setClickable(true);
            CustomThreadExecutorProxy.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    giveUpView.setVisibility(View.VISIBLE);
                }
            }, 3 * 1000);
        } else {
            hintView.setVisibility(View.GONE);
            closeView.setVisibility(View.VISIBLE);

            // Without clicks the award button cannot reach onClick, so for these sources no award
            // is delivered from this dialog.
            awardButton.setClickable(false);
        }
    }

    /**
     * Stores the response and fills the views; the award item must be non-null, and for types
     * other than 5 its amount must be non-null. Type 5 gets the coin_gold image; other types get
     * coin_normal and an amount drawable, and a name "50 Gems" shows as "50 Gems!".
     */
    public void bindAward(AwardResponse response) {
        this.award = response;

        boolean isGold = award.getAwardItem().getType() == 5;
        int icon = isGold ? R.drawable.coin_gold : R.drawable.coin_normal;

        String name = award.getAwardItem().getName();
        name = new StringBuffer().append(name).append("!").toString().trim();
        subtitleView.setText(name);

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

    public void playEntryAnimation() {
        if (coinView != null) {
            // Scales from 10% to full size around the centre over 200 ms.
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(200);
            coinView.startAnimation(scaleAnimation);
            subtitleView.startAnimation(scaleAnimation);
        }
        if (subtitleView != null && hintView != null) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(200);
            subtitleView.startAnimation(alphaAnimation);
            hintView.startAnimation(alphaAnimation);
        }
    }

    @Override
    public void onClick(final View v) {
        // Views are matched by identity against the stored fields; the award is delivered at once,
        // with no chest animation or button fade.
        if (v == awardButton) {
            if (listener != null) {
                listener.onAward(award);
            }
            dismiss();
        } else if (v == giveUpView) {
            showGiveUpDialog(false);
        } else if (v == closeView) {
            // Closes without calling the listener or uploading a statistic.
            dismiss();
        }
    }

    /**
     * @param isBackClick 是否为返回键触发
     */
    private void showGiveUpDialog(final boolean isBackClick) {
        // The codes mean the same as in the reward dialog. The first button closes the
        // confirmation, logs choice "1", notifies the listener and dismisses this dialog.
        final DualButtonDialog dialog = new DualButtonDialog(activityProxy);
        dialog.setFirstClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Statistics.uploadGiveUpChoice(activityProxy.getContext(), sourceId, isBackClick ? "2" : "1", "1");
                if (listener != null) {
                    listener.onAwardAction(isBackClick ? "2" : "1");
                }
                dismiss();
            }
        });
        dialog.setSecondClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The second button only logs choice "2" and leaves this dialog open.
                dialog.dismiss();
                Statistics.uploadGiveUpChoice(activityProxy.getContext(), sourceId, isBackClick ? "2" : "1", "2");
            }
        });
        dialog.show();
    }

    /**
     * Replaces any earlier listener; while none is set, clicks still dismiss the dialog.
     */
    public void setListener(@NonNull RewardListener listener) {
        this.listener = listener;
    }
}
