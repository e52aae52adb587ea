/*
 * Tests that the look feed fills its pages with draw feed ads and moves on to the next page once a
 * page's video has played through. setUp starts a local A/B test server that serves experiment 846
 * with other_ad_switch set to "1". It stores the server's URL in the A/B test preferences and
 * blocks until AbTestManager has fetched that value. The test then hosts LookFragment in a bare
 * FragmentActivity. It runs the main looper's virtual clock forward until the first page appears,
 * and again until that page's video has ended.
 */
package com.nordelor.keyboard.ad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.PlaceholderAds;
import com.nordelor.keyboard.abtest.AbTestConstants;
import com.nordelor.keyboard.abtest.AbTestManager;
import com.nordelor.keyboard.abtest.server.AbTestServer;
import com.nordelor.keyboard.new_store.ui.look.LookFragment;
import com.lezhuan.luckykeyboard.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The "look" feed (LookFragment): its draw feed ads fill the pages, and when a page's video has
 * played to the end the feed moves on to the next page.
 */
@RunWith(RobolectricTestRunner.class)
public class LookFeedAdTest {

    /**
     * Local A/B test server, started fresh for each test and stopped in tearDown so no port or
     * config carries over between tests.
     */
    private AbTestServer server;

    @Before
    public void setUp() throws Exception {
        server = new AbTestServer();
        server.start();
        server.setConfig("{\"experiments\":{\"846\":{\"other_ad_switch\":\"1\"}}}");
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the URL is already stored when request() runs on the
        // next line and reads it.
        context.getSharedPreferences(AbTestConstants.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(AbTestConstants.KEY_SERVER_URL, server.getUrl()).commit();
        AbTestManager.getInstance(context).request(AbTestConstants.SCENE_ID);
        // Blocks until the fetched config has reached AbTestManager, so the fragment never starts
        // with the switch still unset.
        waitFor(() -> AbTestManager.getInstance(context).getValue(846, "other_ad_switch") != null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Each pass advances the main looper's virtual clock by 10 ms, so delayed tasks the app has
     * posted fire in order. The 10 second limit is real time, so a condition that never holds
     * fails the test instead of hanging it.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
        }
    }

    @Test
    public void lookFeedShowsItsDrawAdsAndMovesOnWhenAVideoEnds() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, LookFragment.newInstance()).commitNow();
        RecyclerView feed = host.findViewById(R.id.recycler_list_look);
        // Both parts are needed: the adapter can report items before the RecyclerView has laid out
        // any child to inspect.
        waitFor(() -> feed.getAdapter().getItemCount() > 0 && feed.getChildCount() > 0);

        ViewGroup page = (ViewGroup) feed.getChildAt(0);
        // The first child of the first page is expected to be a TextView reading "Ad", which shows
        // the page holds an ad.
        assertEquals("Ad", ((TextView) page.getChildAt(0)).getText().toString());
        assertEquals(View.GONE, host.findViewById(R.id.loading_view).getVisibility());
        // Moves the virtual clock past the placeholder video's full length, plus a second of
        // margin, so the end-of-video handling has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PlaceholderAds.VIDEO_MILLIS + 1000));

        // Position 1 being the first visible item means the feed has scrolled from the first page
        // to the second.
        assertEquals(1, ((LinearLayoutManager) feed.getLayoutManager()).findFirstVisibleItemPosition());
    }
}
