/*
 * Holds the device fields and the uploaded photo's reference; Gson writes the private fields under
 * their own names as the detect request's JSON body.
 */
package com.nordelor.keyboard.store.faceapi.adapt;

import com.nordelor.keyboard.store.faceapi.entity.DeviceInfo;
import com.nordelor.keyboard.store.faceapi.entity.S3ImageInfo;

/** Body of the face-detect request: the uploaded photo. */
public class FaceDetectReq {
    private DeviceInfo device;
    private S3ImageInfo image;

    public FaceDetectReq(DeviceInfo device, S3ImageInfo image) {
        this.device = device;
        this.image = image;
    }

    public S3ImageInfo getImage() {
        return image;
    }
}
