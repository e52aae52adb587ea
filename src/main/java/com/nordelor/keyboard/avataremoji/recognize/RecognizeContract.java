package com.nordelor.keyboard.avataremoji.recognize;

import android.app.Activity;
import android.os.Bundle;

import io.reactivex.Single;

import java.io.File;

import com.nordelor.keyboard.ad.adsdk.result.AdSource;
import com.sylario.coolkeyboard.base.mvp.IModel;
import com.sylario.coolkeyboard.base.mvp.BaseView;

public interface RecognizeContract {

    interface RecognizeModel extends IModel {

        /**
         * Decodes the image taken by the camera, rotates, mirrors and scales it, and saves it compressed.
         *
         * @param data   image bytes
         */
        Single<File> processPhoto(byte[] data, int width, int height, int facing);

        /**
         * Uploads the processed image and reports the result to the callback.
         */
        void uploadPhoto(File file, String gender, ResultCallback<String, Integer> callback);

        Single<Bundle> requestFaceAnalysis(String imageName, String gender);

        void loadAd(Activity activity);

        AdSource getAd();

        void destroy();
    }

    interface RecognizeView extends BaseView {

        void onPermissionDenied();

        void onPictureReady(File file);

        void onRecognized(Bundle result);

        void onFailed(int type);

    }

    interface ResultCallback<S, E> {

        void onSuccess(S result);

        void onError(E args);

    }
}
