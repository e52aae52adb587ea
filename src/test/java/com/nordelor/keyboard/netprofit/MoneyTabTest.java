/*
 * Opens MainActivity on its money tab against a LuckyDogServer stub started with a test account.
 * Each test sets the coins the server pays per event id, then taps the tab's views and checks
 * dialogs, labels and the server's credits. Dialogs are found as ShadowDialog's latest dialog, and
 * each reward video ends with a tap on the view tagged PlaceholderAds.CLOSE_TAG. The tab field
 * keeps the activity's controller so the @After method can take it down. waitUntil drives the main
 * looper with short real sleeps between passes, so work off the main thread can land.
 */
package com.nordelor.keyboard.netprofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.PlaceholderAds;
import com.cs.bd.luckydog.core.LuckyDogTestAccount;
import com.cs.bd.luckydog.stub.LuckyDogServer;
import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.netprofit.signin.CoinDoubleDialog;
import com.nordelor.keyboard.netprofit.signin.ReceiveCoinDialog;
import com.nordelor.keyboard.netprofit.signin.SignInList;
import com.nordelor.keyboard.netprofit.signin.SignInManager;
import com.nordelor.keyboard.new_store.ui.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Jobs 2 and 3: the coin tab of the main screen shows the balance the rewards server keeps, and
 * opening it on a new day signs in for the day's coins. Its video tasks: the timed task's coins
 * doubled by the counting video, the video-double task, and the five daily reward videos.
 */
@RunWith(RobolectricTestRunner.class)
public class MoneyTabTest {
    /**
     * JUnit builds a new instance for each test, so this stays null until openCoinTab assigns it.
     */
    private ActivityController<MainActivity> tab;

    @Test
    public void coinTabShowsTheServersBalanceAndSignsInForTheDay() throws Exception {
        LuckyDogServer server = LuckyDogTestAccount.start();
        server.setEventReward(1, 50);

        MainActivity activity = openCoinTab();
        TextView balance = activity.findViewById(R.id.balance);
        // The sign-in record is awaited first; the balance text is then compared with the credits
        // the server holds for the user.
        waitUntil(() -> SignInManager.load().getRecords().size() == 1);
        waitUntil(() -> balance.getText().toString()
                .equals(String.valueOf(server.getCredits(LuckyDogTestAccount.userId(server)))));

        SignInList.Record day1 = SignInManager.load().getRecords().get(0);
        assertEquals(1, day1.getDay());
        assertEquals(50, day1.getReward());
        assertTrue(received(server, 1));
    }

    @Test
    public void timedTaskPaysItsCoinsAndTheCountingVideoPaysTheDouble() throws Exception {
        LuckyDogServer server = LuckyDogTestAccount.start();
        // Event 26 pays the timed task's 30 coins and event 27 the doubled 60, as the dialogs and
        // the 90-coin rise below show.
        server.setEventReward(26, 30);
        server.setEventReward(27, 60);
        MainActivity activity = openCoinTabPastTheSignInOffer();
        String user = LuckyDogTestAccount.userId(server);
        int before = server.getCredits(user);
        TextView counting = activity.findViewById(R.id.counting_task);
        assertEquals(activity.getString(R.string.counting_task_claim), counting.getText().toString());

        counting.performClick();
        Dialog offer = waitForDialog(CoinDoubleDialog.class);
        assertEquals("+30", ((TextView) offer.findViewById(R.id.coin_double_dlg_tv_coin)).getText().toString());
        // Once claimed, the label turns into a countdown of two digits, a colon and two digits.
        assertTrue(counting.getText().toString().matches("\\d\\d:\\d\\d"));
        offer.findViewById(R.id.coin_double_dlg_btn_double).performClick();
        watchVideo();

        Dialog paid = waitForDialog(ReceiveCoinDialog.class);
        assertEquals("+60", ((TextView) paid.findViewById(R.id.receive_coin_dlg_tv_coin)).getText().toString());
        assertTrue(received(server, 27));
        // 30 from the claim plus 60 from the double makes before + 90.
        assertEquals(before + 30 + 60, server.getCredits(user));
        TextView balance = activity.findViewById(R.id.balance);
        waitUntil(() -> balance.getText().toString().equals(String.valueOf(before + 90)));
    }

    @Test
    public void videoDoubleTaskPaysAfterItsVideoAndAgainAfterTheDoubleVideo() throws Exception {
        LuckyDogServer server = LuckyDogTestAccount.start();
        // Event 22 pays 25 both times, once after the task's video and again after the double
        // video, ending at before + 50.
        server.setEventReward(22, 25);
        MainActivity activity = openCoinTabPastTheSignInOffer();
        String user = LuckyDogTestAccount.userId(server);
        int before = server.getCredits(user);
        TextView trigger = activity.findViewById(R.id.task_item_reward_video).findViewById(R.id.btn_task_trigger);
        assertEquals(activity.getString(R.string.money_task_go), trigger.getText().toString());

        trigger.performClick();
        watchVideo();
        Dialog offer = waitForDialog(CoinDoubleDialog.class);
        assertEquals("+25", ((TextView) offer.findViewById(R.id.coin_double_dlg_tv_coin)).getText().toString());
        // The first 25 coins are on the server before the double button is tapped.
        assertEquals(before + 25, server.getCredits(user));
        offer.findViewById(R.id.coin_double_dlg_btn_double).performClick();
        watchVideo();

        Dialog paid = waitForDialog(ReceiveCoinDialog.class);
        assertEquals("+25", ((TextView) paid.findViewById(R.id.receive_coin_dlg_tv_coin)).getText().toString());
        assertEquals(before + 50, server.getCredits(user));
    }

    @Test
    public void fiveRewardVideosWatchedLetTheDailyRewardBeClaimed() throws Exception {
        LuckyDogServer server = LuckyDogTestAccount.start();
        server.setEventReward(18, 70);
        MainActivity activity = openCoinTabPastTheSignInOffer();
        String user = LuckyDogTestAccount.userId(server);
        int before = server.getCredits(user);
        View row = activity.findViewById(R.id.task_daily_reward);
        TextView trigger = row.findViewById(R.id.btn_task_trigger);
        for (int i = 0; i < 5; i++) {
            trigger.performClick();
            watchVideo();
        }
        // After five videos the row reads five of five and the button offers to receive, yet the
        // server has paid nothing; only the next tap pays the 70.
        assertEquals(activity.getString(R.string.money_daily_reward_desc, 5, 5),
                ((TextView) row.findViewById(R.id.tv_task_desc)).getText().toString());
        assertEquals(activity.getString(R.string.money_goto_receive), trigger.getText().toString());
        assertEquals(before, server.getCredits(user));

        trigger.performClick();
        Dialog paid = waitForDialog(ReceiveCoinDialog.class);
        assertEquals("+70", ((TextView) paid.findViewById(R.id.receive_coin_dlg_tv_coin)).getText().toString());
        assertEquals(before + 70, server.getCredits(user));
        assertEquals(activity.getString(R.string.money_finished), trigger.getText().toString());
    }

    @After
    public void closeCoinTab() {
        // its presenter stops listening for the reward events of the next test's videos
        if (tab != null) {
            // The lifecycle steps run in the system's order: pause, then stop, then destroy.
            tab.pause().stop().destroy();
        }
    }

    private MainActivity openCoinTab() {
        Application app = RuntimeEnvironment.getApplication();
        // setup takes the activity through create, start and resume; the intent opens TAB_MONEY,
        // with 0 as its other argument.
        tab = Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntent(app, MainActivity.TAB_MONEY, 0)).setup();
        return tab.get();
    }

    /** The coin tab, once the day's sign-in is done and its offer to double closed. */
    private MainActivity openCoinTabPastTheSignInOffer() throws InterruptedException {
        MainActivity activity = openCoinTab();
        // Opening on a new day signs in and offers to double the day's coins; this waits for that
        // offer before closing it.
        Dialog offer = waitForDialog(CoinDoubleDialog.class);
        // its close mark shows after 3 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        offer.findViewById(R.id.coin_double_dlg_iv_close).performClick();
        // the close mark takes taps again
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Plays the reward video shown to its end: the placeholder's "x" closes it. */
    private static void watchVideo() throws InterruptedException {
        // Waits until the latest dialog is showing and holds the close view; that dialog is the
        // video.
        waitUntil(() -> videoClose() != null);
        videoClose().performClick();
        // the reward is posted a moment after the video closes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static View videoClose() {
        // Only the newest dialog is looked at; no dialog, or one not showing, gives null.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing()
                ? dialog.getWindow().getDecorView().findViewWithTag(PlaceholderAds.CLOSE_TAG) : null;
    }

    private static Dialog waitForDialog(Class<? extends Dialog> type) throws InterruptedException {
        // Both checks count: a latest dialog of the wanted type that is no longer showing does not
        // match, and neither does a showing dialog of another type.
        waitUntil(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static boolean received(LuckyDogServer server, int event) {
        for (LuckyDogServer.Received r : server.getReceived()) {
            // A match needs the event path and an event_id header equal to the id as text, so
            // event 27 matches the header "27".
            if (r.path.equals("/api/v1/event") && String.valueOf(event).equals(r.header("event_id"))) {
                return true;
            }
        }
        return false;
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 600 passes with a 25 ms sleep each, about 15 s; if the condition is still
        // false then, the final assert fails with no message.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }
}
