package com.cs.bd.luckydog.core.helper;

import android.content.Context;

import com.cs.bd.luckydog.core.http.api.RaffleSlotAction;
import com.cs.bd.luckydog.core.util.SdkLogger;

/**
 * Keeps a slot draw from the server ready for the slot screen.
 */
public class RaffleHelper {
    private static volatile RaffleHelper instance;

    public static RaffleHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (RaffleHelper.class) {
                if (instance == null) {
                    instance = new RaffleHelper();
                }
            }
        }
        return instance;
    }

    private final Loader loader = new Loader();

    public Loader getLoader() {
        return loader;
    }

    /**
     * Loads a draw (the slot, then a raffle on it) in the background, once at a time.
     */
    public static class Loader {
        private final RaffleSlotAction action = new RaffleSlotAction();
        private volatile Object data;
        private volatile Thread running;

        public synchronized void load() {
            if (running != null || data != null) {
                return;
            }
            running = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        data = action.execute();
                    } catch (Throwable e) {
                        SdkLogger.debugThrowable("RaffleHelper", "load: ", e);
                    } finally {
                        running = null;
                    }
                }
            }, "LuckyDogRaffle");
            running.start();
        }

        /** The loaded draw (an AwardResponse), or null. */
        public Object getData() {
            return data;
        }

        public void reset() {
            data = null;
            action.clearCache();
        }
    }
}
