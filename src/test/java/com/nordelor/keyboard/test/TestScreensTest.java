/*
 * Writes a words file, a dictionary and a config line into HitTestRunner's test directory, then
 * opens the keyboard test screens. The entry screen's test button must start the item screen with
 * entrance id 1. Its batch button runs the hit test. The test polls until the result text view
 * shows a top-5 line, then checks result.txt for the case count.
 */
package com.nordelor.keyboard.test;

import org.robolectric.annotation.Config;
import com.nordelor.keyboard.CoolKeyboardApplication;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.input.EngineKeyboard;
import com.nordelor.keyboard.test.hittest.FileUtils;
import com.nordelor.keyboard.test.hittest.HitTestRunner;
import com.nordelor.keyboard.test.view.KeyboardSettingTestActivity;
import com.nordelor.keyboard.test.view.KeyboardSettingTestItemActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = CoolKeyboardApplication.class)
public class TestScreensTest {
    /** The test entry opens the batch screen; its button runs config.txt's hit test on the keyboard and writes the results. */
    @Test
    public void batchScreenRunsTheHitTestAndWritesItsResults() throws Exception {
        // The words file holds four words, matching the four cases asserted in result.txt.
        FileUtils.writeFile(HitTestRunner.testDir + "/words.txt", "hello world, hello help");
        // The dictionary is tab-separated, one entry per line.
        FileUtils.writeFile(HitTestRunner.testDir + "/dict.txt", "hello\thello\t10\nhelp\thelp\t5\nworld\tworld\t8\n");
        FileUtils.writeFile(HitTestRunner.configFile, "|words.txt|dict.txt|0|0|0|0|0|1|0|5\n");
        // The instance is built and not kept, so only what its constructor does affects the
        // screens opened next.
        new EngineKeyboard();

        KeyboardSettingTestActivity home = Robolectric.buildActivity(KeyboardSettingTestActivity.class).setup().get();
        home.findViewById(R.id.test).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(1, started.getIntExtra("entrance_id", 0));
        KeyboardSettingTestItemActivity screen = Robolectric.buildActivity(KeyboardSettingTestItemActivity.class, started).setup().get();
        screen.findViewById(R.id.ok_btn_batch).performClick();

        File result = new File(HitTestRunner.testDir + "/hit/result.txt");
        TextView shown = screen.findViewById(R.id.test_result);
        // Polls for up to 1500 rounds of 20 ms sleep and main-looper idle, because the run posts
        // its text back to the main thread.
        for (int i = 0; i < 1500 && !shown.getText().toString().contains("top5"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shown.getText().toString(), shown.getText().toString().contains("top5 "));
        String written = FileUtils.readFile(result.getAbsolutePath());
        // The file is read after the text appears, so the runner must write it before it updates
        // the view.
        assertTrue(written, written.contains("cases: 4, tested: 4"));
    }
}
