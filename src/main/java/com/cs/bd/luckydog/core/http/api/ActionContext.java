package com.cs.bd.luckydog.core.http.api;

import java.util.HashMap;
import java.util.Map;

/**
 * The results of the requests of an action, by request class.
 */
public class ActionContext {
    private final Map<Class<?>, Object> results = new HashMap<>();

    public void put(Class<?> cls, Object result) {
        results.put(cls, result);
    }

    @SuppressWarnings("unchecked")
    public <T> T getResult(Class<?> requestClass) {
        return (T) results.get(requestClass);
    }
}
