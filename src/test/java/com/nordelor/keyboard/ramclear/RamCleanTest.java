/*
 * Checks the RAM-clean warning bar end to end under Robolectric. A local AbTestServer serves a
 * config for experiment 824, the app's A/B preferences are pointed at its URL, and the test blocks
 * until the manager reports the delay_show_time key of that experiment. The keyboard's window is
 * then shown, the warning bar is searched for under the candidate area and clicked, and the
 * started clean page is built and run for two seconds of virtual time. The page's result
 * percentage must be below the memory figure passed in the intent, by no more than 15 percent of
 * it. The server field is shared with the After hook.
 */
package com.nordelor.keyboard.ramclear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.abtest.AbTestConstants;
import com.nordelor.keyboard.abtest.AbTestManager;
import com.nordelor.keyboard.abtest.server.AbTestServer;
import com.nordelor.keyboard.ad.ramclearflow.RamClearAdManager;
import com.nordelor.keyboard.input.EngineKeyboard;
import com.nordelor.keyboard.ramclear.ui.RamWarnBarB;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * RAM clean: with the clean bar switched on by its experiment (824), the bar shows above the
 * candidates when the keyboard comes up; a tap opens the clean page, which ends on its result.
 */
@RunWith(RobolectricTestRunner.class)
public class RamCleanTest {

    private AbTestServer server;

    @After
    public void stopServer() {
        // The server is null if the test failed before creating it, and stop is called only when
        // it exists, so the hook runs without a NullPointerException.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void warnBarOpensTheCleanPage() throws Exception {
        EngineKeyboard kb = new EngineKeyboard();
        // The returned instance is unused; the call only makes the singleton exist before the
        // experiment config is requested.
        RamClearAdManager.getInstance();
        server = new AbTestServer();
        // Every value in the config is written as a JSON string, not a number.
        server.setConfig("{\"experiments\":{\"824\":{\"delay_show_time\":\"0\",\"day_show_time\":\"3\","
                + "\"show_time_sum\":\"3\",\"interval_time\":\"0\",\"clean_page_time\":\"1\"}}}");
        server.start();
        // commit writes synchronously, so the URL is stored before request reads the preferences.
        kb.app.getSharedPreferences(AbTestConstants.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(AbTestConstants.KEY_SERVER_URL, server.getUrl()).commit();
        final CountDownLatch loaded = new CountDownLatch(1);
        // The listener counts down on the first change reported for that key, releasing the wait
        // below.
        AbTestManager.getInstance(kb.app).addListener(824, "delay_show_time", (id, key, changed) -> loaded.countDown());
        AbTestManager.getInstance(kb.app).request(AbTestConstants.SCENE_ID);
        // await blocks the test thread for up to 60 real seconds. It returns false on timeout,
        // which fails the assertTrue.
        assertTrue(loaded.await(60, TimeUnit.SECONDS));
        kb.settle();

        // The bar shows as the keyboard's window comes up; the manager's refresh tick (next turn of
        // the looper) takes it down again unless an interstitial (1005) is cached, so the user's
        // tap comes first here.
        kb.keyboard.onWindowShown();
        RamWarnBarB bar = find(kb.keyboard.getCandidateParent());
        assertNotNull("the warning bar above the candidates", bar);
        bar.performClick();
        Intent clean = shadowOf(kb.app).getNextStartedActivity();
        assertEquals(RamCleanActivity.class.getName(), clean.getComponent().getClassName());

        RamCleanActivity page = Robolectric.buildActivity(RamCleanActivity.class, clean).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        TextView result = page.findViewById(R.id.clean_ram);
        assertEquals(View.VISIBLE, page.findViewById(R.id.clean_percent).getVisibility());
        // The extra is read under the key spelled "menory", as the intent carries it. The default
        // of -1 makes the check below fail if the key is missing.
        int before = clean.getIntExtra("menory", -1);
        int after = Integer.parseInt(result.getText().toString().replace("%", ""));
        // Worked example: with before = 80, integer math gives 80 * 85 / 100 = 68, so after must
        // lie between 68 and 79.
        assertTrue(before + " -> " + after, after < before && after >= before * 85 / 100);
    }

    /**
     * Depth-first search that returns the first RamWarnBarB found, or null if the tree has none.
     */
    private static RamWarnBarB find(View v) {
        if (v instanceof RamWarnBarB) {
            return (RamWarnBarB) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RamWarnBarB c = find(((ViewGroup) v).getChildAt(i));
                if (c != null) {
                    return c;
                }
            }
        }
        return null;
    }
}
