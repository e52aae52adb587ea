/*
 * Checks start-up across the SDK's two entry points. The test creates LuckyDogService itself and
 * registers its binder with the shadow application, so LuckyDogSdk2's bind reaches it. It then
 * runs the start command from the intent that setup sent. After the main looper runs, both sides
 * must report set up. A launch event must then award 100 credits, visible in the SDK's credit info
 * and in the server's balance for the device.
 */
package com.cs.bd.luckydog.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.cs.bd.luckydog.core.helper.launch.LaunchResult;
import com.cs.bd.luckydog.core.http.bean.CreditInfo;
import com.cs.bd.luckydog.core.service.LuckyDogService;
import com.cs.bd.luckydog.stub.LuckyDogServer;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The host sets up LuckyDogSdk2, which starts and binds LuckyDogService; the service sets
 * up LuckyDogSdk, and the host's calls reach the rewards server through the bound service.
 */
@RunWith(RobolectricTestRunner.class)
public class LuckyDogSdkStartTest {
    @Test
    public void setupStartsTheServiceWhichAnswersFromTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LuckyDogServer server = LuckyDogTestServer.get(app);
        // Robolectric does not run services by itself, so the service is created here and its
        // binder is registered before setup tries to bind.
        ServiceController<LuckyDogService> service = Robolectric.buildService(LuckyDogService.class).create();
        IBinder binder = service.get().onBind(new Intent(app, LuckyDogService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LuckyDogService.class), binder);

        LuckyDogSdk2 sdk = LuckyDogSdk2.getInstance(app);
        sdk.setup(LuckyDogTestServer.params());

        // setup must have started the service. Its intent is replayed into onStartCommand with 0
        // as flags and 1 as start id.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LuckyDogService.class.getName(), started.getComponent().getClassName());
        service.withIntent(started).startCommand(0, 1);
        // Idling the main looper lets the bind callbacks and the service's setup run before the
        // isSetup checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(LuckyDogSdk.getInstance().isSetup());
        assertTrue(sdk.isSetup());

        // The balance is read before the event, so the check does not depend on credits left by
        // earlier tests.
        int before = sdk.getCredits().getPoint();
        LaunchResult result = sdk.launchEvent(23);
        assertTrue(result.getErrorMessage(), result.isSuccess());
        assertEquals("100", result.getResult().getAward().getAmount());

        CreditInfo credits = sdk.getCredits();
        assertEquals(before + 100, credits.getPoint());
        // the SDK's own background requests may come in after it: take the last credit request
        LuckyDogServer.Received last = null;
        for (LuckyDogServer.Received r : server.getReceived()) {
            if (r.path.equals("/api/v1/credit")) {
                last = r;
            }
        }
        assertNotNull(last);
        // This checks that the api key from SdkParams reached the server. The same request's
        // device_id then finds the balance on the server's side.
        assertEquals("YOUR_API_KEY", last.header("api_key"));
        assertEquals(before + 100, server.getCredits(last.header("device_id")));
    }
}
