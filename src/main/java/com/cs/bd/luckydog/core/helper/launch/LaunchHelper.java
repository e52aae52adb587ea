/*
 * Sends a custom event to the server on the calling thread and turns every outcome into a result
 * object instead of an exception. A success clears the loader's cached wallet, since the event
 * changed it, so the next load() fetches it again.
 */
package com.cs.bd.luckydog.core.helper.launch;

import android.content.Context;

import com.cs.bd.luckydog.core.http.api.ApiException;
import com.cs.bd.luckydog.core.http.api.CreditInfoRequest;
import com.cs.bd.luckydog.core.http.api.EventRequest;
import com.cs.bd.luckydog.core.http.bean.AwardResponse;
import com.cs.bd.luckydog.core.http.bean.CreditInfo;
import com.cs.bd.luckydog.core.util.SdkLogger;

/**
 * Settles the host's custom events (coin tasks) with the server.
 */
public class LaunchHelper {
    private static volatile LaunchHelper instance;

    public static LaunchHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (LaunchHelper.class) {
                if (instance == null) {
                    instance = new LaunchHelper();
                }
            }
        }
        return instance;
    }

    private final Loader loader = new Loader();

    public Loader getLoader() {
        return loader;
    }

    /** Settles the event; never throws. */
    public LaunchResult launch(int event) {
        try {
            // execute() is called directly, so launch() blocks its caller until the request ends.
            AwardResponse response = new EventRequest(event).execute();
            loader.reset();
            return LaunchResult.success(event, response);
        } catch (ApiException e) {
            SdkLogger.debugThrowable("LaunchHelper", "launch: ", e);
            // Server errors keep their code from mErr; any other throwable gets code 0 and its
            // message, or its toString() when the message is null.
            return new LaunchResult(event, e.mErr, e.getMessage(), null);
        } catch (Throwable e) {
            SdkLogger.debugThrowable("LaunchHelper", "launch: ", e);
            return new LaunchResult(event, e.getMessage() != null ? e.getMessage() : e.toString(), null);
        }
    }

    /**
     * Preloads the user's wallet, which settling events changes.
     */
    public static class Loader {
        private volatile CreditInfo data;
        private volatile boolean loading;

        public synchronized void load() {
            // The flag lets only one fetch run at a time, and load() is synchronized so two
            // callers cannot both pass the check; a fetch still starts when data is already
            // loaded.
            if (loading) {
                return;
            }
            loading = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        data = new CreditInfoRequest().execute();
                    } catch (Throwable e) {
                        SdkLogger.debugThrowable("LaunchHelper", "load: ", e);
                    } finally {
                        // Cleared in finally, so a failed fetch does not block later loads; data
                        // then keeps its previous value.
                        loading = false;
                    }
                }
            }, "LuckyDogLaunch").start();
        }

        public CreditInfo getData() {
            return data;
        }

        public void reset() {
            data = null;
        }
    }
}
