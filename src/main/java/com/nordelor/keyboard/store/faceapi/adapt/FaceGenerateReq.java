/*
 * Built field by field before the generate call, then written by Gson with the field names as JSON
 * keys.
 */
package com.nordelor.keyboard.store.faceapi.adapt;

import com.nordelor.keyboard.store.faceapi.entity.DeviceInfo;
import com.nordelor.keyboard.store.faceapi.entity.FaceInfo;
import com.nordelor.keyboard.store.faceapi.entity.S3ImageInfo;

/** Body of the aging-report request: the photo, the face found in it and the age wanted. */
public class FaceGenerateReq {
    private DeviceInfo device;
    private S3ImageInfo image;
    private FaceInfo face_info;
    /**
     * Stays 0 until setAge is called.
     */
    private int age;

    /**
     * Stores the given FaceInfo object itself, typically the one the detect answer returned.
     */
    public void readFromFaceInfo(FaceInfo faceInfo) {
        this.face_info = faceInfo;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public S3ImageInfo getImage() {
        return image;
    }

    public void setImage(S3ImageInfo image) {
        this.image = image;
    }

    public void setDevice(DeviceInfo device) {
        this.device = device;
    }
}
