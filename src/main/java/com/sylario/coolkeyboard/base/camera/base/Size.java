/*
 * An immutable pair of pixel dimensions, as BitmapUtils.getImageSize returns from an image file's
 * header.
 */
package com.sylario.coolkeyboard.base.camera.base;

/**
 * A width and height in pixels.
 */
public class Size {

    private final int mWidth;
    private final int mHeight;

    public Size(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
