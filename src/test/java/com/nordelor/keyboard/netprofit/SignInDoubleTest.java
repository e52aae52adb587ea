/*
 * Checks the seventh-day sign-in and its reward-video double. An AbTestServer serves a config that
 * sets net_profit_switch to "1" for experiment 846, and a saved SignInList holds a six-day streak
 * ending yesterday. MainActivity opened on the coin tab must then sign day 7 and show
 * CoinDoubleDialog with "+80". Tapping double opens a video dialog, whose close view is clicked.
 * The test then waits until the stored day-7 record holds a double reward of 90 and the server
 * credits rose by 90. The A/B value and the saved streak are both in place before the activity is
 * built.
 */
package com.nordelor.keyboard.netprofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.PlaceholderAds;
import com.cs.bd.luckydog.core.LuckyDogTestAccount;
import com.cs.bd.luckydog.stub.LuckyDogServer;
import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.abtest.AbTestConstants;
import com.nordelor.keyboard.abtest.AbTestManager;
import com.nordelor.keyboard.abtest.server.AbTestServer;
import com.nordelor.keyboard.netprofit.signin.CoinDoubleDialog;
import com.nordelor.keyboard.netprofit.signin.SignInList;
import com.nordelor.keyboard.netprofit.signin.SignInManager;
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
 * On the seventh day of a streak the coin tab signs in for day 7, offers to double the
 * day's coins, and after the reward video the server pays the double of day 7.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInDoubleTest {
    /**
     * One day in milliseconds, 86,400,000, used to date the streak records back from now.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void seventhDaySignInIsDoubledAfterTheRewardVideo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the coin ads are on in the A/B config the app requests
        AbTestServer abServer = new AbTestServer();
        abServer.start();
        abServer.setConfig("{\"experiments\":{\"846\":{\"net_profit_switch\":\"1\"}}}");
        // commit writes synchronously, so the server URL is stored before request runs two lines
        // below.
        app.getSharedPreferences(AbTestConstants.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(AbTestConstants.KEY_SERVER_URL, abServer.getUrl()).commit();
        AbTestManager.getInstance(app).request(AbTestConstants.SCENE_ID);
        // The request completes in the background, and this wait passes only once experiment 846's
        // net_profit_switch reads "1".
        waitUntil(() -> "1".equals(AbTestManager.getInstance(app).getValue(846, "net_profit_switch")));

        LuckyDogServer server = LuckyDogTestAccount.start();
        // Event 7 pays 80, the amount the offer dialog must show as "+80".
        server.setEventReward(7, 80);
        // the double of day 7
        server.setEventReward(14, 90);
        String user = LuckyDogTestAccount.userId(server);
        // six days signed, the last yesterday
        SignInList streak = new SignInList();
        long now = System.currentTimeMillis();
        for (int day = 1; day <= 6; day++) {
            // Day d is dated (7 - d) days back, so day 1 is six days ago and day 6 is exactly one
            // day ago. The other constructor arguments are the same for every record.
            streak.getRecords().add(new SignInList.Record(day, 10, 0, 0, true, now - (7 - day) * DAY));
        }
        // The sign-day count matches the six records added, and the app's sign-in then adds the
        // record at index 6 checked below.
        streak.setSignDays(6);
        SignInManager.save(streak);

        Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntent(app, MainActivity.TAB_MONEY, 0)).setup();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CoinDoubleDialog);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("+80", ((TextView) offer.findViewById(R.id.coin_double_dlg_tv_coin)).getText().toString());
        // Loading from SignInManager shows that the day-7 sign-in was saved, not only displayed.
        SignInList.Record day7 = SignInManager.load().getRecords().get(6);
        assertEquals(7, day7.getDay());
        // Credits are captured after the sign-in payout, so the final check isolates the 90 from
        // the double.
        int afterSignIn = server.getCredits(user);

        offer.findViewById(R.id.coin_double_dlg_btn_double).performClick();
        // The video shows as a new dialog. Requiring a different, showing dialog keeps the
        // close-view lookup from running against the offer itself.
        waitUntil(() -> ShadowDialog.getLatestDialog() != offer && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewWithTag(PlaceholderAds.CLOSE_TAG).performClick();
        // the reward is posted a moment after the video closes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        // SignInManager.load is called on every poll, so each round reads the saved record afresh
        // until index 6 reports a double of 90.
        waitUntil(() -> SignInManager.load().getRecords().get(6).getDoubleReward() == 90);
        assertEquals(afterSignIn + 90, server.getCredits(user));
        abServer.stop();
    }

    /**
     * Same polling as the other tests: up to 600 rounds of idle plus 25 ms sleep, then a final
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
