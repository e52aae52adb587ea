/*
 * Serves themes on page 328 from a local StoreServer and opens PersonalActivity at its first page
 * through startAtPage. It finds the visible HeaderListView by polling the window's view tree. One
 * test taps the first theme and checks the detail intent. The other detaches the page and attaches
 * it again at the same index, then checks that the list still has rows beyond its headers and
 * footers. Both tests share the server and preference setup.
 */
package com.nordelor.keyboard.storeplugin.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nordelor.keyboard.new_store.ui.personal.PersonalActivity;
import com.nordelor.keyboard.store.LocalAppDetailActivity;
import com.nordelor.keyboard.storeplugin.bean.AppInfoBean;
import com.nordelor.keyboard.storeplugin.data.StoreConfig;
import com.nordelor.keyboard.stub.StoreServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The personal centre's theme tab lists the store server's themes; tapping one opens its detail page. */
@RunWith(RobolectricTestRunner.class)
public class StoreThemeListTest {

    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        server = new StoreServer(new File(System.getProperty("java.io.tmpdir"))).start();
        server.putApp(328, 71, "com.coolkeyboard.theme.blue", "Blue", "blue.zip");
        // Committed before PersonalActivity is built, so its store requests go to this server.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(StoreConfig.PREF_SERVER, server.baseUrl()).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void themeTabListsTheServersThemesAndOpensOne() {
        Context context = RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PersonalActivity.Companion.startAtPage(host, 0, 0);
        // startAtPage only records the intent under Robolectric; it is read back to build the real
        // activity.
        Intent start = shadowOf(host).getNextStartedActivity();
        PersonalActivity activity = Robolectric.buildActivity(PersonalActivity.class, start).setup().get();

        HeaderListView page = themeList(activity);
        // The first request the server saw must be for page 328.
        assertEquals(true, server.requests().get(0).contains("pageId=328"));

        ListView list = find(page, ListView.class);
        // The row after the headers is the first theme; its first child takes the click.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        row.getChildAt(0).performClick();

        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocalAppDetailActivity.class.getName(), detail.getComponent().getClassName());
        // A theme tap opens LocalAppDetailActivity with shop type 100 and the theme's AppInfoBean.
        assertEquals(100, detail.getIntExtra(LocalAppDetailActivity.EXTRA_SHOP_TYPE, -1));
        AppInfoBean app = (AppInfoBean) detail.getSerializableExtra("theme_detail_app_info_bean_key");
        assertEquals("com.coolkeyboard.theme.blue", app.getPackageName());
    }

    /** A theme page taken off the screen and put back (as a pager does with a far tab) still lists its themes. */
    @Test
    public void themeListKeepsItsThemesWhenShownAgain() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PersonalActivity.Companion.startAtPage(host, 0, 0);
        PersonalActivity activity = Robolectric.buildActivity(PersonalActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        HeaderListView page = themeList(activity);

        // Removing and adding back at the same index detaches and reattaches the page in place;
        // idle runs the work posted after the reattach.
        ViewGroup parent = (ViewGroup) page.getParent();
        int index = parent.indexOfChild(page);
        parent.removeView(page);
        parent.addView(page, index);
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = find(page, ListView.class);
        // Headers and footers count toward getCount, so only a count above their sum shows a theme
        // row.
        assertTrue("the list lost its themes",
                list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
    }

    /**
     * Idles the main looper and searches the decor view for up to 15 s, failing if no visible
     * HeaderListView appears.
     */
    private static HeaderListView themeList(Activity activity) {
        HeaderListView page = null;
        long end = System.currentTimeMillis() + 15000;
        while (page == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            page = find(activity.getWindow().getDecorView(), HeaderListView.class);
            Thread.yield();
        }
        assertNotNull("no theme list", page);
        return page;
    }

    /**
     * Depth-first search for the first view of the type that isShown(), so pages hidden by the
     * pager are skipped.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
