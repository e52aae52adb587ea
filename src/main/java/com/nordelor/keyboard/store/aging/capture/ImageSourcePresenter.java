/*
 * Gets a user image either by gallery pick or by grabbing the camera preview, writes it under a
 * cache directory, and reports the resulting path. prepareOutputDir should run first so the
 * directory exists. Picked images go to the view through showUploadResult, while camera frames go
 * to the OnImageReadyListener, which attachView takes from the activity when it implements that
 * interface. Camera permission is requested through AndPermission, and its callbacks hold the
 * presenter only weakly.
 */
package com.nordelor.keyboard.store.aging.capture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.TextureView;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.store.aging.view.UploadView;
import com.nordelor.permission.PermissionAction;
import com.nordelor.permission.PermissionDialogs;
import com.sylario.coolkeyboard.base.camera.CameraView;
import com.sylario.coolkeyboard.base.mvp.BaseModel;
import com.sylario.coolkeyboard.base.mvp.BasePresenter;
import com.sylario.coolkeyboard.base.utils.BitmapUtils;
import com.sylario.coolkeyboard.base.utils.FileUtils;
import com.yanzhenjie.permission.AndPermission;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.UUID;

public class ImageSourcePresenter
    extends BasePresenter<BaseModel, UploadView> {

  /**
   * Default directory for picked and captured images; a saved "OUTPUT_DIR" can replace it in
   * prepareOutputDir.
   */
  String outputDir = FileUtils.joinPath(CoolKeyboardApplication.getAppContext().getCacheDir().getPath(),
      "aging");

  private OnImageReadyListener listener;

  /**
   * Set to new random names on each pick or photo; compressPath is always imagePath plus
   * "_compress".
   */
  String imagePath;
  String compressPath;

  Fragment fragment;
  Activity activity;

  public ImageSourcePresenter(Fragment fragment, Activity activity) {
    this.activity = activity;
    this.fragment = fragment;
  }

  @Override
  public void attachView(UploadView ageUploadView) {
    super.attachView(ageUploadView);
    if (activity instanceof OnImageReadyListener) {
      setOnImageReadyListener((OnImageReadyListener) activity);
    }
  }

  /**
   * 准备输出目录
   */
  public void prepareOutputDir(Bundle savedInstanceState) {
    // Only a non-empty saved path replaces the current directory.
    if (savedInstanceState != null) {
      String path = savedInstanceState.getString("OUTPUT_DIR");
      if (!TextUtils.isEmpty(path)) {
        outputDir = path;
      }
    }
    File outDir = new File(outputDir);
    if (!outDir.exists()) {
      outDir.mkdirs();
    } else if (!outDir.isDirectory()) {
      outDir.delete();
      outDir.mkdirs();
    }
  }

  public void requestCameraPermission() {
    // A weak reference keeps pending permission callbacks from holding the presenter; each
    // callback checks it for null first.
    WeakReference<ImageSourcePresenter>
        thiz = new WeakReference<>(this);
    AndPermission.with(activity)
        .runtime()
        .permission("android.permission.CAMERA")
        .rationale(new PermissionAction())
        .onGranted(perms -> {
          ImageSourcePresenter presenter = thiz.get();
          if (presenter != null) {
            presenter.getView().hideLoading();
          }
        })
        .onDenied(perms -> {
          // The settings dialog appears only when the denial is permanent, the activity is still
          // set and the camera permission is still missing; its button handler does nothing.
          if (AndPermission.hasAlwaysDeniedPermission(fragment, perms)) {
            ImageSourcePresenter presenter = thiz.get();
            if (presenter != null && presenter.activity != null && !AndPermission.hasPermissions(
                CoolKeyboardApplication.getAppContext(), "android.permission.CAMERA")) {
              PermissionDialogs.showSettingDialog(presenter.activity,
                  perms,
                  (dialog, which) -> {

                  });
            }
          }
        })
        .start();
  }

  public void onPickResult(int requestCode, int resultCode, Intent data) {
    // Results for other request codes, or without data, are ignored; 22335 matches the code used
    // by pickImage.
    if (22335 == requestCode && null != data) {
      Uri uri = data.getData();
      if (uri == null) return;
      try {
        // E.g. outputDir/pic_<uuid>, with compressPath outputDir/pic_<uuid>_compress; only
        // imagePath is written here, and both are passed on to the view.
        imagePath = FileUtils.joinPath(outputDir, "pic_" + UUID.randomUUID().toString());
        compressPath = imagePath + "_compress";
        InputStream inputStream = activity.getContentResolver().openInputStream(uri);
        // The view hears nothing if the copy fails or any exception is thrown, since the catch
        // below swallows it.
        if (FileUtils.writeToFile(imagePath, inputStream)) {
          getView().showUploadResult(imagePath, compressPath);
        }
      } catch (Throwable t) {
      }
    }
  }

  public void pickImage() {
    Intent pickIntent = new Intent(Intent.ACTION_PICK);
    pickIntent.setType("image/*");
    // ACTION_PICK is preferred; GET_CONTENT is the fallback, and if neither resolves nothing
    // starts. Results arrive through the fragment, which should pass them to onPickResult.
    if (pickIntent.resolveActivity(activity.getPackageManager()) != null) {
      fragment.startActivityForResult(
          pickIntent, 22335);
    } else {
      Intent intent = createGetContentIntent();
      if (intent.resolveActivity(activity.getPackageManager()) != null) {
        fragment.startActivityForResult(intent, 22335);
      }
    }
  }

  private Intent createGetContentIntent() {
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        "image/*");
    // Restricts the chooser to images already on the device.
    intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
    return intent;
  }

  public void setOnImageReadyListener(OnImageReadyListener listener) {
    this.listener = listener;
  }

  /**
   * 拍照
   */
  public void takePhoto(CameraView cc) {
    // The frame is read afterwards from the stopped preview, and the preview is not restarted
    // here.
    cc.stopPreview();
    // Only compressPath is written by this route; imagePath names a file that takePhoto never
    // creates.
    imagePath = FileUtils.joinPath(outputDir, "camera_" + UUID.randomUUID());
    compressPath = imagePath + "_compress";
    // Both work and result stay on the main thread because TextureView.getBitmap must be called
    // from the UI thread.
    addDisposable(Single
        .create((SingleOnSubscribe<Object>) emitter -> cropCameraPhoto(cc, emitter))
        .subscribeOn(AndroidSchedulers.mainThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            path -> onPhotoCropped(cc, (String) path),
            throwable -> onCropError(throwable))
    );
  }

  private void cropCameraPhoto(CameraView cc, SingleEmitter emitter) throws Exception {
    TextureView v = (TextureView) cc.getCameraPreview().getView();
    // Reads the preview at half size, e.g. 720x1280 becomes 360x640, then saves it at quality 50.
    Bitmap cur = v.getBitmap(v.getWidth() / 2, v.getHeight() / 2);
    if (BitmapUtils.saveBitmap(cur, compressPath, 50)) {
      // An exception thrown in this method also reaches onCropError, because Single.create routes
      // it to the error path.
      emitter.onSuccess(compressPath);
    } else {
      emitter.onError(new Exception("crop photo error"));
    }
  }

  private void onPhotoCropped(CameraView cc, String path) throws Exception {
    if (listener != null) {
      // The degree passed on is the camera view's display orientation at the time the frame was
      // saved.
      listener.onImageReady(path, cc.getDisplayOrientation());
    }
  }

  private void onCropError(Throwable throwable) throws Exception {
    // On failure only the loading indicator is hidden; the listener is not called.
    getView().hideLoading();
  }

  @Override protected BaseModel createModel() {
    return null;
  }


  /**
   * Receives the saved camera frame path and its rotation in degrees; attachView picks up the
   * activity as listener when it implements this.
   */
  public interface OnImageReadyListener {

    void onImageReady(String path, int degree);

  }
}
