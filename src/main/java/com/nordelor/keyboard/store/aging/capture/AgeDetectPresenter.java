/*
 * Renders a container view into a bitmap, saves a half-size copy to a cache file, and in mode 2
 * sends that file as an aging request, then opens the report screen on success. captureAndDetect
 * does the drawing and saving on a computation thread and delivers the saved path or error back on
 * the main thread. The detecting flag blocks overlapping captures and is cleared in doFinally on
 * either outcome. The attached view is kept in its own field and told when detection starts, ends
 * and fails.
 */
package com.nordelor.keyboard.store.aging.capture;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.new_store.ui.main.MainActivity;
import com.nordelor.keyboard.store.aging.AgingResultActivity;
import com.nordelor.keyboard.store.aging.model.AgingModel;
import com.nordelor.keyboard.store.aging.model.AgingRequest;
import com.nordelor.keyboard.store.aging.model.OldReportData;
import com.nordelor.keyboard.store.aging.model.callback.AgingResultCallback;
import com.nordelor.keyboard.store.aging.view.AgeDetectView;
import com.nordelor.keyboard.store.aging.view.LoadView;
import com.nordelor.keyboard.store.faceapi.entity.OldReportDTO;
import com.nordelor.keyboard.store.faceapi.except.NoNetworkException;
import com.sylario.coolkeyboard.base.base.BaseActivity;
import com.sylario.coolkeyboard.base.mvp.BaseModel;
import com.sylario.coolkeyboard.base.mvp.BasePresenter;
import com.sylario.coolkeyboard.base.utils.BitmapUtils;
import com.sylario.coolkeyboard.base.utils.FileUtils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.atomic.AtomicBoolean;

public class AgeDetectPresenter extends BasePresenter<BaseModel, AgeDetectView> {

    BaseActivity activity;
    Fragment fragment;

    AgeDetectView view;
    /**
     * Set while a capture runs; captureAndDetect returns at once while it is set. It covers only
     * the capture, not the report request that follows it.
     */
    AtomicBoolean detecting = new AtomicBoolean(false);
    /**
     * Default file for the saved capture; every capture overwrites it, and startDetection can
     * replace it.
     */
    private String cropPath = FileUtils.joinPath(
            CoolKeyboardApplication.getAppContext().getCacheDir().getPath(),
            "aging", "aging_crop");

    /**
     * Only mode 2 leads to a report request in dispatchResult; with any other value the capture is
     * saved and nothing further happens.
     */
    int mode;

    public AgeDetectPresenter(Fragment fragment, BaseActivity activity, int mode) {
        this.fragment = fragment;
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void attachView(AgeDetectView ageDetectView) {
        super.attachView(ageDetectView);
        view = ageDetectView;
    }

    public void startDetection(Bundle bundle) {
        String srcPath = bundle.getString("SRC_IMG_PATH");
        String output = bundle.getString("OUTPUT_PATH");
        // A null or empty OUTPUT_PATH keeps the current cropPath.
        if(!TextUtils.isEmpty(output)) {
            cropPath = output;
        }
        getView().showSourceImage(srcPath);
    }

    public void captureAndDetect(View container) {
        if(detecting.get()) return;
        detecting.set(true);
        view.onDetectStart(null, "detecting");
        addDisposable(Single.create((SingleOnSubscribe<Object>) emitter -> captureView(container, emitter))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> resetDetecting())
                .subscribe(path ->  onCropSuccess((String) path), throwable -> onCropError(throwable)));


    }

    private void captureView(View container, SingleEmitter emitter) throws Exception {
        try {
            Canvas canvas = new Canvas();
            // The bitmap matches the container size; a container not yet laid out has zero width
            // or height, createBitmap then throws IllegalArgumentException, and the catch below
            // turns that into an error result.
            Bitmap bitmap = Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888);
            canvas.setBitmap(bitmap);
            container.draw(canvas);
            // Halves both sides, e.g. 1080x1920 becomes 540x960; a 1-pixel side becomes 0 and also
            // fails into the catch.
            bitmap = Bitmap.createScaledBitmap(bitmap, container.getWidth()/2, container.getHeight()/2, true);
            bitmap = BitmapUtils.convertBitmap(bitmap);
            // Saved at quality 50; a false return is reported as an error rather than a path.
            if (BitmapUtils.saveBitmap(bitmap, cropPath, 50)) {
                emitter.onSuccess(cropPath);
            } else {
                emitter.onError(new Exception("crop photo error"));
            }
        }catch (Throwable t) {
            emitter.onError(t);
        }

    }

    private void resetDetecting() throws Exception {
        detecting.set(false);
    }

    private void onCropSuccess(String path) throws Exception {
        dispatchResult(path);
    }

    private void onCropError(Throwable throwable) throws Exception {
        // The view learns detection ended unsuccessfully before it receives the error.
        view.onDetectEnd(false);
        view.onDetectError(throwable, "");
    }

    void dispatchResult(String path) {
        switch (mode) {
            case 2: {
                requestReport(path);
                break;
            }
        }
    }

    private void requestReport(String imagePath) {
        final AgingRequest request = new AgingRequest();
        // Every request is sent with age 60 and gender 2.
        request.setAge(60);
        request.setGender(2);
        request.setModel(new AgingModel(CoolKeyboardApplication.getAppContext()));
        request.setImagePath(imagePath);
        request.setCallback(new AgingResultCallback<OldReportDTO>() {
            @Override
            public void onSuccess(OldReportDTO oldReportDTO) {
                view.onDetectEnd(true);
                OldReportData data = new OldReportData();
                // Image and face info are read back from the request, which holds them only after
                // it has run.
                data.setImageInfo(request.getImageInfo());
                data.setFaceInfo(request.getFaceInfo());
                data.setSourcePath(imagePath);
                data.setReport(oldReportDTO);
                Intent reportIntend = AgingResultActivity.createIntent(CoolKeyboardApplication.getAppContext(), data, 2, false);
                Intent homeIntend = new Intent(CoolKeyboardApplication.getAppContext(), MainActivity.class);
                homeIntend.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                homeIntend.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                homeIntend.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The home screen is started with CLEAR_TOP and SINGLE_TOP, and the report is
                // placed on top of it, so back from the report returns home; this screen then
                // finishes.
                activity.startActivities(new Intent[]{homeIntend, reportIntend});
                activity.finish();
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(Throwable e) {
                if (e instanceof NoNetworkException) {
                    view.onDetectError(e, "");
                }else {
                    view.onDetectError(e, "");
                }
                // Here the error is reported before onDetectEnd(false), the reverse of
                // onCropError's order.
                view.onDetectEnd(false);
            }
        });
        request.execute();
        // The request is added through addDisposable with the presenter's other subscriptions once
        // it has been started.
        addDisposable(request);
    }

    @Override
    protected BaseModel createModel() {
        return null;
    }
}
