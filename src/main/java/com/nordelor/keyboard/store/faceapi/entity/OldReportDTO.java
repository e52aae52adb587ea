package com.nordelor.keyboard.store.faceapi.entity;

/** The aged picture the generate service made for one age, with its thumbnail. */
public class OldReportDTO {
    private int age;
    private String image_url;
    private String thumbnail_url;

    public int getAge() {
        return age;
    }

    public String getImageUrl() {
        return image_url;
    }

    public String getThumbnailUrl() {
        return thumbnail_url;
    }
}
