package com.cs.bd.luckydog.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cs.bd.luckydog.core.activity.raffle.RaffleLauncher;
import com.cs.bd.luckydog.core.ad.AdCacheManager;
import com.cs.bd.luckydog.core.ad.AdWrapper;
import com.cs.bd.luckydog.core.http.api.RaffleAction;
import com.cs.bd.luckydog.core.http.bean.AwardResponse;
import com.cs.bd.luckydog.core.http.bean.RaffleAward;
import com.cs.bd.luckydog.core.http.bean.SlotInfo;
import com.cs.bd.luckydog.stub.LuckyDogServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import flow.frame.ad.base.BaseAd;

import java.time.Duration;

/**
 * The server draws the raffle, RaffleLauncher shows its scratch cards; once both are
 * scratched off the award is claimed and the server adds it to the user's credits. Native
 * graphics: the default legacy canvas does not draw the eraser's strokes into the mask's bitmap,
 * so the share of cleared pixels the card counts never reaches its threshold.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RaffleTest {

    private static void scratch(View view) {
        long t = SystemClock.uptimeMillis();
        int w = view.getWidth();
        int h = view.getHeight();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        for (int y = 0; y <= h; y += 30) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, (y / 30) % 2 == 0 ? w : 0, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, h, 0));
    }

    @Test
    public void scratchingBothCardsClaimsTheRaffleAward() throws Exception {
        // the guide's hand moves without end: frames run only as the test moves the clock
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        LuckyDogServer server = LuckyDogTestServer.get(app);
        LuckyDogSdk.getInstance().setup(app, app, LuckyDogTestServer.params());

        // the SDK's setup preloads a slot draw: the raffle's draw comes after it
        long setupDeadline = System.currentTimeMillis() + 10000;
        boolean preloaded = false;
        while (!preloaded && System.currentTimeMillis() < setupDeadline) {
            Thread.sleep(50);
            for (LuckyDogServer.Received r : server.getReceived()) {
                preloaded |= r.path.equals("/api/v1/lottery");
            }
        }
        SlotInfo bonus = new SlotInfo(31);
        SlotInfo main = new SlotInfo(32);
        AwardResponse response = (AwardResponse) new RaffleAction(bonus, main).execute();
        RaffleAward award = response.findAward(bonus.getId());
        assertNotNull(award);
        String device = null;
        for (LuckyDogServer.Received r : server.getReceived()) {
            if (r.path.equals("/api/v1/lottery")) {
                device = r.header("device_id");
            }
        }
        int before = server.getCredits(device);
        // an ad loaded ahead shows when the result is closed
        AdWrapper ad = new AdWrapper(new BaseAd("raffle-ad"));
        AdCacheManager.getInstance().add(ad);

        assertTrue(RaffleLauncher.launch(app, main, bonus, response));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(RaffleLauncher.class.getName(), intent.getComponent().getClassName());
        RaffleLauncher activity = Robolectric.buildActivity(RaffleLauncher.class, intent).setup().get();

        // the screen is laid out on the next frames
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View mainScratch = activity.findViewById(R.id.main_raffle_scratch);
        assertTrue(mainScratch.getWidth() > 0);
        scratch(mainScratch);
        scratch(activity.findViewById(R.id.bonus_raffle_scratch));
        LuckyDogServer.Received claim = null;
        long deadline = System.currentTimeMillis() + 10000;
        while (claim == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(10);
            for (LuckyDogServer.Received r : server.getReceived()) {
                if (r.path.equals("/api/v1/redeem")) {
                    claim = r;
                }
            }
        }
        assertNotNull("the award was not claimed", claim);
        assertTrue(claim.body, claim.body.contains("\"award_id\":" + award.getAwardId()));
        assertEquals(before + Integer.parseInt(award.getValue()), server.getCredits(device));

        // closing the result shows the ad; the raffle's end is kept and the screen ends with the ad
        Dialog result = null;
        deadline = System.currentTimeMillis() + 10000;
        while (result == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            result = ShadowDialog.getLatestDialog();
        }
        assertNotNull("no result dialog", result);
        result.findViewById(R.id.result_close).performClick();
        ad.getListener().onAdClosed(new BaseAd("raffle-ad"));
        assertTrue(activity.isFinishing());
        assertTrue(app.getSharedPreferences("lucky_dog_config", Context.MODE_PRIVATE)
                .contains("raffle_end_" + main.getId()));
    }
}
