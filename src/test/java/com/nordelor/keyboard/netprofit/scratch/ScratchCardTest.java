/*
 * Plays the scratch card from the coin tab under native graphics. The scratch task's trigger must
 * start ScratchCardActivity, which shows the user's coins and 50 plays left. Its start button must
 * pay the 10 set for event 40, drop the count to 49 and store one play under
 * lottery_record_count_40 in GeneralPreferences. Scratching the whole card with zigzag touch
 * strokes must then bring up ScratchCoinDoubleDialog offering "+10". Unlike the other tests, this
 * file's waitUntil moves the looper clock forward 25 ms each round.
 */
package com.nordelor.keyboard.netprofit.scratch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cs.bd.luckydog.core.LuckyDogTestAccount;
import com.cs.bd.luckydog.stub.LuckyDogServer;
import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.frame.GeneralPreferences;
import com.nordelor.keyboard.new_store.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The coin tab's scratch card draws its coins from the server on start, counts the day's play, and
 * once the mask is scratched off offers to double the coins.
 */
// native graphics: the default legacy canvas does not rasterize the eraser's strokes into the mask
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchCardTest {

    @Test
    public void startDrawsCoinsCountsThePlayAndScratchingOffersTheDouble() throws Exception {
        // the start button's animation restarts without end: frames run only as the test moves the clock
        ShadowChoreographer.setPaused(true);
        LuckyDogServer server = LuckyDogTestAccount.start();
        // Event 40 pays 10, and the same 40 appears in the preference key checked after the start.
        server.setEventReward(40, 10);
        String user = LuckyDogTestAccount.userId(server);

        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntent(app, MainActivity.TAB_MONEY, 0)).setup().get();
        waitUntil(() -> main.findViewById(R.id.data_view).isShown());
        main.findViewById(R.id.task_item_scratch).findViewById(R.id.btn_task_trigger).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ScratchCardActivity.class.getName(), started.getComponent().getClassName());
        ScratchCardActivity activity = Robolectric.buildActivity(ScratchCardActivity.class, started).setup().get();
        TextView coins = activity.findViewById(R.id.user_icon_text);
        // The baseline credits are read only after the coin text has been filled in.
        waitUntil(() -> coins.getText().length() > 0);
        int before = server.getCredits(user);
        TextView remaining = activity.findViewById(R.id.scratch_time_text);
        // Fifty plays are left before the first start.
        assertEquals("50", remaining.getText().toString());

        activity.findViewById(R.id.btn_start_scratch).performClick();
        // The count reaches 49 only after the start has been handled, so this wait comes before
        // the credit and preference checks.
        waitUntil(() -> "49".equals(remaining.getText().toString()));
        assertEquals(before + 10, server.getCredits(user));
        // One start stores a count of 1. The default of 0 covers a key that was never written.
        assertEquals(1, GeneralPreferences.getInstance().getInt("lottery_record_count_40", 0));

        // The view must already be laid out, since scratch reads its width and height; with a zero
        // size every stroke collapses to a single point.
        scratch(activity.findViewById(R.id.scratch_view));
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ScratchCoinDoubleDialog);
        assertEquals("+10", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.doubleDialogCoinText)).getText().toString());
    }

    /** Zigzag strokes over the whole card, as a finger would. */
    static void scratch(View view) {
        // One uptime value serves as both down time and event time for every event in the gesture.
        long t = SystemClock.uptimeMillis();
        int w = view.getWidth();
        int h = view.getHeight();
        // The stroke starts at the top-left corner, and the final 0 in each obtain call is the
        // meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        for (int y = 0; y <= h; y += 20) {
            // Rows are 20 px apart and alternate ends: even rows (y = 0, 40, 80…) end at x = w and
            // odd rows (y = 20, 60…) at x = 0, so each move sweeps across the card. For example, h
            // = 100 gives six moves, at y = 0, 20, 40, 60, 80 and 100.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, (y / 20) % 2 == 0 ? w : 0, y, 0));
        }
        // Lifting at the bottom-left ends the gesture, so the view can judge how much of the mask
        // is gone.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, h, 0));
    }

    /**
     * idleFor advances the main looper's clock by 25 ms as well as running messages, so delayed
     * posts come due. Up to 600 rounds, then a final assertion.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }
}
