/*
 * Decodes bitmaps from files, byte arrays, streams and entries of zip archives, optionally
 * shrinking them toward a requested width and height. It also writes bitmaps to disk as PNG or as
 * size-limited JPEG. Scaled loads run two passes over the same source: a bounds-only decode feeds
 * computeSampleSize, a sampled decode follows, and computeScale then sets a Matrix for a final
 * createBitmap. Streams are buffered into a byte array first so they can be decoded twice. The zip
 * loaders pick an asset archive or a file archive from the Uri scheme, and return null on a
 * missing entry or a caught exception instead of throwing.
 */
package com.nordelor.keyboard.avataremoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.avataremoji.zip.ZipUtil;
import com.sylario.coolkeyboard.base.utils.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class BitmapLoader {

    /**
     * Returns null when the sampled decode yields nothing, for example for a missing or unreadable
     * file.
     */
    public static Bitmap loadScaledBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass: no pixels are allocated and the returned bitmap is null, but outWidth
        // and outHeight are filled in for computeSampleSize.
        options.inJustDecodeBounds = true;
        Bitmap bitmap = decodeFileSafely(path, width, height, options);

        options.inSampleSize = computeSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        bitmap = decodeFileSafely(path, width, height, options);

        if (bitmap == null) {
            return null;
        }

        final float scale = computeScale(bitmap.getWidth(), bitmap.getHeight(), width, height);
        final Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);

        // createBitmap may hand back the source itself when nothing changes, so the intermediate
        // is recycled only when a new bitmap was made.
        final Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (result != bitmap) {
            bitmap.recycle();
        }

        return result;
    }

    /**
     * Halves the decode size by powers of two while both halved dimensions stay above the request.
     * Example: a 4000x3000 source with a 500x500 request has halves 2000 and 1500. 1500/1 and
     * 1500/2 exceed 500, but 1500/4 = 375 does not, so the result is 4 and the decode is 1000x750.
     * A source no larger than the request gives 1.
     */
    private static int computeSampleSize(final BitmapFactory.Options options, final int width, final int height) {
        final int bitmapHeight = options.outHeight;
        final int bitmapWidth = options.outWidth;
        int reqHeight = height;
        int reqWidth = width;
        int inSampleSize = 1;

        if (bitmapHeight > reqHeight || bitmapWidth > reqWidth) {
            final int halfHeight = bitmapHeight / 2;
            final int halfWidth = bitmapWidth / 2;

            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }


    /**
     * Decodes with the caller's options. If that throws, it retries from a fresh bounds pass with
     * an integer sample ratio: the smaller of the two source/target ratios after OutOfMemoryError,
     * and the larger after any other Exception. Example: 4000x3000 into 1000x500 gives ratios 4
     * and 6, so 4 or 6. Reassigning options in the handlers leaves the caller's object untouched.
     */
    private static Bitmap decodeFileSafely(String path, int width, int height,
                                           BitmapFactory.Options options) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {

            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(path, options);
            float rw = (float) options.outWidth / (float) width;
            float rh = (float) options.outHeight / (float) height;

            if (rw >= rh) {
                options.inSampleSize = (int) rh;
            } else {
                options.inSampleSize = (int) rw;
            }

            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch (Exception e) {

            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(path, options);

            float rw = (float) options.outWidth / (float) width;
            float rh = (float) options.outHeight / (float) height;

            if (rw >= rh) {
                options.inSampleSize = (int) rw;
            } else {
                options.inSampleSize = (int) rh;
            }

            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, options);
        }
        return bitmap;
    }

    /**
     * Returns path on success, and an empty string when the bitmap is null or the file cannot be
     * opened. Any existing file is deleted first.
     */
    public static String saveBitmap(Bitmap bitmap, String path) {

        if (bitmap == null) return "";

        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }

        if (!writeBitmap(bitmap, file, 100)) {
            return "";
        }

        return path;
    }


    /**
     * Returns false only when the output file cannot be opened for writing.
     */
    public static boolean writeBitmap(Bitmap bitmap, File outFile, int quality) {
        try {

            compressToStream(bitmap, new FileOutputStream(outFile), quality);
            return true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();

            return false;
        }
    }


    private static boolean compressToStream(Bitmap bitmap, FileOutputStream fout, int quality) {
        try {
            // PNG is lossless, so the platform ignores quality here.
            bitmap.compress(Bitmap.CompressFormat.PNG, quality, fout);//q--->0-100
            fout.flush();
            fout.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }


    /**
     * 按比例缩放图片
     *
     * @param origin 原图
     * @param ratio  比例
     * @return 新的bitmap
     */
    public static Bitmap scaleBitmap(Bitmap origin, float ratio) {
        if (origin == null) {
            return null;
        }
        // Example: a 200x100 origin with ratio 0.5 yields 100x50; filtering is on for smoother
        // resampling.
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        //缩放比例
        matrix.postScale(ratio, ratio);
        //新建位图
        Bitmap bitmap = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
        return bitmap;
    }

    public static void saveBitmapWithSizeLimit(Bitmap bitmap, String path, int maxkb) {

        if (bitmap == null) return;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);//以原品质压缩
        // Quality for the next attempt. The loop lowers it in steps of 5 and stops after trying 5,
        // whether or not the data fits.
        int options = 95;
        // Sizes are truncated to whole kilobytes, so 200.9 KB passes a limit of 200.
        while (baos.toByteArray().length / 1024 > maxkb) { //计算图片的大小，判断是否超过了最大值，执行循环
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            if (options <= 5) { break; }
            options -= 5;//每次递减5
        }


        File file_path = new File(path);
        // A new file gets its parent directories created, and an existing one is deleted so the
        // write starts fresh.
        if (!file_path.exists()) {
            file_path.getParentFile().mkdirs();
        } else {
            file_path.delete();
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file_path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        try {
            // The file is written by compressing again, not from the buffered bytes.
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, fos);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(fos);
        }
    }

    /**
     * Byte-array twin of decodeFileSafely, with the same fallback ratios.
     */
    private static Bitmap decodeByteArraySafely(byte[] bytes, int width, int height,
                                           BitmapFactory.Options options) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        } catch (OutOfMemoryError e) {

            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            float rw = (float) options.outWidth / (float) width;
            float rh = (float) options.outHeight / (float) height;

            if (rw >= rh) {
                options.inSampleSize = (int) rh;
            } else {
                options.inSampleSize = (int) rw;
            }

            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        } catch (Exception e) {

            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

            float rw = (float) options.outWidth / (float) width;
            float rh = (float) options.outHeight / (float) height;

            if (rw >= rh) {
                options.inSampleSize = (int) rw;
            } else {
                options.inSampleSize = (int) rh;
            }

            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        }
        return bitmap;
    }

    /**
     * Reads in 1024-byte chunks until end of stream and closes the input stream, so callers must
     * not reuse it.
     */
    private static byte[] readStreamBytes(InputStream is) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        while (true) {

            int len = is.read(b);
            if (len == -1) {
                break;
            }

            bos.write(b, 0, len);
        }
        bos.close();
        is.close();
        byte[] bitmapBytes = bos.toByteArray();
        return bitmapBytes;
    }

    public static Bitmap loadScaledBitmap(InputStream inputStream, int width, int height) throws Exception {
        // Buffered into memory because the two-pass decode below must read the data twice.
        byte[] bitmapBytes = readStreamBytes(inputStream);
        return loadScaledBitmap(bitmapBytes, width, height);
    }

    @Nullable
    public static Bitmap loadScaledBitmap(byte[] bitmapBytes, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        Bitmap bitmap = decodeByteArraySafely(bitmapBytes, width, height, options);

        options.inSampleSize = computeSampleSize(options, width, height);

        options.inJustDecodeBounds = false;
        bitmap = decodeByteArraySafely(bitmapBytes, width, height, options);

        if (bitmap == null) {
            return null;
        }

        final float scale = computeScale(bitmap.getWidth(), bitmap.getHeight(), width, height);
        final Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);

        final Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (result != bitmap) {
            bitmap.recycle();
        }

        return result;
    }

    public static Bitmap loadBitmapFromUri(Uri uri, String entryName, int width, int height) {
        if ("assets".equalsIgnoreCase(uri.getScheme())) {
            return loadAssetZipScaled(uri, entryName, width, height);
        } else {
            File zipFile = new File(uri.getPath());
            return loadZipEntryScaled(zipFile, entryName, width, height);
        }
    }

    public static Bitmap loadZipEntryScaled(File file, String entryName, int width, int height) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(file);
            // A missing entry returns null. The ZipFile is closed in finally, after
            // readStreamBytes has copied the entry's data.
            ZipEntry entry = zipFile.getEntry(entryName);
            if (entry == null) {
                return null;
            }

            Bitmap bitmap = BitmapLoader.loadScaledBitmap(zipFile.getInputStream(entry), width, height);
            return bitmap;
        } catch (ZipException e) {

        } catch (IOException e) {

        } catch (Exception e) {

        } finally {
            IoUtils.closeQuietly(zipFile);
        }
        return null;
    }

    public static Bitmap loadAssetZipScaled(Uri uri, String entryName, int width, int height) {
        Context context = CoolKeyboardApplication.getAppContext();
        final String assetPath = uri.getAuthority() + uri.getPath();

        try {
            // ZipUtil.readStreamEntry gets the opened asset stream and the entry name; a null
            // result is returned as a null bitmap.
            byte[] bitmapBytes = ZipUtil.readStreamEntry(context.getAssets().open(assetPath), entryName);
            if (bitmapBytes == null) {
                return null;
            }

            Bitmap bitmap = BitmapLoader.loadScaledBitmap(bitmapBytes, width, height);
            return bitmap;
        } catch (ZipException e) {

        } catch (IOException e) {

        } catch (Exception e) {

        }
        return null;
    }

    public static Bitmap loadZipEntryBitmap(File file, String entryName) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(file);
            ZipEntry entry = zipFile.getEntry(entryName);
            if (entry == null) {
                return null;
            }

            byte[] bitmapBytes = readStreamBytes(zipFile.getInputStream(entry));
            // Decodes at full size with default options, without sampling or scaling.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
            return bitmap;
        } catch (ZipException e) {

        } catch (IOException e) {

        } catch (Exception e) {

        } finally {
            IoUtils.closeQuietly(zipFile);
        }
        return null;
    }

    public static Bitmap loadAssetZipBitmap(Uri uri, String entryName) {
        // Same asset lookup as loadAssetZipScaled, but the bytes are decoded at full size.
        final String assetPath = uri.getAuthority() + uri.getPath();
        Context context = CoolKeyboardApplication.getAppContext();

        try {
            byte[] bitmapBytes = ZipUtil.readStreamEntry(context.getAssets().open(assetPath), entryName);
            if (bitmapBytes == null) {
                return null;
            }

            Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
            return bitmap;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Unscaled counterpart of loadBitmapFromUri, with the same scheme dispatch.
     */
    public static Bitmap loadBitmapFromUriSimple(Uri uri, String entryName) {
        if ("assets".equalsIgnoreCase(uri.getScheme())) {
            return loadAssetZipBitmap(uri, entryName);
        } else {
            File zipFile = new File(uri.getPath());
            return loadZipEntryBitmap(zipFile, entryName);
        }
    }

    /**
     * Never enlarges: if either target side is at least the source side, the factor is 1.
     * Otherwise the larger ratio wins, so one side meets its target and the other stays above it.
     * Example: 1000x750 into 500x500 gives 0.5 and 0.667, so 0.667 and a 667x500 result; 400x1000
     * into 500x500 returns 1.
     */
    private static float computeScale(int origin_w, int origin_h, int dst_w, int dst_h) {
        final float wscale = (float) dst_w / origin_w;
        final float hscale = (float) dst_h / origin_h;
        if (wscale >= 1.0 || hscale >= 1.0) {
            return 1.0f;
        } else if (wscale < hscale) {
            return hscale;
        } else {
            return wscale;
        }
    }
}
