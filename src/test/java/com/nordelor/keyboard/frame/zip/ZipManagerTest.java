package com.nordelor.keyboard.frame.zip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.nordelor.keyboard.frame.zip.validation.PluginZipValidator;
import com.sylario.coolkeyboard.base.app.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

/**
 * A downloaded package file (here the build's own resource package, whose package name is the
 * app's) is registered under the package name it declares, gives a context with its resources,
 * counts as a sticker plugin, and removing it deletes the file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ZipManagerTest {

    @Test
    public void downloadedPackageIsRegisteredReadAndRemoved() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ZipPackageManager stickers = ZipManager.getInstance().getPackageManager(ZipManager.TYPE_STICKER);
        assertTrue(stickers.getPackageNames().isEmpty());

        File file = new File(ZipManager.stickerDirPath, "funny.coolsticker");
        file.getParentFile().mkdirs();
        Files.copy(new File("target/resources.ap_").toPath(), file.toPath());
        ZipManager.getInstance().onFileDownloaded("funny.coolsticker");

        String packageName = context.getPackageName();
        assertEquals(Collections.singletonList(packageName), stickers.getPackageNames());
        Context packageContext = stickers.createContext(context, packageName);
        assertNotNull(packageContext);
        assertTrue(packageContext.getResources().getIdentifier("icon_topmenu_clipboard", "drawable", packageName) != 0);
        assertTrue(PluginZipValidator.isPluginPackage(1, packageName + "_pay"));

        stickers.removePackage(packageName);
        assertFalse(file.exists());
        assertFalse(PluginZipValidator.isPluginPackage(1, packageName));
    }
}
