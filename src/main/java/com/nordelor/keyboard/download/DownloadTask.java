/*
 * Downloads one file over HTTP on a pool thread into a temp file, then renames it to its final
 * name. run follows redirects and retries; handleResponse learns the size and opens the temp file;
 * downloadData appends bytes from the saved offset until the stream ends or pause or cancel clears
 * the shared downloading flag in DownloadInfo. Each outcome moves the task between
 * DownloadManager's maps and, for a database-backed task, saves or deletes its DownloadDao row.
 * Callbacks are posted as empty messages to a main-looper handler, which reads the current fields
 * when it delivers them.
 */
package com.nordelor.keyboard.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.nordelor.keyboard.download.data.DownloadDao;
import com.nordelor.keyboard.download.data.DownloadInfo;
import com.nordelor.keyboard.download.listener.DownloadListener;
import com.nordelor.keyboard.frame.zip.ZipManager;
import com.nordelor.keyboard.store.util.NetworkUtils;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.nordelor.keyboard.loader.HashUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask implements Runnable {

    private DownloadListener listener;

    private Context context;
    private DownloadInfo info;
    private File targetFile;

    /**
     * Each counter caps the loop in run at three. resetCounters zeroes both on pause or failure,
     * so a resumed run gets fresh attempts.
     */
    private int redirectCount = 0;
    private int retryCount = 0;

    /**
     * Set only by cancel. It suppresses onPaused, further retries and the final failure report.
     */
    private boolean cancelled;
    /**
     * When true, progress is saved to and removed from DownloadDao and a resumed request sends a
     * Range header. When false, a failure deletes the temp file.
     */
    private boolean inDatabase;
    private boolean isNewTask;
    private int errorCode;
    private String errorMessage;

    /**
     * The last percentage sent to the listener; updateProgress only raises it until resetCounters
     * sets it back to zero.
     */
    private int progress;
    /**
     * Starts at construction, so the first progress message can go out 100 ms later at the
     * earliest.
     */
    private long lastUpdateTime = System.currentTimeMillis();

    private boolean zipOnComplete = true;

    private boolean silent = false;

    /**
     * Message codes for the handler; the messages carry nothing but these codes.
     */
    private int startWhat = 0;
    private int preparedWhat = 1;
    private int pausedWhat = 2;
    private int progressWhat = 3;
    private int errorWhat = 4;
    private int completeWhat = 5;

    public String getId() {
        return info.getId();
    }

    /**
     * Only clears the flag; the download loop notices it after its current read returns.
     */
    public void pause() {
        info.setDownloading(false);
    }

    public boolean isDownloading() {
        return info.isDownloading();
    }

    /** The downloaded file (its final name, once complete). */
    public String getFilePath() {
        // The directory and name are joined directly, so the directory string must end with a
        // separator.
        return info.getDirPath() + info.getFileName();
    }

    public void setZipOnComplete(boolean zipOnComplete) {
        this.zipOnComplete = zipOnComplete;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public DownloadInfo getInfo() {
        return info;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void detachListener() {
        this.listener = null;
    }

    /**
     * Clearing the flag stops the read loop, and cancelled turns the later onPaused into a no-op
     * and stops retries. Removing handler messages drops callbacks that are already queued.
     */
    public void cancel() {
        cancelled = true;
        if (info != null) {
            info.setDownloading(false);
            FileUtils.deleteFile(info.getDirPath(), info.getFileName());
            FileUtils.deleteFile(info.getDirPath(), info.getTempFileName());
        }
        handler.removeCallbacksAndMessages(null);
        deleteInfo();
    }

    public void sendStartMessage() {
        handler.sendEmptyMessage(startWhat);
    }

    public void sendPreparedMessage() {
        handler.sendEmptyMessage(preparedWhat);
    }

    /**
     * Throttled: it checks at most once per 100 ms and sends only when the percentage rises.
     * Example: 512000 of 2048000 bytes gives 25, and if progress is already 25 nothing is sent.
     * The time stamp advances even when nothing is sent.
     */
    public void updateProgress() {
        long curTime = System.currentTimeMillis();
        long timeDiff = curTime - lastUpdateTime;
        if (timeDiff > 100L && listener != null) {
            // With a chunked response totalSize is -1, so the result is never above progress and
            // no progress message is sent.
            int updateProgress = (int) ((info.getDownloadedSize() * 100L) / info.getTotalSize());

            if (updateProgress > progress) {
                progress = updateProgress;

                if (listener != null) {
                    handler.sendEmptyMessage(progressWhat);
                }
            }
            this.lastUpdateTime = curTime;
        }
    }

    /**
     * Saves the offset first so a later run can resume with a Range request, then resets the
     * counters and moves the task to paused. Does nothing after cancel.
     */
    public void onPaused() {
        if (!cancelled) {
            saveInfo();
            resetCounters();
            DownloadManager.getInstance(context).moveToPaused(getId());

            if (listener != null) {
                handler.sendEmptyMessage(pausedWhat);
            }
        }
    }

    /**
     * The task leaves the running map and its database row is deleted before validation, so an
     * error here ends it. With zipOnComplete, a temp file from which HashUtils reads no package
     * name is deleted and reported as 107. Otherwise the rename to the final name decides between
     * completion and error 106.
     */
    public void onComplete() {
        info.setDownloadedSize(info.getTotalSize());
        DownloadManager.getInstance(context).removeFromRunning(getId());
        deleteInfo();
        if (zipOnComplete && TextUtils.isEmpty(HashUtils.getPackageName(info.getDirPath() + info.getTempFileName()))) {
            FileUtils.deleteFile(info.getDirPath(), info.getTempFileName());
            postError(107, "下载文件损坏无效");
        } else {
            boolean ret = FileUtils.renameFile(info.getDirPath(), info.getTempFileName(), info.getFileName());
            if (ret) {
                if (zipOnComplete)
                    sendZipBroadcast();
                if (listener != null) {
                    handler.sendEmptyMessage(completeWhat);
                }
            } else {
                postError(106, "下载文件转移失败");
            }
        }
    }

    /**
     * A database-backed task falls back to paused and keeps its temp file and offset, so the
     * listener gets onPaused before onError. Any other task is dropped and its temp file deleted.
     */
    public void onFailure(int errorCode, String msg) {
        resetCounters();
        info.setDownloading(false);

        if (inDatabase) {
            onPaused();
        } else {
            DownloadManager.getInstance(context).removeFromRunning(getId());
            FileUtils.deleteFile(info.getDirPath(), info.getTempFileName());
        }

        postError(errorCode, msg);
    }

    /**
     * The fields are read only when the main looper handles the message, so a later postError
     * before delivery overwrites them.
     */
    private void postError(int errorCode, String msg) {
        this.errorCode = errorCode;
        this.errorMessage = msg;
        if (listener != null) {
            handler.sendEmptyMessage(errorWhat);
        }
    }

    private void resetCounters() {
        this.redirectCount = 0;
        this.retryCount = 0;
        this.progress = 0;
    }

    private void saveInfo() {
        if (inDatabase) {
            DownloadDao.getInstance(context).saveTask(info);
        }
    }

    private void deleteInfo() {
        if (inDatabase) {
            DownloadDao.getInstance(context).deleteTask(getId());
        }
    }

    /**
     * Bound to the main looper, so every listener callback runs on the UI thread whichever worker
     * posts it.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == startWhat) {
                notifyStart();
            } else if (msg.what == preparedWhat) {
                notifyPrepared();
            } else if (msg.what == pausedWhat) {
                notifyPaused();
            } else if (msg.what == progressWhat) {
                notifyProgress();
            } else if (msg.what == errorWhat) {
                notifyError();
            } else if (msg.what == completeWhat) {
                notifyComplete();
            }
        }
    };

    private void notifyStart() {
        if (listener != null) {
            listener.onStart(info);
        }
    }

    private void notifyPrepared() {
        if (listener != null) {
            listener.onPrepared(info);
        }
    }

    private void notifyProgress() {
        if (listener != null) {
            listener.onProgress(info, progress);
        }
    }

    private void notifyPaused() {
        if (listener != null) {
            listener.onPaused(info);
        }
    }

    private void notifyError() {
        if (listener != null) {
            listener.onError(info, errorCode, errorMessage);
        }
    }

    /**
     * Reports 100 first because throttled updates may have stopped short of it.
     */
    private void notifyComplete() {
        if (listener != null) {
            listener.onProgress(info, 100);
            listener.onComplete(info);
        }
    }

    /**
     * Tells ZipManager the final file name, then broadcasts it with a package: URI built from the
     * package name HashUtils reads from the renamed file.
     */
    private void sendZipBroadcast() {
        ZipManager.getInstance().onFileDownloaded(info.getFileName());
        Intent intent = new Intent();
        intent.setAction("action_hi_zip_download");
        intent.setData(Uri.parse("package:" + HashUtils.getPackageName(info.getDirPath() + info.getFileName())));
        intent.putExtra("extra_hi_zip_file_name", info.getFileName());
        context.sendBroadcast(intent);
    }

    public DownloadTask(Context context, DownloadInfo info, boolean inDatabase, boolean isNewTask) {
        this.context = context;
        this.info = info;
        this.inDatabase = inDatabase;
        this.isNewTask = isNewTask;
    }

    @Override
    public void run() {
        // setThreadPriority applies to the calling pool thread and stays in effect for later
        // runnables on that thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);//后台优先
        // isNewTask controls only this initial save; handleResponse saves again before reading
        // data in either case.
        if (isNewTask) {
            saveInfo();
        }
        info.setDownloading(true);
        sendStartMessage();

        // Allows up to three redirects and three retries, with no delay between attempts. Example:
        // 302, 302, 500, 200 uses two redirects and one retry, then downloads.
        while (redirectCount < 3 && retryCount < 3) {
            HttpURLConnection httpConnection = null;

            try {
                URL url = new URL(info.getRealUrl());
                httpConnection = (HttpURLConnection) url.openConnection();
                httpConnection.setConnectTimeout(10000);
                httpConnection.setReadTimeout(10000);

                // Only database-backed tasks resume. A resumed request asks for bytes from the
                // saved offset, e.g. bytes=4096-.
                if (inDatabase) {
                    if (info.getDownloadedSize() > 0) {
                        httpConnection.setRequestProperty("Range", "bytes=" + info.getDownloadedSize() + "-");
                    }
                }

                int responseCode = httpConnection.getResponseCode();
                DebugLog.logDebug("DLDownLoader", "run: response code:" + responseCode);
                switch (responseCode) {
                    case HttpURLConnection.HTTP_OK:
                    case 206:
                        // handleResponse either finishes the task or throws. A throw lands in the
                        // catch below and counts as a retry, as when the stream ends early.
                        handleResponse(httpConnection, responseCode);
                        return;
                    case HttpURLConnection.HTTP_MOVED_PERM:
                    case HttpURLConnection.HTTP_MOVED_TEMP:
                    case HttpURLConnection.HTTP_SEE_OTHER:
                    // 304 is treated like a redirect and also needs a Location header.
                    case HttpURLConnection.HTTP_NOT_MODIFIED:
                        String location = httpConnection.getHeaderField("location");
                        if (TextUtils.isEmpty(location)) {
                            onFailure(102, "无法获取真实下载地址");
                            return;
                        } else {
                            // Later attempts use the new address; the URL set from the request is
                            // left unchanged.
                            info.setRealUrl(location);
                            redirectCount++;
                        }
                        break;
                    default:
                        retryCount++;
                        DebugLog.logDebug("DLDownLoader", "请求重试次数：" + retryCount);
                }
            } catch (Exception e) {

                // With no network, or after cancel, setting redirectCount to 3 ends the loop at
                // once.
                if (NetworkUtils.isNetworkAvailable(context) && !cancelled) {
                    DebugLog.logDebug("DLDownLoader", "出现异常，请求重试次数：" + retryCount);
                    retryCount++;
                } else {
                    DebugLog.logDebug("DLDownLoader", "无网络或被取消时发生异常直接停止，不做重试");
                    redirectCount = 3;
                }
            } finally {
                if (null != httpConnection) {
                    httpConnection.disconnect();
                }
            }
        }

        // Reached when attempts run out or the network dropped; a cancelled task reports nothing.
        if (!cancelled) {
            onFailure(103, "建立连接出错，请点击重试");
        }
    }

    /**
     * The size is read only when it is unknown or the task is not database-backed. A
     * database-backed task resuming with 206 keeps its stored total, since Content-Length would
     * then count only the remaining bytes.
     */
    private void handleResponse(HttpURLConnection httpConnection, int responseCode) throws Exception {
        if (info.getTotalSize() <= 0 || !inDatabase) {
            readContentLength(httpConnection);
        }

        // A false result from createFile becomes an exception, which run counts as a retry.
        boolean isNoSpace = !FileUtils.createFile(info.getDirPath(), info.getTempFileName());
        if (isNoSpace) {
            throw new RuntimeException("Can not create file");
        }

        targetFile = new File(info.getDirPath(), info.getTempFileName());
        // A temp file that is already as long as the total is treated as complete without reading
        // the body.
        if (targetFile.exists() && (targetFile.length() == info.getTotalSize())) {
            onComplete();
        } else {
            // A 200 means no range was applied, so writing restarts at offset 0.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                info.setDownloadedSize(0);
            }
            saveInfo();
            downloadData(httpConnection);
        }
    }

    private void downloadData(HttpURLConnection httpConnection) throws Exception {
        if (!this.info.isDownloading()) {
            DebugLog.logDebug("DLDownLoader", "downloadData:  will be stopped.");
            onPaused();
            return;
        }
        sendPreparedMessage();
        // rwd mode writes file content to storage synchronously on every write. The seek continues
        // after the bytes already saved.
        RandomAccessFile randomAccessFile = new RandomAccessFile(targetFile, "rwd");
        randomAccessFile.seek(info.getDownloadedSize());
        InputStream inputStream = httpConnection.getInputStream();
        byte[] buffer = new byte[4096];
        int length = -1;

        // The flag is checked before each read, so pause or cancel takes effect within one
        // 4096-byte read.
        while ((this.info.isDownloading())
                && ((length = inputStream.read(buffer)) != -1)) {

            long newProgress = info.getDownloadedSize() + length;
            randomAccessFile.write(buffer, 0, length);
            info.setDownloadedSize(newProgress);
            updateProgress();
        }

        // Computed before the branches. A download that is still flagged, has a known size and
        // received fewer bytes ends up neither paused nor complete. The exception thrown after
        // closing sends it back to run for a retry, and a database-backed task then resumes from
        // its new offset.
        boolean truncated = this.info.isDownloading() && info.getTotalSize() > 0
                && info.getDownloadedSize() < info.getTotalSize();
        if (!this.info.isDownloading()) {
            DebugLog.logDebug("DLDownLoader", "downloadData:  will be stopped.");
            onPaused();
        } else if (truncated) {
            DebugLog.logDebug("DLDownLoader", "downloadData: stream ended early.");
        } else {
            DebugLog.logDebug("DLDownLoader", "downloadData: will be finished.");
            onComplete();
        }

        if (null != inputStream) {
            inputStream.close();
        }

        randomAccessFile.close();

        if (truncated) {
            throw new IOException("Stream ended before all bytes were received.");
        }
    }

    /**
     * Content-Length is parsed only when there is no Transfer-Encoding header. A missing or
     * unparsable value, including anything above Integer.MAX_VALUE, becomes -1.
     */
    private void readContentLength(HttpURLConnection httpConnection) {
        long length = -1;

        String transferEncoding = httpConnection.getHeaderField("Transfer-Encoding");

        if (TextUtils.isEmpty(transferEncoding)) {
            try {
                length = Integer.parseInt(httpConnection.getHeaderField("Content-Length"));
            } catch (NumberFormatException e) {
                length = -1;
            }
        }

        // A chunked body is accepted with a size of -1. No size and no chunked encoding throws,
        // which run counts as a retry; for example, Transfer-Encoding: gzip alone leaves -1 and
        // throws.
        if ((length == -1) && (TextUtils.isEmpty(transferEncoding) || !transferEncoding.equalsIgnoreCase("chunked"))) {
            throw new RuntimeException("Can not obtain size of download file.");
        } else {
            info.setTotalSize(length);
        }
    }
}
