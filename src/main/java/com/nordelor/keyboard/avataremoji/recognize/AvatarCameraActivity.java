/*
 * Runs the camera screen that captures a face photo, hands it to a RecognizePresenter for
 * processing, upload and analysis, and then opens PortraitActivity with the outcome. A shutter tap
 * calls CameraView.takePicture, and the capture callback passes the JPEG bytes to the presenter.
 * The presenter calls back onPictureReady, and later onRecognized or onFailed. While the analysis
 * runs, ProgressHandler shows a simulated percentage and reports failure itself if it reaches 95
 * first. The isCapturing flag, set once a picture is taken, stops the camera and light sensor from
 * restarting and blocks further shots. Skip, permission denial, failure and success each start
 * PortraitActivity and finish this screen.
 */
package com.nordelor.keyboard.avataremoji.recognize;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordelor.keyboard.avataremoji.portrait.PortraitActivity;
import com.nordelor.keyboard.avataremoji.recognize.RecognizeContract.RecognizeView;
import com.nordelor.keyboard.avataremoji.statistics.StatisticsHelper;
import com.nordelor.keyboard.avataremoji.widget.CameraScanView;
import com.nordelor.keyboard.base.BaseAppCompatActivity;
import com.nordelor.keyboard.gif.GlideHelper;
import com.nordelor.keyboard.preferences.WeakActivityHandler;
import com.nordelor.keyboard.store.util.ClickThrottle;
import com.nordelor.keyboard.store.util.NetworkUtils;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.sylario.coolkeyboard.base.camera.CameraView;
import com.sylario.coolkeyboard.base.utils.ToastUtil;
import com.lezhuan.luckykeyboard.R;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class AvatarCameraActivity extends BaseAppCompatActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback, RecognizeView, LightSensorDetector.OnLightChangedListener {

    private static final String TAG = "AvatarEmoji_Camera";

    private CameraScanView scanView;
    private ProgressBar progressBar;
    private TextView progressText;
    private View progressContainer;
    private ImageView pictureView;
    private TextView skipButton;
    private View confirmButton;

    private View tipContainer;
    private ImageView takePictureButton;
    private ImageView recognizeTipButton;
    private View recognizeGuide;
    private CameraView cameraView;

    private ViewGroup adContainer;

    private RecognizePresenter presenter;

    private String gender;
    private int entrance;

    /**
     * Set to true after the first picture and never cleared here, so onResume no longer restarts
     * the camera or light sensor and the shutter case in clickListener ignores later taps.
     */
    private AtomicBoolean isCapturing = new AtomicBoolean(false);
    /**
     * Shared by every button through clickListener; any click it reports as fast is dropped before
     * the switch runs.
     */
    private ClickThrottle clickThrottle = new ClickThrottle(500);

    private LightSensorDetector lightSensor;

    /**
     * Keeps the low-light toast to at most once per activity instance; onResume checks it before
     * registering the sensor again.
     */
    private boolean brightnessTipShown = false;

    private ProgressHandler progressHandler;

    /**
     * The extra keys "gender" and "ENTRANCE" must match the ones readIntentExtras reads back.
     */
    public static void start(Context context, String gender, int entrance) {
        Intent intent = new Intent(context, AvatarCameraActivity.class);
        intent.putExtra("gender", gender);
        intent.putExtra("ENTRANCE", entrance);
        context.startActivity(intent);
    }

    private CameraView.CaptureCallback cameraCallback = new CameraView.CaptureCallback() {
        @Override
        public void onCameraOpened(CameraView cameraView) {

        }

        @Override
        public void onCameraClosed(CameraView cameraView) {

        }

        @Override
        public void onPictureTaken(CameraView view, byte[] data) {
            // The view's measured size and orientation become the target size and facing for
            // decoding. The camera is stopped and isCapturing set so that neither a resume nor
            // another tap takes a second photo while processing runs in the background.
            ToastUtil.show(getResources().getString(R.string.recognize_pic_taken));
            presenter.recognize(data, cameraView.getMeasuredWidth(), cameraView.getMeasuredHeight(),
                    cameraView.getOrientation());
            cameraView.stop();
            isCapturing.set(true);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Applies to all four buttons, so a double tap on the shutter cannot queue two
            // captures.
            if (clickThrottle.isFastClick()) {
                return;
            }
            switch (v.getId()) {
                case R.id.btn_skip:
                    // Cancels pending progress ticks so the handler cannot call onFailed after
                    // this screen has already moved to the portrait.
                    progressHandler.stop();
                    goToPortrait();
                    break;
                case R.id.take_picture:
                    if (null != cameraView && !isCapturing.get()) {
                        // If permission is still missing, the request is made again instead of
                        // shooting; the tap has no other effect.
                        if (!AndPermission.hasPermissions(AvatarCameraActivity.this, Manifest.permission.CAMERA)) {
                            presenter.requestCameraPermission(AvatarCameraActivity.this);
                            return;
                        }
                        // Network is checked before capture because the processed photo must be
                        // uploaded; without it only the tip dialog is shown.
                        if (NetworkUtils.isNetworkAvailable(AvatarCameraActivity.this)) {
                            cameraView.takePicture();
                        } else {
                            TipDialog.create().show(getSupportFragmentManager(), "dialog");
                        }
                    }
                    break;
                case R.id.ic_recognize_tip:
                    recognizeGuide.setVisibility(View.VISIBLE);
                    break;
                case R.id.btn_confirm:
                    recognizeGuide.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new RecognizePresenter();
        presenter.attachView(this);
        // Requested before the layout is set; a denial ends in onPermissionDenied, which leaves
        // for the portrait screen.
        presenter.requestCameraPermission(this);
        setContentView(R.layout.activity_camera);
        cameraView = (CameraView) findViewById(R.id.camera);
        cameraView.setCaptureCallback(cameraCallback);
        scanView = (CameraScanView) findViewById(R.id.im_mask);
        takePictureButton = (ImageView) findViewById(R.id.take_picture);
        tipContainer = findViewById(R.id.tip_container);
        skipButton = (TextView) findViewById(R.id.btn_skip);
        pictureView = (ImageView) findViewById(R.id.im_picture);
        recognizeTipButton = (ImageView) findViewById(R.id.ic_recognize_tip);
        recognizeGuide = findViewById(R.id.recognize_guide_layout);
        confirmButton = findViewById(R.id.btn_confirm);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        progressText = (TextView) findViewById(R.id.progress_text);
        progressContainer = findViewById(R.id.progress_container);
        // The ad container id comes from the Google Play services R class, not from this app's R.
        adContainer = (ViewGroup)findViewById(com.google.android.gms.R.id.ad_container);

        skipButton.setOnClickListener(clickListener);
        takePictureButton.setOnClickListener(clickListener);
        recognizeTipButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);

        progressHandler = new ProgressHandler(this);

        lightSensor = new LightSensorDetector(getApplicationContext());
        lightSensor.setListener(this);

        this.readIntentExtras(this.getIntent());

        presenter.loadAd(this);
    }

    private void readIntentExtras(Intent intent) {
        if (intent == null) {
            return;
        }
        // Defaults to 2 when the extra is absent; gender stays null if it was not passed.
        entrance = intent.getIntExtra("ENTRANCE", 2);
        this.gender = intent.getStringExtra("gender");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the preview only once permission exists and no picture has been taken; on first
        // launch the permission prompt may still be open here.
        if (AndPermission.hasPermissions(this, Manifest.permission.CAMERA) && !isCapturing.get()) {
            cameraView.start();
        }
        if (!brightnessTipShown && !isCapturing.get()) {
            lightSensor.startListening();
        }
    }

    @Override
    protected void onPause() {
        // The sensor and camera are both released on every pause; onResume decides from the flags
        // whether to restart them.
        lightSensor.stopListening();
        cameraView.stop();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Checked by onFailed and onRecognized, because presenter results and progress ticks can
        // still arrive while the activity is torn down.
        this.destroyed = true;
        // Clears queued ticks before dropping the handler, so no tick runs against a destroyed
        // screen.
        progressHandler.removeCallbacksAndMessages(null);
        progressHandler = null;
        lightSensor = null;
        super.onDestroy();
        // presenter.destroy detaches this view and destroys the model, which cancels an unfinished
        // upload and releases the banner.
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
    }

    private void goToPortrait() {
        PortraitActivity.start(this, this.gender, this.entrance);
        finish();
    }

    /**
     * Swaps the tip area for the progress area, hides the shutter, starts the scan animation and
     * shows the banner ad.
     */
    private void showProgress() {
        tipContainer.setVisibility(View.GONE);
        progressContainer.setVisibility(View.VISIBLE);
        takePictureButton.setVisibility(View.GONE);
        scanView.startScan();
        showAd();
    }

    public void showAd(){
        adContainer.setVisibility(View.VISIBLE);
        takePictureButton.setVisibility(View.GONE);
        presenter.showAd(adContainer);
    }

    ////////////////////////// OnLightChangedListener

    @Override
    public void onLightChanged(boolean bright) {
        // Only the first dark reading before capture shows the toast; listening then stops, and
        // the flag keeps onResume from starting it again.
        if (!brightnessTipShown && !bright && !isCapturing.get()) {
            brightnessTipShown = true;
            ToastUtil.show(getResources().getString(R.string.recognize_increase_brightness));
            lightSensor.stopListening();
        }
    }

    ////////////////////////// Presenter callbacks

    @Override
    public void onPermissionDenied() {
        goToPortrait();
    }

    @Override
    public void onPictureReady(File file) {
        // Replaces the live preview with the processed image, starts the upload and analysis, and
        // restarts simulated progress from 0.
        GlideHelper.withActivity(this)
                .load(file)
                .into(pictureView);
        presenter.uploadAndGenerate(file, this.gender);
        progressHandler.start();
        cameraView.setVisibility(View.GONE);
        pictureView.setVisibility(View.VISIBLE);

        showProgress();
    }

    private boolean destroyed;

    @Override
    public void onFailed(int code) {
        DebugLog.log(TAG, "");
        // The finishing and destroyed guard keeps a late failure from opening a second
        // PortraitActivity.
        if (isFinishing() ||  destroyed) {
            return;
        }
        progressHandler.stop();
        // Code 1 comes from the progress timeout and code 2 from a failed analysis; both record a
        // statistic. Code 3, a processing or upload error, records none here.
        if (2 == code || 1 == code) {
            StatisticsHelper.commitAvatar("1", "2");
        }
        PortraitActivity.start(this, this.gender, this.entrance, null, true);
        finish();
    }

    @Override
    public void onRecognized(Bundle result) {
        // The bar jumps to 100 before the guard, so the full value is drawn even when navigation
        // is skipped.
        updateProgress(100);
        DebugLog.log(TAG, "");
        if (isFinishing() ||  destroyed) {
            return;
        }
        progressHandler.stop();
        PortraitActivity.start(this, this.gender, this.entrance, result, false);
        StatisticsHelper.commitAvatar("1", "1");
        finish();
    }

    private void updateProgress(int progress) {
        // The formatted string receives the percentage as its argument, e.g. 42 for a bar at 42.
        progressText.setText(getResources().getString(R.string.avatar_generating, progress));
        progressBar.setProgress(progress);
    }

    /**
     * Advances a simulated progress while the recognition runs; gives up at 95.
     */
    private static final class ProgressHandler extends WeakActivityHandler<AvatarCameraActivity> {

        private long startTime;
        private int progress = 0;

        public ProgressHandler(AvatarCameraActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AvatarCameraActivity activity = getActivity();
            if (activity == null) {
                return;
            }

            // Each tick adds 1. Ticks are 142 ms apart up to 70, so 71 is reached after 71 × 142 =
            // 10082 ms. They are then 800 ms apart, so 95 arrives after 10082 + 24 × 800 = 29282
            // ms, about 29 s. At 95 the handler calls onFailed(1) instead of scheduling another
            // tick.
            if (msg.what == 0) {
                progress += 1;
                activity.updateProgress(progress);
                if (progress >= 95) {
                    activity.onFailed(1);
                    return;
                }
                // Removing any queued tick before posting keeps at most one pending message, so
                // the count cannot speed up.
                removeMessages(0);
                sendMessageDelayed(obtainMessage(0), progress <= 70 ? 142 : 800);
            }
        }

        public void start() {
            startTime = System.currentTimeMillis();
            progress = 0;
            // Resets the counter and drops any old tick, so calling start twice does not run two
            // chains.
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), 142);
        }

        public void stop() {
            removeMessages(0);
        }
    }
}
