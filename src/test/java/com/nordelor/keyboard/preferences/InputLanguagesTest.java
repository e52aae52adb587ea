/*
 * Serves a zip holding CoolDict_en.mp3 from a loopback server and registers its URL as the English
 * pack before the language page opens. English must start checked. Clicking Pinyin and
 * long-pressing it must make the selected keyboards Pinyin, then English. The English download
 * button must start DownloadLanguageService. Run by hand, the service fetches the zip, the row
 * reads done, and the dictionary file exists. Confirming the handwriting row's dialog must open a
 * market link for the handwrite plugin.
 */
package com.nordelor.keyboard.preferences;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.frame.AppPreferences;
import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardTypeManager;
import com.nordelor.keyboard.language.downloadzip.controller.DownloadLanguageService;
import com.nordelor.keyboard.preferences.view.LanguageListAdapter;
import com.nordelor.keyboard.storeplugin.data.SoundStorePaths;
import com.nordelor.stubs.server.LoopbackFileServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Input languages: English is chosen on a fresh install; choosing and ordering them is what the
 * keyboard reads; a dictionary comes from the language-pack server through the download service; a
 * missing pack is sent to the Play store.
 */
@RunWith(RobolectricTestRunner.class)
public class InputLanguagesTest {

    private LoopbackFileServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void chooseOrderDownloadAndStoreFallback() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = new LoopbackFileServer();
        // The zip is built in memory with one entry, and the dictionary file checked later carries
        // that entry's name.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("CoolDict_en.mp3"));
            out.write("dictionary".getBytes("UTF-8"));
        }
        server.serve("/keyboard/lang/CoolDict_en.zip", zip.toByteArray());
        AppPreferences.getInstance().setZipPackageUrl("en", server.baseUrl() + "keyboard/lang/CoolDict_en.zip");

        KeyboardSettingLanguageActivity page = Robolectric.buildActivity(KeyboardSettingLanguageActivity.class).setup().get();
        ListView list = page.findViewById(R.id.language_list);
        // a fresh install: English is chosen; add Pinyin, then put it first with a long press
        assertTrue(((LanguageListAdapter) list.getAdapter()).getItem(row(list, "English")).checked);
        click(list, row(list, "拼音"));
        int pinyin = row(list, "拼音");
        // The long-press listener is called directly, with Pinyin's position as both position and
        // id; the assertion after it expects Pinyin ahead of English.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(pinyin), pinyin, pinyin);
        ShadowLooper.idleMainLooper();
        assertArrayEquals(new String[]{"拼音", "English"}, KeyboardTypeManager.getSelectedKeyboards(app));

        // English's dictionary: the download service fetches it from the server
        while (shadowOf(app).getNextStartedService() != null) {
            // the services the app started on its own
        }
        // The services the app started on its own have just been drained, so the next started
        // service read after the click is the one this button starts.
        View english = list.getChildAt(row(list, "English"));
        english.findViewById(R.id.language_item_download).performClick();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DownloadLanguageService.class.getName(), start.getComponent().getClassName());
        // The recorded intent only names the service; building it with Robolectric and calling
        // startCommand is what makes it run.
        Robolectric.buildService(DownloadLanguageService.class, start).create().startCommand(0, 1);
        File dict = new File(SoundStorePaths.Dirs.PRIMARY_DICT_DIR, "CoolDict_en.mp3");
        TextView state = english.findViewById(R.id.language_item_state);
        String done = app.getString(R.string.language_download_done);
        // Polls up to 500 times, 10 ms apart. contentEquals compares the done string with the
        // CharSequence the label holds.
        for (int i = 0; i < 500 && !done.contentEquals(state.getText()); i++) {
            Thread.sleep(10); // the download runs on the download manager's thread
            ShadowLooper.idleMainLooper();
        }
        assertEquals(done, state.getText().toString());
        assertTrue(dict.exists());
        assertEquals("/keyboard/lang/CoolDict_en.zip", server.requests().get(0).getPath());

        // handwriting has no pack installed: confirming sends the user to its store page
        list.getChildAt(row(list, "手写")).findViewById(R.id.language_item_download).performClick();
        // The OK button of the latest dialog, the one the handwriting row's button opened,
        // confirms going to the store page.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.nordelor.keyboard.plugin.handwrite", store.getDataString());
    }

    /**
     * A linear search by keyboardName over the adapter. A name not in the list fails the test with
     * that name as the message.
     */
    private static int row(ListView list, String name) {
        LanguageListAdapter adapter = (LanguageListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (name.equals(adapter.getItem(i).keyboardName)) {
                return i;
            }
        }
        throw new AssertionError(name);
    }

    /**
     * Clicks through the list's item-click path and idles the main looper, so the page has handled
     * the click before the caller reads the result.
     */
    private static void click(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
        ShadowLooper.idleMainLooper();
    }
}
