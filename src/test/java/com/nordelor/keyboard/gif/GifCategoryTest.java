package com.nordelor.keyboard.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.GridView;

import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.avataremoji.AvatarFixtures;
import com.nordelor.keyboard.input.EngineKeyboard;
import com.nordelor.keyboard.storeplugin.data.StoreConfig;
import com.nordelor.keyboard.stub.PanelContentServer;
import com.nordelor.keyboard.stub.StoreServer;
import com.nordelor.keyboard.ui.facekeyboard.ClassifyFaceAdapter;
import com.nordelor.keyboard.ui.facekeyboard.GifFaceAdapter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Files;

/**
 * The GIF panel's category list (the store's GIF page 335) shows the store's category; a tap on it
 * opens the category's page, filled from the category's address with the page limit. Its own class:
 * the GIF and store data managers live as long as the process, so a second keyboard test in the same
 * class would meet the first one's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoolKeyboardApplication.class)
public class GifCategoryTest {

    private PanelContentServer server;
    private StoreServer store;

    @After
    public void tearDown() {
        server.stop();
        store.stop();
    }

    @Test
    public void categoryTappedShowsItsGifs() throws Exception {
        server = GifPanelTest.serve("gifs/funny/dog.gif");
        store = new StoreServer(Files.createTempDirectory("store").toFile()).start();
        JSONObject category = new JSONObject().put("id", 7).put("name", "Funny")
                .put("url", server.baseUrl() + "/v1/gifs/category/funny").put("coverUrl", server.baseUrl() + "/gifs/funny/dog.gif");
        store.putItem(335, new JSONObject().put("gifClassify", category));
        PreferenceManager.getDefaultSharedPreferences(CoolKeyboardApplication.getAppContext()).edit()
                .putString(StoreConfig.PREF_SERVER, store.baseUrl()).commit();

        EngineKeyboard k = new EngineKeyboard();
        GridView list = GifPanelTest.gifPage(k, 111);               // the category list
        assertEquals("Funny", ((ClassifyFaceAdapter) list.getAdapter()).getItems().get(0).getName());
        list.getChildAt(0).findViewById(R.id.viewParent).performClick();
        AvatarFixtures.waitFor(() -> categoryPage(k) != null, 20000);
        assertTrue(server.requests().toString(), server.requests().contains("/v1/gifs/category/funny?limit=52"));
        assertEquals(server.baseUrl() + "/gifs/funny/dog.gif", categoryPage(k).getItems().get(0).getGifUrl());
    }

    /** The shown grid of GIFs, once filled. */
    private static GifFaceAdapter categoryPage(EngineKeyboard k) {
        k.layout();
        for (GridView grid : k.views(GridView.class)) {
            if (grid.getAdapter() instanceof GifFaceAdapter && grid.getAdapter().getCount() > 0) {
                return (GifFaceAdapter) grid.getAdapter();
            }
        }
        return null;
    }
}
