/*
 * Turns a newly picked photo into the first aging report. onImageReady stores the path and, in
 * upload mode 2, calls uploadAndDetect, which sends one age-60 AgingRequest that uploads, detects
 * and generates. Progress and errors go to the LoadView from setUploadView, which must be set
 * before an image arrives. A finished report goes to the presenter's view as a ReportView. On
 * success a fresh OldReportData is built with the source path, image and face info and the report.
 */
package com.nordelor.keyboard.store.aging.capture;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.store.aging.model.AgingModel;
import com.nordelor.keyboard.store.aging.model.AgingRequest;
import com.nordelor.keyboard.store.aging.model.OldReportData;
import com.nordelor.keyboard.store.aging.model.callback.AgingResultCallback;
import com.nordelor.keyboard.store.aging.view.LoadView;
import com.nordelor.keyboard.store.aging.view.ReportView;
import com.nordelor.keyboard.store.faceapi.entity.OldReportDTO;
import com.nordelor.keyboard.store.faceapi.except.FaceDetectException;
import com.nordelor.keyboard.store.faceapi.except.FaceGenerateException;
import com.nordelor.keyboard.store.faceapi.except.NoNetworkException;
import com.nordelor.keyboard.store.faceapi.except.UploadException;
import com.sylario.coolkeyboard.base.base.BaseActivity;
import com.sylario.coolkeyboard.base.mvp.BaseModel;
import com.sylario.coolkeyboard.base.mvp.BasePresenter;

public class ImageUploadPresenter extends BasePresenter implements ImageSourcePresenter.OnImageReadyListener {
    String imagePath;
    /**
     * Starts as an empty object so it is never null, and is replaced only by a successful non-null
     * result.
     */
    OldReportData reportData = new OldReportData();
    int reportType = 1;
    int uploadMode;//2图片上传和估龄一起做

    @Override
    protected BaseModel createModel() {
        return newModel();
    }

    protected AgingModel newModel() {
        return new AgingModel(CoolKeyboardApplication.getAppContext());
    }

    public int getReportType() {
        return reportType;
    }

    LoadView uploadView;

    BaseActivity activity;

    public ImageUploadPresenter(BaseActivity activity, int uploadMode) {
        this.activity = activity;
        this.uploadMode = uploadMode;
    }

    public void setUploadView(LoadView view) {
        uploadView = view;
    }

    /**
     * 接收到图片， 做什么处理
     */
    @Override
    public void onImageReady(String path, int type) {
        // The report type is reset to 1 for every new image and is sent as the request's gender.
        // In modes other than 2 the path is only stored.
        reportType = 1;
        imagePath = path;

        if (uploadMode == 2) {
            uploadAndDetect(path);
        }
    }

    public void uploadAndDetect(final String path) {
        final AgingRequest request = new AgingRequest();
        request.setAge(60);
        request.setGender(reportType);
        request.setModel((AgingModel) getModel());
        request.setImagePath(path);
        request.setCallback(new AgingResultCallback<OldReportDTO>() {
            @Override
            public void onStart() {
                uploadView.showImage(path, "detecting");
            }

            @Override
            public void onSuccess(OldReportDTO data) {
                uploadView.setProgressVisible(true);
                if (data != null) {
                    reportData = new OldReportData();
                    reportData.setSourcePath(path);
                    reportData.setImageInfo(request.getImageInfo());
                    reportData.setFaceInfo(request.getFaceInfo());
                    // The age is read back from the request, so the report lands in the slot
                    // matching what was asked; here that is always 60.
                    int age = request.getAge();
                    if (age == 60) {
                        reportData.setReport60(data);
                    } else if (age == 80) {
                        reportData.setReport80(data);
                    }
                    ((ReportView) getView()).showReport(data, path, age);
                } else {
                    ((ReportView) getView()).showReport(null, path, 0);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (t instanceof UploadException) {
                    //图片上传错误
                } else if (t instanceof FaceDetectException) {
                    //人脸检测错误
                } else if (t instanceof FaceGenerateException) {
                    //变老效果生成失败
                }

                if (t instanceof NoNetworkException) {
                    uploadView.showError(t, "");
                } else {
                    uploadView.showError(t, "");
                }
                // The progress indicator is hidden after any failure, while success makes it
                // visible.
                uploadView.setProgressVisible(false);
            }
        });
        request.execute();
        addRequest(request);
    }
}
