package com.nordelor.keyboard.store.faceapi.except;

/** Thrown by the aging requests when the FaceDetect step fails. */
public class FaceDetectException extends Exception {
    public FaceDetectException() {
        super();
    }

    public FaceDetectException(String message) {
        super(message);
    }

    public FaceDetectException(Throwable cause) {
        super(cause);
    }

    public FaceDetectException(String message, Throwable cause) {
        super(message, cause);
    }
}
