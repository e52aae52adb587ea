/*
 * Downloads an HTTP resource into a local file and chooses the folder that such files go in.
 * download streams the body to the target path in 2048-byte chunks. It keeps the file only when
 * the read reached end of stream and matched any length the server declared. An existing target
 * counts as a hit and no request is made. getPersistenceFolder resolves a folder once and caches
 * it in a static field, and getTempImagePath builds file names on that folder.
 */
package com.nordelor.keyboard.ad.cache;

import android.Manifest;
import android.content.Context;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.common.util.StorageUtil;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ImageDownloader {
    private static final boolean logEnabled = ! DebugLog.isRelease();
    private static String persistenceFolder = null;

    /**
     * 下载图片，若下载超时，时间默认为30秒
     *
     * @param url    图片链接
     * @param target 下载的路径
     * @return true表示下载成功
     */
    public static boolean download(String url, String target) {
        return download(url, target, -1);
    }

    /**
     * 下载图片，
     *
     * @param url     图片链接
     * @param target  下载到的路径
     * @param timeout 下载超时参数， -1表示时间为30秒
     * @return true表示下载成功
     */
    public static boolean download(String url, String target, int timeout) {
        InputStream rd = null;
        FileOutputStream wr = null;
        HttpURLConnection httpConnection = null;
        int contentLength = 0;
        int totalRead = 0;
        boolean completed = false;
        try {
            // Any file already at the target path is treated as a finished download, so the URL is
            // not contacted and the file's content is not checked.
            File file = new File(target);
            if (file.exists()) {
                return true;
            } else {
                httpConnection = (HttpURLConnection) new URL(url).openConnection();
                if (httpConnection == null) {
                    return false;
                }
                httpConnection.setDoInput(true);
                // 设置链接超时时间，默认为30秒
                int timeoutMillis = timeout != -1 ? timeout : (30 * 1000);
                // The same value bounds the connect and each single read, so the 30 000 ms default
                // limits every wait for data, not the whole transfer.
                httpConnection.setConnectTimeout(timeoutMillis);
                httpConnection.setReadTimeout(timeoutMillis);
                httpConnection.setRequestMethod("GET");
                httpConnection.setRequestProperty("accept", "*/*");
                // getResponseCode already sends the request, so the connect() below has no further
                // effect. Any status other than 200 returns false before a file is created, and
                // the length check after the finally block is skipped.
                if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    contentLength = httpConnection.getContentLength();
                    httpConnection.connect();
                    rd = httpConnection.getInputStream();
                    byte[] buffer = new byte[2048];
                    wr = new FileOutputStream(target);
                    int read;
                    while ((read = rd.read(buffer)) != -1) {
                        wr.write(buffer, 0, read);
                        // For example, chunks of 2048, 2048 and 904 bytes give 5000, which must
                        // equal a declared length of 5000.
                        totalRead += read;
                    }
                    // Set only after end of stream; an exception from read or write skips it.
                    completed = true;
                } else {
                    return false;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Close errors are printed and ignored, so they never change the result decided below;
            // the early returns also pass through here.
            try {
                if (rd != null) {
                    rd.close();
                }
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
                if (wr != null) {
                    wr.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A chunked response reports -1 as its length, so only a finished read is required then;
        // this check also deletes a partial file left after an exception.
        if (!completed || (contentLength >= 0 && totalRead != contentLength)) {
            File file = new File(target);
            if (file.exists()) {
                file.delete();
            }
            return false;
        }

        // Reaching here means the read finished and matched any known length, so a 200 reply with
        // zero bytes is the only case that still returns false.
        return (totalRead > 0 && (contentLength < 0 || totalRead == contentLength));
    }

    public static String imageCachePath = null;

    public static String getTempImagePath(String url) {
        // hashCode may be negative, giving names such as img-42.temp or img--42.temp; the folder
        // path ends in a slash, so the two join directly.
        return getPersistenceFolder() + "img" + url.hashCode() + ".temp";
    }

    public static String getPersistenceFolder() {
        // Once a non-empty path is cached, it is returned as is, even if storage state or
        // permission changes later.
        if (persistenceFolder == null || (persistenceFolder.length() <= 0)) {
            if (hasStoragePermission(CoolKeyboardApplication.getAppContext())) {
                try {
                    persistenceFolder = StorageUtil.APP_DIR_PATH + "appcenter/images_persistence/";
                    File file = new File(persistenceFolder);
                    if (!file.exists()) {
                        // The .nomedia marker is created only when the folder is made here, so
                        // Android's media scanner skips these images. An IOException from it is
                        // printed, and the path stays cached.
                        file.mkdirs();
                        String nomedia = persistenceFolder + ".nomedia";
                        File nomediaFile = new File(nomedia);
                        nomediaFile.createNewFile();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                persistenceFolder = CoolKeyboardApplication.getInstance().getFilesDir().getPath() + File.separator + "coolkeyboard/appcenter/images_persistence/";
                File file = new File(persistenceFolder);
                if (!file.exists()) {
                    file.mkdirs();
                }

            }

            if (logEnabled) {
                DebugLog.debug("ServerMessageUtil", "sPersistenceFolder: " + persistenceFolder);
            }
        }

        return persistenceFolder;
    }

    private static boolean hasStoragePermission(Context context) {
        return StorageUtil.isExternalStorageMounted() && AndPermission.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
