/*
 * Follows the card game from the coin tab. The card task's trigger must start CardGameActivity,
 * which is built from that same intent and shows 50 plays left. Tapping the card must add
 * CARD_EVENT's 20 coins to the account, show CoinCardDialog with "20" and lower the count to 49.
 * Tapping the dialog's double then opens a video dialog. After its close view is clicked, the
 * server must have paid 20 more, a second CoinCardDialog must show "20" with its double hidden,
 * and the count must still be 49, so the double does not use a play.
 */
package com.nordelor.keyboard.netprofit.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.PlaceholderAds;
import com.cs.bd.luckydog.core.LuckyDogTestAccount;
import com.cs.bd.luckydog.stub.LuckyDogServer;
import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.new_store.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The coin tab's card game draws a coin card from the server, shows it in the coin card
 * dialog and counts the day's play; its double plays the reward video and then pays the card again.
 */
@RunWith(RobolectricTestRunner.class)
public class CardGameTest {

    @Test
    public void aTappedCardIsDrawnFromTheServerAndShown() throws Exception {
        LuckyDogServer server = LuckyDogTestAccount.start();
        // Draws pay 20 through the activity's own event constant, so before + 20 is one draw and
        // before + 40 is the draw plus its double.
        server.setEventReward(CardGameActivity.CARD_EVENT, 20);
        String user = LuckyDogTestAccount.userId(server);
        Application app = RuntimeEnvironment.getApplication();

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntent(app, MainActivity.TAB_MONEY, 0)).setup().get();
        main.findViewById(R.id.task_item_card_game).findViewById(R.id.btn_task_trigger).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CardGameActivity.class.getName(), started.getComponent().getClassName());
        // The game is built from the started intent rather than a new one, so whatever
        // MainActivity put in it reaches the activity.
        CardGameActivity game = Robolectric.buildActivity(CardGameActivity.class, started).setup().get();
        TextView remaining = game.findViewById(R.id.card_game_remaining);
        // The expected text goes through the same format string with 50, so the check does not
        // depend on the string's wording.
        assertEquals(game.getString(R.string.card_game_remaining, 50), remaining.getText().toString());
        // Read once the game is set up, so only the card draws are counted.
        int before = server.getCredits(user);

        game.findViewById(R.id.card_game_card).performClick();
        // The credit check comes after this wait, so it runs once the draw's dialog is up.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CoinCardDialog);
        assertEquals("20", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.coin_dlg_tv_coin_num)).getText().toString());
        assertEquals(before + 20, server.getCredits(user));
        assertEquals(game.getString(R.string.card_game_remaining, 49), remaining.getText().toString());

        // double: the reward video plays; closed, it pays the card once more, shown without a double
        Dialog card = ShadowDialog.getLatestDialog();
        card.findViewById(R.id.coin_dlg_tv_double).performClick();
        // The video dialog is told apart from the card dialog by identity and must be showing
        // before its close view is looked up.
        waitUntil(() -> ShadowDialog.getLatestDialog() != card && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewWithTag(PlaceholderAds.CLOSE_TAG).performClick();
        // the reward is posted a moment after the video closes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Credits are polled rather than asserted once, since the payout follows the delayed
        // reward.
        waitUntil(() -> server.getCredits(user) == before + 40);
        // Requiring a CoinCardDialog different from the first one picks out the dialog shown for
        // the double.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CoinCardDialog && ShadowDialog.getLatestDialog() != card);
        Dialog doubled = ShadowDialog.getLatestDialog();
        assertEquals("20", ((TextView) doubled.findViewById(R.id.coin_dlg_tv_coin_num)).getText().toString());
        assertEquals(View.GONE, doubled.findViewById(R.id.coin_dlg_tv_double).getVisibility());
        // Still 49: the double did not count as another play.
        assertEquals(game.getString(R.string.card_game_remaining, 49), remaining.getText().toString());
    }

    /**
     * Up to 600 rounds of main-looper idle and a 25 ms sleep, about 15 seconds, then a final
     * assertion that fails on timeout.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }
}
