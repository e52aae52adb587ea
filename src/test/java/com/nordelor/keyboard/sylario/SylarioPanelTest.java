/*
 * Opens the keyboard window for a chat app's package and waits for SylarioRepository to hold
 * embedded images. It then sets up a Chinese layout with two keymaps and presses a key. The
 * suggestion bar must then list every embedded image. After the pictures are switched off, a
 * further key press must leave no bar.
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
public class SylarioPanelTest {

    private StoreServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void barShowsEmbeddedPicturesInAChatAppUnlessSwitchedOff() throws Exception {
        EngineKeyboard k = new EngineKeyboard();
        k.showWindow();
        // The package passed here is the editor's app that the bar's chat-app rule applies to.
        k.app("com.tencent.mm");
        // The bar is compared against the repository, so the embedded images have to be loaded
        // first; this waits up to 20 s.
        AvatarFixtures.waitFor(() -> !SylarioRepository.getInstance().getEmbedImages().isEmpty(), 20000);
        // Each keymap maps one code to three letters; the same codes are passed to key below.
        FtKeymap[] keys = {new FtKeymap(0xE000, new int[]{'m', 'n', 'o'}, 3), new FtKeymap(0xE001, new int[]{'g', 'h', 'i'}, 3)};
        k.language("zh_cn", Locale.SIMPLIFIED_CHINESE, 1, 8448, keys);
        k.key('6', 0xE000);
        SylarioBar bar = k.keyboard.getKeyboardManager().getFaceCandidateParent().getSylarioBar();
        assertTrue(bar != null);
        RecyclerView images = bar.findViewById(com.lezhuan.luckykeyboard.R.id.recycle_view);
        // The bar must show exactly as many pictures as the repository holds.
        assertEquals(SylarioRepository.getInstance().getEmbedImages().size(), images.getAdapter().getItemCount());

        // Switching off takes effect at the next key press, which is why another key follows
        // before the check.
        SylarioRepository.setSylarioEnabled(false);
        k.key('4', 0xE001);
        assertEquals(null, k.keyboard.getKeyboardManager().getFaceCandidateParent().getSylarioBar());
    }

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
