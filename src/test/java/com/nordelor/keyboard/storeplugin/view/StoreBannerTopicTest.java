/*
 * Serves page 402 from a local StoreServer holding one topic item and a banner for a theme. It
 * opens LocalAppDetailActivity on that page, waits for the banner to render, then taps it and
 * checks the theme detail intent. It then taps the list's first row and waits for the server to be
 * asked for the topic's page, 403. Finally it checks that the shop controller switched to a
 * PluginFragment. Waits interleave main-looper idling with short sleeps, so work on other threads
 * can finish and post back.
 */
package com.nordelor.keyboard.storeplugin.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.store.LocalAppDetailActivity;
import com.nordelor.keyboard.storeplugin.bean.AppInfoBean;
import com.nordelor.keyboard.storeplugin.data.StoreConfig;
import com.nordelor.keyboard.stub.StoreServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;

/** A store page's banner opens its theme; a topic of the page's list opens the topic's own page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoolKeyboardApplication.class)
public class StoreBannerTopicTest {

    private StoreServer server;

    /**
     * The server is created inside the test, so it is only stopped here.
     */
    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bannerOpensItsThemeAndTopicOpensItsPage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = new StoreServer(new File(System.getProperty("java.io.tmpdir"))).start();
        // Item type 1 carries topicInfo and a moduleInfo whose moduleId 403 is the page the row
        // tap must request.
        server.putItem(402, new JSONObject().put("type", 1)
                .put("topicInfo", new JSONObject().put("preview", server.baseUrl() + "/topic.png"))
                .put("moduleInfo", new JSONObject().put("moduleId", 403).put("moduleName", "Cute")));
        // The banner, registered under id 4021, has type 4 and carries the appInfo the detail
        // intent must hand on.
        server.putPageBanner(402, 4021, new JSONObject().put("type", 4)
                .put("appInfo", new JSONObject().put("packageName", "com.coolkeyboard.theme.red").put("mapId", 72)
                        .put("name", "Red").put("downUrl", server.baseUrl() + "/red.zip")));
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(StoreConfig.PREF_SERVER, server.baseUrl()).commit();

        // The intent names page 402 through the "message_center_appid" extra with shop type 9.
        LocalAppDetailActivity activity = Robolectric.buildActivity(LocalAppDetailActivity.class,
                new Intent(context, LocalAppDetailActivity.class).putExtra(LocalAppDetailActivity.EXTRA_SHOP_TYPE, 9)
                        .putExtra("message_center_appid", 402)).setup().get();
        View banner = null;
        // Up to 6000 rounds of 20 ms idle plus a 10 ms sleep, until the banner layout appears.
        for (int i = 0; i < 6000 && banner == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            banner = activity.findViewById(R.id.banner_item_layout);
            Thread.sleep(10);
        }
        assertNotNull("no banner", banner);

        banner.performClick();
        // The banner's intent must carry shop type 100 and the banner's AppInfoBean under
        // "theme_detail_app_info_bean_key".
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(100, detail.getIntExtra(LocalAppDetailActivity.EXTRA_SHOP_TYPE, -1));
        assertEquals("com.coolkeyboard.theme.red",
                ((AppInfoBean) detail.getSerializableExtra("theme_detail_app_info_bean_key")).getPackageName());

        ListView list = findList(activity.findViewById(R.id.page_content));
        // Position getHeaderViewsCount() is the first data row after any headers; the row's first
        // child is the topic's clickable cell.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        row.getChildAt(0).performClick();
        // Polls the request log until pageId=403 appears, with the same limits as the banner wait.
        for (int i = 0; i < 6000 && !server.requests().toString().contains("pageId=403"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // Requires the exact query for page 1 of 403 with count 1 and sourceType 0.
        assertTrue(server.requests().toString(), server.requests().contains("/store/page?sourceType=0&count=1&page=1&pageId=403"));
        assertTrue(activity.getShopController().currentFragment() instanceof com.nordelor.keyboard.shop.sticker.PluginFragment);
    }

    /**
     * Returns the first ListView in a depth-first walk, or null if there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
