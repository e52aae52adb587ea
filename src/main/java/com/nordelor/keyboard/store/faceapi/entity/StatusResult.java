package com.nordelor.keyboard.store.faceapi.entity;

/** The status part of every face service answer: code 0 is success. */
public class StatusResult {
    private int code;
    private String message;

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
