/*
 * Says why a redeem failed, either as a message or as a wrapped cause.
 */
package com.nordelor.keyboard.netprofit.exception;

/**
 * A redeem (withdraw) that failed.
 */
public class RedeemException extends Exception {
    public RedeemException(String message) {
        super(message);
    }

    public RedeemException(Throwable cause) {
        super(cause);
    }
}
