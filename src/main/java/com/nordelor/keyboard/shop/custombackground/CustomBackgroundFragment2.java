/*
 * Lets the user pick, crop, preview and clear the keyboard background for one screen orientation,
 * and set its transparency. Gallery picks, camera shots and crops are started through the host
 * fragment with a request code whose last digit is the orientation. The host hands each result
 * back to onActivityResult. Gallery (1) and camera (3) results go to the crop screen, and a crop
 * result (2) is saved and the drawable loader is restarted. Loader results and clears both end in
 * setBackground, which switches between the empty state and a keyboard preview drawn over the
 * chosen image. Transparency is read from theme settings on resume, pushed to the preview through
 * a handler while the seekbar moves, and written back on pause; newInstance sets the orientation,
 * context and host that all of this relies on.
 */
package com.nordelor.keyboard.shop.custombackground;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.FileProvider;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordelor.keyboard.AppConfig;
import com.nordelor.keyboard.CoolKeyboard;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.common.util.AppUtils;
import com.nordelor.keyboard.common.util.FileUtil;
import com.nordelor.keyboard.common.util.LayoutUtil;
import com.nordelor.keyboard.common.util.StorageUtil;
import com.nordelor.keyboard.cropImage.CropImageActivity;
import com.nordelor.keyboard.preferences.KeyboardPreview;
import com.nordelor.keyboard.preferences.view.HandwriteVisibilityListener;
import com.nordelor.keyboard.preferences.view.PreferenceItemSeekbarView;
import com.nordelor.keyboard.preferences.view.RippleView;
import com.nordelor.keyboard.shop.sticker.AlertDialogFragment;
import com.nordelor.keyboard.shop.sticker.BaseFragment;
import com.nordelor.keyboard.shop.custombackground.loader.DrawableLoader;
import com.nordelor.keyboard.statistics.StatisticsReporter;
import com.nordelor.keyboard.storeplugin.view.RotateView;
import com.nordelor.keyboard.theme.ThemeLayout;
import com.nordelor.keyboard.theme.ThemeSettings;
import com.nordelor.keyboard.ui.DesiredLayout;
import com.nordelor.permission.PermissionAction;
import com.nordelor.permission.PermissionDialogs;
import com.lezhuan.luckykeyboard.R;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.List;

public class CustomBackgroundFragment2 extends BaseFragment implements LoaderManager.LoaderCallbacks<Drawable>, View.OnClickListener, HandwriteVisibilityListener {
    /**
     * Folder under the app storage path where the camera writes its shot; launchCamera creates it,
     * and case 3 of onActivityResult reads the same file back by name.
     */
    private static final String cameraDir = StorageUtil.appDirPathWithSeparator + "DCIM/Camera/";
    private static final String cameraUriPrefix = "file://" + cameraDir;
    /**
     * Static, so it is shared by both orientation pages; it is built on the first gallery or
     * camera result from the app's files folder, and the cropped image is written there.
     */
    private static String filesUriPrefix;
    /**
     * Configuration value, 1 for portrait and 2 for landscape; it picks the file name, the
     * settings key, the request-code digit and the statistics prefix.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    private BackgroundCallback callback;
    private Context context;
    private Fragment targetFragment;
    private LoaderManager loaderManager;
    private Drawable backgroundDrawable;
    private ViewGroup backgroundContainer;
    private KeyboardPreview keyboardPreview;
    /**
     * -1 means no value yet: transparency is the current seekbar value, and lastTransparency is
     * the last value pushed to the preview, used to skip small steps.
     */
    private int transparency = -1, lastTransparency = -1;
    private PreferenceItemSeekbarView transparentSeekbar;
    private RippleView changeButton, cleanButton;
    private FrameLayout detectorLayout;
    private DesiredLayout previewLayout;
    private RotateView loadingView;
    private ImageView emptyImage;
    private int previewWidth, previewHeight;
    private View contentView, dividerView, buttonBar;
    /**
     * Uses the looper of the thread that creates the fragment; each message drops any queued
     * duplicates, then redraws the preview at the latest transparency, and does nothing until the
     * preview container exists.
     */
    private Handler transparencyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            removeMessages(msg.what);
            if (null != keyboardPreview && backgroundContainer != null) {
                keyboardPreview.updateTransparency(transparency, backgroundDrawable != null);
            }
        }
    };
    /**
     * Built on first use and reused for every later clear request.
     */
    private AlertDialogFragment clearDialog;
    private FrameLayout cameraIconBtn;

    /**
     * The fields are set directly on the new instance; targetFragment receives every activity
     * result this page starts and must implement BackgroundCallback.
     */
    public static Fragment newInstance(int orientation, Context context, Fragment targetFragment) {
        CustomBackgroundFragment2 fragment = new CustomBackgroundFragment2();
        fragment.orientation = orientation;
        fragment.context = context;
        fragment.targetFragment = targetFragment;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException if the host does not implement BackgroundCallback.
        callback = (BackgroundCallback) targetFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customize_background_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The preview size must be known before initViews, which hands it to the preview layout.
        initPreviewSize();
        initViews(view);
        // Any exception from getting the loader manager is swallowed, leaving it null so the
        // initial load is skipped.
        try {
            if (loaderManager == null && this.getLoaderManager() != null) {
                loaderManager = this.getLoaderManager();
            }
        } catch (Exception e) {

        }
        if (loaderManager != null) {
            // Loader id 1 loads the background already saved for this orientation; initLoader
            // reuses an existing loader with that id, and results arrive in onLoadFinished.
            loaderManager.initLoader(1, null, this);
        }
    }

    /**
     * Uses the width and height the keyboard has in this page's orientation; the preview layout,
     * the loader and the crop output all use this size.
     */
    private void initPreviewSize() {
        Point p = ThemeLayout.getPortraitOrLandPoint(context, orientation);
        previewWidth = p.x;
        previewHeight = p.y;
    }

    private void initViews(View view) {
        contentView = view.findViewById(R.id.customize_background_content);
        previewLayout = (DesiredLayout) view.findViewById(R.id.customize_background_preview);
        previewLayout.setDesiredSize(previewWidth, previewHeight);
        previewLayout.setInterceptEnabled(false);
        // Pushes the divider down so the buttons line up with the bottom of the content area.
        previewLayout.post(new Runnable() {
            @Override
            public void run() {
                // Runs after layout, when measured heights and window positions are valid. For
                // example, a content bottom at 1800 px and a button bar bottom at 1700 px add 100
                // to the divider's top margin. The divider and bar become visible only after this
                // check, so they never appear at the old spot.
                int[] loc = new int[2];
                contentView.getLocationInWindow(loc);
                int contentBottom = contentView.getMeasuredHeight() + loc[1] - contentView.getPaddingBottom();
                buttonBar.getLocationInWindow(loc);
                int btnBottom = buttonBar.getMeasuredHeight() + loc[1];
                if (btnBottom < contentBottom) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) dividerView.getLayoutParams();
                    params.topMargin += contentBottom - btnBottom;
                    dividerView.setLayoutParams(params);
                }
                dividerView.setVisibility(View.VISIBLE);
                buttonBar.setVisibility(View.VISIBLE);
            }
        });

        transparentSeekbar = (PreferenceItemSeekbarView) view.findViewById(R.id.customize_background_transparent);
        // Seekbar changes come back to onProgressChanged.
        transparentSeekbar.setListener(this);
        transparentSeekbar.setEnabled(true);
        TextView tv = (TextView) transparentSeekbar.findViewById(R.id.seekbar_value);
        tv.setPadding(tv.getPaddingLeft(), tv.getPaddingTop(), AppUtils.dpToPx(context, 32.0F), tv.getPaddingBottom());

        changeButton = (RippleView) view.findViewById(R.id.customize_background_change);
        changeButton.setOnClickListener(this);
        cleanButton = (RippleView) view.findViewById(R.id.customize_background_clean);
        cleanButton.setOnClickListener(this);

        detectorLayout = (FrameLayout) view.findViewById(R.id.customize_background_dector);
        loadingView = (RotateView) view.findViewById(R.id.customize_background_loading);
        loadingView.setImageResource(R.drawable.custom_background_loading);
        emptyImage = (ImageView) view.findViewById(R.id.customize_background_empty);
        dividerView = view.findViewById(R.id.customize_background_divider);
        buttonBar = view.findViewById(R.id.customize_background_btn);
        cameraIconBtn = (FrameLayout) view.findViewById(R.id.camera_icon_btn);
        cameraIconBtn.setOnClickListener(this);
    }

    /**
     * Every load, crop result and clear ends here. It hides the spinner, then either shows the
     * image with a keyboard preview over it or returns to the empty state, and finally sets the
     * button labels to match.
     */
    public void setBackground(Drawable background, boolean isCropped) {
        hideLoadingState();
        this.backgroundDrawable = background;
        if (backgroundDrawable != null) {
            detectorLayout.setVisibility(View.GONE);
            if (callback != null) {
                // Called for every non-null background, including the one loaded when the page
                // opens.
                callback.onBackgroundApplied(orientation, isCropped);
            }
            previewLayout.setBackgroundDrawable(backgroundDrawable);
            // The keyboard preview is built once per fragment and reused; its own background is
            // cleared so the chosen image behind it shows through.
            if (backgroundContainer == null) {
                if (keyboardPreview == null) {
                    keyboardPreview = new KeyboardPreview(context);
                }
                backgroundContainer = (ViewGroup) keyboardPreview.createPreviewWithSize(orientation, previewWidth, previewHeight);
                backgroundContainer.setBackgroundDrawable(null);
            }
            // Attached only while it has no parent, so repeated loads do not add the same view
            // twice, which would throw.
            if (backgroundContainer != null && backgroundContainer.getParent() == null) {
                previewLayout.addView(backgroundContainer);
            }
            // A transparency loaded from settings is applied to the new preview; -1 means none was
            // saved.
            if (transparency != -1) {
                keyboardPreview.updateTransparency(transparency, backgroundDrawable != null);
            }
        } else {
            previewLayout.removeView(backgroundContainer);
            showEmptyState();
        }
        // With no background, the detector area acts as an add button and the clear button is
        // hidden. Once a background is set, the detector stops taking clicks and clear appears.
        if (backgroundDrawable == null) {
            cleanButton.setText("");
            cleanButton.setVisibility(View.GONE);
            changeButton.setText(context.getResources().getString(R.string.custom_background_add_background));
            detectorLayout.setOnClickListener(this);
        } else {
            cleanButton.setText(R.string.common_clear);
            cleanButton.setVisibility(View.VISIBLE);
            changeButton.setText(context.getResources().getString(R.string.custom_background_change));
            detectorLayout.setOnClickListener(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadTransparency();
        if (CoolKeyboard.stateTrace != null) {
            CoolKeyboard.stateTrace.stateCode = 6;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (CoolKeyboard.stateTrace != null) {
            CoolKeyboard.stateTrace.stateCode = 0;
        }
    }

    /**
     * Reads the value saved for this orientation under the key Transparent1 or Transparent2 and
     * moves the seekbar to it. lastTransparency is reset so the next change is pushed at once.
     */
    private void loadTransparency() {
        transparency = ThemeSettings.getInt(context.getApplicationContext(), "Transparent" + orientation, -1);
        if (transparency != -1) {
            transparentSeekbar.setProgressValue(transparency);
        }
        lastTransparency = -1;
    }

    /**
     * Saves only a real value, so a page with nothing saved and an untouched seekbar writes no
     * entry.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (transparency != -1) {
            ThemeSettings.putInt(context.getApplicationContext(), "Transparent" + orientation, transparency);
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps on the same view are ignored.
        if (LayoutUtil.isFastClick(v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.customize_background_dector:
                // The detector listens only while empty, and this check keeps the same rule.
                if (backgroundDrawable == null) {
                    pickImage();
                    trackCrossScreenClick();
                }
                break;
            case R.id.customize_background_change:
                // Reported as an add-to-screen or an alter event depending on whether a background
                // is already set.
                trackChangeClick();
                pickImage();
                break;
            case R.id.customize_background_clean:
                showClearDialog();
                trackClearClick();
                break;
            case R.id.camera_icon_btn:
                requestCameraPermission();
                trackCameraClick();
                break;
        }
    }

    private void requestCameraPermission() {
        // Runtime camera permission request; the camera opens only on grant. On denial, if the
        // fragment is still attached and the user chose never to be asked again, a dialog is shown
        // for the denied permissions.
        AndPermission.with(this).runtime().permission(android.Manifest.permission.CAMERA).rationale(new PermissionAction()).onGranted(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                launchCamera();
            }
        }).onDenied(new Action<List<String>>() {
            @Override
            public void onAction(@NonNull List<String> permissions) {
                if (isDetached()) {
                    return;
                }

                if (AndPermission.hasAlwaysDeniedPermission(getContext(), permissions)) {
                    PermissionDialogs.showPermissionDialog(getActivity(), permissions, null);
                }
            }
        }).start();
    }

    /**
     * Prefers ACTION_PICK, falls back to GET_CONTENT, and does nothing when no app handles either.
     * It is started from the host, so the result arrives there with code 11 in portrait or 12 in
     * landscape.
     */
    private void pickImage() {
        Intent intent;
        intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            int requestCode = requestCodeFor(1);
            targetFragment.startActivityForResult(intent, requestCode);
        } else {
            intent = buildGetContentIntent();
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                int requestCode = requestCodeFor(1);
                targetFragment.startActivityForResult(intent, requestCode);
            }
        }
    }

    private Intent buildGetContentIntent() {
        // Requests an image from external media, limited to items stored on the device.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        return intent;
    }

    /**
     * Confirming deletes the stored background for this orientation and returns the page to the
     * empty state. lastTransparency is reset so the next slider move is pushed straight away.
     */
    private void showClearDialog() {
        if (clearDialog == null) {
            clearDialog = AlertDialogFragment.newInstance3(context.getResources().getString(R.string.common_attention), context.getResources().getString(R.string.custom_background_clean_tips), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lastTransparency = -1;
                    clearDialog.dismiss();
                    BackgroundUtil.removeBackground(context, orientation);
                    setBackground(null, false);
                    trackClearSuccess();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearDialog.dismiss();
                }
            });
        }
        FragmentManager fm = getChildFragmentManager();
        // A dialog that is still attached is removed first, since showing a fragment that is
        // already added fails.
        if (clearDialog.isAdded()) {
            fm.beginTransaction().remove(clearDialog).commit();
        }
        clearDialog.show(fm, "AlertDialogFragment");
    }

    /**
     * Crop aspect and output size are set to the preview size, and the output is PNG. The result
     * comes back as type 2.
     */
    private void cropImage(Uri input, Uri output) {
        Intent intent = new Intent(context, CropImageActivity.class);
        intent.setData(input);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.name());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", previewWidth);
        intent.putExtra("aspectY", previewHeight);
        intent.putExtra("outputX", previewWidth);
        intent.putExtra("outputY", previewHeight);

        int requestCode = requestCodeFor(2);
        targetFragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Receives the type part of the request code (1 gallery, 2 crop, 3 camera) after the host has
     * stripped the orientation digit.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // context is set only by newInstance; without it nothing here is handled.
        if (context == null) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case 1:
            case 3:
                // Portrait and landscape use separate file names, so one page's shot or crop does
                // not overwrite the other's.
                final String fileName = orientation == Configuration.ORIENTATION_PORTRAIT ? "Vbackground.png" : "Hbackground.png";
                final Uri input;
                // Gallery results carry the picked Uri. Camera results carry none, so the file the
                // camera was told to write is read back instead.
                if (requestCode == 1) {
                    if (data == null) {
                        return;
                    }
                    input = data.getData();
                } else {
                    input = Uri.parse(cameraUriPrefix + fileName);
                }
                if (filesUriPrefix == null) {
                    filesUriPrefix = "file://" + context.getFilesDir().getAbsolutePath() + "/";
                }
                // The cropped image goes to the app's files folder, for example Vbackground.png
                // there for portrait.
                final Uri output = Uri.parse(filesUriPrefix + fileName);
                cropImage(input, output);
                break;
            case 2:
                // The crop is stored before the reload so the loader can find it. Restarting with
                // id 2 replaces the old loader and marks the result as cropped in
                // handleLoadResult.
                BackgroundUtil.saveCroppedBackground(getContext(), orientation);
                showLoadingState();
                try {
                    if (loaderManager == null && this.getLoaderManager() != null) {
                        loaderManager = this.getLoaderManager();
                    }
                } catch (Exception e) {

                }
                if (loaderManager != null) {
                    loaderManager.restartLoader(2, null, this);
                }
                break;
        }
    }

    @Override
    public boolean onProgressChanged(PreferenceItemSeekbarView seekbar, int progress) {
        // Every change updates the label; pushing to the preview is throttled in setTransparency.
        setTransparency(progress);
        seekbar.setValueText(String.valueOf(progress));
        return true;
    }

    @Override
    public void onStartTracking(PreferenceItemSeekbarView seekbar) {

    }

    @Override
    public void onProgressCommitted(PreferenceItemSeekbarView seekbar, int progress) {

    }

    private void setTransparency(int progress) {
        transparency = progress;
        // Small changes are not pushed to the preview.
        if (lastTransparency != -1 && Math.abs(progress - lastTransparency) <= 3) {
            return;
        }
        // For example, after 50 is pushed, 52 only updates transparency, while 54 differs by 4 and
        // is pushed. transparency always holds the latest value, so onPause saves 52 even if it
        // was never drawn.
        lastTransparency = progress;
        // Removing any pending message first keeps at most one update queued.
        transparencyHandler.removeMessages(0);
        transparencyHandler.sendEmptyMessage(0);
    }

    // The last digit carries the orientation so the host fragment can route the result.
    private int requestCodeFor(int type) {
        // For example, a gallery pick in landscape gives 1*10+2 = 12, and a crop in portrait gives
        // 2*10+1 = 21.
        return (type * 10) + orientation;
    }

    @Override
    public void onDestroy() {
        // Releases the keyboard preview built in setBackground.
        if (keyboardPreview != null) {
            keyboardPreview.release();
        }
        super.onDestroy();
    }

    /**
     * Shown while a crop is being loaded: the detector area with the spinner instead of the
     * placeholder.
     */
    private void showLoadingState() {
        if (detectorLayout != null) {
            detectorLayout.setVisibility(View.VISIBLE);
        }
        if (emptyImage != null) {
            emptyImage.setVisibility(View.GONE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoadingState() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the detector area with a placeholder image that matches this page's orientation.
     */
    private void showEmptyState() {
        if (detectorLayout != null) {
            detectorLayout.setVisibility(View.VISIBLE);
        }
        if (emptyImage != null) {
            emptyImage.setVisibility(View.VISIBLE);
            emptyImage.setImageResource(orientation == Configuration.ORIENTATION_LANDSCAPE ? R.drawable.custom_background_default_landscape : R.drawable.custom_background_default_portrait);
        }
    }

    @Override
    public Loader<Drawable> onCreateLoader(int id, Bundle args) {
        // Both loader ids build the same loader, given this page's orientation and preview size.
        return new DrawableLoader(context, orientation, previewWidth, previewHeight);
    }

    @Override
    public void onLoadFinished(Loader<Drawable> loader, Drawable background) {
        handleLoadResult(loader, background);
    }

    /**
     * Reports before setBackground replaces the field, so a result on an empty page counts as an
     * add and one over an existing image as a change. Only loader id 2, the one restarted after
     * cropping, marks the result as cropped.
     */
    public void handleLoadResult(Loader<Drawable> loader, Drawable background) {
        trackAddOrAlterSuccess();
        setBackground(background, loader.getId() == 2);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // When the loader's data is reset, the page returns to the empty state.
        setBackground(null, false);
    }

    private void trackClearSuccess() {
        // Orientation 2 is landscape, reported with the h_ prefix; portrait uses s_.
        StatisticsReporter.reportEvent(orientation == 2 ? "h_clear_success" : "s_clear_success", "-1", "-1");
    }

    private void trackAlterSuccess() {
        StatisticsReporter.reportEvent(orientation == 2 ? "h_alter_success" : "s_alter_success", "-1", "-1");
    }

    private void trackAddSuccess() {
        StatisticsReporter.reportEvent(orientation == 2 ? "h_add_success" : "s_add_success", "-1", "-1");
    }

    private void trackClearClick() {
        StatisticsReporter.reportEvent(orientation == 2 ? "h_clear" : "s_clear", "-1", "-1");
    }

    private void trackAlterClick() {
        StatisticsReporter.reportEvent(orientation == 2 ? "h_alter" : "s_alter", "-1", "-1");
    }

    /**
     * Landscape reports cross_scr and portrait reports vertical_scr.
     */
    private void trackCrossScreenClick() {
        StatisticsReporter.reportEvent(orientation == 2? "cross_scr" : "vertical_scr", "-1", "-1");
    }

    private void trackChangeClick() {
        if (backgroundDrawable == null) {
            trackCrossScreenClick();
        } else {
            trackAlterClick();
        }
    }

    private void trackAddOrAlterSuccess() {
        if (backgroundDrawable == null) {
            trackAddSuccess();
        } else {
            trackAlterSuccess();
        }
    }

    private void trackCameraClick() {
        StatisticsReporter.reportEvent(orientation == 2 ? "h_cli_camera" : "s_cli_camera", "-1", "-1");
    }

    private void launchCamera() {
        // Without a host the result would have nowhere to go, so nothing is started.
        if (targetFragment == null) {
            return;
        }

        try {
            // The folder must exist before the camera app can write the file into it.
            FileUtil.makeDirs(cameraDir);

            final String fileName = orientation == Configuration.ORIENTATION_PORTRAIT ? "Vbackground.png" : "Hbackground.png";

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri uri = FileProvider.getUriForFile(CoolKeyboardApplication.getAppContext(), AppConfig.fileProviderAuthority, new File(cameraDir + fileName));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse(cameraUriPrefix + fileName));
            }

            // Type 3 brings the result to case 3 of onActivityResult, which crops the same file.
            int requestCode = requestCodeFor(3);

            targetFragment.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
