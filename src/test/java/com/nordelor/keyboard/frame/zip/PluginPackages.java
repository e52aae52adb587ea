package com.nordelor.keyboard.frame.zip;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

/** Plugin package files (theme, sticker, emoji) for tests, made with aapt the way the build makes the app's resources. */
public final class PluginPackages {

    private PluginPackages() {
    }

    /** A package file declaring packageName; a non-null asset is stored in it as assets/data. */
    public static byte[] build(String packageName, byte[] asset) throws Exception {
        File dir = Files.createTempDirectory("plugin").toFile();
        File manifest = new File(dir, "AndroidManifest.xml");
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" "
                + "package=\"" + packageName + "\"/>").getBytes("UTF-8"));
        File assets = new File(dir, "assets");
        assets.mkdirs();
        if (asset != null) {
            Files.write(new File(assets, "data").toPath(), asset);
        }
        File apk = new File(dir, "plugin.apk");
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-0", "", "-M", manifest.getPath(), "-A", assets.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
        assertEquals(0, aapt.waitFor());
        return Files.readAllBytes(apk.toPath());
    }
}
