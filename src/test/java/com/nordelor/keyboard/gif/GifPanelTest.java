/*
 * Exercises the GIF panel's trending page against a local content server. The page must request
 * the trending list and show the served GIF. A tap while the editor accepts no images must send it
 * by a share intent and put it first in the recent list. A second tap in a field accepting GIFs
 * must deliver the file through commitContent instead. The static helpers serve and gifPage are
 * reused by GifCategoryTest to set up the server and open a GIF tab.
 */
package com.nordelor.keyboard.gif;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v13.view.inputmethod.InputContentInfoCompat;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.avataremoji.AvatarFixtures;
import com.nordelor.keyboard.gif.datamanager.GifDataManager;
import com.nordelor.keyboard.gif.datamanager.GifItem;
import com.nordelor.keyboard.gif.datamanager.GifList;
import com.nordelor.keyboard.input.EngineKeyboard;
import com.nordelor.keyboard.stub.PanelContentServer;
import com.nordelor.keyboard.ui.FaceViewPager;
import com.nordelor.keyboard.ui.facekeyboard.PanelServer;
import com.nordelor.keyboard.ui.facekeyboard.TabItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

/**
 * The GIF trending page lists the server's GIF; tapping it sends it (the share
 * intent, the editor taking no images) and it heads the recent GIFs; a field that takes GIFs gets
 * it by commitContent instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoolKeyboardApplication.class)
public class GifPanelTest {

    /**
     * Bytes written as the served GIF file; reading the content URI later must give back exactly
     * these.
     */
    private static final byte[] GIF = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, 0, 0, 0, ',', 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 'D', 1, 0, ';'};
    private PanelContentServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void trendingGifIsListedSentAndKeptAsRecent() throws Exception {
        server = serve("gifs/trending/cat.gif");
        EngineKeyboard k = new EngineKeyboard();
        GridView grid = gifPage(k, 102);                       // the trending page
        // The trending list is fetched with a page limit of 52 items.
        assertTrue(server.requests().contains("/v1/gifs/trending?api_key=YOUR_GIPHY_API_KEY&limit=52"));
        GifItem item = ((com.nordelor.keyboard.ui.facekeyboard.GifFaceAdapter) grid.getAdapter()).getItems().get(0);
        String url = server.baseUrl() + "/gifs/trending/cat.gif";
        assertEquals(url, item.getGifUrl());

        // Each round lays out and fires a pre-draw pass so the cell's image load can start, until
        // the server has seen the GIF file itself requested.
        AvatarFixtures.waitFor(() -> {                             // frames go by: the cell shows the GIF
            k.layout();
            k.keyboard.getWindow().getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
            return server.requests().contains("/gifs/trending/cat.gif");
        }, 20000);
        grid.getChildAt(0).findViewById(com.lezhuan.luckykeyboard.R.id.viewParent).performClick();
        // The share intent may start only after the click returns, so the test waits up to 20
        // seconds for it.
        AvatarFixtures.waitFor(() -> shadowOf(k.app).peekNextStartedActivity() != null, 20000);
        Intent sent = shadowOf(k.app).getNextStartedActivity();        // the editor takes no images: shared
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/gif", sent.getType());
        assertEquals(k.app.getPackageName(), sent.getPackage());
        assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // Sharing leaves the field's text untouched.
        assertEquals("", k.text());

        GifList recent = GifDataManager.getInstance().getRecentList();
        assertEquals(url, recent.getItems().get(0).getGifUrl());

        // a field that takes GIFs gets it by commitContent: the file's content URI, nothing shared
        List<InputContentInfoCompat> received = k.contentField("image/gif", "image/png");
        // The same cell is tapped again, now with the field from contentField accepting image/gif
        // and image/png.
        grid.getChildAt(0).findViewById(com.lezhuan.luckykeyboard.R.id.viewParent).performClick();
        AvatarFixtures.waitFor(() -> !received.isEmpty(), 20000);
        assertEquals("image/gif", received.get(0).getDescription().getMimeType(0));
        assertEquals(k.app.getPackageName() + ".fileprovider", received.get(0).getContentUri().getAuthority());
        try (InputStream in = k.app.getContentResolver().openInputStream(received.get(0).getContentUri())) {
            // The content URI resolves to exactly the served bytes, so the file behind it matches
            // what the server sent.
            assertArrayEquals(GIF, in.readAllBytes());
        }
        // Null here means this second send started no activity.
        assertNull(shadowOf(k.app).getNextStartedActivity());
    }

    /** The panels' server stand-in, started and set as the panels' server, serving a GIF at this path. */
    static PanelContentServer serve(String path) throws Exception {
        // Each call gets a fresh temporary root, with the GIF written at the given relative path
        // beneath it.
        File root = Files.createTempDirectory("panel").toFile();
        File gif = new File(root, path);
        gif.getParentFile().mkdirs();
        Files.write(gif.toPath(), GIF);
        PanelContentServer server = new PanelContentServer(root).start();
        // commit writes synchronously, so the server address is stored before the server is
        // returned.
        PreferenceManager.getDefaultSharedPreferences(CoolKeyboardApplication.getAppContext()).edit()
                .putString(PanelServer.PREF_SERVER, server.baseUrl()).commit();
        return server;
    }

    /** Shows the keyboard, opens the face panel on the GIF page of this tab index and waits for its grid to fill. */
    static GridView gifPage(EngineKeyboard k, int tabIndex) throws Exception {
        shadowOf(k.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        k.show();
        k.openFacePanel();
        List<TabItem> tabs = k.keyboard.getKeyboardManager().getFaceKeyboardManager().getTabItems();
        ViewPager pager = k.view(FaceViewPager.class);
        // Looks up the pager position of the GIF tab whose tabIndex matches; if several match, the
        // last one wins, and if none does, the pager stays where it opened.
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).tabType == TabItem.TabType.GIF && tabs.get(i).tabIndex == tabIndex) {
                // Passing false jumps straight to the page without a scroll animation.
                pager.setCurrentItem(i, false);
            }
        }
        // Waits up to 20 seconds, laying out each round, until a grid exists whose adapter holds
        // at least one item.
        AvatarFixtures.waitFor(() -> {
            k.layout();
            GridView grid = k.view(GridView.class);
            return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
        }, 20000);
        // Looked up again after the wait rather than kept from inside the lambda.
        return k.view(GridView.class);
    }
}
