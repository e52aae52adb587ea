/*
 * Drives FeedbackActivity under Robolectric against the shared test server. The test fills both
 * text fields and answers the image picker's request with a small JPEG written to the cache
 * folder. It then submits and checks the one new feedback the server received. The screen's work
 * finishes asynchronously, so idleUntil advances the main looper until a condition holds. Counting
 * feedbacks before the activity starts keeps entries from other tests in the same run out of the
 * checks.
 */
package com.cs.bd.luckydog.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cs.bd.luckydog.core.activity.feedback.FeedbackActivity;
import com.cs.bd.luckydog.core.activity.feedback.ImgFlowLayout;
import com.cs.bd.luckydog.core.res.Ids;
import com.cs.bd.luckydog.stub.LuckyDogServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The user writes feedback, adds a picture from the gallery and submits; the server gets
 * the picture and the text with the contact, and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /**
     * Gives up after 200 rounds, about 10 s of looper time and 2 s of real sleep, without failing
     * itself; the assertions after each call report a timeout. The real sleep lets background
     * threads progress between looper steps.
     */
    private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    @Test
    public void textAndPictureAreSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LuckyDogServer server = LuckyDogTestServer.get(app);
        // LuckyDogTestServer.get has already pointed the domain at the test server, so the SDK set
        // up here sends its requests there.
        LuckyDogSdk.getInstance().setup(app, app, LuckyDogTestServer.params());
        int feedbacksBefore = server.getFeedbacks().size();

        final Activity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(Ids.et_content)).setText("The slot froze");
        ((EditText) activity.findViewById(Ids.et_contact)).setText("player@gmail.com");

        final ImgFlowLayout images = activity.findViewById(Ids.img_flow_layout);
        ((ViewGroup) images).getChildAt(images.getChildCount() - 1).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File picture = new File(app.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Compressing a 40 by 30 bitmap gives a real JPEG file for the activity to read.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Robolectric starts no gallery, so the picker's result is delivered by hand with a file
        // Uri for the JPEG.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idleUntil(images::hasFiles);
        assertTrue(images.hasFiles());

        activity.findViewById(Ids.tv_submit).performClick();
        // Finishing the activity marks the end of the submit, so the server's list is checked only
        // after it.
        idleUntil(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertEquals(feedbacksBefore + 1, server.getFeedbacks().size());
        // The new entry is read at the index equal to the count taken before the test.
        JsonObject feedback = server.getFeedbacks().get(feedbacksBefore);
        assertEquals("The slot froze", feedback.get("content").getAsString());
        assertEquals("player@gmail.com", feedback.get("contact").getAsString());
        assertEquals(1, feedback.getAsJsonArray("images").size());
    }
}
