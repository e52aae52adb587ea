/*
 * Drives the coin tab's daily share task end to end against a LuckyDogServer started for the test.
 * The first tap on the task's trigger must start a chooser intent. Pausing and resuming the
 * activity then stands for coming back from the share sheet, after which the trigger shows its
 * receive label. A second tap must raise the user's credits by the 40 set for event 17, show
 * ReceiveCoinDialog2 and switch the label to finished.
 */
package com.nordelor.keyboard.netprofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.cs.bd.luckydog.core.LuckyDogTestAccount;
import com.cs.bd.luckydog.stub.LuckyDogServer;
import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.netprofit.signin.ReceiveCoinDialog2;
import com.nordelor.keyboard.new_store.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * The coin tab's daily share task opens the share sheet; back from sharing, the task's
 * coins are claimed from the server and shown in the received-coin dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTaskTest {

    @Test
    public void sharingOnceEarnsTheShareTasksCoins() throws Exception {
        LuckyDogServer server = LuckyDogTestAccount.start();
        // Event 17 is set to pay 40, so the check after the second tap expects exactly before +
        // 40.
        server.setEventReward(17, 40);
        String user = LuckyDogTestAccount.userId(server);
        Application app = RuntimeEnvironment.getApplication();

        ActivityController<MainActivity> tab = Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntent(app, MainActivity.TAB_MONEY, 0)).setup();
        MainActivity activity = tab.get();
        // The trigger is looked up only once the data view is shown, because waitUntil keeps
        // idling the main looper until the tab's content is up.
        waitUntil(() -> activity.findViewById(R.id.data_view).isShown());
        TextView trigger = activity.findViewById(R.id.task_item_share_daily).findViewById(R.id.btn_task_trigger);

        trigger.performClick();
        // getNextStartedActivity consumes the recorded intent; it is null if the click started
        // nothing, and the next line would then throw.
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The same controller is paused and resumed to bring the tab back after sharing, and the
        // label is checked only after the resume.
        tab.pause().resume();
        assertEquals(activity.getString(R.string.money_goto_receive), trigger.getText().toString());
        // Credits are read after the first tap, so only the second tap's payout is measured.
        int before = server.getCredits(user);

        trigger.performClick();
        // The credit check waits on this dialog, so it runs only once the claim has shown its
        // result.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ReceiveCoinDialog2);
        assertEquals(before + 40, server.getCredits(user));
        assertEquals(activity.getString(R.string.money_finished), trigger.getText().toString());
    }

    /**
     * Polls up to 600 rounds, idling the main looper and sleeping 25 ms each, which caps the wait
     * at about 15 seconds. It then asserts once more, so a timeout fails the test instead of
     * returning quietly.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }
}
