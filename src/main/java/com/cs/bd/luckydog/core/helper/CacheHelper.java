/*
 * Holds one process-wide slot draw cache: a load task runs the slot request and stores the
 * response as the current draw, which other code may also set directly through setCurrent(). The
 * cache and the request object it wraps live as long as the singleton, so whatever that request
 * keeps between runs stays until reset() is called.
 */
package com.cs.bd.luckydog.core.helper;

import android.content.Context;

import com.cs.bd.luckydog.core.http.api.RaffleSlotAction;
import com.cs.bd.luckydog.core.http.bean.AwardResponse;

import flow.frame.activity.ActivityProxy;
import flow.frame.async.Task;
import flow.frame.async.TaskListener;

/**
 * The slot draw in use by the slot screen, and the task that loads a new one.
 */
public class CacheHelper {
    /**
     * volatile together with the second null check in get() keeps another thread from seeing a
     * half-built instance.
     */
    private static volatile CacheHelper instance;
    private final SlotCache slotCache = new SlotCache();

    public static CacheHelper get(Context context) {
        if (instance == null) {
            synchronized (CacheHelper.class) {
                if (instance == null) {
                    instance = new CacheHelper();
                }
            }
        }
        return instance;
    }

    public SlotCache getSlotCache() {
        return slotCache;
    }

    public static class SlotCache {
        private final RaffleSlotAction action = new RaffleSlotAction();
        /**
         * volatile because both load() and setCurrent() write it, possibly from threads other than
         * the one that reads it.
         */
        private volatile AwardResponse current;

        public AwardResponse getCurrent() {
            return current;
        }

        public void setCurrent(AwardResponse current) {
            this.current = current;
        }

        /** Forgets the slot the server gave, so the next load asks for it again. */
        public SlotCache reset() {
            action.clearCache();
            return this;
        }

        public LoadTask newLoadTask() {
            return new LoadTask(this);
        }

        AwardResponse load() throws Exception {
            // The action's result is cast to AwardResponse; any other type throws
            // ClassCastException, which reaches the task like any other failure.
            AwardResponse response = (AwardResponse) action.execute();
            // Stored before returning, so code that reads the cache through getCurrent() gets the
            // new draw as well as the task's own result.
            current = response;
            return response;
        }
    }

    /**
     * Loads a new draw in the background.
     */
    public static class LoadTask extends Task<Void, AwardResponse> {
        private final SlotCache cache;

        LoadTask(SlotCache cache) {
            this.cache = cache;
        }

        @Override
        public LoadTask bindTo(ActivityProxy proxy, boolean cancelOnDestroy) {
            // Returns this so binding can be chained with setLoadingView() and the task start.
            super.bindTo(proxy, cancelOnDestroy);
            return this;
        }

        public LoadTask setLoadingView(TaskListener loadingView) {
            setListener(loadingView);
            return this;
        }

        @Override
        public AwardResponse execute(Void params) throws Exception {
            return cache.load();
        }
    }
}
