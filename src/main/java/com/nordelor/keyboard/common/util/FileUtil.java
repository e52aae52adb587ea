/*
 * Small file helpers over java.io, the app's private file storage and a folder under StorageUtil's
 * root path. Most report failure as false or null instead of throwing; readBytes passes its
 * IOException on. Streams handed to copyStream are closed by it, which copyFile and downloadFile
 * rely on. downloadFile shares one lazily made OkHttpClient across pool threads, writes into a
 * temporary file that is renamed into the GIF folder, and reports to its callback on the main
 * thread.
 */
package com.nordelor.keyboard.common.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.nordelor.keyboard.gif.datamanager.DownloadCallback;
import com.nordelor.keyboard.gif.datamanager.GifConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * File helpers: copy, delete, read and write files and serialized objects.
 */
public class FileUtil {

    /**
     * Size of the copy buffer used by copyStream and readBytes.
     */
    private static final int BUFFER = 8192;
    /**
     * Made on first use by client() and then shared by every download.
     */
    private static OkHttpClient sClient;

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean makeDirs(String path) {
        if (path == null) {
            return false;
        }
        File dir = new File(path);
        // True also when the folder already exists; false when the path is an existing file or
        // creation fails.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean isExternalStorageMounted() {
        return StorageUtil.isExternalStorageMounted();
    }

    /** The folder that holds the unlock records of paid themes, one file per theme package. */
    public static String getPaidDir() {
        return StorageUtil.ROOT_PATH + File.separator + "paid";
    }

    /** Copies everything from in to out and closes both; false when the copy failed. */
    public static boolean copyStream(InputStream in, OutputStream out) {
        try {
            byte[] buffer = new byte[BUFFER];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // Both streams are closed even after a failure, so callers must not use them
            // afterwards.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    public static boolean copyFile(String src, String dest) {
        if (!fileExists(src) || dest == null) {
            return false;
        }
        File destFile = new File(dest);
        File parent = destFile.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try {
            return copyStream(new FileInputStream(src), new FileOutputStream(destFile));
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean deleteFile(String path) {
        return path != null && deleteRecursive(new File(path));
    }

    /** Deletes a file, or a folder with all it holds. */
    public static boolean deleteRecursive(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // listFiles gives null for a plain file, so only folders recurse.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        // Only the top delete decides the result; a child that couldn't be removed leaves the
        // folder non-empty, so this returns false.
        return file.delete();
    }

    /**
     * Reads to the end but leaves in open; the caller closes it.
     */
    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFFER];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static boolean writeFileBytes(String path, byte[] data) {
        if (path == null || data == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Writes the unlock record of a paid theme: the file named after the package in the paid
     * folder, holding the theme's path encoded, so it isn't kept as plain text.
     */
    public static boolean saveEncrypted(String packageName, String content) {
        if (packageName == null || content == null || !isExternalStorageMounted()) {
            return false;
        }
        // NO_WRAP keeps the encoding on one line; every 3 input bytes become 4 characters.
        byte[] encoded = Base64.encode(content.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        return writeFileBytes(getPaidDir() + File.separator + packageName, encoded);
    }

    /** Serializes an object into the app's private files under name. */
    public static boolean saveObject(String name, Context context, Object object) {
        ObjectOutputStream out = null;
        try {
            // Replaces any earlier object under name; an object that isn't Serializable fails here
            // and gives false.
            out = new ObjectOutputStream(context.openFileOutput(name, Context.MODE_PRIVATE));
            out.writeObject(object);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /** Reads back an object saved by saveObject; null when there is none or it can't be read. */
    public static Object loadObject(String name, Context context) {
        // Checked first, so a missing file gives null without opening a stream.
        File file = context.getFileStreamPath(name);
        if (file == null || !file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(context.openFileInput(name));
            return in.readObject();
        } catch (Exception e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Downloads url in the background into the GIF folder, under the name that
     * GifDataManager.loadGifFile looks for (the MD5 of key, ".mp4" added for type 2), and reports
     * the file's path, or the failure, on the main thread. False when there is nothing to fetch.
     */
    public static boolean downloadFile(final String key, final int type, final String url,
                                       final DownloadCallback<String> callback) {
        // Returns before the download starts; true only means the task was queued.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(url)) {
            return false;
        }
        final File dest = new File(GifConfig.Dirs.gifDir, cacheName(key, type));
        ThreadManager.executeInPool(new Runnable() {
            @Override
            public void run() {
                String error = null;
                // try-with-resources closes the response whatever happens; a non-2xx code becomes
                // the error "HTTP <code>".
                try (Response response = client().newCall(new Request.Builder().url(url).build()).execute()) {
                    if (!response.isSuccessful() || response.body() == null) {
                        error = "HTTP " + response.code();
                    } else {
                        // Writing to a .tmp file and renaming it means the final name only appears
                        // for a complete download.
                        File tmp = new File(dest.getPath() + ".tmp");
                        File parent = tmp.getParentFile();
                        if (parent != null) {
                            parent.mkdirs();
                        }
                        // copyStream closes the body stream and the temp file; on a failed copy or
                        // rename the temp file is removed.
                        if (!copyStream(response.body().byteStream(), new FileOutputStream(tmp)) || !tmp.renameTo(dest)) {
                            tmp.delete();
                            error = "write failed";
                        }
                    }
                } catch (Exception e) {
                    // A null exception message ends up as the text "null".
                    error = String.valueOf(e.getMessage());
                }
                // Without a callback the file is still downloaded; only the report is dropped.
                if (callback == null) {
                    return;
                }
                final String message = error;
                MainThreadExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (message == null) {
                            callback.onSuccess(dest.getAbsolutePath());
                        } else {
                            callback.onFailure(message);
                        }
                    }
                });
            }
        });
        return true;
    }

    /**
     * Synchronized so pool threads downloading at once still share one client.
     */
    private static synchronized OkHttpClient client() {
        if (sClient == null) {
            sClient = new OkHttpClient();
        }
        return sClient;
    }

    private static String cacheName(String key, int type) {
        String name;
        try {
            StringBuilder sb = new StringBuilder();
            // Hashes the key bytes in the platform's default charset; MD5 gives 16 bytes, 32 hex
            // characters.
            for (byte b : MessageDigest.getInstance("MD5").digest(key.getBytes())) {
                // b & 0xff turns the byte into an int from 0 to 255, so %02x prints exactly two
                // digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            name = sb.toString();
        } catch (Exception e) {
            // Falls back to the key's decimal hash code if MD5 can't be had.
            name = String.valueOf(key.hashCode());
        }
        return type == 2 ? name + ".mp4" : name;
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        // A null closeable is skipped and close errors are ignored.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
