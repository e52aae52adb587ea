package com.nordelor.keyboard.store.faceapi.except;

/** Thrown by the aging requests when the FaceGenerate step fails. */
public class FaceGenerateException extends Exception {
    public FaceGenerateException() {
        super();
    }

    public FaceGenerateException(String message) {
        super(message);
    }

    public FaceGenerateException(Throwable cause) {
        super(cause);
    }

    public FaceGenerateException(String message, Throwable cause) {
        super(message, cause);
    }
}
