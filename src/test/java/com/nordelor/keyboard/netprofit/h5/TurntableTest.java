/*
 * Runs the turntable from the coin tab with two local servers. A LoopbackFileServer serves a
 * minimal page, and an AbTestServer points experiment 860's url at that page. Once the config has
 * loaded, the turntable task's trigger must start TurntableActivity. Its WebView must load exactly
 * that URL and register a LotteryWebBridge as "JavascriptHandler". The test then calls the bridge
 * the way the page would. A draw command must be answered to the page through actionToJs with
 * content "60" and must pay the 60 set for event 31. A result command must show
 * TurntableReceivedCoinDialog.
 */
package com.nordelor.keyboard.netprofit.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.cs.bd.luckydog.core.LuckyDogTestAccount;
import com.cs.bd.luckydog.stub.LuckyDogServer;
import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.abtest.AbTestConstants;
import com.nordelor.keyboard.abtest.AbTestManager;
import com.nordelor.keyboard.abtest.server.AbTestServer;
import com.nordelor.keyboard.new_store.ui.main.MainActivity;
import com.nordelor.stubs.server.LoopbackFileServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * The coin tab's turntable opens the configured page in its WebView; the page's draw call
 * to the bridge is drawn by the server, answered to the page, and its result shown in the coin
 * dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class TurntableTest {

    @Test
    public void thePagesDrawIsDrawnByTheServerAndItsCoinsShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoopbackFileServer pages = new LoopbackFileServer();
        // The page's only script is an empty actionToJs(cmd, params), the function the bridge's
        // answer is checked to call below.
        pages.serve("/turntable/index.html",
                "<html><body><script>function actionToJs(cmd, params) {}</script></body></html>"
                        .getBytes(StandardCharsets.UTF_8));
        // Joins baseUrl with the served path minus its leading slash; the result must equal the
        // WebView's loaded URL character for character.
        String pageUrl = pages.baseUrl() + "turntable/index.html";
        AbTestServer abServer = new AbTestServer();
        // The config is set before the server starts and before the app requests it, so the first
        // response already holds the page URL.
        abServer.setConfig("{\"experiments\":{\"860\":{\"url\":\"" + pageUrl + "\"}}}");
        abServer.start();
        app.getSharedPreferences(AbTestConstants.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(AbTestConstants.KEY_SERVER_URL, abServer.getUrl()).commit();
        AbTestManager.getInstance(app).request(AbTestConstants.SCENE_ID);
        // The tab is built only after experiment 860's url is no longer null.
        waitUntil(() -> AbTestManager.getInstance(app).getConfigValue(860, "url") != null);
        LuckyDogServer server = LuckyDogTestAccount.start();
        // Event 31 pays 60, which matches lotteryId 31 in the draw call and the "60" expected in
        // the answer.
        server.setEventReward(31, 60);
        String user = LuckyDogTestAccount.userId(server);

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntent(app, MainActivity.TAB_MONEY, 0)).setup().get();
        waitUntil(() -> main.findViewById(R.id.data_view).isShown());
        main.findViewById(R.id.task_item_turntable).findViewById(R.id.btn_task_trigger).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(TurntableActivity.class.getName(), started.getComponent().getClassName());
        TurntableActivity turntable = Robolectric.buildActivity(TurntableActivity.class, started).setup().get();
        // The WebView is reached as the container's child at index 0. Its shadow then records the
        // loaded URL, the registered interfaces and the evaluated scripts.
        WebView web = (WebView) ((FrameLayout) turntable.findViewById(R.id.webview_container)).getChildAt(0);
        ShadowWebView page = shadowOf(web);
        assertEquals(pageUrl, page.getLastLoadedUrl());
        // A different object registered under this name would fail here with a ClassCastException.
        LotteryWebBridge bridge = (LotteryWebBridge) page.getJavascriptInterface("JavascriptHandler");
        // Read before the draw, so the assertion below measures only its payout.
        int before = server.getCredits(user);

        bridge.actionFromJs("FUN_TURNTABLE_LOTTERY", "{\"lotteryId\":31}");
        // String.valueOf turns a null script into "null", so the check stays false instead of
        // throwing while no script has run yet.
        waitUntil(() -> String.valueOf(page.getLastEvaluatedJavascript()).startsWith("actionToJs('FUN_TURNTABLE_LOTTERY'"));
        // The message argument prints the whole evaluated script if the content check fails.
        assertTrue(page.getLastEvaluatedJavascript(), page.getLastEvaluatedJavascript().contains("\"content\":\"60\""));
        assertEquals(before + 60, server.getCredits(user));

        // The result command carries the same content "60" that the draw returned.
        bridge.actionFromJs("FUN_SHOW_TURNTABLE_RESULT_DIALOG", "{\"lotteryInfo\":{\"type\":5,\"content\":\"60\"}}");
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof TurntableReceivedCoinDialog);
        pages.stop();
        abServer.stop();
    }

    /**
     * Runs the main looper's messages one at a time, checking between them: each answer to the page
     * is a message of its own and replaces the last evaluated script, so the coins update that follows
     * a draw must not run before the draw's answer is seen.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // The deadline is 30 seconds of wall-clock time rather than a count of rounds.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // When no message is due, the sleep gives replies from other threads time to arrive.
            // Otherwise exactly one message runs, and the condition is checked again before the
            // next.
            if (main.isIdle()) {
                Thread.sleep(25);
            } else {
                main.runOneTask();
            }
        }
        // A final check, so reaching the deadline fails the test.
        assertTrue(condition.getAsBoolean());
    }
}
