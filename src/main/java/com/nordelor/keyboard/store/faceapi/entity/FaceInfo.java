package com.nordelor.keyboard.store.faceapi.entity;

/** The face the detect service found in a photo: its box in the photo's pixels. */
public class FaceInfo {
    private int left;
    private int top;
    private int width;
    private int height;

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
