package com.cs.bd.luckydog.core.http.api;

/**
 * A failed answer of the SDK's server, with its error code (0 when there is none).
 */
public class ApiException extends Exception {
    public final int mErr;

    public ApiException(String message) {
        this(message, 0);
    }

    public ApiException(String message, int err) {
        super(message);
        this.mErr = err;
    }

    public static boolean isErr(Throwable t, int err) {
        return t instanceof ApiException && ((ApiException) t).mErr == err;
    }
}
