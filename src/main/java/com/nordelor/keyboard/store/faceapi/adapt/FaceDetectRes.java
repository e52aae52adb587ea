package com.nordelor.keyboard.store.faceapi.adapt;

import com.nordelor.keyboard.store.faceapi.entity.FaceInfo;
import com.nordelor.keyboard.store.faceapi.entity.StatusResult;

import java.util.List;

/** Answer of the face-detect service: the faces found. */
public class FaceDetectRes {
    public StatusResult status_result;
    private List<FaceInfo> face_info;

    public List<FaceInfo> getFace_info() {
        return face_info;
    }
}
