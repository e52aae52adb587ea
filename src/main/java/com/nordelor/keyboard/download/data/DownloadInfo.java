/*
 * Mutable record of one download: its id, the requested URL and a second URL field, the target
 * directory and file name, a temporary file name, the bytes received so far and the total size. It
 * only stores values, with plain getters and setters and no checks.
 */
package com.nordelor.keyboard.download.data;

public class DownloadInfo {

    private String id;
    private String url;
    private String realUrl;
    private String dirPath;
    private String fileName;
    private String tempFileName;
    /**
     * Nothing here keeps downloadedSize at or below totalSize, or either of them above zero.
     */
    private long downloadedSize;
    private long totalSize;
    /**
     * Volatile, so a value written on one thread is seen by another thread that reads it, without
     * locking.
     */
    private volatile boolean downloading;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRealUrl() {
        return realUrl;
    }

    public void setRealUrl(String realUrl) {
        this.realUrl = realUrl;
    }

    public String getDirPath() {
        return dirPath;
    }

    public void setDirPath(String dirPath) {
        this.dirPath = dirPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getTempFileName() {
        return tempFileName;
    }

    public void setTempFileName(String tempFileName) {
        this.tempFileName = tempFileName;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }
}
