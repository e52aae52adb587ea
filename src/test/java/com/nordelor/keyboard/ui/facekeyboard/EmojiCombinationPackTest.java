package com.nordelor.keyboard.ui.facekeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.avataremoji.AvatarFixtures;
import com.nordelor.keyboard.frame.zip.PluginPackages;
import com.nordelor.keyboard.frame.zip.ZipManager;
import com.nordelor.keyboard.input.EngineKeyboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/**
 * Job (issue 7, 2): a .coolemoji combination pack in the emoji folder is a plugin of the face
 * panel; when its file is deleted, the panel's file observer takes the plugin out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoolKeyboardApplication.class)
public class EmojiCombinationPackTest {

    private static final String PACK = "com.coolkeyboard.plugin.facecombination.funny";

    @Test
    public void deletedPackFileRemovesThePlugin() throws Exception {
        File pack = new File(ZipManager.ZIP_DIR, PACK + ".coolemoji");
        pack.getParentFile().mkdirs();
        Files.write(pack.toPath(), PluginPackages.build(PACK, null));
        ZipManager.getInstance().getPackageManager(4).loadPackage(pack.getName());

        EngineKeyboard k = new EngineKeyboard();
        k.show();
        k.keyboard.getKeyboardManager().toggleKeyboard();           // the top menu's face item
        k.layout();
        final FaceDataManager data = FaceDataManager.getInstance(k.app);
        assertEquals(1, data.getCombinationPlugins(k.app).size());

        assertTrue(pack.delete());
        AvatarFixtures.waitFor(() -> !ZipManager.getInstance().getPackageManager(4).getPackageNames().contains(PACK)
                && data.getCombinationPlugins(k.app).isEmpty(), 20000);
    }
}
