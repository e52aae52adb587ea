/*
 * Carries the aging result to another screen as a parcelable. The parcel constructor reads in the
 * same order writeToParcel writes: the path, the gender, then four JSON strings made by Gson for
 * the image info, face info and the two reports. Any field added must be written and read at the
 * same place in both, or every later field is read wrongly.
 */
package com.nordelor.keyboard.store.aging.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.nordelor.keyboard.store.faceapi.entity.FaceInfo;
import com.nordelor.keyboard.store.faceapi.entity.OldReportDTO;
import com.nordelor.keyboard.store.faceapi.entity.S3ImageInfo;

/**
 * What the aging result screen shows: the source photo, its upload and face info, and the reports
 * at 60 and 80. Passed to AgingResultActivity as the "AGING_REPORT" parcelable.
 */
public class OldReportData implements Parcelable {
    /**
     * One Gson instance serves all writing and reading of the four nested objects.
     */
    private static final Gson GSON = new Gson();

    private String sourcePath;
    private int gender;
    private S3ImageInfo imageInfo;
    private FaceInfo faceInfo;
    private OldReportDTO report60;
    private OldReportDTO report80;

    public OldReportData() {
    }

    protected OldReportData(Parcel in) {
        sourcePath = in.readString();
        gender = in.readInt();
        // A field that was null is written by Gson as the JSON null and read back as null.
        imageInfo = GSON.fromJson(in.readString(), S3ImageInfo.class);
        faceInfo = GSON.fromJson(in.readString(), FaceInfo.class);
        report60 = GSON.fromJson(in.readString(), OldReportDTO.class);
        report80 = GSON.fromJson(in.readString(), OldReportDTO.class);
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getGender() {
        return gender;
    }

    public void setImageInfo(S3ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    public void setFaceInfo(FaceInfo faceInfo) {
        this.faceInfo = faceInfo;
    }

    /** Files a report under its own age (60 or 80). */
    public void setReport(OldReportDTO report) {
        if (report == null) {
            return;
        }
        // Any age other than 80, for example 70, is filed as report60, replacing what was there.
        if (report.getAge() == 80) {
            report80 = report;
        } else {
            report60 = report;
        }
    }

    public OldReportDTO getReport60() {
        return report60;
    }

    public void setReport60(OldReportDTO report60) {
        this.report60 = report60;
    }

    public OldReportDTO getReport80() {
        return report80;
    }

    public void setReport80(OldReportDTO report80) {
        this.report80 = report80;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sourcePath);
        dest.writeInt(gender);
        dest.writeString(GSON.toJson(imageInfo));
        dest.writeString(GSON.toJson(faceInfo));
        dest.writeString(GSON.toJson(report60));
        dest.writeString(GSON.toJson(report80));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags.
        return 0;
    }

    public static final Creator<OldReportData> CREATOR = new Creator<OldReportData>() {
        @Override
        public OldReportData createFromParcel(Parcel in) {
            return new OldReportData(in);
        }

        @Override
        public OldReportData[] newArray(int size) {
            // The array's entries start as null.
            return new OldReportData[size];
        }
    };
}
