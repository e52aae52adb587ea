package com.nordelor.keyboard.store.aging.view;

import com.sylario.coolkeyboard.base.mvp.BaseView;

/**
 * <p>describe：裁剪并检测人脸的 view: shows the photo to crop, then the detection's start, end and error.
 */
public interface AgeDetectView extends BaseView {
    void showSourceImage(String src);

    /**
     * @param src    原图
     * @param output 检测状态
     */
    void onDetectStart(String src, String output);

    /**
     * @param keepPlayingBanner true when the screen is left with the result, so the banner is not reloaded
     */
    void onDetectEnd(boolean keepPlayingBanner);

    void onDetectError(Throwable throwable, String output);
}
