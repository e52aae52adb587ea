package com.nordelor.keyboard.netprofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.cs.bd.luckydog.core.LuckyDogTestAccount;
import com.cs.bd.luckydog.stub.LuckyDogServer;
import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.netprofit.signin.SignInList;
import com.nordelor.keyboard.netprofit.signin.SignInManager;
import com.nordelor.keyboard.new_store.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Jobs 2 and 3: the coin tab of the main screen shows the balance the rewards server keeps, and
 * opening it on a new day signs in for the day's coins.
 */
@RunWith(RobolectricTestRunner.class)
public class MoneyTabTest {

    @Test
    public void coinTabShowsTheServersBalanceAndSignsInForTheDay() throws Exception {
        LuckyDogServer server = LuckyDogTestAccount.start();
        server.setEventReward(1, 50);
        Application app = RuntimeEnvironment.getApplication();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntent(app, MainActivity.TAB_MONEY, 0)).setup().get();
        TextView balance = activity.findViewById(R.id.balance);
        waitUntil(() -> SignInManager.load().getRecords().size() == 1);
        waitUntil(() -> balance.getText().toString()
                .equals(String.valueOf(server.getCredits(LuckyDogTestAccount.userId(server)))));

        SignInList.Record day1 = SignInManager.load().getRecords().get(0);
        assertEquals(1, day1.getDay());
        assertEquals(50, day1.getReward());
        boolean claimed = false;
        for (LuckyDogServer.Received r : server.getReceived()) {
            claimed |= r.path.equals("/api/v1/event") && "1".equals(r.header("event_id"));
        }
        assertTrue(claimed);
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }
}
