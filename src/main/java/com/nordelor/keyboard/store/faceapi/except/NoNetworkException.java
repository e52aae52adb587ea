package com.nordelor.keyboard.store.faceapi.except;

/** Thrown by the aging requests when the NoNetwork step fails. */
public class NoNetworkException extends Exception {
    public NoNetworkException() {
        super();
    }

    public NoNetworkException(String message) {
        super(message);
    }

    public NoNetworkException(Throwable cause) {
        super(cause);
    }

    public NoNetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
