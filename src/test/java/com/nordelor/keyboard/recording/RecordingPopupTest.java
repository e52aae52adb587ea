/*
 * Checks how RecordingPopup behaves when the keyboard hides. Each test registers the popup with
 * the keyboard controller through setRecorder before showing it on the controller's candidate root
 * view. The first test fakes a recording under way by setting the timer text and making a wave and
 * the playback row visible. It then expects hideWindow to dismiss the window, restore those views
 * and the talk button's label, and release the wake lock, and the same popup to show again. The
 * second test shows the popup twice and expects neither the first wake lock nor the latest one to
 * stay held after the hide.
 */
package com.nordelor.keyboard.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.PowerManager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.input.EngineKeyboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * Job: the recording popup held by the keyboard is dismissed when the keyboard hides, its views
 * reset for the next recording and the screen no longer kept on; it shows again afterwards.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoolKeyboardApplication.class)
public class RecordingPopupTest {

    @Test
    public void hidingTheKeyboardDismissesAndResetsThePopup() {
        EngineKeyboard k = new EngineKeyboard();
        k.show();
        RecordingPopup recorder = new RecordingPopup(k.keyboard);
        k.keyboard.getKeyboardController().setRecorder(recorder);
        recorder.show(k.keyboard.getKeyboardController().getCandidateRootView());
        // The shadowed application returns the most recently opened popup window, which is the one
        // the show just opened.
        PopupWindow window = shadowOf(k.app).getLatestPopupWindow();
        assertTrue(window.isShowing());
        // getLatestWakeLock returns the lock created last, so this checks the one the show took.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // A recording under way: its time, its wave and its playback.
        View content = window.getContentView();
        TextView time = content.findViewById(R.id.rec_txt_beginTime);
        time.setText("0:42");
        content.findViewById(R.id.rec_wave_3).setVisibility(View.VISIBLE);
        content.findViewById(R.id.rec_play_lay).setVisibility(View.VISIBLE);

        k.keyboard.hideWindow();
        k.settle();

        assertFalse(window.isShowing());
        assertEquals("0:00", time.getText().toString());
        assertEquals(View.GONE, content.findViewById(R.id.rec_wave_3).getVisibility());
        assertEquals(View.GONE, content.findViewById(R.id.rec_play_lay).getVisibility());
        // The label is compared with the string resource rather than a literal, so the check holds
        // in any locale.
        assertEquals(k.app.getString(R.string.voice_btn_talk),
                ((TextView) content.findViewById(R.id.rec_btn_talk)).getText().toString());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // The keyboard keeps the popup, so it opens again for the next recording.
        recorder.show(k.keyboard.getKeyboardController().getCandidateRootView());
        // The same window object shows again, so the popup is reused rather than rebuilt.
        assertTrue(window.isShowing());
    }

    @Test
    public void showingTwiceHoldsOneWakeLockThatTheHideReleases() {
        EngineKeyboard k = new EngineKeyboard();
        k.show();
        RecordingPopup recorder = new RecordingPopup(k.keyboard);
        k.keyboard.getKeyboardController().setRecorder(recorder);
        recorder.show(k.keyboard.getKeyboardController().getCandidateRootView());
        // The first lock is kept because a second show may create another, after which
        // getLatestWakeLock would return only the newer one; both locks are checked after the
        // hide.
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        recorder.show(k.keyboard.getKeyboardController().getCandidateRootView());

        k.keyboard.hideWindow();
        k.settle();

        assertFalse("the first show's lock", first.isHeld());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
