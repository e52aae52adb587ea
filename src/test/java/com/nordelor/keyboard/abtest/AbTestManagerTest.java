/*
 * Starts a local A/B server with a fixed config for two experiments, points the app at it through
 * the shared-preference url setting, and checks that one request brings back values for both
 * experiments. The server is started before each test and stopped after it.
 */
package com.nordelor.keyboard.abtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.nordelor.keyboard.abtest.server.AbTestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** The app's A/B config request reaches the server of the setting, and its answer is read back. */
@RunWith(RobolectricTestRunner.class)
public class AbTestManagerTest {

    private AbTestServer server;

    @Before
    public void setUp() throws Exception {
        server = new AbTestServer();
        // Experiment 846 sets toggle_info_flow to 30 and experiment 824 sets delay_show_time to 5;
        // the test expects both values back as strings.
        server.setConfig("{\"experiments\":{\"846\":{\"toggle_info_flow\":\"30\"},\"824\":{\"delay_show_time\":\"5\"}}}");
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void requestFetchesTheSceneConfigFromTheServerOfTheSetting() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the url is stored before the manager is created and
        // sends its request.
        context.getSharedPreferences(AbTestConstants.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(AbTestConstants.KEY_SERVER_URL, server.getUrl()).commit();
        AbTestManager manager = AbTestManager.getInstance(context);
        final CountDownLatch heard = new CountDownLatch(1);
        final AtomicBoolean changed = new AtomicBoolean();
        manager.addListener(824, "delay_show_time", (experimentId, key, isChanged) -> {
            changed.set(isChanged);
            heard.countDown();
        });

        manager.request(AbTestConstants.SCENE_ID);

        // The listener is called asynchronously; the latch waits up to 10 s for it and must report
        // a change.
        assertTrue(heard.await(10, TimeUnit.SECONDS));
        assertTrue(changed.get());
        // Exactly one request must reach the server, and its query must carry the scene id.
        assertEquals(1, server.getRequests().size());
        assertTrue(server.getRequests().get(0).getQuery().contains("scene=" + AbTestConstants.SCENE_ID));
        assertEquals("30", manager.getValue(846, "toggle_info_flow"));
        assertEquals("5", manager.getConfigValue(824, "delay_show_time"));
    }
}
