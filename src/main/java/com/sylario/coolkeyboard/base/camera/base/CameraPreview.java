/*
 * Holds the TextureView that CameraView adds to itself and binds the camera preview to; both
 * getters return that same view.
 */
package com.sylario.coolkeyboard.base.camera.base;

import android.view.TextureView;
import android.view.View;

/**
 * The surface that a camera previews on.
 */
public class CameraPreview {

    private final TextureView mTextureView;

    public CameraPreview(TextureView textureView) {
        mTextureView = textureView;
    }

    public View getView() {
        return mTextureView;
    }

    public TextureView getTextureView() {
        return mTextureView;
    }
}
