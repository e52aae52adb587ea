/*
 * Drives the background shop page from start to finish against a local stub store server. The test
 * writes three solid-color PNGs into a temporary folder that the server serves, registers one
 * online background item pointing at two of them, and stores the server's address in the default
 * preferences before the page starts. It then feeds a gallery pick and a crop result back to the
 * page and reads one pixel of the saved file for each orientation. Last, it taps the online tile
 * and polls until the downloaded images replace the photo.
 */
package com.nordelor.keyboard.shop.custombackground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.ActivateController;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.cropImage.CropImageActivity;
import com.nordelor.keyboard.store.LocalAppDetailActivity;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The background page: a gallery photo, cropped, becomes the keyboard's background in both
 * orientations; an online background of the store server is downloaded and used in its place.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoolKeyboardApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomBackgroundTest {

    /**
     * Created inside the test, because its base URL goes into the item JSON; stopped after each
     * test.
     */
    private StoreServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void galleryPhotoIsCroppedAndSavedAndOnlineBackgroundDownloaded() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ActivateController.activate(context);
        File root = Files.createTempDirectory("backgrounds").toFile();
        File photo = png(new File(root, "photo.png"), Color.GREEN);
        png(new File(root, "sky_v.png"), Color.BLUE);
        png(new File(root, "sky_h.png"), Color.CYAN);
        server = new StoreServer(root).start();
        // The portrait and landscape URLs point at the blue and cyan files in the served folder,
        // so after the download each orientation's result can be told apart by its color.
        server.putItem(329, new JSONObject().put("type", 13).put("background", new JSONObject().put("id", 5)
                .put("name", "Sky").put("portraitUrl", server.baseUrl() + "/sky_v.png")
                .put("landscapeUrl", server.baseUrl() + "/sky_h.png").put("previewUrl", server.baseUrl() + "/sky_v.png")));
        // commit writes synchronously, so the address is already stored when the activity is built
        // below.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(StoreConfig.PREF_SERVER, server.baseUrl()).commit();
        // a gallery on the phone
        ComponentName gallery = new ComponentName("com.example.gallery", "Gallery");
        // Registers an activity that answers ACTION_PICK for image types, so a pick intent for an
        // image resolves to it in Robolectric's package manager.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(gallery);
        IntentFilter filter = new IntentFilter(Intent.ACTION_PICK);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(gallery, filter);

        LocalAppDetailActivity activity = Robolectric.buildActivity(LocalAppDetailActivity.class,
                new Intent(context, LocalAppDetailActivity.class).putExtra(LocalAppDetailActivity.EXTRA_SHOP_TYPE, 11))
                .setup().get();
        ViewGroup list = activity.findViewById(R.id.custom_background_list);
        View online = null;
        // Tile 3 is taken as the online background and exists only once the page has bound it, so
        // the loop polls up to 6000 rounds of idle(), which is at least 60 s of real sleep.
        for (int i = 0; i < 6000 && online == null; i++) {
            idle();
            online = tile(list, 3);
        }
        assertNotNull("no online background", online);

        // the gallery tile: pick, crop, save
        ShadowActivity shadow = shadowOf(activity);
        // Tile 0 is the gallery tile; its click is expected to start a pick for a result, which
        // the shadow records instead of launching.
        tile(list, 0).performClick();
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery's answer is RESULT_OK with the green photo's file Uri as its data.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();
        // The page is expected to answer the pick by starting the cropper for a result. The
        // cropper is built from that very intent and saved, and its own result code and intent are
        // handed back to the page.
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        cropper.findViewById(R.id.crop_save).performClick();
        shadow.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        idle();
        // The source is a single solid color, so every pixel stays green whatever the crop trims,
        // and pixel (1, 1) is enough for both orientations.
        assertEquals(Color.GREEN, pixel(Configuration.ORIENTATION_PORTRAIT));
        assertEquals(Color.GREEN, pixel(Configuration.ORIENTATION_LANDSCAPE));

        // the online background: downloaded, then used for both orientations
        online.performClick();
        // The download runs asynchronously, so the loop polls until the landscape file reads cyan;
        // pixel gives 0 while no readable file exists, and 0 never equals a test color.
        for (int i = 0; i < 6000 && pixel(Configuration.ORIENTATION_LANDSCAPE) != Color.CYAN; i++) {
            idle();
        }
        // Portrait must now come from sky_v.png (blue) and landscape from sky_h.png (cyan); both
        // replace the green photo.
        assertEquals(Color.BLUE, pixel(Configuration.ORIENTATION_PORTRAIT));
        assertEquals(Color.CYAN, pixel(Configuration.ORIENTATION_LANDSCAPE));
    }

    /**
     * Looks only at direct children, so a tile that is not laid out yet gives null; a tag under
     * this key is expected to be an Integer, as the cast assumes.
     */
    private static View tile(ViewGroup list, int position) {
        for (int i = 0; i < list.getChildCount(); i++) {
            Object tag = list.getChildAt(i).getTag(R.id.custom_background_item_position);
            if (tag != null && (Integer) tag == position) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Reads the file the app reports for the orientation; a null path and a file that fails to
     * decode both give 0, so callers can poll without handling either case.
     */
    private static int pixel(int orientation) {
        String path = BackgroundUtil.getBackgroundPath(RuntimeEnvironment.getApplication(), orientation);
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        return bitmap == null ? 0 : bitmap.getPixel(1, 1);
    }

    /**
     * Fills a 300 by 300 ARGB bitmap with one color and writes it as PNG, which is lossless, so
     * the quality value has no effect; returns the same file for inline use.
     */
    private static File png(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Advances the main looper's clock by 20 ms and runs what falls due, then sleeps 10 ms of real
     * time so work off the main looper, such as the stub server's replies, can progress.
     */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Thread.sleep(10);
    }
}
