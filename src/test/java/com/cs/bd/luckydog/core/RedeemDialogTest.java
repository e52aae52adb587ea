/*
 * Drives the SDK end to end against a local test server. It opens the detail screen from the
 * intent the SDK started, waits for the wallet text, fills in the redeem dialog and attaches a
 * picked picture. It then submits, runs the captured request itself and inspects what the server
 * recorded. Order matters: setup comes before openDetail, the picture must be attached before the
 * OK click, and the request reaches the server only when the test calls execute, because the
 * submit callback merely stores it.
 */
package com.cs.bd.luckydog.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.cs.bd.luckydog.core.activity.base.InfoViewFun;
import com.cs.bd.luckydog.core.activity.detail.DetailLauncher;
import com.cs.bd.luckydog.core.activity.slot.dialog.RedeemDialog;
import com.cs.bd.luckydog.core.http.api.RedeemRequest;
import com.cs.bd.luckydog.core.http.bean.RedeemResult;
import com.cs.bd.luckydog.stub.LuckyDogServer;
import com.google.gson.JsonParser;
import com.google.gson.JsonObject;

import flow.frame.activity.FunActivity;
import flow.frame.util.callback.Callback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The detail screen shows the wallet from the server; on it the redeem dialog takes the
 * winner's details and a picture; the picture is uploaded and the redeem with its url reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
public class RedeemDialogTest {

    /**
     * Polls the condition up to 200 times, each round advancing the main looper's clock by 50 ms
     * and sleeping 10 ms of real time so that background work can deliver its result. When the
     * limit is reached it returns without failing, so a timeout only shows through the assertions
     * or steps that follow.
     */
    private static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    @Test
    public void detailShowsWalletAndRedeemDialogSendsTheWinnersDetails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The same server instance is queried at the end for the redeem request it received and
        // the pictures it stored.
        LuckyDogServer server = LuckyDogTestServer.get(app);
        LuckyDogSdk.getInstance().setup(app, app, LuckyDogTestServer.params());

        LuckyDogSdk.getInstance().openDetail();
        // openDetail only records a started intent under Robolectric, so the intent is taken from
        // the shadow application and the activity is built from it by hand.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailLauncher.class.getName(), intent.getComponent().getClassName());
        final Activity activity = Robolectric.buildActivity(DetailLauncher.class, intent).setup().get();
        final InfoViewFun info = ((FunActivity) activity).getFun(InfoViewFun.class);
        // The wallet arrives asynchronously, and the info text gains the "Points: " prefix only
        // once it is shown; the assertion below reports the text itself if the wait ran out.
        idleUntil(() -> info.getText().toString().startsWith("Points: "));
        assertTrue(info.getText().toString(), info.getText().toString().startsWith("Points: "));

        // A one-element array lets the anonymous callback hand back the request it receives.
        final RedeemRequest[] submitted = new RedeemRequest[1];
        RedeemDialog dialog = new RedeemDialog(((FunActivity) activity).getProxy(), "detail")
                .setSubmitCallback(new Callback<RedeemRequest>() {
                    @Override
                    public void onCall(RedeemRequest request) {
                        submitted[0] = request;
                    }
                });
        dialog.show();
        ((EditText) dialog.findViewById(R.id.redeem_first_name)).setText("Ann");
        ((EditText) dialog.findViewById(R.id.redeem_last_name)).setText("Lee");
        ((EditText) dialog.findViewById(R.id.redeem_contact)).setText("ann.lee@example.org");
        ((EditText) dialog.findViewById(R.id.redeem_description)).setText("Gift card please");
        ((CheckBox) dialog.findViewById(R.id.redeem_agree_check)).setChecked(true);
        // A real 40 by 30 JPEG is written to the cache directory so the dialog has a decodable
        // picture to process and upload.
        File picture = new File(app.getCacheDir(), "id.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Calls the pick-result handler directly, as if a picker had returned the file's uri with
        // RESULT_OK.
        dialog.handlePickResult(101010, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        final android.view.ViewGroup images = (android.view.ViewGroup) dialog.findViewById(R.id.redeem_image_container);
        // Attaching the picture finishes asynchronously; waiting for a child in the image
        // container keeps the OK click from submitting without it.
        idleUntil(() -> images.getChildCount() > 0);

        dialog.findViewById(R.id.ok_button).performClick();
        // The click only passes the request to the callback; execute then sends it, and the result
        // must carry the server's order id.
        assertNotNull("the form was not submitted", submitted[0]);
        RedeemResult result = submitted[0].execute();
        assertNotNull(result.getOrderId());

        LuckyDogServer.Received redeem = null;
        // Keeps the last redeem request recorded; if none arrived, redeem stays null and the parse
        // below throws.
        for (LuckyDogServer.Received r : server.getReceived()) {
            if (r.path.equals("/api/v1/redeem")) {
                redeem = r;
            }
        }
        JsonObject body = JsonParser.parseString(redeem.body).getAsJsonObject();
        // First and last name are sent concatenated with no space between them.
        assertEquals("AnnLee", body.get("user_name").getAsString());
        assertEquals("ann.lee@example.org", body.get("contact").getAsString());
        // the picture went up first, as the feedback's do; the redeem carries the url answered
        assertEquals(1, body.getAsJsonArray("images").size());
        // The url listed in images must be a key of the server's stored pictures, which shows that
        // the upload happened and that the redeem reused the url it got back.
        byte[] sent = server.getPictures().get(body.getAsJsonArray("images").get(0).getAsString());
        assertNotNull(server.getPictures().keySet().toString(), sent);
        // the 40x30 picture as the dialog compressed it
        Bitmap received = BitmapFactory.decodeByteArray(sent, 0, sent.length);
        // Compares the aspect ratio by cross-multiplying rather than the exact size, so the check
        // still holds if the picture was scaled: an 80x60 result gives 40*60 = 30*80 = 2400.
        assertEquals(40 * received.getHeight(), 30 * received.getWidth());
    }
}
