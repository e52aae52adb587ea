package com.cs.bd.luckydog.core.http;

import flow.frame.util.callback.Predicate;

/**
 * Keeps the result of a request and runs the request again when the result is missing or no
 * longer passes the validator.
 */
public class ReloadableCache<T> {
    private final ActionRequest<T> request;
    private Predicate<T, Boolean> validator;
    private volatile T value;

    public ReloadableCache(ActionRequest<T> request) {
        this.request = request;
    }

    public ReloadableCache<T> setValidator(Predicate<T, Boolean> validator) {
        this.validator = validator;
        return this;
    }

    private boolean isValid(T t) {
        if (t == null) {
            return false;
        }
        Boolean ok = validator != null ? validator.apply(t) : Boolean.TRUE;
        return ok != null && ok;
    }

    public synchronized T get() throws Exception {
        if (!isValid(value)) {
            T loaded = request.execute();
            if (!isValid(loaded)) {
                throw new IllegalStateException("Invalid data loaded into the cache: " + loaded);
            }
            value = loaded;
        }
        return value;
    }

    public void clear() {
        value = null;
    }
}
