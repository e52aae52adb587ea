package com.cs.bd.luckydog.core.http;

import com.cs.bd.luckydog.core.http.api.ActionCallback;
import com.cs.bd.luckydog.core.http.api.ActionContext;
import com.cs.bd.luckydog.core.util.SdkLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * A chain of requests: the value of each cache is handed to the callback of the same place,
 * which makes the request to run; all results go into one context, from which the action
 * collects its result.
 */
public abstract class BaseAction implements ActionRequest<Object> {
    protected final String mTag;
    private final List<ReloadableCache<?>> caches = new ArrayList<>();
    private final List<ActionCallback<?>> callbacks = new ArrayList<>();

    public BaseAction(String tag) {
        this.mTag = tag;
    }

    protected void addCache(ReloadableCache<?> cache) {
        caches.add(cache);
    }

    protected void addCallback(ActionCallback<?> callback) {
        callbacks.add(callback);
    }

    protected abstract Object collectResult(ActionContext context) throws Exception;

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Object execute() throws Exception {
        ActionContext context = new ActionContext();
        for (int i = 0; i < callbacks.size(); i++) {
            Object input = i < caches.size() ? caches.get(i).get() : null;
            ActionCallback callback = callbacks.get(i);
            ActionRequest request = callback.createRequest(input);
            Object result = callback.execute(request);
            SdkLogger.debug(mTag, "execute: ", request.getClass().getSimpleName(), " done");
            context.put(request.getClass(), result);
        }
        return collectResult(context);
    }
}
