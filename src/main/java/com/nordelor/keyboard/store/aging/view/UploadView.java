/*
 * Adds an upload-result display and a way to hide loading to LoadView.
 */
package com.nordelor.keyboard.store.aging.view;

/**
 * <p>describe：上传图片图的view
 */
public interface UploadView extends LoadView {

    void showUploadResult(String imagePath, String result);
    void hideLoading();
}
