/*
 * Callbacks for the aging screen: progress, loading state, a loading dialog, gender and
 * face-detection state.
 */
package com.nordelor.keyboard.store.aging.view;

import com.sylario.coolkeyboard.base.mvp.BaseView;

public interface AgingView extends BaseView {
    void showProgress(String progress, int average);

    void setLoading(boolean loading);

    void showLoadingDialog();

    void dismissLoadingDialog();

    int getGender();

    boolean isFaceDetected();
}
