package com.cs.bd.luckydog.core.http.api;

import java.lang.reflect.Type;

/**
 * A request to the SDK's server whose result type is known only at run time.
 */
public class BaseApi extends LuckyDogApi<Object> {
    public BaseApi(String tag, Type type, String api) {
        super(tag, type, api);
    }
}
