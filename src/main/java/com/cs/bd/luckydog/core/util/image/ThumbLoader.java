/*
 * Decodes an image file at reduced size for a thumbnail, as a flow.frame Task whose input is a
 * ThumbTask naming the file and the wanted width and height. It first reads only the bounds, then
 * picks a power-of-two sample size, then decodes.
 */
package com.cs.bd.luckydog.core.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import flow.frame.async.Task;

import java.io.File;

/**
 * Decodes a small picture (thumbnail) of an image file.
 */
public class ThumbLoader extends Task<ThumbLoader.ThumbTask, Bitmap> {

    public static class ThumbTask {
        final File file;
        final int width;
        final int height;

        public ThumbTask(File file, int width, int height) {
            this.file = file;
            this.width = width;
            this.height = height;
        }
    }

    @Override
    public Bitmap execute(ThumbTask task) throws Exception {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(task.file.getAbsolutePath(), bounds);
        int sample = 1;
        // Doubles the sample size while the halved image would still cover the wanted size. For
        // example, a 4000x3000 file asked for at 500x500 steps to 2, then 4, then stops because 8
        // would give 375 rows. That leaves sample 4 and a 1000x750 bitmap.
        while (bounds.outWidth / (sample * 2) >= task.width && bounds.outHeight / (sample * 2) >= task.height) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(task.file.getAbsolutePath(), options);
        // decodeFile returns null rather than throwing when it cannot decode the file, so that
        // case is turned into an exception for the Task.
        if (bitmap == null) {
            throw new Exception("Unable to decode " + task.file);
        }
        return bitmap;
    }
}
