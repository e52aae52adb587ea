/*
 * Checks the charge locker under Robolectric. The first test initialises ChargeLockerMgr with the
 * application and then sends broadcasts, idling the main looper after each send so the receivers
 * run before the check. A screen-off alone starts no activity, while power-connected followed by
 * screen-off starts ChargeLockerActivity. Both tests then feed made-up touch events to the
 * LockerContentView. A slide to three quarters of the width finishes the activity; a 40px drag
 * begun mid-screen does not.
 */
package com.nordelor.keyboard.locker.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ChargeLockerMgrTest {

    @Test
    public void screenOffWhileChargingShowsTheLockerAndASlideUnlocksIt() {
        Application app = RuntimeEnvironment.getApplication();
        ChargeLockerMgr.Companion.getInstance().init(app);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("not charging: no lock screen", shadowOf(app).getNextStartedActivity());

        // Power is reported connected before the screen goes off; the same screen-off sent alone
        // above started nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ChargeLockerActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<ChargeLockerActivity> controller =
                Robolectric.buildActivity(ChargeLockerActivity.class, started).setup();
        ChargeLockerActivity activity = controller.get();
        LockerContentView content = (LockerContentView) activity.findViewById(com.lezhuan.luckykeyboard.R.id.locker_content);
        int width = app.getResources().getDisplayMetrics().widthPixels;
        long t = SystemClock.uptimeMillis();
        content.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        // Moves right in 40px steps from x=10 while x stays within three quarters of the width; on
        // a 320px-wide screen the moves are 10, 50, …, 210, and the lift comes at 240.
        for (int x = 10; x <= width * 3 / 4; x += 40) {
            content.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 300, 0));
        }
        content.dispatchTouchEvent(MotionEvent.obtain(t, t + width, MotionEvent.ACTION_UP, width * 3 / 4, 300, 0));
        // One second of main-looper time passes before the finishing check, so the work the
        // release posts has time to run.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue("slid past half the screen: unlocked", activity.isFinishing());
    }

    @Test
    public void aShortDragBegunAsTheLastOneSlidesBackDoesNotUnlock() {
        // Built directly, with no manager and no broadcast.
        ChargeLockerActivity activity = Robolectric.buildActivity(ChargeLockerActivity.class).setup().get();
        LockerContentView content = (LockerContentView) activity.findViewById(com.lezhuan.luckykeyboard.R.id.locker_content);
        int half = activity.getResources().getDisplayMetrics().widthPixels / 2;
        long t = SystemClock.uptimeMillis();
        content.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 60, 300, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 60, 300, 0));
        // Only 100 ms of looper time pass after the first 50px drag is released.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        // A new 40px drag from the middle, begun before the first one has been reset.
        content.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, half, 300, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, half + 30, 300, 0));
        // 500 ms pass between the 30px move and the 40px move, and the drag still ends 40px from
        // where it began.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        content.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, half + 40, 300, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, half + 40, 300, 0));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse("a 40px drag slides back", activity.isFinishing());
    }
}
