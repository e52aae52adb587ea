/*
 * Wraps the three network steps of the aging feature as RxJava Singles: uploading a photo through
 * OssUploader, detecting a face, and generating an old-age report through FaceApiService. Each do*
 * method first fails with NoNetworkException when no network is available. It then ties the
 * emitter's disposal to the running upload task or subscription, so disposing the Single cancels
 * the work. Results are stored as Gson JSON in the "sp_aging" AppPreferences store, keyed by image
 * key, and outcomes are reported through AgingStats. release nulls the context and the store, so
 * no request should start after it.
 */
package com.nordelor.keyboard.store.aging.model;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.frame.AppPreferences;
import com.nordelor.keyboard.oss.OssUploader;
import com.nordelor.keyboard.store.aging.stats.AgingStats;
import com.nordelor.keyboard.store.faceapi.FaceApiService;
import com.nordelor.keyboard.store.faceapi.adapt.FaceDetectReq;
import com.nordelor.keyboard.store.faceapi.adapt.FaceDetectRes;
import com.nordelor.keyboard.store.faceapi.adapt.FaceGenerateReq;
import com.nordelor.keyboard.store.faceapi.adapt.FaceGenerateRes;
import com.nordelor.keyboard.store.faceapi.entity.FaceInfo;
import com.nordelor.keyboard.store.faceapi.entity.OldReportDTO;
import com.nordelor.keyboard.store.faceapi.entity.S3ImageInfo;
import com.nordelor.keyboard.store.faceapi.entity.StatusResult;
import com.nordelor.keyboard.store.faceapi.except.FaceDetectException;
import com.nordelor.keyboard.store.faceapi.except.FaceGenerateException;
import com.nordelor.keyboard.store.faceapi.except.NoNetworkException;
import com.nordelor.keyboard.store.faceapi.except.UploadException;
import com.sylario.coolkeyboard.base.mvp.BaseModel;
import com.sylario.coolkeyboard.base.utils.NetUtils;
import com.google.gson.Gson;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.io.File;
import java.util.List;

/**
 * <p> Describe：老化的数据 model
 */

public class AgingModel extends BaseModel {

    /**
     * A new uploader is created on each upload, and release only reaches the most recent one.
     */
    private OssUploader ossClient;
    private AppPreferences spStorage;
    private Context context;

    public AgingModel(Context context) {
        this.context = context;
        this.spStorage = new AppPreferences(context, "sp_aging");
    }

    public void release() {
        context = null;
        spStorage = null;

        if (ossClient != null) {
            ossClient.release();
        }
    }

    /**
     * 上传图片，成功后保存图片信息。
     */
    public Single<S3ImageInfo> uploadImage(String key, File file, S3ImageInfo info, int gender, String toTraceId) {
        // Nothing is uploaded until the Single is subscribed, and each subscription starts its own
        // upload.
        return Single.create((SingleOnSubscribe<S3ImageInfo>) emitter -> doUploadImage(key, file, info, gender, emitter));
    }

    private void doUploadImage(String key, File file, final S3ImageInfo info, final int gender, final SingleEmitter emitter) throws Exception {

        // 未连接上网络的处理逻辑
        if (!NetUtils.isNetworkAvailable(context)) {
            emitter.onError(new NoNetworkException());
            return;
        }

        ossClient = new OssUploader(context, "", "");
        // Uploads the file under the given key to the "coolkeyboard" bucket asynchronously; the
        // callback completes the emitter whenever the upload finishes.
        final OSSAsyncTask task = ossClient.asyncPutObject("coolkeyboard", key, file.getPath(),
                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        handleUploadSuccess(request, result);
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                        handleUploadFailure(request, clientException, serviceException);
                    }

                    // Saves before emitting, so a subscriber reacting to success already finds the
                    // info in storage under "img_" plus the key.
                    public void handleUploadSuccess(PutObjectRequest request, PutObjectResult result) {
                        // 保存到本地，即进行持久化。
                        saveImageInfo(info);
                        AgingStats.statUpload(gender, "");
                        emitter.onSuccess(info);
                    }

                    public void handleUploadFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                        AgingStats.statUpload(gender, "");
                        // The client exception is preferred; the service exception is wrapped only
                        // when the client exception is null.
                        emitter.onError(new UploadException(clientException == null ? serviceException : clientException));
                    }
                }, null);

        // Disposing cancels the task only while it is still running; isDisposed reports just the
        // flag set here.
        emitter.setDisposable(new Disposable() {
            private boolean disposed;

            @Override
            public void dispose() {
                disposed = true;
                if (task != null && !task.isCompleted()) {
                    task.cancel();
                }
            }

            @Override
            public boolean isDisposed() {
                return disposed;
            }
        });
    }

    public Single<FaceInfo> detectFace(FaceDetectReq request, String traceId) {
        return Single.create((SingleOnSubscribe<FaceInfo>) e -> doDetectFace(request, traceId, e));
    }

    private void doDetectFace(FaceDetectReq request, final String traceId, final SingleEmitter emitter) throws Exception {
        // Read up front so the result handler can store the face info under this image's key; a
        // request without an image fails here.
        final String imageKey = request.getImage().getKey();
        // 未连接上网络的处理逻辑
        if (!NetUtils.isNetworkAvailable(context)) {
            emitter.onError(new NoNetworkException());
            return;
        }

        // Subscribing starts the detection call, and its subscription becomes the emitter's
        // disposable, so disposing the Single cancels the call.
        emitter.setDisposable(CoolKeyboardApplication.getKeyboardManager().getFaceDetectClient()
                .create(FaceApiService.class)
                .detectFace(request)
                .subscribe(result -> onDetectResult(traceId, emitter, imageKey, result),
                        e -> onDetectError(traceId, emitter, e)));
    }

    private void onDetectResult(String traceId, SingleEmitter emitter, String key, FaceDetectRes result) throws Exception {
        StatusResult status = result.status_result;
        // Every detection failure path records statResult with -1 before emitting the error.
        if (!status.isSuccess()) {
            AgingStats.statResult(-1, traceId);
            emitter.onError(new FaceDetectException("[Server Api Error]" + status.getCode() + ":" + status.getMessage()));
            return;
        }

        List<FaceInfo> infoList = result.getFace_info();
        // Only the first face is used; a list of three faces yields infoList.get(0), and the other
        // two are ignored.
        if (infoList != null && infoList.size() > 0) {
            FaceInfo info = infoList.get(0);
            if (info == null) {
                AgingStats.statResult(-1, traceId);
                emitter.onError(new FaceDetectException("[Server Api Error]faceInfo empty"));
            } else {
                saveFaceInfo(key, info);
                emitter.onSuccess(info);
            }
        } else {
            AgingStats.statResult(-1, traceId);
            emitter.onError(new FaceDetectException("[Server Api Error]face data empty"));
        }
    }

    private static void onDetectError(String traceId, SingleEmitter emitter, Throwable throwable) throws Exception {
        AgingStats.statResult(-1, traceId);
        emitter.onError(new FaceDetectException(throwable.getMessage(), throwable));
    }

    public Single<OldReportDTO> generateReport(FaceGenerateReq request, final String traceId) {
        // The service observable is obtained when generateReport is called, but it is subscribed
        // only inside the Single, once that is subscribed.
        final Observable<FaceGenerateRes> observable = CoolKeyboardApplication.getKeyboardManager().getFaceGenerateClient()
                .create(FaceApiService.class).generateOldReport(request);
        final int age = request.getAge();
        return Single.create((SingleOnSubscribe<OldReportDTO>) emitter -> doGenerateReport(request, observable, traceId, age, emitter));
    }

    private void doGenerateReport(FaceGenerateReq request, Observable<FaceGenerateRes> observable, final String traceId, final int age,
                                  final SingleEmitter emitter) throws Exception {
        final String imageKey = request.getImage().getKey();
        // 未连接上网络的处理逻辑
        if (!NetUtils.isNetworkAvailable(context)) {
            emitter.onError(new NoNetworkException());
            return;
        }

        emitter.setDisposable(observable.subscribe(
                (Consumer<FaceGenerateRes>) result -> onGenerateResult(traceId, emitter, imageKey, age, result),
                (Consumer<Throwable>) e -> onGenerateError(traceId, emitter, e)));
    }

    private void onGenerateResult(String traceId, SingleEmitter emitter, String key, int age, FaceGenerateRes result) throws Exception {
        StatusResult status = result.status_result;
        // Generation failures are recorded with -2, which keeps them apart from the -1 used for
        // detection.
        if (!status.isSuccess()) {
            AgingStats.statResult(-2, traceId);
            emitter.onError(new FaceGenerateException("[Server Api Error]" + status.getCode() + ":" + status.getMessage()));
            return;
        }
        OldReportDTO report = result.getOld_report();
        if (report == null) {
            AgingStats.statResult(-2, traceId);
            emitter.onError(new FaceGenerateException("[Server Api Error]old report is empty"));
        } else {
            saveReport(key, report);
            // A success stat is sent only for ages 60 and 80; any other age still saves and emits
            // the report.
            if (age == 60) {
                AgingStats.statResult(60, traceId);
            } else if (age == 80) {
                AgingStats.statResult(80, traceId);
            }
            emitter.onSuccess(report);
        }
    }

    private static void onGenerateError(String traceId, SingleEmitter emitter, Throwable throwable) throws Exception {
        AgingStats.statResult(-2, traceId);
        emitter.onError(new FaceGenerateException(throwable.getMessage(), throwable));
    }

    public void saveImageInfo(S3ImageInfo info) {
        String key = info.getKey();
        String json = new Gson().toJson(info);
        // Writes are serialized on the class object, so saves of the same kind do not interleave,
        // while the three kinds lock different objects.
        synchronized (S3ImageInfo.class) {
            spStorage.setStringSafe("img_" + key, json);
        }
    }

    public void saveFaceInfo(String imageKey, FaceInfo info) {
        final String key = imageKey;
        String json = new Gson().toJson(info);
        synchronized (FaceInfo.class) {
            spStorage.setStringSafe("face_" + key, json);
        }
    }

    public void saveReport(String imageKey, OldReportDTO report) {
        final String key = imageKey;
        String json = new Gson().toJson(report);
        synchronized (OldReportDTO.class) {
            // The key combines the report's own age with the image key: age 60 and key abc give
            // "old_60_abc", so reports for several ages of one image sit side by side.
            spStorage.setStringSafe("old_" + report.getAge() + "_" + key, json);
        }
    }
}
