package com.nordelor.keyboard.store.aging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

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

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Job 5: face aging from a gallery photo: cropped, the face detected, the report at 60 made, its result page locked behind the video. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AgingJobTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FaceServiceServer server;

    @Before
    public void setUp() throws Exception {
        server = new FaceServiceServer();
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(OssUploader.PREFS, Context.MODE_PRIVATE).edit()
                .putString(OssUploader.KEY_ENDPOINT, server.baseUrl()).commit();
        app.getSharedPreferences(FaceApiClient.PREFS, Context.MODE_PRIVATE).edit()
                .putString(FaceApiClient.KEY_URL, server.baseUrl()).commit();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // a gallery app on the phone
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.Pick";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setType("image/*"), gallery);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void galleryPhotoIsCroppedDetectedAndItsReportAt60WaitsForTheVideo() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File photo = folder.newFile("me.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(AvatarFixtures.jpeg(600, 800, Color.rgb(220, 180, 150)));
        }
        AgingActivity.launch(context, "2");
        Intent launch = shadowOf((Application) context).getNextStartedActivity();
        AgingActivity aging = Robolectric.buildActivity(AgingActivity.class, launch).setup().get();

        aging.findViewById(R.id.aging_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(aging).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(aging).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        Intent crop = shadowOf(aging).getNextStartedActivity();
        assertEquals(AgingCropActivity.class.getName(), crop.getComponent().getClassName());
        final AgingCropActivity cropping = Robolectric.buildActivity(AgingCropActivity.class, crop).setup().get();
        cropping.findViewById(R.id.btn_aging_crop).performClick();
        try {
            AvatarFixtures.waitFor(cropping::isFinishing, 60000);
        } catch (AssertionError e) {
            throw new AssertionError("server got " + server.requests(), e);
        }

        List<Intent> started = new ArrayList<>();
        for (Intent i; (i = shadowOf(cropping).getNextStartedActivity()) != null; ) {
            started.add(i);
        }
        Intent result = null;
        for (Intent i : started) {
            if (i.getComponent() != null && AgingResultActivity.class.getName().equals(i.getComponent().getClassName())) {
                result = i;
            }
        }
        assertNotNull(started.toString(), result);
        Bundle data = result.getBundleExtra("KEY_DATA");
        data.setClassLoader(OldReportData.class.getClassLoader());
        OldReportData report = data.getParcelable("AGING_REPORT");
        assertNotNull(report.getReport60());
        assertTrue(report.getReport60().getImageUrl(), report.getReport60().getImageUrl().startsWith(server.baseUrl() + "/aged/60/"));
        assertTrue(server.requests().toString(), server.requests().contains("POST /detectFace"));

        // the result page opens on 60, locked: the video button over the blurred photo
        AgingResultActivity page = Robolectric.buildActivity(AgingResultActivity.class, result).setup().get();
        assertEquals(View.VISIBLE, page.findViewById(R.id.aging_btn_get_result).getVisibility());
    }
}
