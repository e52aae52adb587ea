/*
 * Receives a finished old-age report together with its source image path and the target age.
 */
package com.nordelor.keyboard.store.aging.view;

import com.nordelor.keyboard.store.faceapi.entity.OldReportDTO;
import com.sylario.coolkeyboard.base.mvp.BaseView;

/**
 * <p> Describe：老化报告 view
 */

public interface ReportView  extends BaseView {
    void showReport(OldReportDTO reportData, String imagePath, int age);
}
