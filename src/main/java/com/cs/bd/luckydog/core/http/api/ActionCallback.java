package com.cs.bd.luckydog.core.http.api;

import com.cs.bd.luckydog.core.http.ActionRequest;

/**
 * One step of an action: makes its request from the value of the step's cache, and runs it.
 */
public abstract class ActionCallback<T> {
    public abstract ActionRequest createRequest(T value) throws Exception;

    public Object execute(ActionRequest request) throws Exception {
        return request.execute();
    }
}
