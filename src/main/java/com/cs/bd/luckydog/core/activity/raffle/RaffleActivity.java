/*
 * Runs the scratch-card raffle screen. onCreate binds the views and the top-bar back button. show
 * later fills the title, the main card and the bonus card from a RaffleData result, and wires both
 * ScratchView widgets to one shared listener. The first scratch on either card sets revealed and
 * disables the back button. Once both cards report completion, both are hidden and
 * RaffleActions.draw is called. Back presses go through canExit once show has run, and show,
 * scratch and back events are reported to Statistics with the lottery's tab category.
 */
package com.cs.bd.luckydog.core.activity.raffle;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.cs.bd.luckydog.core.R;
import com.cs.bd.luckydog.core.activity.base.BaseViewFun;
import com.cs.bd.luckydog.core.http.bean.RaffleAward;
import com.cs.bd.luckydog.core.http.bean.SlotInfo;
import com.cs.bd.luckydog.core.statistic.Statistics;
import com.cs.bd.luckydog.core.util.CommonUtils;
import com.cs.bd.luckydog.core.widget.LuckyFontTextView;
import com.sylario.coolkeyboard.base.widget.ScratchView;
import com.cs.bd.luckydog.core.widget.TopBar;

import flow.frame.activity.BackPressedInterceptor;

/**
 * 抽奖界面
 */
public class RaffleActivity extends BaseViewFun implements RaffleView {

    private TopBar topBar;
    private LuckyFontTextView titleText;

    /**
     * False until the first scratch starts on either card, and it never goes back to false;
     * canExit returns it.
     */
    private boolean revealed;

    private MainRaffleLayout mainLayout;
    private BonusRaffleLayout bonusLayout;

    /**
     * Compared by identity inside the scratch listener to tell which card raised an event.
     */
    private ScratchView mainScratch;
    private ScratchView bonusScratch;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_raffle);

        titleText = (LuckyFontTextView) findViewById(R.id.raffle_title);
        mainLayout =
                (MainRaffleLayout) findViewById(R.id.raffle_main_layout);
        bonusLayout = (BonusRaffleLayout) findViewById(R.id.raffle_bonus_layout);
        bonusScratch = (ScratchView) findViewById(R.id.bonus_raffle_scratch);
        // Kept disabled until show has data, so scratching cannot start before the result is
        // known.
        bonusScratch.setEnabled(false);

        topBar = (TopBar) findViewById(R.id.raffle_top_bar);
        // Logs a back event and finishes, whatever revealed holds; after the first scratch,
        // markRevealed disables this button instead.
        topBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SlotInfo info = getFun(RaffleActions.class).getSlotInfo();
                Statistics.uploadRaffleBack(getActivity(), info.getLottery().getTabCategory());
                getProxy().finish();
            }
        });
    }

    @Override
    public void show(final SlotInfo info, RaffleData result) {
        // The bonus award drives the title: its formatted amount goes into the raffle_title
        // string, and its icon resource is drawn beside the text.
        RaffleAward bonus = result.bonusAward;
        String amountText = CommonUtils.formatAmount(bonus);
        String title = getActivity().getString(R.string.raffle_title, amountText);

        titleText.setTextWithImage(title, getActivity().getResources().getDrawable(bonus.getIconRes()));

        bonusScratch.setEnabled(true);

        mainLayout.setTicketImages(result.images);
        mainLayout.setTitle(result.icon);
        // mainScratch comes from the main layout only after the cards are set, so it stays null
        // until show runs.
        mainScratch = mainLayout.getScratchView();
        bonusLayout.setBonusAmount(result.bonusAward, getActivity().getResources().getDrawable(result.bonusAward.getIconRes()));

        // One listener serves both cards, so the identity checks against mainScratch and
        // bonusScratch decide which card an event came from.
        ScratchView.OnScratchListener scratchListener = new ScratchView.OnScratchListener() {
            // Each scratch event is reported once per show call: "1" for the main card, "2"
            // for the bonus.
            private boolean mainReported;
            private boolean bonusReported;

            @Override
            public void onScratchStart(ScratchView view) {
                // Called on every scratch start; markRevealed only acts the first time.
                markRevealed();

                if (view == mainScratch && !mainReported) {
                    mainReported = true;
                    Statistics.uploadScratch(RaffleActivity.this.getActivity()
                            , info.getLottery().getTabCategory(), "1");
                } else if (view == bonusScratch && !bonusReported) {
                    bonusReported = true;
                    Statistics.uploadScratch(RaffleActivity.this.getActivity()
                            , info.getLottery().getTabCategory(), "2");
                }
            }

            @Override
            public void onScratchComplete(ScratchView view) {
                // Hides just the card that finished; the draw waits for the other card.
                view.setVisibility(View.INVISIBLE);
                // The draw runs only once both cards are completed, so it fires when the second
                // one finishes, whichever order they finished in.
                if (bonusScratch.isCompleted() && mainScratch.isCompleted()) {
                    mainScratch.setVisibility(View.INVISIBLE);
                    bonusScratch.setVisibility(View.INVISIBLE);

                    getFun(RaffleActions.class).draw();
                }
            }
        };
        bonusScratch.setOnScratchListener(scratchListener);
        mainScratch.setOnScratchListener(scratchListener);

        // Installed only here, so back presses that arrive before show has run do not go through
        // canExit.
        getProxy().setBackPressedInterceptor(new BackPressedInterceptor() {
            @Override
            public boolean onBackPressed() {
                return canExit();
            }
        });

        Statistics.uploadRaffleShow(getActivity(), info.getLottery().getTabCategory());
    }

    /**
     * Returns revealed. While nothing has been scratched, it also uploads a back event, so each
     * back press before the reveal is counted.
     */
    protected boolean canExit() {
        if (!revealed) {
            SlotInfo info = getFun(RaffleActions.class).getSlotInfo();
            Statistics.uploadRaffleBack(getActivity(), info.getLottery().getTabCategory());
        }
        return revealed;
    }

    /**
     * Acts only on the first change from false to true, so the back button is disabled once.
     */
    private void markRevealed() {
        if (!revealed) {
            revealed = true;
            topBar.setBackEnabled(false);
        }
    }

}
