/*
 * Runs one aging pass for a local photo. It checks the file and the network, then chains
 * AgingModel's upload, face detection and report generation into one Single, can hold the result
 * until a set time, and delivers it on the main thread. Image info and face info are kept in
 * fields during the chain so callers can read them afterwards. setModel, setImagePath and setAge
 * must be called before a run. The one disposable is cleared by dispose and by onComplete, which
 * then starts a new run for the same path.
 */
package com.nordelor.keyboard.store.aging.model;

import android.text.TextUtils;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.store.aging.stats.AgingStats;
import com.nordelor.keyboard.store.faceapi.adapt.FaceDetectReq;
import com.nordelor.keyboard.store.faceapi.adapt.FaceGenerateReq;
import com.nordelor.keyboard.store.faceapi.entity.DeviceInfo;
import com.nordelor.keyboard.store.faceapi.entity.FaceInfo;
import com.nordelor.keyboard.store.faceapi.entity.OldReportDTO;
import com.nordelor.keyboard.store.faceapi.entity.S3ImageInfo;
import com.nordelor.keyboard.store.faceapi.except.FaceDetectException;
import com.nordelor.keyboard.store.faceapi.except.FaceGenerateException;
import com.nordelor.keyboard.store.faceapi.except.NoNetworkException;
import com.nordelor.keyboard.store.faceapi.except.UploadException;
import com.nordelor.keyboard.store.faceapi.util.KeyUtils;
import com.sylario.coolkeyboard.base.camera.base.Size;
import com.sylario.coolkeyboard.base.utils.BitmapUtils;
import com.sylario.coolkeyboard.base.utils.FileUtils;
import com.sylario.coolkeyboard.base.utils.LogUtils2;
import com.sylario.coolkeyboard.base.utils.NetUtils;

import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.TimeUnit;

/**
 * <p> Describe：老化处理（内含两个步骤：1. 图片检测  2. 老化报告生成）
 */

public class AgingRequest extends BaseRequest<OldReportDTO> {

    /**
     * Holds the current chain's subscription; each submitImage replaces it, so only the latest run
     * can be cancelled.
     */
    private Disposable disposable;
    private String imagePath;
    private int age;
    private FaceInfo faceInfo;
    private S3ImageInfo imageInfo;
    private AgingModel model;
    private int gender;

    @Override
    protected void onComplete(boolean notify) {
        super.onComplete(notify);

        if (this.disposable != null) {
            disposable.dispose();
            disposable = null;
        }

        resetState();

        startDetect(imagePath);
    }

    public void setModel(AgingModel model) {
        this.model = model;
    }

    public AgingModel getModel() {
        return model;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getAge() {
        return this.age;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public FaceInfo getFaceInfo() {
        return faceInfo;
    }

    public S3ImageInfo getImageInfo() {
        return imageInfo;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * An empty or missing path fails with FileNotFoundException and a missing network with
     * NoNetworkException, both through onError and before any upload.
     */
    void startDetect(String src) {
        if (TextUtils.isEmpty(src) || !FileUtils.exists(src)) {
            onError(new FileNotFoundException());
            return;
        }

        // 未连接上网络的处理逻辑
        if (!NetUtils.isNetworkAvailable(CoolKeyboardApplication.getAppContext())) {
            onError(new NoNetworkException("network is unavailable"));
            return;
        }

        // 结果最早在 2 秒后返回
        long time = System.currentTimeMillis() + 2000;
        // The absolute deadline becomes delayDuration, and delay waits only for what remains: a
        // chain taking 500 ms waits about 1500 ms more, while one taking 3 s is not held at all.
        submitImage(src, age, time, this::onResult, this::onError);
    }

    private void onDetectDone(Object oldReportDTO) throws Exception {
        setLoading(false);
        onResult((OldReportDTO) null);
    }

    private void onStepError(Throwable throwable) throws Exception {
        onError(throwable);
        setLoading(false);
    }

    @Override
    protected void onResult(OldReportDTO oldReportDTO) {
        if (oldReportDTO == null) {
            OldReportData data = new OldReportData();
            data.setSourcePath(imagePath);
            data.setGender(gender);
        }

        super.onResult(oldReportDTO);
    }


    /**
     * Returns false only when building the image info throws, for example while reading the size
     * or MD5; later failures inside the chain reach onError after true has been returned.
     */
    public boolean submitImage(String src, final int age, final Long delayDuration,
                               final Consumer<OldReportDTO> onSuccess, final Consumer<Throwable> onError) {
        try {
            File image = new File(src);
            final String imageKey = KeyUtils.newImageKey();
            final String md5 = FileUtils.getMd5(image);
            Size dimension = BitmapUtils.getImageSize(src);
            final S3ImageInfo imageInfo = new S3ImageInfo();
            imageInfo.setWidth(dimension.getWidth());
            imageInfo.setHeight(dimension.getHeight());
            imageInfo.setKey(imageKey);
            imageInfo.setMd5(md5);

            // Each step feeds the next: the upload emits the image info, which becomes a detect
            // request, and the detected face becomes a generate request for the chosen age; the
            // first failing step skips the rest.
            Single<OldReportDTO> step = getModel()
                    .uploadImage(imageKey, image, imageInfo, gender, "")
                    // 处理人脸检测跳转
                    .map(I -> buildDetectRequest(age, I))
                    .flatMap(this::detectFace)
                    // 处理老化请求跳转
                    .map(F -> buildGenerateRequest(age, F))
                    .flatMap(this::generateReport);

            if (delayDuration != null) {
                step = step.flatMap((Function<OldReportDTO, SingleSource<OldReportDTO>>) R -> delayResult(delayDuration, R));
            }

            // Work starts on an io thread and results are observed on the main thread, where
            // notifySuccess and notifyError turn loading off.
            disposable = step
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(R -> notifySuccess(age, onSuccess, R),
                            e -> notifyError(onError, e));

            return true;
        } catch (Exception e) {
            setLoading(false);
            return false;
        }
    }

    // 创建人脸检测请求
    private FaceDetectReq buildDetectRequest(int age, S3ImageInfo imageInfo) throws Exception {
        // Kept because buildGenerateRequest attaches this image info to the second request.
        this.imageInfo = imageInfo;
        return new FaceDetectReq(new DeviceInfo(), imageInfo);
    }

    private SingleSource<FaceInfo> detectFace(FaceDetectReq req) throws Exception {
        return getModel()
                .detectFace(req, "")
                .subscribeOn(Schedulers.io());
    }

    // 生成老化报告请求
    private FaceGenerateReq buildGenerateRequest(int age, FaceInfo faceInfo) throws Exception {
        // Kept so getFaceInfo can return it after the run.
        this.faceInfo = faceInfo;
        FaceGenerateReq req = new FaceGenerateReq();
        req.setAge(age);
        req.readFromFaceInfo(faceInfo);
        req.setImage(imageInfo);
        req.setDevice(new DeviceInfo());
        return req;
    }

    private SingleSource<OldReportDTO> generateReport(FaceGenerateReq req) throws Exception {
        return getModel()
                .generateReport(req, "")
                .subscribeOn(Schedulers.io());
    }

    private SingleSource<OldReportDTO> delayResult(Long duration, OldReportDTO R) throws Exception {
        return delay(duration, R);
    }

    /**
     * An exception thrown by the caller's success consumer is logged and swallowed, so it never
     * reaches the error path.
     */
    private void notifySuccess(int age, Consumer<OldReportDTO> onSuccess, OldReportDTO R) throws Exception {
        setLoading(false);
        if (onSuccess != null) {
            try {
                onSuccess.accept(R);
            } catch (Exception e) {
                LogUtils2.error(
                        "Aging",
                        e,
                        ""
                );
            }
        }
    }

    private void notifyError(Consumer<Throwable> onError, Throwable throwable) throws Exception {
        setLoading(false);
        // Upload, detection and generation errors were already counted in AgingModel; anything
        // else, such as NoNetworkException, is recorded once here as -10.
        if (!(throwable instanceof UploadException ||
                throwable instanceof FaceDetectException ||
                throwable instanceof FaceGenerateException)) {
            AgingStats.statResult(-10, "");
        }

        if (onError != null) {
            onError.accept(throwable);
        }
    }

    /**
     * 延时到指定的时间点
     *
     * @return 延时执行；返回指定的result数据
     */
    <T> Single<T> delay(final long duration, final T result) {
        // duration is an absolute time in epoch milliseconds; a deadline that has already passed
        // gives a negative interval, which is clamped to 0 so the result is emitted at once.
        long interval = duration - System.currentTimeMillis();
        interval = Math.max(interval, 0);

        // selectFirst returns the original result, so the value that comes out equals the value
        // passed in.
        return Single.just(result)
                .delay(interval, TimeUnit.MILLISECONDS)
                .map(R -> (T) selectFirst(result, R));
    }

    /**
     * Waits until the absolute time duration, then passes traceId to onSuccess on the main thread;
     * the caller owns the returned disposable.
     */
    public Disposable subscribe(long duration, String traceId,
                                Consumer<Object> onSuccess, Consumer<Throwable> onError) {
        return delay(duration, traceId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess, onError);
    }

    @Override
    public void dispose() {
        super.dispose();

        // Disposes only an active chain, which cancels the running upload or service call through
        // the emitter disposables set in AgingModel.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }

    private static Object selectFirst(Object source, Object R) throws Exception {
        return source;
    }
}
