/*
 * Decodes an image from a Uri with the SDK's context, writes it as a JPEG to a target file and
 * returns that file, or null when the file exceeds an optional byte limit. Params carries the Uri,
 * target file, limit, JPEG quality and sample size into execute.
 */
package com.cs.bd.luckydog.core.util.image;

import android.graphics.Bitmap;
import android.net.Uri;

import com.cs.bd.luckydog.core.LuckyDogSdk;
import com.cs.bd.luckydog.core.util.SdkLogger;

import flow.frame.async.Task;
import flow.frame.util.BitmapUtils;
import flow.frame.util.FileUtils;
import flow.frame.util.IoUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * <pre>
 * 从Uri里压缩出图片
 * 将Uri返回的图片文件进行压缩，如果超过某个大小的话，就不返回
 */
public class UriImageCompressTask  extends Task<UriImageCompressTask.Params, File> {

    @Override
    public File execute(Params params) throws Exception {

        // 先删除输出图片
        FileUtils.delete(params.outputFile);

        // 缓存图片
        Bitmap imgBitmap = BitmapUtils.decode(
                LuckyDogSdk.getInstance().getContext(), params.uri, params.sampleSize);

        // A Uri that cannot be decoded fails the task with an exception instead of leaving an
        // empty file.
        if (imgBitmap == null) {
            throw new Exception("Unable to decode img from uri " + params.uri);
        } else {
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(params.outputFile);
                imgBitmap.compress(Bitmap.CompressFormat.JPEG, params.quality, fileOutputStream);
            }finally {
                IoUtils.closeQuietly(fileOutputStream);
                imgBitmap.recycle();
            }

            SdkLogger.debug("CompressUriImgTask", "exec: 从" + params.uri + "压缩后的图片信息，路径：" + params.outputFile.getAbsolutePath()
                    + "，文件大小：" + params.outputFile.length());

            // 保证文件大小小于params.maxBytes
            if (params.maxBytes != -1 && params.outputFile.length() > params.maxBytes) {
                // Example: maxBytes 200000 and a 250000-byte file give null; the file stays on
                // disk, and the Params loses its outputFile, so a rerun with the same Params has a
                // null target.
                params.outputFile = null;
            }

            return params.outputFile;
        }
    }

    /**
     * 压缩参数
     */
    public static class Params {
        private File outputFile; // 输出的图片路径
        private long maxBytes = -1; //  最大的规格，如果为-1不进行限制
        private Uri uri; // 图片压缩路径
        private int quality = 50; // 图片质量，默认50：需要保证图片的质量不同压缩过头
        private int sampleSize = 2;

        public Params(Uri uri, File outputFile) {
            this.uri = uri;
            this.outputFile = outputFile;
        }

        public Params setMaxBytes(long maxBytes) {
            this.maxBytes = maxBytes;
            return this;
        }
    }
}
