/*
 * Opens the shop page with shop type 9 for store page 401 and checks that it lists the plugin the
 * stub server holds there and opens its download link. The test polls until a list with rows past
 * its headers appears and checks the first request the server received. It then clicks the first
 * real row and expects a view intent for the apk's URL on the server.
 */
package com.nordelor.keyboard.shop.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.store.LocalAppDetailActivity;
import com.nordelor.keyboard.storeplugin.data.StoreConfig;
import com.nordelor.keyboard.stub.StoreServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;

/** The plugin page of a store category lists the server's plugins; tapping one opens its download link. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoolKeyboardApplication.class)
public class PluginShopTest {

    private StoreServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pluginPageListsTheServersPluginsAndOpensOnesDownload() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The apk is only linked and never fetched, so the system temporary folder serves as the
        // root.
        server = new StoreServer(new File(System.getProperty("java.io.tmpdir"))).start();
        server.putStoreType(401, 1).putApp(401, 90, "com.coolkeyboard.plugin.emoji", "Emoji", "emoji.apk");
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(StoreConfig.PREF_SERVER, server.baseUrl()).commit();

        // The value 401 of message_center_appid is the page id expected in the first request
        // below.
        Intent start = new Intent(context, LocalAppDetailActivity.class)
                .putExtra(LocalAppDetailActivity.EXTRA_SHOP_TYPE, 9).putExtra("message_center_appid", 401);
        LocalAppDetailActivity activity = Robolectric.buildActivity(LocalAppDetailActivity.class, start).setup().get();
        ListView list = null;
        for (int i = 0; i < 6000 && list == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            list = find(activity.findViewById(com.lezhuan.luckykeyboard.R.id.page_content));
            Thread.sleep(10);
        }
        assertNotNull("no plugin list", list);
        assertEquals("/store/page?sourceType=0&count=1&page=1&pageId=401", server.requests().get(0));

        // Once headers are added, ListView.getAdapter returns a wrapper whose positions include
        // the headers, so the header count is the position of the first real row; it serves as
        // both position and id of the click.
        int first = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(first, null, list), first, first);

        // The click is expected to start a view intent for the link, which the shadow records
        // without launching.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(server.baseUrl() + "/emoji.apk", open.getDataString());
    }

    /**
     * Depth-first search for the first ListView whose adapter counts more entries than header
     * views, meaning rows have been bound; gives null while there is none yet.
     */
    private static ListView find(View view) {
        if (view instanceof ListView && ((ListView) view).getAdapter() != null
                && ((ListView) view).getAdapter().getCount() > ((ListView) view).getHeaderViewsCount()) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
