/*
 * Runs the slot flow against the local test server. playableSlot sets the scene's strategy on the
 * server and polls the SDK until the slot is playable; each test then opens SlotActivity from the
 * intent the SDK started and steps the main looper and the wall clock together. Choreographer
 * frames are paused, so reel animations move only as these loops advance the looper. The first
 * test then checks, from the server's recorded requests and credits, that the claim named the
 * awarded id and raised the device's credits by the award's value; the second checks that the
 * reels still settle a second after they start.
 */
package com.cs.bd.luckydog.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cs.bd.luckydog.core.activity.slot.SlotActivity;
import com.cs.bd.luckydog.core.http.bean.RaffleAward;
import com.cs.bd.luckydog.core.util.SlotBroadcastReceiver;
import com.cs.bd.luckydog.stub.LuckyDogServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/**
 * A playable slot scene is shown; after the countdown the reels spin to the server's
 * draw, the award is claimed and the reward broadcast is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class SlotMachineTest {
    /**
     * Scene id used both for the server's slot strategy and as the scene the reward broadcast must
     * report.
     */
    private static final int SCENE = 7;

    /**
     * Lists every recorded request as method and path, for the failure message when no reward
     * arrives.
     */
    private static String paths(LuckyDogServer server) {
        StringBuilder sb = new StringBuilder();
        for (LuckyDogServer.Received r : server.getReceived()) {
            sb.append(r.method).append(' ').append(r.path).append(", ");
        }
        return sb.toString();
    }

    /** Sets the SDK up on the test server (slot strategy 1 for the scene); waits until the slot may be played. */
    private static SlotPossibility playableSlot(Application app) throws Exception {
        LuckyDogTestServer.get(app).setSlotStrategy(SCENE, 1);
        LuckyDogSdk sdk = LuckyDogSdk.getInstance();
        sdk.setup(app, app, LuckyDogTestServer.params());
        SlotPossibility possibility = null;
        // Polls up to 100 times at 50 ms, about five seconds, and returns the last answer even if
        // it never became playable, which the caller asserts.
        for (int i = 0; i < 100 && (possibility == null || !possibility.isPlayable()); i++) {
            Thread.sleep(50);
            possibility = sdk.getSlotPossibility(SCENE);
        }
        return possibility;
    }

    @Test
    public void spinClaimsTheDrawAndBroadcastsTheReward() throws Exception {
        // the slot's lights blink without end: frames run only as the test moves the clock
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        LuckyDogServer server = LuckyDogTestServer.get(app);
        LuckyDogSdk sdk = LuckyDogSdk.getInstance();
        SlotPossibility possibility = playableSlot(app);
        assertTrue(String.valueOf(possibility), possibility.isPlayable());

        final RaffleAward[] rewarded = new RaffleAward[1];
        final Integer[] scene = new Integer[1];
        // Registered on the application so it receives the reward broadcast; it stores the award
        // and the scene the broadcast carried.
        new SlotBroadcastReceiver() {
            @Override
            protected void onRewarded(RaffleAward award, @Nullable Integer s) {
                rewarded[0] = award;
                scene[0] = s;
            }
        }.register(app);

        sdk.showSlot(possibility);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SlotActivity.class.getName(), intent.getComponent().getClassName());
        SlotActivity activity = Robolectric.buildActivity(SlotActivity.class, intent).setup().get();

        // Reads the device's server-side credits before the spin, taken from the device_id header
        // of the last credit request; it stays -1 if no credit request was recorded.
        int before = -1;
        for (LuckyDogServer.Received r : server.getReceived()) {
            if (r.path.equals("/api/v1/credit")) {
                before = server.getCredits(r.header("device_id"));
            }
        }
        // the countdown runs on the wall clock, the reels on the looper's: advance both
        ViewGroup reels = (ViewGroup) ((ViewGroup) activity.findViewById(Res.Ids.slotMachine)).getChildAt(0);
        // The last child of the machine's first child is the reel whose scroll state the loop
        // watches.
        RecyclerView lastReel = (RecyclerView) reels.getChildAt(reels.getChildCount() - 1);
        long deadline = System.currentTimeMillis() + 30000;
        long settlingSince = 0;
        // Each round advances the looper by 16 ms, about one frame, and sleeps 5 ms so the
        // countdown's wall clock moves, until the reward arrives or 30 s pass.
        while (rewarded[0] == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(5);
            // settlingSince holds when the reel began moving and is reset whenever it is idle;
            // after 8 s of continuous settling the scroll is stopped so the spin can finish.
            if (lastReel.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                settlingSince = 0;
            } else if (settlingSince == 0) {
                settlingSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - settlingSince > 8000) {
                // the reels' frames do not always run to the end here: bring them to rest
                lastReel.stopScroll();
            }
        }
        // The message reports the reel state, whether the slot container is visible and every
        // request made, to show where the flow stalled.
        assertNotNull("no reward broadcast; reel state " + lastReel.getScrollState() + ", slot shown "
                + (activity.findViewById(Res.Ids.slotContainer).getVisibility() == android.view.View.VISIBLE)
                + "; requests: " + paths(server), rewarded[0]);
        assertEquals(Integer.valueOf(SCENE), scene[0]);
        LuckyDogServer.Received claim = null;
        for (LuckyDogServer.Received r : server.getReceived()) {
            if (r.path.equals("/api/v1/redeem")) {
                claim = r;
            }
        }
        assertNotNull(claim);
        // The claim's JSON body must hold the award id as a bare number directly after its key.
        assertTrue(claim.body, claim.body.contains("\"award_id\":" + rewarded[0].getAwardId()));
        // Credits must rise by exactly the award's value parsed from its string: 120 before and a
        // value of "30" expects 150.
        assertEquals(before + Integer.parseInt(rewarded[0].getValue()), server.getCredits(claim.header("device_id")));
    }

    @Test
    public void reelsRollSlowly() throws Exception {
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        // The spin is not waited for here; the loop below waits until the last reel leaves the
        // idle state or 30 s pass.
        LuckyDogSdk.getInstance().showSlot(playableSlot(app));
        SlotActivity activity = Robolectric.buildActivity(SlotActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ViewGroup reels = (ViewGroup) ((ViewGroup) activity.findViewById(Res.Ids.slotMachine)).getChildAt(0);
        RecyclerView lastReel = (RecyclerView) reels.getChildAt(reels.getChildCount() - 1);
        long deadline = System.currentTimeMillis() + 30000;
        while (lastReel.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(5);
        }
        assertEquals(RecyclerView.SCROLL_STATE_SETTLING, lastReel.getScrollState());
        // slower than a normal smooth scroll: the reels still roll a second later
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(5);
        }
        assertEquals(RecyclerView.SCROLL_STATE_SETTLING, lastReel.getScrollState());
    }
}
