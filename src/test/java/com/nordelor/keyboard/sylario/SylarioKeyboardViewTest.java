/*
 * Packs two PNGs into youzi.zip and serves it from a local StoreServer as the app of tab 3530
 * under page 353. It opens the face panel on the EngineKeyboard and moves the pager to the SYLARIO
 * tab. It then waits for the downloaded pictures to fill the list and taps the first one. The test
 * checks that a send intent with the picture went to the app's own package.
 */
package com.nordelor.keyboard.sylario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v4.view.ViewPager;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.avataremoji.AvatarFixtures;
import com.nordelor.keyboard.input.EngineKeyboard;
import com.nordelor.keyboard.storeplugin.data.StoreConfig;
import com.nordelor.keyboard.stub.StoreServer;
import com.nordelor.keyboard.sylario.source.SylarioRepository;
import com.nordelor.keyboard.sylario.view.SylarioBar;
import com.nordelor.keyboard.sylario.view.SylarioKeyboardView;
import com.nordelor.keyboard.ui.FaceViewPager;
import com.nordelor.keyboard.ui.facekeyboard.TabItem;
import com.facilems.FtInput.FtKeymap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The meme-picture page of the face panel lists the pictures downloaded from the
 * store's packs and a tap sends one to the editor's app; in a chat app the bar above the candidates
 * shows the pictures for the word typed, unless the pictures are switched off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoolKeyboardApplication.class)
public class SylarioKeyboardViewTest {

    private StoreServer server;

    /**
     * The null check covers a failure thrown before the server was created.
     */
    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void downloadedPicturesListedAndTappedOneSent() throws Exception {
        // The zip goes in a fresh temp directory, which then serves as the server's file root.
        File root = Files.createTempDirectory("sylario").toFile();
        zip(new File(root, "youzi.zip"), "funny/a.png", "funny/b.png");
        server = new StoreServer(root).start();
        // putTabs links page 353 to tab page 3530, and putApp puts the pack on 3530.
        server.putTabs(353, 3530).putApp(3530, 71, "sylario.youzi", "Youzi", "youzi.zip");
        PreferenceManager.getDefaultSharedPreferences(CoolKeyboardApplication.getAppContext()).edit()
                .putString(StoreConfig.PREF_SERVER, server.baseUrl()).commit();

        EngineKeyboard k = new EngineKeyboard();
        k.show();
        // Toggles the keyboard over to the face panel before its views are laid out.
        k.keyboard.getKeyboardManager().toggleKeyboard();           // the top menu's face item
        k.layout();
        List<TabItem> tabs = k.keyboard.getKeyboardManager().getFaceKeyboardManager().getTabItems();
        ViewPager pager = k.view(FaceViewPager.class);
        // If no tab has type SYLARIO, the pager is left where it was.
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).tabType == TabItem.TabType.SYLARIO) {
                pager.setCurrentItem(i, false);                    // the meme pictures' tab
            }
        }
        k.layout();
        final RecyclerView list = k.view(SylarioKeyboardView.class).findViewById(com.lezhuan.luckykeyboard.R.id.recycle_view);
        // Two entries were zipped, so the list is complete once it holds exactly 2 items.
        AvatarFixtures.waitFor(() -> list.getAdapter().getItemCount() == 2, 20000);
        k.layout();
        // The layout pass first gives the RecyclerView attached children to click.
        list.getChildAt(0).performClick();
        k.settle();

        Intent sent = shadowOf(k.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(k.app.getPackageName(), sent.getPackage());
        // The stream Uri's last segment must end in .png, as each zipped entry does.
        assertTrue(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment().endsWith(".png"));
    }

    /**
     * Writes a 12×12 magenta PNG under each entry name.
     */
    private static void zip(File file, String... names) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                out.write(AvatarFixtures.png(12, 12, Color.MAGENTA));
                out.closeEntry();
            }
        }
    }
}
