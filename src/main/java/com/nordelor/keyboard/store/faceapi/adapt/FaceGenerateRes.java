/*
 * Gson fills both fields by name from the reply; check status_result before using old_report.
 */
package com.nordelor.keyboard.store.faceapi.adapt;

import com.nordelor.keyboard.store.faceapi.entity.OldReportDTO;
import com.nordelor.keyboard.store.faceapi.entity.StatusResult;

/** Answer of the aging-report service. */
public class FaceGenerateRes {
    public StatusResult status_result;
    private OldReportDTO old_report;

    public OldReportDTO getOld_report() {
        return old_report;
    }
}
