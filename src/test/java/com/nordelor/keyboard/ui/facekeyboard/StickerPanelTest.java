/*
 * Starts a StoreServer whose tab holds one sticker item pointing at an APK that pack() builds with
 * aapt, and points the store preference at it. PackProvider is registered under the pack name plus
 * .stickerprovider. Once FaceStickerDataManager has its online stickers, the face panel opens and
 * showPage walks the foot tabs to the download button and later to the sticker cell. With no
 * content field, a tap must start ACTION_SEND with a FileProvider URI. After contentField
 * registers a field that takes GIFs, the same tap must deliver that URI by commitContent and start
 * no activity.
 */
package com.nordelor.keyboard.ui.facekeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v13.view.inputmethod.InputContentInfoCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.avataremoji.AvatarFixtures;
import com.nordelor.keyboard.input.EngineKeyboard;
import com.nordelor.keyboard.preferences.view.RippleView;
import com.nordelor.keyboard.storeplugin.data.StoreConfig;
import com.nordelor.keyboard.stub.StoreServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * A recommended sticker pack (the store's recommend page) has its page in the face
 * panel's sticker group; its download button fetches the pack from the store server, the pack
 * installs (its package file in the sticker directory, its provider) and is listed, and a tap on a
 * sticker shares its PNG (the editor takes no images) through the FileProvider; a field that takes
 * GIFs gets it by commitContent instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoolKeyboardApplication.class)
public class StickerPanelTest {

    /**
     * The store item's pkgName, the manifest package written by pack() and PackProvider's
     * authority are all built from this name, so they agree.
     */
    private static final String PACK = "com.coolkeyboard.sticker.funny";
    /** The pack's only drawable, the first resource aapt numbers. */
    private static final int STICKER = 0x7f020000;
    private StoreServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void recommendedPackIsDownloadedFromThePanelListedAndATapSendsASticker() throws Exception {
        // Set before the keyboard is built, so any check of the storage state sees it mounted.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        File root = Files.createTempDirectory("store").toFile();
        Files.write(new File(root, "funny.apk").toPath(), pack());
        server = new StoreServer(root).start();
        // downUrl is absolute and built from the server's base URL, so the download goes to this
        // server with the request path /funny.apk.
        JSONObject sticker = new JSONObject().put("pkgName", PACK).put("downUrl", server.baseUrl() + "/funny.apk");
        // The item is filed under the same id that putTabs gets as its second argument.
        server.putTabs(336, 3361).putItem(3361, new JSONObject().put("type", 12).put("stickerInfo", sticker));
        // commit() writes at once, before EngineKeyboard exists, so the store requests go to the
        // local server.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(StoreConfig.PREF_SERVER, server.baseUrl()).commit();
        Robolectric.setupContentProvider(PackProvider.class, PACK + ".stickerprovider");

        EngineKeyboard k = new EngineKeyboard();
        FaceStickerDataManager data = FaceDataManager.getInstance(k.app).getStickerManager();
        AvatarFixtures.waitFor(() -> data.getOnlineStickers() != null, 20000);   // the recommend page came
        k.openFacePanel();
        RippleView download = (RippleView) showPage(k, R.id.sticker_pre_download_download);
        assertTrue("the pack's download page", download.isShown());
        download.performClick();
        // Installation finishes asynchronously, so isPackageAvailable is polled for up to 20
        // seconds.
        AvatarFixtures.waitFor(() -> data.getZipManager().isPackageAvailable(PACK), 20000);
        assertTrue(server.requests().contains("/funny.apk"));

        // A second walk over the foot tabs looks for the sticker cell now that the pack is
        // installed; showPage returns null if none is shown, and assertNotNull catches that.
        ImageView cell = (ImageView) showPage(k, R.id.stickerView);
        assertNotNull("the pack's sticker is listed", cell);
        k.touch(MotionEvent.ACTION_DOWN, cell, 10);
        k.touch(MotionEvent.ACTION_UP, cell, 10);
        Intent sent = shadowOf(k.app).getNextStartedActivity();
        assertNotNull("no sticker sent", sent);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("image/*", sent.getType());
        assertEquals(k.app.getPackageName() + ".fileprovider", uri.getAuthority());
        // Concatenating the int STICKER to a string gives its decimal digits, not the hex literal,
        // so the shared file name ends in that decimal number plus .png.
        assertTrue(uri.getPath(), uri.getPath().endsWith(STICKER + ".png"));

        // a field that takes GIFs gets the sticker by commitContent: its PNG's content URI, nothing shared
        List<InputContentInfoCompat> received = k.contentField("image/gif", "image/png");
        k.touch(MotionEvent.ACTION_DOWN, cell, 10);
        k.touch(MotionEvent.ACTION_UP, cell, 10);
        // Exactly one commitContent call must come from the second tap.
        assertEquals(1, received.size());
        // The field accepts both image/gif and image/png, and the sticker is offered as PNG.
        assertEquals("image/png", received.get(0).getDescription().getMimeType(0));
        assertEquals(uri, received.get(0).getContentUri());
        // Reading through the content resolver proves the URI resolves to the 16-pixel-wide image
        // that pack() drew.
        try (InputStream in = k.app.getContentResolver().openInputStream(uri)) {
            assertEquals(16, BitmapFactory.decodeStream(in).getWidth());
        }
        // getNextStartedActivity already took the first tap's intent, so null here means the
        // second tap shared nothing.
        assertNull(shadowOf(k.app).getNextStartedActivity());
    }

    /** Taps the panel's foot tabs, last first, until a shown view of that id is on screen. */
    private static View showPage(EngineKeyboard k, int id) {
        ViewGroup tabs = (ViewGroup) k.keyboard.getWindow().getWindow().getDecorView().findViewById(R.id.foot_tab_container);
        for (int group = tabs.getChildCount() - 1; group >= 0; group--) {
            // Each click comes 200 ms after a CANCEL touch, which the face panel tests use to get
            // past the tabs' double-tap throttle.
            k.touch(MotionEvent.ACTION_CANCEL, 0, 0, 200);
            tabs.getChildAt(group).performClick();
            k.settle();
            for (View v : k.views(View.class)) {
                // isShown checks VISIBLE on the view and all its ancestors, so hidden views with
                // the same id are skipped.
                if (v.getId() == id && v.isShown()) {
                    return v;
                }
            }
        }
        // Null when no tab shows such a view; the callers assert on the result.
        return null;
    }

    /** A sticker package file: a manifest and one PNG drawable, made with aapt. */
    public static byte[] pack() throws Exception {
        File dir = Files.createTempDirectory("sticker").toFile();
        File manifest = new File(dir, "AndroidManifest.xml");
        // The manifest declares only the package name, which is enough for aapt to build a package
        // that holds only resources.
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" "
                + "package=\"" + PACK + "\"/>").getBytes("UTF-8"));
        File drawable = new File(dir, "res/drawable");
        drawable.mkdirs();
        // A blank 16x16 ARGB image; its width is what the commitContent check reads back.
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "png", new File(drawable, "s1.png"));
        File apk = new File(dir, "pack.apk");
        // aapt must be on the PATH and the framework resources at this fixed path; -f overwrites,
        // and -M, -S, -I and -F give the manifest, resource directory, include and output.
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-S",
                new File(dir, "res").getPath(), "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-F", apk.getPath()).inheritIO().start();
        // A nonzero exit fails the test here instead of returning a missing or partial file.
        assertEquals(0, aapt.waitFor());
        return Files.readAllBytes(apk.toPath());
    }

    /** The pack's provider: its base_info row and one picture. */
    public static class PackProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // A URI ending in picture_info gets one row with STICKER in all three picture columns;
            // any other URI gets the base_info row.
            if ("picture_info".equals(uri.getLastPathSegment())) {
                MatrixCursor cursor = new MatrixCursor(new String[]{"column_face", "column_gif", "column_gif_static"});
                cursor.addRow(new Object[]{STICKER, STICKER, STICKER});
                return cursor;
            }
            MatrixCursor cursor = new MatrixCursor(new String[]{"column_tab_icon", "column_tab_icon_high",
                    "column_entrance_id", "column_icon", "column_sticker_name", "column_detail_background",
                    "column_store_preview", "column_has_gif", "column_pad_tab_icon", "column_pad_tab_icon_high"});
            // Both tab icon columns point at STICKER, a drawable that exists in the built package.
            cursor.addRow(new Object[]{STICKER, STICKER, 200, 1, "Funny", 0, 0, 0, 0, 0});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The provider is read-only: insert returns null, and delete and update report zero
            // rows changed.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
