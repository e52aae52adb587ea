package com.nordelor.keyboard.store.faceapi.entity;

/** An uploaded photo as the face service finds it: its object key in the bucket, size and md5. */
public class S3ImageInfo {
    private String key;
    private int width;
    private int height;
    private String md5;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
