/*
 * Coordinates the recognition flow between the view and the RecognizeModel. It asks for camera
 * permission, runs photo processing and face analysis on the io scheduler, and delivers their
 * results on the main thread. A successful upload is chained into the analysis request. Results
 * reach the view as onPictureReady, onRecognized or onFailed: code 3 for a processing or upload
 * failure, code 2 for an analysis failure. Rx subscriptions are registered through
 * attachDisposable, and destroy detaches the view before tearing down the model.
 */
package com.nordelor.keyboard.avataremoji.recognize;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.nordelor.keyboard.ad.adsdk.result.AdSource;
import com.nordelor.keyboard.ad.adsdk.result.BannerAdInfo;
import com.nordelor.keyboard.ad.adsdk.result.GdtBannerSource;
import com.nordelor.keyboard.avataremoji.recognize.RecognizeContract.RecognizeModel;
import com.nordelor.keyboard.avataremoji.recognize.RecognizeContract.RecognizeView;
import com.nordelor.keyboard.avataremoji.recognize.RecognizeContract.ResultCallback;
import com.nordelor.keyboard.avataremoji.statistics.StatisticsHelper;
import com.nordelor.permission.PermissionAction;
import com.nordelor.permission.PermissionDialogs;
import com.sylario.coolkeyboard.base.mvp.IModel;
import com.sylario.coolkeyboard.base.mvp.BasePresenter;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class RecognizePresenter extends BasePresenter {

    @Override
    protected IModel onCreateModel() {
        return createModel();
    }

    /**
     * Protected so a subclass can supply another RecognizeModel; onCreateModel delegates here.
     */
    protected RecognizeModel createModel() {
        return new RecognizeModelImpl();
    }

    public void requestCameraPermission(Activity actvity) {
        // Only a weak reference is kept, so a pending permission callback does not hold the
        // activity alive.
        final WeakReference<Activity> activityRef = new WeakReference<>(actvity);
        AndPermission.with(actvity)
                .runtime()
                .permission(Manifest.permission.CAMERA)
                .rationale(new PermissionAction())
                .onGranted(new Action<List<String>>() {
                    // Granting does nothing here; the activity starts the camera in onResume once
                    // it sees the permission.
                    @Override
                    public void onAction(List<String> permissions) {

                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(@NonNull List<String> permissions) {
                        Activity activity = activityRef.get();
                        if (activity.isFinishing()) {
                            return;
                        }
                        // When the permission is permanently denied, a rationale dialog is shown,
                        // and only its negative button ends the flow through onPermissionDenied.
                        if (AndPermission.hasAlwaysDeniedPermission(activity, permissions)) {
                            // The permissions are permanently denied.
                            if (!AndPermission.hasPermissions(activity, Manifest.permission.CAMERA)) {
                                PermissionDialogs.showRationale(activity, permissions, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                                            if (getView() != null) {
                                                ((RecognizeView) getView()).onPermissionDenied();
                                            }
                                        }
                                    }
                                });
                            }
                        } else {
                            // An ordinary denial leaves the camera flow at once.
                            if (getView() != null) {
                                ((RecognizeView) getView()).onPermissionDenied();
                            }
                        }
                    }
                })
                .start();
    }

    public void recognize(byte[] data, int width, int height, int facing) {
        // Processing runs on the io scheduler and the result is observed on the main thread, so
        // the view callbacks can touch widgets; the disposable is tracked for destroy.
        attachDisposable(((RecognizeModel) getModel()).processPhoto(data, width, height, facing)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File file) throws Exception {
                        ((RecognizeView) getView()).onPictureReady(file);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ((RecognizeView) getView()).onFailed(3);
                    }
                }));
    }

    public void uploadAndGenerate(File file, final String gender) {
        ((RecognizeModel) getModel()).uploadPhoto(file, gender, new ResultCallback<String, Integer>() {
            @Override
            public void onSuccess(String imageName) {
                StatisticsHelper.commitUpload("", "");
                requestFaceAnalysis(imageName, gender);
            }

            @Override
            public void onError(Integer args) {
                // Upload failure also reports code 3, then records the statistic.
                if (getView() != null) {
                    ((RecognizeView) getView()).onFailed(3);
                }
                StatisticsHelper.commitUpload("", "");
            }
        });
    }

    public void loadAd(Activity activity) {
        ((RecognizeModel) getModel()).loadAd(activity);
    }

    public void showAd(ViewGroup adContainer){
        // Returns null until a banner has loaded, in which case nothing is shown. Type 105 and
        // type 114 use different showIn variants, and any other type is ignored.
        AdSource bannerAdSource = ((RecognizeModel) getModel()).getAd();
        if(bannerAdSource != null) {
            if (bannerAdSource.getType() == 105) {
                ( (BannerAdInfo)bannerAdSource).showIn(adContainer, new ViewGroup.LayoutParams(-1, -1));
            }else if (bannerAdSource.getType() == 114) {
                GdtBannerSource gdtBannerSource = (GdtBannerSource)bannerAdSource;
                gdtBannerSource.showIn(adContainer);
            }
        }
    }

    private void requestFaceAnalysis(final String imageName, final String gender) {
        // Same threading as recognize; analysis errors reach the view as code 2, which the
        // activity counts in its statistics.
        attachDisposable(((RecognizeModel) getModel()).requestFaceAnalysis(imageName, gender)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bundle>() {
                    @Override
                    public void accept(Bundle result) throws Exception {
                        ((RecognizeView) getView()).onRecognized(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ((RecognizeView) getView()).onFailed(2);
                    }
                }));
    }

    @Override
    public void destroy() {
        // The view is detached first, then the model cancels its upload and drops the banner, and
        // the base class runs last.
        detachView();
        ((RecognizeModel) getModel()).destroy();
        super.destroy();
    }
}
