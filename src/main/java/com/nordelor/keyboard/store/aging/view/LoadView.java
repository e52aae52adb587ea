package com.nordelor.keyboard.store.aging.view;

import com.sylario.coolkeyboard.base.mvp.BaseView;

/**
 * <p>describe：通用加载信息反馈
 * <p>一般来说可以看做展示菊花（加载）和展示图片加载结果（成功失败）
 */
public interface LoadView extends BaseView {
    /**
     * @param e	异常
     * @param imagePath	原图
     */
    void showError(Throwable e, String imagePath);

    /**
     * @param loading	是否正在加载
     */
    void setProgressVisible(boolean loading);

    /**
     * @param imagePath	原图
     * @param result	加载的图(*.png...)
     */
    void showImage(String imagePath, String result);
}
