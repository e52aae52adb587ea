/*
 * Drives face aging end to end against a local FaceServiceServer, whose base URL is written into
 * the upload and face-API preferences before any screen starts. A photo file goes through the
 * gallery pick, the crop screen and the result page. The report handed between screens is checked
 * for a 60 image served by the local server. Each locked age is then opened with watchVideo, and
 * assertShown confirms the new picture replaced the old one and was fetched from the server. The
 * save and share buttons are tapped last, since both use the picture already shown.
 */
package com.nordelor.keyboard.store.aging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.bytedance.sdk.openadsdk.PlaceholderAds;

import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.avataremoji.AvatarFixtures;
import com.nordelor.keyboard.oss.OssUploader;
import com.nordelor.keyboard.store.aging.model.OldReportData;
import com.nordelor.keyboard.store.faceapi.FaceApiClient;
import com.nordelor.stubs.server.FaceServiceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Face aging from a gallery photo: cropped, the face detected, the report at 60 made; on its
 * result page a reward video unlocks 60, another 80; the picture is saved and shared.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AgingJobTest {

    /**
     * Holds the photo written by the test; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Created fresh in every setUp; its baseUrl goes into both preference stores, and its
     * requests() log shows which calls the screens made.
     */
    private FaceServiceServer server;

    /**
     * Both preference writes use commit(), which writes synchronously, so the server URLs are
     * stored before AgingActivity is built.
     */
    @Before
    public void setUp() throws Exception {
        server = new FaceServiceServer();
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(OssUploader.PREFS, Context.MODE_PRIVATE).edit()
                .putString(OssUploader.KEY_ENDPOINT, server.baseUrl()).commit();
        app.getSharedPreferences(FaceApiClient.PREFS, Context.MODE_PRIVATE).edit()
                .putString(FaceApiClient.KEY_URL, server.baseUrl()).commit();
        // Grants the camera permission on the shadow application ahead of any screen starting.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // a gallery app on the phone
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.Pick";
        // The shadow package manager resolves no activities unless told to, so this registers one
        // for an image ACTION_PICK; the pick intent the screen starts has to match this action and
        // type.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setType("image/*"), gallery);
    }

    @After
    public void tearDown() {
        // Stops the server that setUp started, so none are left running between tests.
        server.stop();
    }

    @Test
    public void galleryPhotoIsAgedAndEachAgeUnlockedByAVideo() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File photo = folder.newFile("me.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(AvatarFixtures.jpeg(600, 800, Color.rgb(220, 180, 150)));
        }
        // Under Robolectric, launch only records the intent it starts; it is read back and used to
        // build the activity.
        AgingActivity.launch(context, "2");
        Intent launch = shadowOf((Application) context).getNextStartedActivity();
        AgingActivity aging = Robolectric.buildActivity(AgingActivity.class, launch).setup().get();

        aging.findViewById(R.id.aging_gallery).performClick();
        // The gallery button has to start an activity for result, and its action is checked to be
        // ACTION_PICK.
        ShadowActivity.IntentForResult pick = shadowOf(aging).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Feeds the pick back as if the gallery had returned the photo's file Uri.
        shadowOf(aging).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // Receiving the picked photo starts the crop screen, and the test requires that screen to
        // be AgingCropActivity.
        Intent crop = shadowOf(aging).getNextStartedActivity();
        assertEquals(AgingCropActivity.class.getName(), crop.getComponent().getClassName());
        final AgingCropActivity cropping = Robolectric.buildActivity(AgingCropActivity.class, crop).setup().get();
        // The crop image loads asynchronously, so the crop button is only tapped after the
        // ImageView holds a drawable.
        AvatarFixtures.waitFor(() -> ((ImageView) cropping.findViewById(R.id.aging_crop_img)).getDrawable() != null, 20000);
        cropping.findViewById(R.id.btn_aging_crop).performClick();
        // Cropping waits on face detection and report generation by the server, so it gets up to
        // 60 s; on timeout the server's request log is attached to the failure.
        try {
            AvatarFixtures.waitFor(cropping::isFinishing, 60000);
        } catch (AssertionError e) {
            throw new AssertionError("server got " + server.requests(), e);
        }

        List<Intent> started = new ArrayList<>();
        // Drains every intent the crop screen started, because more than one may be queued and the
        // result page need not be first.
        for (Intent i; (i = shadowOf(cropping).getNextStartedActivity()) != null; ) {
            started.add(i);
        }
        Intent result = null;
        for (Intent i : started) {
            // Keeps the last intent aimed at AgingResultActivity; the assertion prints all started
            // intents if none matched.
            if (i.getComponent() != null && AgingResultActivity.class.getName().equals(i.getComponent().getClassName())) {
                result = i;
            }
        }
        assertNotNull(started.toString(), result);
        Bundle data = result.getBundleExtra("KEY_DATA");
        // The bundle must know OldReportData's class loader before getParcelable, otherwise the
        // parcelable class cannot be found when unparcelled.
        data.setClassLoader(OldReportData.class.getClassLoader());
        OldReportData report = data.getParcelable("AGING_REPORT");
        assertNotNull(report.getReport60());
        assertTrue(report.getReport60().getImageUrl(), report.getReport60().getImageUrl().startsWith(server.baseUrl() + "/aged/60/"));
        assertTrue(server.requests().toString(), server.requests().contains("POST /detectFace"));

        // the result page opens on 60, locked: the video button over the blurred photo
        AgingResultActivity page = Robolectric.buildActivity(AgingResultActivity.class, result).setup().get();
        // The same button stays in use throughout: visible means the current age is locked, and
        // GONE means its picture is shown.
        View getResult = page.findViewById(R.id.aging_btn_get_result);
        assertEquals(View.VISIBLE, getResult.getVisibility());

        // the video unlocks 60: the report at 60 is shown
        ImageView image = page.findViewById(R.id.aging_img);
        // Kept so assertShown can tell when the blurred picture has been replaced.
        Drawable before = image.getDrawable();
        watchVideo(getResult);
        assertShown(page, report.getReport60().getImageUrl(), before);

        // the 80 tab is locked until its own video; then its report is made and shown
        page.findViewById(R.id.aging_btn_age_80).performClick();
        // Switching to 80 locks the page again even though 60 is already unlocked.
        assertEquals(View.VISIBLE, getResult.getVisibility());
        before = image.getDrawable();
        watchVideo(getResult);
        // Only the prefix is known for 80, since its report is made after this video; assertShown
        // checks a GET starting with /aged/80/.
        assertShown(page, server.baseUrl() + "/aged/80/", before);
        assertTrue(server.requests().toString(), server.requests().contains("POST /generateOldReport"));

        // save puts the picture in the gallery (the phone's shared storage), share offers it to other apps
        ShadowEnvironment.setIsExternalStorageEmulated(true);
        page.findViewById(R.id.aging_btn_save).performClick();
        // Saving is judged done once the latest toast shows the aging_save_pic text.
        AvatarFixtures.waitFor(() -> context.getString(R.string.aging_save_pic).equals(ShadowToast.getTextOfLatestToast()), 20000);
        // Runs a further second of main-looper work after the toast, before share is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        page.findViewById(R.id.aging_btn_share).performClick();
        // A one-element array lets the lambda store the intent it polled, since a lambda cannot
        // assign a local variable.
        Intent[] chooser = new Intent[1];
        AvatarFixtures.waitFor(() -> (chooser[0] = shadowOf((Application) context).getNextStartedActivity()) != null, 20000);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        // The chooser wraps the real send intent, which must carry the picture as EXTRA_STREAM.
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Taps the video button and closes the reward video that it shows. */
    private static void watchVideo(View getResult) throws Exception {
        // Remembering the latest dialog first lets the wait tell a newly shown reward dialog from
        // one left by an earlier call.
        Dialog before = ShadowDialog.getLatestDialog();
        getResult.performClick();
        AvatarFixtures.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing(), 20000);
        // The close control is found by PlaceholderAds.CLOSE_TAG in the dialog's view tree, not by
        // id.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(PlaceholderAds.CLOSE_TAG).performClick();
    }

    /** The lock is gone and the aged picture at url (greyed by the server) took the place of the one before. */
    private void assertShown(AgingResultActivity page, String url, Drawable before) throws Exception {
        // Waits until the drawable differs from the one before and its centre pixel is grey. The
        // server greys aged pictures, so the blurred photo does not count. The lock must then be
        // GONE and the server must have received a GET for the URL's path. For base + "/aged/80/",
        // the path is "/aged/80/".
        ImageView image = page.findViewById(R.id.aging_img);
        AvatarFixtures.waitFor(() -> image.getDrawable() != before && isGrey(((BitmapDrawable) image.getDrawable()).getBitmap()), 20000);
        assertEquals(View.GONE, page.findViewById(R.id.aging_btn_get_result).getVisibility());
        String path = url.substring(server.baseUrl().length());
        assertTrue(server.requests().toString(), server.requests().stream().anyMatch(r -> r.startsWith("GET " + path)));
    }

    /**
     * Checks only the centre pixel, looking for equal red, green and blue values; the skin tone
     * rgb(220, 180, 150) used for the photo fails this check.
     */
    private static boolean isGrey(Bitmap bitmap) {
        int c = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c);
    }
}
