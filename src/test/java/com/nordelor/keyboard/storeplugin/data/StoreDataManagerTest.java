/*
 * Loads store page 206 through StoreDataManager from a local StoreServer named in the default
 * preferences. The test checks that the page's main category parses into an app item with the
 * package and a download URL on that server. A second load must be answered from the cache without
 * a new request. A second manager on the same queue reads the cached list too. The load helper
 * turns the callback into a return value by pumping the main looper until a response or error
 * arrives.
 */
package com.nordelor.keyboard.storeplugin.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.volley.VolleyError;
import com.nordelor.keyboard.storeplugin.bean.PluginPackageList;
import com.nordelor.keyboard.storeplugin.bean.StoreItemBean;
import com.nordelor.keyboard.storeplugin.util.PluginKeyFactory;
import com.nordelor.keyboard.stub.StoreServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

/** A store page is fetched from the server of the setting, read into items and kept in the cache. */
@RunWith(RobolectricTestRunner.class)
public class StoreDataManagerTest {

    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        // The server writes under the system temp directory; putApp registers one app on page 206
        // with map id 71 and the file blue.zip.
        server = new StoreServer(new File(System.getProperty("java.io.tmpdir"))).start();
        server.putApp(206, 71, "com.lezhuan.luckykeyboard.theme.blue", "Blue", "blue.zip");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pageComesFromTheServerOfTheSettingAndIsCached() {
        Context context = RuntimeEnvironment.getApplication();
        // The server URL is committed before StoreConfig.init, so setting up the request queue can
        // see the value.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(StoreConfig.PREF_SERVER, server.baseUrl()).commit();
        StoreConfig.init(context);
        StoreDataManager manager = new StoreDataManager(context, StoreConfig.getRequestQueue());
        // The key is built from the same page id, page and count that load passes, so isReady and
        // getAppInfoList look at the entry that load filled.
        String key = PluginKeyFactory.buildKey(206, 1, 10);

        PluginPackageList page = load(manager);

        // Exactly one request proves the first load went to the network once.
        assertEquals(1, server.requests().size());
        assertTrue(server.requests().get(0), server.requests().get(0).startsWith("/store/page?"));
        assertTrue(server.requests().get(0).contains("pageId=206"));
        StoreItemBean item = page.getCategory(page.getMainCategoryId()).getItem(0);
        assertEquals(4, item.getType());
        assertEquals("com.lezhuan.luckykeyboard.theme.blue", item.getAppInfo().getPackageName());
        // The app's download URL is the server base plus the file name given to putApp.
        assertEquals(server.baseUrl() + "/blue.zip", item.getAppInfo().getDownUrl());
        assertTrue(manager.isReady(key));

        // answered from the cache: no second request
        assertNotNull(load(manager));
        // Still one request after the second load, so that page came from the cache.
        assertEquals(1, server.requests().size());
        // A new manager finds map id 71 under the key, so the cache outlives the manager that
        // filled it.
        assertEquals(71, new StoreDataManager(context, StoreConfig.getRequestQueue())
                .getAppInfoList(key).getItem(0).getAppInfo().getMapId());
    }

    /**
     * Both callbacks write into one AtomicReference, which lets the caller tell a page from a
     * VolleyError. The loop idles the main looper, where Volley posts its responses, for up to 10
     * s. If an error, or nothing, arrived, the assertion fails and prints it.
     */
    private static PluginPackageList load(StoreDataManager manager) {
        final AtomicReference<Object> result = new AtomicReference<>();
        manager.loadPageData(206, 1, 10, new ThemeResponseListener<PluginPackageList>() {
            @Override
            public void onResponse(PluginPackageList response) {
                result.set(response);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                result.set(error);
            }
        }, 0);
        long end = System.currentTimeMillis() + 10000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue(String.valueOf(result.get()), result.get() instanceof PluginPackageList);
        return (PluginPackageList) result.get();
    }
}
