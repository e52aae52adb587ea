package com.nordelor.keyboard.store.faceapi.except;

/** Thrown by the aging requests when the Upload step fails. */
public class UploadException extends Exception {
    public UploadException() {
        super();
    }

    public UploadException(String message) {
        super(message);
    }

    public UploadException(Throwable cause) {
        super(cause);
    }

    public UploadException(String message, Throwable cause) {
        super(message, cause);
    }
}
