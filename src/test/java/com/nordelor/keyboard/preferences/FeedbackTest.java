/*
 * Points the feedback URL preference at a loopback server that answers with ok, fills the page's
 * contact and detail fields, and presses send. The test waits until the page is finishing and
 * checks the success toast. It then parses the first recorded request as a URI and expects the
 * feedback path, pid 203 and the typed detail as query parameters.
 */
package com.nordelor.keyboard.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.rateguide.RateGuideController;
import com.nordelor.stubs.server.LoopbackFileServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Feedback: the form goes to the feedback server, and the page closes once the server has it. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private LoopbackFileServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = new LoopbackFileServer();
        // Nothing is registered with serve, so the feedback request can only get this fallback
        // body.
        server.answerOthers("ok".getBytes("UTF-8"));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(RateGuideController.FEEDBACK_URL_KEY,
                server.baseUrl() + "userfeedback/interface/clientfeedbackdes.jsp").commit();

        FeedBackActivity page = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((EditText) page.findViewById(R.id.et_contact)).setText("user@example.com");
        ((EditText) page.findViewById(R.id.et_detail)).setText("The space key is too small");
        page.findViewById(R.drawable.icn_feedback_send).performClick();
        // Up to 500 rounds of a 10 ms sleep followed by idling the main looper, so the reply and
        // the page's finish both get to run.
        for (int i = 0; i < 500 && !page.isFinishing(); i++) {
            Thread.sleep(10); // the request goes out on volley's threads
            ShadowLooper.idleMainLooper();
        }
        assertTrue(page.isFinishing());
        assertEquals(app.getString(R.string.feedback_send_success), ShadowToast.getTextOfLatestToast());

        // Parsing with Uri lets the path and each query parameter be checked by name, whatever
        // their order.
        Uri sent = Uri.parse(server.requests().get(0).toString());
        assertEquals("/userfeedback/interface/clientfeedbackdes.jsp", sent.getPath());
        assertEquals("203", sent.getQueryParameter("pid"));
        assertEquals("The space key is too small", sent.getQueryParameter("detail"));
    }
}
