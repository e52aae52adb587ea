/*
 * Runs the withdraw flow against a LuckyDogServer that gives the test user 60000 credits.
 * WithdrawActivity must fill its grid with two goods and show its data view. The withdraw button
 * opens an account dialog, whose name and account fields are filled and confirmed, and the OK of a
 * following confirmation dialog sends the redeem. The test then checks four things: the activity
 * finishes, the credits fall to 10000, a request to /api/v1/redeem carries the entered account,
 * and WithdrawHistoryActivity is started.
 */
package com.nordelor.keyboard.netprofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridLayout;

import com.cs.bd.luckydog.core.LuckyDogTestAccount;
import com.cs.bd.luckydog.stub.LuckyDogServer;
import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.netprofit.withdraw.WithdrawActivity;
import com.nordelor.keyboard.netprofit.withdraw.WithdrawHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * The withdraw screen lists the server's goods, redeems the chosen one with the name and
 * account entered once the credits suffice, and then opens the withdraw history.
 */
@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {

    @Test
    public void redeemsTheChosenGoodsWhenTheCreditsSuffice() throws Exception {
        LuckyDogServer server = LuckyDogTestAccount.start();
        String user = LuckyDogTestAccount.userId(server);
        // With 60000 credits set here, the final balance of 10000 means the redeemed goods cost
        // 50000.
        server.setCredits(user, 60000);

        WithdrawActivity activity = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        GridLayout goods = activity.findViewById(R.id.gridlayout);
        // The goods count and the data view are awaited separately, and the click below runs only
        // after both.
        waitUntil(() -> goods.getChildCount() == 2);
        waitUntil(() -> activity.findViewById(R.id.data_view).isShown());

        activity.findViewById(R.id.bt_withdraw).performClick();
        // Idling runs the click's posted work, so the account dialog exists before getLatestDialog
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog accountDialog = ShadowDialog.getLatestDialog();
        ((EditText) accountDialog.findViewById(R.id.et_name)).setText("Li Lei");
        ((EditText) accountDialog.findViewById(R.id.et_account)).setText("lilei@example.com");
        accountDialog.findViewById(R.id.bt_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getLatestDialog now returns the confirmation dialog, which was shown after the account
        // dialog.
        Dialog confirmDialog = ShadowDialog.getLatestDialog();
        confirmDialog.findViewById(R.id.withdraw_confirm_ok).performClick();

        // The redeem result is read from the server only after the activity finishes.
        waitUntil(activity::isFinishing);
        assertEquals(10000, server.getCredits(user));
        boolean redeemed = false;
        for (LuckyDogServer.Received r : server.getReceived()) {
            // The |= keeps the flag true once any recorded request matches, and the body check
            // ties that request to the account typed in.
            redeemed |= r.path.equals("/api/v1/redeem") && r.body.contains("lilei@example.com");
        }
        assertTrue(redeemed);
        // The intent is read from this activity's shadow, so it is one the withdraw screen itself
        // started.
        assertEquals(WithdrawHistoryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Idles the main looper and sleeps 25 ms per round for up to 600 rounds, about 15 seconds,
     * then asserts the condition.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }
}
