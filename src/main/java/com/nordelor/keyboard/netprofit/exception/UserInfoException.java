package com.nordelor.keyboard.netprofit.exception;

/**
 * The coin account could not be read.
 */
public class UserInfoException extends Exception {
    public UserInfoException(String message) {
        super(message);
    }

    public UserInfoException(Throwable cause) {
        super(cause);
    }
}
