/*
 * Static helpers for camera photos. readDegree maps a file's EXIF orientation tag to 0, 90, 180 or
 * 270, and rotate and flip apply a Matrix through Bitmap.createBitmap with filtering.
 */
package com.sylario.coolkeyboard.base.camera.base;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Rotation read from a photo's EXIF data, and rotating or mirroring bitmaps.
 */
public class CameraImageUtil {

    public static int readDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    // A normal or missing orientation gives 0, and so do the mirrored and
                    // transposed orientations.
                    return 0;
            }
        } catch (IOException e) {
            // A file that can't be read counts as unrotated.
            return 0;
        }
    }

    public static Bitmap rotate(Bitmap bitmap, int degree) {
        // A null bitmap, or a multiple of 360 (negatives included, since -360 % 360 is 0), returns
        // the input itself.
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap flip(Bitmap bitmap, float sx, float sy) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        // sx = -1, sy = 1 mirrors left to right; sx = 1, sy = -1 turns the image upside down.
        matrix.postScale(sx, sy);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
