/*
 * Builds a KeyboardSession with a minimal host and registers a stroke listener that keeps the last
 * width it hears, then drives the Chinese input settings page. Picking a swatch in the
 * stroke-colour dialog and confirming must set the colour of the returned StrokeSettings. Dragging
 * the width seek bar to 10 must set the width, reach the listener, and show in the row's label.
 * findTagged reaches the swatch through its tag.
 */
package com.nordelor.keyboard.preferences;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.KeyboardHost;
import com.nordelor.keyboard.KeyboardSession;
import com.nordelor.keyboard.keyboardmanage.controller.KeyboardViewController;
import com.nordelor.keyboard.keyboardmanage.viewmanage.CandidateParent;
import com.nordelor.keyboard.setting.StrokeSettings;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Chinese input page: the handwriting stroke colour picked and the width dragged reach the keyboard's stroke settings. */
@RunWith(RobolectricTestRunner.class)
public class HandwriteStrokeTest {

    private KeyboardSession session;

    @Test
    public void strokeColourAndWidthReachTheKeyboard() {
        final Application app = RuntimeEnvironment.getApplication();
        session = new KeyboardSession(new KeyboardHost() {
            public Context getContext() { return app; }
            public boolean isDestroyed() { return false; }
            public KeyboardSession getHost() { return null; }
            public CandidateParent getCandidateParent() { return null; }
            public KeyboardViewController getKeyboardController() { return null; }
        });
        // A one-element array lets the anonymous listener write the width it hears into a final
        // local that the test reads afterwards.
        final float[] heardWidth = new float[1];
        // The StrokeSettings returned here is the object that the colour and width assertions
        // read.
        StrokeSettings stroke = session.registerListener(new StrokeSettings.StrokeListener() {
            public void onStrokeWidthChanged(float strokeWidth) { heardWidth[0] = strokeWidth; }
            public void onStrokeColourChanged(int strokeColour) { }
            public void onStrokeTimeChanged(int strokeTime) { }
        });

        KeyboardSettingChineseActivity page = Robolectric.buildActivity(KeyboardSettingChineseActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the device has been up longer than the page's double-tap guard
        page.findViewById(R.id.setting_chinese_strokecolour).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        View red = findTagged(picker.getWindow().getDecorView(), 0xFFF44336);
        red.performClick();
        picker.findViewById(R.id.dialog_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0xFFF44336, stroke.strokeColour);

        SeekBar width = page.findViewById(R.id.setting_chinese_strokewidth).findViewById(R.id.seekbar_progressbar);
        // The seek bar's listener is fetched through its shadow and called around setProgress, so
        // the page sees a full drag: start, progress, stop.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(width).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(width);
        width.setProgress(10);
        listener.onStopTrackingTouch(width);
        ShadowLooper.idleMainLooper();
        int min = app.getResources().getInteger(R.integer.KEY_DEFAULT_StrokeWidth_min);
        // Progress is offset by the resource minimum and scaled by 0.3. A progress of 10 with a
        // minimum m gives a width of (m + 10) × 0.3.
        assertEquals((min + 10) * 0.3F, stroke.getStrokeWidth(), 0.001F);
        assertEquals(stroke.getStrokeWidth(), heardWidth[0], 0.001F);
        // The width label reads the width that is saved.
        TextView label = page.findViewById(R.id.setting_chinese_strokewidth).findViewById(R.id.seekbar_value);
        // The label shows the unscaled value, min + 10, rather than the scaled width.
        assertEquals(String.valueOf(min + 10), label.getText().toString());
    }

    /**
     * Searches depth first from view and returns the first view, itself or a descendant, whose tag
     * is an Integer equal to colour, or null if none matches.
     */
    private static View findTagged(View view, int colour) {
        if (Integer.valueOf(colour).equals(view.getTag())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findTagged(((ViewGroup) view).getChildAt(i), colour);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
