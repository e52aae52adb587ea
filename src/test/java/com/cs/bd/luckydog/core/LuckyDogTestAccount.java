package com.cs.bd.luckydog.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.cs.bd.luckydog.core.service.LuckyDogService;
import com.cs.bd.luckydog.stub.LuckyDogServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * For the coin screens' tests: the shared rewards server, and the SDK of this process bound to its
 * service and set up against it (as the Application's NetProfitManager.init asks).
 */
public final class LuckyDogTestAccount {

    private LuckyDogTestAccount() {
    }

    public static LuckyDogServer start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LuckyDogServer server = LuckyDogTestServer.get(app);
        LuckyDogSdk2 sdk = LuckyDogSdk2.getInstance(app);
        if (!sdk.isSetup()) {
            ServiceController<LuckyDogService> service = Robolectric.buildService(LuckyDogService.class).create();
            IBinder binder = service.get().onBind(new Intent(app, LuckyDogService.class));
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(app, LuckyDogService.class), binder);
            sdk.setup(LuckyDogTestServer.params());
            Intent started = null;
            for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
                started = next;
            }
            service.withIntent(started).startCommand(0, 1);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // one request of this device, so the server knows its id
        sdk.getCredits();
        return server;
    }

    /** The id the server keeps this device's credits under (its last request's device_id). */
    public static String userId(LuckyDogServer server) {
        String id = null;
        for (LuckyDogServer.Received r : server.getReceived()) {
            if (r.header("device_id") != null) {
                id = r.header("device_id");
            }
        }
        return id;
    }
}
