/*
 * Runs the combination pack round trip against a local PanelContentServer that serves a temporary
 * directory holding one package built by PluginPackages. The panel's server preference is pointed
 * at that server before the keyboard is built. The test then opens the face panel, pages to the
 * combination tab and clicks its download button, and polls FaceDataManager until a combination
 * plugin appears. Deleting the saved file must then remove the package name from the package
 * manager and empty the plugin list, which is also checked by polling.
 */
package com.nordelor.keyboard.ui.facekeyboard;

import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.avataremoji.AvatarFixtures;
import com.nordelor.keyboard.frame.zip.PluginPackages;
import com.nordelor.keyboard.frame.zip.ZipManager;
import com.nordelor.keyboard.input.EngineKeyboard;
import com.nordelor.keyboard.stub.PanelContentServer;
import com.nordelor.keyboard.ui.FaceViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * The combination tab's download button fetches the .coolemoji pack, which the
 * panel then holds as a plugin; deleting the pack's file takes it out again (the file observer).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoolKeyboardApplication.class)
public class EmojiCombinationPackTest {

    private static final String PACK = "com.coolkeyboard.plugin.facecombination.funny";
    private PanelContentServer server;

    /**
     * server is set only after the package file is written, so a failure before start leaves it
     * null and the guard skips stop().
     */
    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void downloadedPackIsAddedAndItsDeletedFileRemovesIt() throws Exception {
        File root = Files.createTempDirectory("panel").toFile();
        File pack = new File(root, "soft/repository/app/10/zip/20180315/f96SnJFw.coolemoji");
        pack.getParentFile().mkdirs();
        Files.write(pack.toPath(), PluginPackages.build(PACK, null));
        server = new PanelContentServer(root).start();
        PreferenceManager.getDefaultSharedPreferences(CoolKeyboardApplication.getAppContext()).edit()
                .putString(PanelServer.PREF_SERVER, server.baseUrl()).commit();

        EngineKeyboard k = new EngineKeyboard();
        k.show();
        k.keyboard.getKeyboardManager().toggleKeyboard();           // the top menu's face item
        k.layout();
        final FaceKeyboardManager face = k.keyboard.getKeyboardManager().getFaceKeyboardManager();
        List<TabItem> tabs = face.getTabItems();
        ViewPager pager = k.view(FaceViewPager.class);
        // There is no break, so if several tabs had the COMBINATE type, the last of them would be
        // the one shown.
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).tabType == TabItem.TabType.COMBINATE) {
                pager.setCurrentItem(i, false);                    // the combination tab
            }
        }
        k.layout();
        View download = k.view(FaceViewPager.class).findViewById(R.id.conbine_download);
        download.performClick();

        final FaceDataManager data = FaceDataManager.getInstance(k.app);
        // Download and install finish off the test thread, so the plugin list is polled for up to
        // 20 seconds instead of being checked once.
        AvatarFixtures.waitFor(() -> !data.getCombinationPlugins(k.app).isEmpty(), 20000);
        assertTrue(server.requests().contains("/soft/repository/app/10/zip/20180315/f96SnJFw.coolemoji"));

        File downloaded = new File(ZipManager.ZIP_DIR, PACK + ".coolemoji");
        // delete() must return true, which proves the pack was saved in ZipManager.ZIP_DIR under
        // its package name plus .coolemoji, whatever name the served file had.
        assertTrue(downloaded.delete());
        AvatarFixtures.waitFor(() -> !ZipManager.getInstance().getPackageManager(4).getPackageNames().contains(PACK)
                && data.getCombinationPlugins(k.app).isEmpty(), 20000);
    }
}
