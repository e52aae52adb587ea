package com.nordelor.keyboard.store.faceapi;

import com.nordelor.keyboard.store.faceapi.adapt.FaceDetectReq;
import com.nordelor.keyboard.store.faceapi.adapt.FaceDetectRes;
import com.nordelor.keyboard.store.faceapi.adapt.FaceGenerateReq;
import com.nordelor.keyboard.store.faceapi.adapt.FaceGenerateRes;

import io.reactivex.Observable;

/**
 * The face service's calls, made through FaceApiClient.create: each method POSTs its argument as
 * JSON to &lt;base url&gt;/&lt;method name&gt; and emits the answer.
 */
public interface FaceApiService {
    Observable<FaceDetectRes> detectFace(FaceDetectReq request);

    Observable<FaceGenerateRes> generateOldReport(FaceGenerateReq request);
}
