/*
 * Drives a real download through DownloadNotifier. A plugin package holding random data is served
 * over loopback HTTP, and every listener callback is recorded as a string. The main looper is
 * pumped until completion or an error shows up, and the saved file must then match the served
 * bytes.
 */
package com.nordelor.keyboard.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nordelor.keyboard.download.listener.DownloadActionListener;
import com.nordelor.keyboard.frame.zip.PluginPackages;
import com.nordelor.keyboard.frame.zip.ZipManager;
import com.nordelor.stubs.server.LoopbackFileServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A sticker pack download through the download manager: the screen hears its progress, then its end, and the file is in the sticker folder. */
@RunWith(RobolectricTestRunner.class)
public class DownloadNotifierTest {

    private LoopbackFileServer server;

    @After
    public void stopServer() {
        // The server stays null if building the package fails, so teardown must not assume it
        // exists.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void downloadReportsProgressAndCompletes() throws Exception {
        // A fixed seed makes the half-megabyte payload the same on every run.
        byte[] data = new byte[512 * 1024];
        new Random(7).nextBytes(data);
        byte[] pack = PluginPackages.build("com.coolkeyboard.sticker.funny", data);
        server = new LoopbackFileServer();
        server.serve("/stickers/funny.zip", pack);

        final List<String> heard = new ArrayList<>();
        DownloadNotifier notifier = new DownloadNotifier(RuntimeEnvironment.getApplication(), new DownloadActionListener() {
            public void onStarted() { heard.add("started"); }
            public void onPrepared() { heard.add("prepared"); }
            public void onProgress(int progress) { heard.add("progress " + progress); }
            public void onPaused() { heard.add("paused"); }
            public void onError(int errorCode, String errorMsg) { heard.add("error " + errorMsg); }
            public void onComplete() { heard.add("complete"); }
            public void onCancelled() { heard.add("cancelled"); }
        }, "sticker_funny");
        notifier.startDownload(2, "funny", server.baseUrl() + "stickers/funny.zip");
        // Polls for at most about five seconds (500 rounds of 10 ms) and stops early once
        // "complete" or any error has been recorded.
        for (int i = 0; i < 500 && !heard.contains("complete") && !heard.toString().contains("error"); i++) {
            Thread.sleep(10); // the download runs on the download manager's threads
            // Listener calls posted to the main looper only run when the test idles it.
            ShadowLooper.idleMainLooper();
        }

        // "complete" must be the final event; the failure message carries the whole recorded
        // sequence.
        assertEquals(heard.toString(), "complete", heard.get(heard.size() - 1));
        assertTrue(heard.toString(), heard.stream().anyMatch(e -> e.startsWith("progress ")));
        // The download lands in the sticker directory as funny.coolsticker, byte for byte the
        // served package.
        assertArrayEquals(pack, Files.readAllBytes(new File(ZipManager.stickerDirPath, "funny.coolsticker").toPath()));
    }
}
