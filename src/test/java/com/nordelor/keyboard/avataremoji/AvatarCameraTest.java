/*
 * Tests the avatar camera page from a taken photo to the portrait edit page it opens. The camera
 * is shadowed so that taking a picture hands over whatever bytes PhotoCamera.picture holds. A
 * local face service server stands in for both the upload endpoint and the face analysis URL,
 * which setUp writes to preferences before any activity starts. Each test sets a picture, then
 * takePicture drives the page through preview, click and finish and returns the Intent it started.
 * The tests check the extras of that Intent: recognized parts, or the recognize_fail flag.
 */
package com.nordelor.keyboard.avataremoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.TextureView;

import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.avataremoji.portrait.PortraitActivity;
import com.nordelor.keyboard.avataremoji.recognize.AvatarCameraActivity;
import com.nordelor.keyboard.oss.OssUploader;
import com.nordelor.keyboard.store.faceapi.FaceApiClient;
import com.nordelor.stubs.server.FaceServiceServer;
import com.sylario.coolkeyboard.base.camera.CameraView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/** An avatar from a camera photo, from the select page's camera button to the edit page; a photo with no face opens it as not recognized. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AvatarCameraTest.PhotoCamera.class)
public class AvatarCameraTest {

    /** Robolectric's camera, handing the picture a real camera would take of the user. */
    @Implements(Camera.class)
    public static class PhotoCamera extends ShadowCamera {
        /**
         * Static, so it is shared by every test in the class. setUp resets it to the face JPEG,
         * and a test that needs another picture must overwrite it after setUp. A null value is
         * passed through unchanged.
         */
        static byte[] picture;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Only the JPEG callback is invoked, synchronously and with a null Camera; the shutter
            // and raw callbacks are never called.
            jpeg.onPictureTaken(picture, null);
        }
    }

    /**
     * Fake face service; the upload endpoint and the face analysis URL both point at its
     * baseUrl().
     */
    private FaceServiceServer server;

    @Before
    public void setUp() throws Exception {
        server = new FaceServiceServer();
        Application app = RuntimeEnvironment.getApplication();
        // The upload endpoint is stored before the activity is built, so the upload goes to the
        // local server.
        app.getSharedPreferences(OssUploader.PREFS, Context.MODE_PRIVATE).edit()
                .putString(OssUploader.KEY_ENDPOINT, server.baseUrl()).commit();
        app.getSharedPreferences(FaceApiClient.PREFS, Context.MODE_PRIVATE).edit()
                .putString("face_analysis_url", server.baseUrl()).commit();
        // Granting CAMERA up front lets the page open the camera without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Registers two cameras, id 0 facing back and id 1 facing front, so either facing the page
        // asks for can be found.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        // a dark-haired face: light middle, dark top
        PhotoCamera.picture = AvatarFixtures.jpeg(480, 640, Color.rgb(230, 190, 160));
    }

    @After
    public void tearDown() {
        server.stop();
        // Clears the registered cameras; otherwise the next test's setUp would add cameras 0 and 1
        // on top of this test's.
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void pictureIsUploadedAnalysedAndOpensTheEditPageWithItsParts() throws Exception {
        Intent next = takePicture();
        // The default true makes a missing extra count as a failure. The message shows the
        // server's recorded requests, to help diagnose a failure.
        assertFalse(server.requests().toString(), next.getBooleanExtra("recognize_fail", true));
        Bundle parts = next.getBundleExtra("recognize_result");
        assertNotNull(parts);
        // the service's answers, as the portrait zip's choice indexes and the boy's colours
        assertEquals("1", parts.getString("face"));
        assertEquals("1", parts.getString("eyes"));
        assertEquals("1", parts.getString("eyebrow"));
        String[] skins = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.boy_facecolor);
        // The expected skin value is entry 2 of the boy face colour array, so a change to that
        // resource array changes this expectation.
        assertEquals(skins[2], parts.getString("facecolor"));
        String image = parts.getString("image_name");
        // The uploaded object is stored under the "/coolkeyboard/" prefix followed by the image
        // name passed to the edit page.
        assertTrue(server.objects().containsKey("/coolkeyboard/" + image));
        assertTrue(server.requests().toString(), server.requests().toString().contains("/api/public/v1/research/face_analysis4"));
    }

    @Test
    public void pictureWithoutAFaceOpensTheEditPageAsNotRecognized() throws Exception {
        // A uniform white PNG with no skin-coloured oval. The test below still expects the
        // analysis request to be sent.
        PhotoCamera.picture = AvatarFixtures.png(480, 640, Color.WHITE);
        Intent next = takePicture();
        assertTrue(server.requests().toString(), server.requests().toString().contains("/api/public/v1/research/face_analysis4"));
        assertTrue(next.getBooleanExtra("recognize_fail", false));
        assertNull(next.getBundleExtra("recognize_result"));
    }

    @Test
    public void pictureTheCameraHandsWithoutDataOpensTheEditPageAsNotRecognized() throws Exception {
        PhotoCamera.picture = null;   // the camera hands no JPEG data: the photo cannot be processed
        Intent next = takePicture();
        assertTrue(next.getBooleanExtra("recognize_fail", false));
        assertNull(next.getBundleExtra("recognize_result"));
    }

    /** From the camera page: the preview comes up, the picture is taken; the page it opens as it finishes. */
    private Intent takePicture() throws Exception {
        // The page reads "gender" and "ENTRANCE" from its starting Intent; this helper always
        // starts it as a boy with entrance 1.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AvatarCameraActivity.class)
                .putExtra("gender", "boy").putExtra("ENTRANCE", 1);
        ActivityController<AvatarCameraActivity> controller = Robolectric.buildActivity(AvatarCameraActivity.class, start).setup();
        final AvatarCameraActivity activity = controller.get();
        // the preview surface becomes ready, as the window's renderer reports it
        CameraView cameraView = activity.findViewById(R.id.camera);
        TextureView texture = (TextureView) cameraView.getChildAt(0);
        // The test calls the TextureView's listener itself, since Robolectric does not render the
        // view. The 480 x 640 size matches the pictures these tests set.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 480, 640);
        // The camera must be open before the click, or there would be no camera to take the
        // picture.
        assertTrue(cameraView.isCameraOpened());

        activity.findViewById(R.id.take_picture).performClick();

        // Allows up to 30 seconds, because the upload and the analysis run on the app's threads
        // against the local server. peek leaves the Intent queued for the next line.
        AvatarFixtures.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 30000);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PortraitActivity.class.getName(), next.getComponent().getClassName());
        // The camera page is expected to finish itself once it has handed over to the edit page.
        assertTrue(activity.isFinishing());
        return next;
    }
}
