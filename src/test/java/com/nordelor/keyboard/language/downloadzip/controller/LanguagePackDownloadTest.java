/*
 * Drives English through the keyboard's language manager with no dictionary on disk. It first
 * checks the three-day trial, then checks that a trial whose end time has passed stays over after
 * a reload. It then serves a dictionary zip from a loopback server and points English's zip URL at
 * it before the keyboard is built. DownloadLanguageService is started with the config that
 * DownloadConfigFactory builds, and the test polls until the checker sees the zip installed. A
 * last reload must then report the dictionary, and the @After method deletes the downloaded file.
 */
package com.nordelor.keyboard.language.downloadzip.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.frame.AppPreferences;
import com.nordelor.keyboard.input.EngineKeyboard;
import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardLanguage;
import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardStateManager;
import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardTypeManager;
import com.nordelor.keyboard.storeplugin.data.SoundStorePaths;
import com.nordelor.stubs.server.LoopbackFileServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A language without a dictionary runs a 3-day trial, which reloading does not
 * restart; its dictionary zip is downloaded from the language-pack server of the setting, and
 * the language then has its dictionary.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoolKeyboardApplication.class)
public class LanguagePackDownloadTest {

    /** The dictionary folder outlives a test's sandbox. */
    @After
    public void removeDownloadedDictionary() {
        // Uses the checker's own file name for the English dictionary, so the next test starts
        // again without one.
        new File(SoundStorePaths.Dirs.PRIMARY_DICT_DIR, LanguageDownloadChecker.getDictFileName("en")).delete();
    }

    /**
     * Adds the layout id to the ever-selected list before the reload, so the reload for "en" sees
     * it; the language returned is whatever the state manager now holds as current.
     */
    private static KeyboardLanguage english(EngineKeyboard k) {
        // The user's language list as the language settings save it; the keyboard reloads its languages.
        KeyboardTypeManager.addEverSelected("kblc_qwerty_en", k.app);
        k.keyboard.getKeyboardManager().onLanguageFilesChanged(k.app, "en");
        return KeyboardStateManager.getInstance(k.app).getCurrentKeyboard();
    }

    @Test
    public void trialThenDictionaryDownloadedFromItsServer() throws Exception {
        LoopbackFileServer server = new LoopbackFileServer();
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            // The zip holds one entry of two lines, each a word and a number.
            out.putNextEntry(new ZipEntry("CoolDict_en.mp3"));
            out.write("hello 200\nworld 180\n".getBytes(StandardCharsets.UTF_8));
        }
        server.serve("/lang/CoolDict_en.zip", zip.toByteArray());
        // The path is joined to the base URL with no leading slash; the request path checked after
        // the download shows that the server received "/lang/CoolDict_en.zip".
        AppPreferences.getInstance().setZipPackageUrl("en", server.baseUrl() + "lang/CoolDict_en.zip");
        EngineKeyboard k = new EngineKeyboard();
        KeyboardLanguage en = english(k);
        assertFalse(en.getPackContext().isHasDict());
        assertTrue(en.isTrialActive());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(k.app);
        String trialEnd = en.getLangPackPackageName() + "_endTime";
        long left = prefs.getLong(trialEnd, 0) - System.currentTimeMillis();
        // 259200000 ms is 3 × 24 × 3600 × 1000, three days; the one-minute lower margin covers the
        // time between the trial's start and this read.
        assertTrue(String.valueOf(left), left > 259200000L - 60000L && left <= 259200000L);
        // Three days on, reloading the languages does not start the trial again.
        prefs.edit().putLong(trialEnd, System.currentTimeMillis() - 1).commit();
        // With the end time already past, the reload keeps it rather than starting a new trial, as
        // the next assert shows.
        k.keyboard.getKeyboardManager().onLanguageFilesChanged(k.app, "en");
        en = KeyboardStateManager.getInstance(k.app).getCurrentKeyboard();
        assertFalse(en.isTrialActive());

        // What the candidate bar's download dialog starts: the language's zip as its settings give it.
        LanguageConfigHelper config = new LanguageConfigHelper();
        DownloadConfigFactory download = DownloadConfigFactory.create(config.getConfigName("en"), "en",
                config.getConfigId("en"), en.getKeyboardName());
        Intent intent = new Intent(k.app, DownloadLanguageService.class).putExtra("type", 3)
                .putExtra(DownloadLanguageService.EXTRA_CONFIG, new String[]{download.toString()});
        Robolectric.buildService(DownloadLanguageService.class, intent).create().startCommand(0, 1);
        // Runs up to 100 settle passes and stops as soon as the zip counts as installed; if it
        // never does, the assert below fails.
        for (int i = 0; i < 100 && !LanguageDownloadChecker.isZipPackageInstalled("en"); i++) {
            k.settle();
        }
        assertEquals("/lang/CoolDict_en.zip", server.requests().get(0).getPath());
        assertTrue(LanguageDownloadChecker.isZipPackageInstalled("en"));

        k.keyboard.getKeyboardManager().onLanguageFilesChanged(k.app, "en");
        en = KeyboardStateManager.getInstance(k.app).getCurrentKeyboard();
        assertTrue(en.getPackContext().isHasDict());
        server.stop();
    }
}
