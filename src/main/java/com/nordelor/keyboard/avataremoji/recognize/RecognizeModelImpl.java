/*
 * Implements the recognition model. It turns raw camera bytes into a downscaled, correctly
 * oriented JPEG in a scratch directory and uploads it through an OssUploader. It then queries a
 * face-analysis HTTP endpoint and maps the JSON reply to a Bundle of portrait part indices and
 * colour names. processPhoto and requestFaceAnalysis return Singles whose work runs only on
 * subscription, so the caller chooses the thread. uploadPhoto is callback based and keeps its task
 * so destroy can cancel it. requestFaceAnalysis stores the gender in a field that getColorName
 * reads while parsing. Banner ads are delegated to the AvatarAdManager singleton.
 */
package com.nordelor.keyboard.avataremoji.recognize;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.base.http.HttpManager;
import com.base.http.call.HttpCall;
import com.base.http.request.HttpRequest;
import com.base.http.response.HttpResponse;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.store.faceapi.FaceApiClient;
import com.nordelor.keyboard.ad.adsdk.result.AdSource;
import com.nordelor.keyboard.avataremoji.TextConverter;
import com.nordelor.keyboard.avataremoji.data.AvatarPaths;
import com.nordelor.keyboard.avataremoji.portrait.files.PortraitFiles;
import com.nordelor.keyboard.avataremoji.recognize.RecognizeContract.RecognizeModel;
import com.nordelor.keyboard.avataremoji.recognize.RecognizeContract.ResultCallback;
import com.nordelor.keyboard.ad.avatar.AvatarAdManager;
import com.nordelor.keyboard.common.util.FileUtil;
import com.nordelor.keyboard.oss.OssUploader;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.sylario.coolkeyboard.base.camera.base.CameraImageUtil;
import com.lezhuan.luckykeyboard.R;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONObject;

public class RecognizeModelImpl implements RecognizeModel {

    private static final String TAG = "AvatarEmoji_Camera";

    private OssUploader ossClient;
    /**
     * Set by requestFaceAnalysis and read by getColorName, so colour names follow the gender of
     * the latest request.
     */
    private String gender;
    /**
     * Holds the in-flight upload; the completion handlers clear it, so destroy cancels only an
     * upload that is still running.
     */
    private OSSAsyncTask uploadTask;

    public RecognizeModelImpl() {
        ossClient = new OssUploader(CoolKeyboardApplication.getAppContext(), "", "");
    }

    @Override
    public void destroy() {
        // Only an unfinished upload is cancelled. After destroy the uploader is gone, so this
        // instance must not upload again.
        if (uploadTask != null && !uploadTask.isCompleted()) {
            uploadTask.cancel();
        }
        ossClient = null;
        AvatarAdManager.getInstance().destroyBanner();
    }

    @Override
    public Single<File> processPhoto(final byte[] data, final int width, final int height, final int facing) {
        // Nothing below runs until a subscriber attaches; the presenter subscribes on the io
        // scheduler.
        return Single.create(new SingleOnSubscribe<File>() {
            @Override
            public void subscribe(SingleEmitter<File> e) throws Exception {
                File cacheDir = getCacheDir();
                // The whole scratch directory is wiped before each photo, so only the latest raw
                // and compressed files remain.
                FileUtil.deleteRecursive(cacheDir);
                FileUtil.makeDirs(cacheDir.getAbsolutePath());
                // The raw bytes are written out only so CameraImageUtil can read their EXIF
                // rotation; if the write fails, the degree stays 0 and no rotation is applied.
                File originFile = new File(cacheDir, System.currentTimeMillis() + ".jpg");
                int degree = 0;
                if (writeBytes(originFile, data)) {
                    degree = CameraImageUtil.readDegree(originFile.getAbsolutePath());
                }
                Bitmap bitmap = decodeBitmap(data, degree, width, height, facing);
                // A second timestamped file receives the result, compressed by TextConverter with
                // quality argument 50.
                File file = new File(getCacheDir(), System.currentTimeMillis() + "_compress.jpg");
                TextConverter.compressToFile(bitmap, file.getAbsolutePath(), 50);
                e.onSuccess(file);
            }
        });
    }

    @Override
    public void uploadPhoto(final File file, final String gender, final ResultCallback<String, Integer> callback) {
        // The object key is the compressed file's name. The same string is passed to onSuccess and
        // later embedded in the image URL sent for analysis.
        final String imageName = "" + file.getName();
        uploadTask = ossClient.upload("coolkeyboard", imageName, file.getPath(), new OSSCompletedCallback() {
            @Override
            public void onSuccess(OSSRequest oSSRequest, OSSResult oSSResult) {
                this.handleSuccess((PutObjectRequest)oSSRequest, (PutObjectResult)oSSResult);
            }

            @Override
            public void onFailure(OSSRequest oSSRequest, ClientException clientException, ServiceException serviceException) {
                this.handleFailure((PutObjectRequest)oSSRequest, clientException, serviceException);
            }

            private void handleSuccess(PutObjectRequest request, PutObjectResult result) {
                DebugLog.log(TAG, "");
                callback.onSuccess(imageName);
                // Cleared after success so a later destroy does not try to cancel a finished task.
                uploadTask = null;
            }

            // The client exception is logged when present, otherwise the service exception; either
            // way the caller receives error code 3.
            private void handleFailure(PutObjectRequest request, ClientException exception, ServiceException serviceException) {
                if (exception != null) {
                    DebugLog.logDebugError(TAG, "", exception);
                }
                else if (serviceException != null) {
                    DebugLog.logDebugError(TAG, "", serviceException);
                }
                callback.onError(3);
                uploadTask = null;
            }

        }, null);
    }

    @Override
    public Single<Bundle> requestFaceAnalysis(final String imageName, String gender) {
        // Must be stored before the Single runs, because the parsing inside it looks up colour
        // arrays through this field.
        this.gender = gender;
        // request face analysis
        String deviceId = DeviceIdProvider.encryptedDeviceInfo(CoolKeyboardApplication.getAppContext());
        // The base URL comes from shared preferences with a built-in fallback. The request is
        // built eagerly here, so its timestamp reflects this call and not the later subscription.
        final HttpRequest request = HttpManager.newRequest().url(CoolKeyboardApplication.getAppContext().getSharedPreferences(FaceApiClient.PREFS, Context.MODE_PRIVATE).getString("face_analysis_url", "http://api.example"))
                .path("/api/public/v1/research/face_analysis4")
                .header(true, "Authorization", "")
                .addHeader("X-Encrypt-Device", "1")
                .param("api_key", "")
                .param("timestamp", String.valueOf(System.currentTimeMillis()))
                .param("device", deviceId)
                .param("imgUrl", "http://images.example/" + imageName)
                .param("gender", "girl".equals(gender) ? "0" : "1")
                .build();

        return Single.create(new SingleOnSubscribe<Bundle>() {
            @Override
            public void subscribe(SingleEmitter<Bundle> e) throws Exception {
                // execute blocks, so this runs on whatever thread subscribes; the presenter uses
                // the io scheduler.
                HttpCall httpcall = new HttpCall(request);
                HttpResponse resp = httpcall.execute();
                // A null response or an unsuccessful status becomes an error with a fixed message,
                // which the presenter reports as failure code 2.
                if (resp != null && resp.isSuccessful()) {
                    DebugLog.log(TAG, "onComplete response = " + resp.body());
                    try {
                        JSONObject obj = new JSONObject(resp.body());
                        // optString returns "" and optInt returns 0 for a missing key, so an
                        // absent colour falls back to index 0.
                        String ethnicity = obj.optString("face_type");
                        int skinColor = obj.optInt("skin_color");
                        String browType = obj.optString("eyebrow");
                        int eyeColor = obj.optInt("eye_color");
                        String eyeType = obj.optString("eye_type");
                        String headType = obj.optString("hair");
                        int headColor = obj.optInt("hair_color");
                        Bundle bundle = new Bundle();
                        // Shape fields go through PortraitFiles.extractIndex, while the integer
                        // colour fields are turned into names from the gender's string arrays.
                        bundle.putString("face", PortraitFiles.extractIndex(ethnicity));
                        bundle.putString("facecolor", getColorName("facecolor", skinColor));
                        bundle.putString("eyebrow", PortraitFiles.extractIndex(browType));
                        bundle.putString("eyecolor", getColorName("eyecolor", eyeColor));
                        bundle.putString("eyes", PortraitFiles.extractIndex(eyeType));
                        bundle.putString("hair", PortraitFiles.extractIndex(headType));
                        bundle.putString("haircolor", getColorName("haircolor", headColor));
                        bundle.putString("image_name", imageName);
                        e.onSuccess(bundle);
                    } catch (Exception e1) {
                        DebugLog.log(TAG, "parseResponse error: " + e1);
                        e.onError(e1);
                    }
                } else {
                    e.onError(new Exception("自定义表情人脸识别接口请求失败"));
                }
            }
        });
    }

    @Override
    public void loadAd(Activity activity) {
        AvatarAdManager.getInstance().loadBanner(activity);
    }

    @Override
    public AdSource getAd() {
        return AvatarAdManager.getInstance().getBannerAd();
    }

    /**
     * Example: gender "boy", type "haircolor" and index 2 give the third entry of
     * R.array.boy_haircolor.
     */
    private String getColorName(String type, int index) {
        int arrayId = getColorArrayRes(gender, type);
        return CoolKeyboardApplication.getAppContext().getResources().getStringArray(arrayId)[index];
    }

    /**
     * Returns -1 for any other gender or colour type, so the resource lookup throws and the
     * parser's catch turns it into an error.
     */
    private int getColorArrayRes(String gender, String colorType) {
        int arrayId = -1;
        if ("boy".equals(gender)) {
            if ("facecolor".equals(colorType)) {
                arrayId = R.array.boy_facecolor;
            } else if ("haircolor".equals(colorType)) {
                arrayId = R.array.boy_haircolor;
            } else if ("eyecolor".equals(colorType)) {
                arrayId = R.array.boy_eyecolor;
            }
        } else if ("girl".equals(gender)) {
            if ("facecolor".equals(colorType)) {
                arrayId = R.array.girl_facecolor;
            } else if ("haircolor".equals(colorType)) {
                arrayId = R.array.girl_haircolor;
            } else if ("eyecolor".equals(colorType)) {
                arrayId = R.array.girl_eyecolor;
            }
        }
        return arrayId;
    }

    /**
     * Decodes in two passes: the first reads only the dimensions, to pick a power-of-two sample
     * size; the second decodes the pixels at that reduced size.
     */
    private Bitmap decodeBitmap(byte[] data, int degree, int width, int height, int facing) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, width, height);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // The EXIF rotation is applied first, then a horizontal mirror when facing is 1.
        if (degree != 0) {
            bitmap = CameraImageUtil.rotate(bitmap, degree);
        }
        if (facing == 1) {
            bitmap = CameraImageUtil.flip(bitmap, -1.0F, 1.0F);
        }
        // The ratio uses the decoded height held in options, not the rotated bitmap. For example,
        // a height of 1000 gives 500 / 1000 = 0.5; at 500 or less no scaling is done.
        int targetWidth = 500;
        if (options.outHeight > targetWidth) {
            float ratio = (float)targetWidth / options.outHeight;
            return TextConverter.scaleBitmap(bitmap, ratio);
        }
        return bitmap;
    }

    /**
     * Doubles the sample size while both halves still exceed the request. For a 4000×3000 image
     * and a request of 720×1280: 2000 > 720 and 1500 > 1280 gives 2, then 1000 > 720 but 750 is
     * not > 1280, so it stops at 2.
     */
    private int calculateSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (width > reqWidth || height > reqHeight) {
            int halfWidth = width / 2;
            int halfHeight = height / 2;
            while (halfWidth / inSampleSize > reqWidth && halfHeight / inSampleSize > reqHeight) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    private File getCacheDir() {
        // getExternalFilesDir returns null when external storage is unavailable; the fixed
        // AvatarPaths directory is used then.
        File cacheDir = CoolKeyboardApplication.getAppContext().getExternalFilesDir("recognize");
        if (cacheDir == null) {
            cacheDir = new File(AvatarPaths.RECOGNIZE_DIR);
        }
        return cacheDir;
    }

    /**
     * Returns false on any IOException. The close in finally also covers a failed write; a second
     * close after success has no effect.
     */
    private boolean writeBytes(File originFile, byte[] data) {
        boolean success = true;
        OutputStream os = null;
        try {
            os = new FileOutputStream(originFile);
            os.write(data);
            os.close();
        } catch (IOException e) {
            success = false;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
        }
        return success;
    }

}
