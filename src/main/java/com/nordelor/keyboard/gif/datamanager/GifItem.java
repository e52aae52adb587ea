package com.nordelor.keyboard.gif.datamanager;

import java.io.Serializable;

/**
 * One GIF of a list: the preview url shown in the panel, the full GIF and its mp4 for sending,
 * and the local file it was saved to.
 */
public class GifItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private String url;
    private String gifUrl;
    private String videoUrl;
    private String fileName;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The full GIF; an item made only from a url (the recent list) sends that url.
     */
    public String getGifUrl() {
        return gifUrl != null ? gifUrl : url;
    }

    public void setGifUrl(String gifUrl) {
        this.gifUrl = gifUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
