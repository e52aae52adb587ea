/*
 * Shows a live camera preview inside this layout and reports opening, closing and taken pictures
 * through a CaptureCallback. The constructor adds a full-size TextureView, wrapped in a
 * CameraPreview. start() sets mStartRequested and opens the camera at once if the texture is
 * already available; otherwise the surface listener opens it when the texture arrives. openCamera
 * picks a camera of the wanted facing, works out the display rotation, binds the preview to the
 * texture and starts it. releaseCamera undoes that, and runs both on stop() and when the texture
 * is destroyed.
 */
package com.sylario.coolkeyboard.base.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.sylario.coolkeyboard.base.camera.base.CameraPreview;

import java.io.IOException;

/**
 * A camera preview (android.hardware.Camera on a TextureView) with the front or back camera.
 * Facing 0 is the back camera, 1 the front one. The preview starts once both {@link #start()}
 * was called and the surface is ready.
 */
public class CameraView extends FrameLayout {

    public static final int FACING_BACK = 0;
    public static final int FACING_FRONT = 1;

    public interface CaptureCallback {
        void onCameraOpened(CameraView cameraView);

        void onCameraClosed(CameraView cameraView);

        void onPictureTaken(CameraView cameraView, byte[] data);
    }

    private final CameraPreview mPreview;
    private Camera mCamera;
    private int mFacing = FACING_BACK;
    private int mDisplayOrientation;
    /**
     * Remembers that start() was called, so that a texture arriving later still opens the camera;
     * stop() clears it so that a recreated texture does not.
     */
    private boolean mStartRequested;
    private CaptureCallback mCallback;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TextureView textureView = new TextureView(context);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPreview = new CameraPreview(textureView);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // The texture can become available after start() was called; without this check
                // the camera would never open in that order.
                if (mStartRequested) {
                    openCamera();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                releaseCamera();
                // Returning true lets TextureView release the SurfaceTexture; the camera is let go
                // first so that it no longer draws into it.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    public void setCaptureCallback(CaptureCallback callback) {
        mCallback = callback;
    }

    public CameraPreview getCameraPreview() {
        return mPreview;
    }

    public void start() {
        mStartRequested = true;
        if (mPreview.getTextureView().isAvailable()) {
            openCamera();
        }
    }

    public void stop() {
        mStartRequested = false;
        releaseCamera();
    }

    public boolean isCameraOpened() {
        return mCamera != null;
    }

    public int getFacing() {
        return mFacing;
    }

    /** Switches to the back (0) or front (1) camera, reopening it when it is open. */
    public void setFacing(int facing) {
        if (mFacing == facing) {
            return;
        }
        // openCamera treats any value other than FACING_FRONT as the back camera; while the camera
        // is closed, the new facing only takes effect at the next open.
        mFacing = facing;
        if (isCameraOpened()) {
            releaseCamera();
            openCamera();
        }
    }

    /** The rotation in degrees that turns the camera's image upright on this display. */
    public int getDisplayOrientation() {
        return mDisplayOrientation;
    }

    /** The rotation of the display in degrees (0, 90, 180, 270). */
    public int getOrientation() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // With no window manager, the display counts as unrotated.
        int rotation = wm == null ? Surface.ROTATION_0 : wm.getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    public void stopPreview() {
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    /** Takes a picture; the JPEG data reach the callback's onPictureTaken. */
    public void takePicture() {
        if (mCamera == null) {
            return;
        }
        // Only the JPEG callback is passed, so onPictureTaken is the one place the data arrive,
        // after this method has returned.
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                if (mCallback != null) {
                    mCallback.onPictureTaken(CameraView.this, data);
                }
            }
        });
    }

    private void openCamera() {
        // Opening twice does nothing, so start() and the surface listener can both call this.
        if (mCamera != null) {
            return;
        }
        int wanted = mFacing == FACING_FRONT ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        int id = -1;
        // Takes the first camera with the wanted facing; when there is none, id stays -1 and
        // nothing is opened or reported.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wanted) {
                id = i;
                break;
            }
        }
        if (id < 0) {
            return;
        }
        try {
            mCamera = Camera.open(id);
        } catch (RuntimeException e) {
            mCamera = null;
            return;
        }
        if (mCamera == null) {
            return;
        }
        int degrees = getOrientation();
        // Front camera images are mirrored, so the rotation is applied the other way. A front
        // sensor at 270 on an unrotated display gives (360 - 270) % 360 = 90. A back sensor at 90
        // on a display turned 90 gives (90 - 90 + 360) % 360 = 0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            mDisplayOrientation = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            mDisplayOrientation = (info.orientation - degrees + 360) % 360;
        }
        try {
            mCamera.setDisplayOrientation(mDisplayOrientation);
            mCamera.setPreviewTexture(mPreview.getTextureView().getSurfaceTexture());
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            // A failure here releases the camera, which fires onCameraClosed although
            // onCameraOpened was never sent.
            releaseCamera();
            return;
        }
        if (mCallback != null) {
            mCallback.onCameraOpened(this);
        }
    }

    private void releaseCamera() {
        if (mCamera == null) {
            return;
        }
        // Stopping the preview, releasing, then clearing mCamera makes isCameraOpened() report
        // false, so openCamera may run again.
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
        if (mCallback != null) {
            mCallback.onCameraClosed(this);
        }
    }
}
