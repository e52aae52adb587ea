package com.nordelor.keyboard.netprofit.exception;

/**
 * A coin task the SDK refused, with the server's error code (10014: the daily limit is reached).
 */
public class EventException extends Exception {
    private final int errorCode;

    public EventException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
