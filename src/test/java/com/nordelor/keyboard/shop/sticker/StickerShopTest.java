/*
 * Follows a sticker pack from the sticker shop to the local sticker page. A zip built by
 * StickerPanelTest is served from a temporary folder, and one sticker item is placed on a store
 * page whose id depends on the debug flag. The pack's content provider is registered before any
 * page starts. The first row of the shop for type 13 is clicked, and the detail activity is built
 * from the intent that click started. After its download button is pressed and the zip manager
 * reports the pack, the local page for type 103 must list exactly one pack.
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

import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.ActivateController;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.frame.zip.ZipManager;
import com.nordelor.keyboard.store.LocalAppDetailActivity;
import com.nordelor.keyboard.storeplugin.data.StoreConfig;
import com.nordelor.keyboard.stub.StoreServer;
import com.nordelor.keyboard.ui.facekeyboard.StickerPanelTest;
import com.nordelor.keyboard.ui.frame.DebugLog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** A sticker pack of the sticker shop is opened, downloaded from its detail page, and the local sticker page lists it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoolKeyboardApplication.class)
public class StickerShopTest {

    /**
     * One package name serves the item JSON, the provider's authority and the availability check.
     */
    private static final String PACK = "com.coolkeyboard.sticker.funny";
    private StoreServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void stickerIsOpenedDownloadedAndListedLocally() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File root = Files.createTempDirectory("stickers").toFile();
        Files.write(new File(root, "funny.zip").toPath(), StickerPanelTest.pack());
        server = new StoreServer(root).start();
        // The item is placed on a page id chosen by the debug flag, which is given store type 11
        // below.
        int page = DebugLog.isDebug() ? 218 : 333;
        // downUrl points at the zip the stub folder serves.
        JSONObject sticker = new JSONObject().put("pkgName", PACK).put("mapId", 81).put("name", "Funny")
                .put("downUrl", server.baseUrl() + "/funny.zip")
                .put("images", new JSONArray().put(server.baseUrl() + "/preview/81.png"));
        server.putStoreType(page, 11).putItem(page, new JSONObject().put("type", 12).put("stickerInfo", sticker));
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(StoreConfig.PREF_SERVER, server.baseUrl()).commit();
        ActivateController.activate(context);
        // the pack's own provider, which the sticker panel and the local page read its tab from
        Robolectric.setupContentProvider(StickerPanelTest.PackProvider.class, PACK + ".stickerprovider");

        LocalAppDetailActivity shop = Robolectric.buildActivity(LocalAppDetailActivity.class,
                new Intent(context, LocalAppDetailActivity.class).putExtra(LocalAppDetailActivity.EXTRA_SHOP_TYPE, 13))
                .setup().get();
        final View content = shop.findViewById(R.id.page_content);
        ListView list = waitFor(() -> list(content));
        int first = list.getHeaderViewsCount();
        // getView on the header-wrapped adapter at the header count yields the first real row; the
        // same position is passed as the id.
        list.performItemClick(list.getAdapter().getView(first, null, list), first, first);

        Intent open = shadowOf(shop).getNextStartedActivity();
        // The detail view is the same activity class, started with shop type 102.
        assertEquals(102, open.getIntExtra(LocalAppDetailActivity.EXTRA_SHOP_TYPE, -1));
        LocalAppDetailActivity detail = Robolectric.buildActivity(LocalAppDetailActivity.class, open).setup().get();
        // A single idle lets the detail page bind before its download button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        detail.findViewById(R.id.sticker_detail_download).performClick();
        // The check gives null until the pack is available, so waitFor keeps polling.
        waitFor(() -> ZipManager.getInstance().getPackageManager(2).isPackageAvailable(PACK) ? Boolean.TRUE : null);

        LocalAppDetailActivity local = Robolectric.buildActivity(LocalAppDetailActivity.class,
                new Intent(context, LocalAppDetailActivity.class).putExtra(LocalAppDetailActivity.EXTRA_SHOP_TYPE, 103))
                .setup().get();
        final ListView stickers = local.findViewById(R.id.sticker_local_list);
        // Waits until the local list has any row; the assert that follows then demands exactly
        // one, so a pack listed twice fails.
        waitFor(() -> stickers.getAdapter() != null && stickers.getAdapter().getCount() > 0 ? Boolean.TRUE : null);
        assertEquals(1, stickers.getAdapter().getCount());
    }

    /**
     * Depth-first search for the first ListView whose adapter has more entries than header views;
     * gives null until rows exist.
     */
    private static ListView list(View view) {
        if (view instanceof ListView && ((ListView) view).getAdapter() != null
                && ((ListView) view).getAdapter().getCount() > ((ListView) view).getHeaderViewsCount()) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Polls up to 6000 rounds; each runs the due main-looper tasks, calls check and sleeps 10 ms,
     * so it gives up after at least 60 s of sleep. A null result means not yet, which is why the
     * boolean checks map false to null; the first non-null value is returned, and an exception
     * from check ends the wait at once.
     */
    private static <T> T waitFor(Callable<T> check) throws Exception {
        T value = null;
        for (int i = 0; i < 6000 && value == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            value = check.call();
            Thread.sleep(10);
        }
        assertNotNull("timed out", value);
        return value;
    }
}
