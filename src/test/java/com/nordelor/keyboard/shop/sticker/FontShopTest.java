/*
 * Checks that the font shop page, opened with shop type 6, shows a font that the stub server
 * offers on a tabbed store page. The server holds page 332 with one tab, 3321, which contains a
 * single app named Comic. The test polls the page's visible texts until the name appears, then
 * checks the first request the server received and the label shown right after the name.
 */
package com.nordelor.keyboard.shop.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lezhuan.luckykeyboard.R;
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
import java.util.ArrayList;
import java.util.List;

/** The font page lists the fonts of the store's font page (a page of tabs) beside the phone's, ready to download. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoolKeyboardApplication.class)
public class FontShopTest {

    private StoreServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void fontPageListsTheStoresFontsToDownload() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Nothing is downloaded here, so the system temporary folder serves as the server's root.
        server = new StoreServer(new File(System.getProperty("java.io.tmpdir"))).start();
        server.putTabs(332, 3321).putApp(3321, 77, "com.coolkeyboard.font.comic", "Comic", "comic.apk");
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(StoreConfig.PREF_SERVER, server.baseUrl()).commit();

        LocalAppDetailActivity activity = Robolectric.buildActivity(LocalAppDetailActivity.class,
                new Intent(context, LocalAppDetailActivity.class).putExtra(LocalAppDetailActivity.EXTRA_SHOP_TYPE, 6))
                .setup().get();
        List<String> names = new ArrayList<>();
        // the page drops an answer that comes more than 5 s after its request: the clock stands while waiting
        for (int i = 0; i < 6000 && !names.contains("Comic"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            // The list is rebuilt on each round, so it holds only the texts of the current view
            // tree.
            names.clear();
            texts(activity.findViewById(R.id.page_content), names);
        }
        // The first request the server saw must be the page request for page 332 with source type
        // 6.
        assertEquals("/store/page?sourceType=6&count=1&page=1&pageId=332", server.requests().get(0));
        int comic = names.indexOf("Comic");
        assertTrue(names.toString(), comic >= 0);
        // texts collects in depth-first order, so the entry after the name is the next shown text
        // of the item, which is expected to be the to-download label.
        assertEquals(context.getString(R.string.theme_to_download), names.get(comic + 1));
    }

    /**
     * Walks the tree depth first, parent before children, and adds the text of each shown
     * TextView; buttons are TextViews and count too, while texts under a hidden ancestor are left
     * out, because isShown checks the ancestors as well.
     */
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
