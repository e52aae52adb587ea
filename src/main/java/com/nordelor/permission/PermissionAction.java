/*
 * The AndPermission rationale step: shows a non-cancelable dialog naming the requested
 * permissions. OK resumes the request through the executor and cancel ends it.
 */
package com.nordelor.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lezhuan.luckykeyboard.R;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

/**
 * The rationale of a runtime permission request: a dialog that says why the permissions are
 * asked; OK goes on with the request, cancel ends it.
 */
public class PermissionAction implements Rationale<List<String>> {

    @Override
    public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
        // No dialog is shown on a finishing activity; the request is cancelled at once instead.
        // Contexts that are not an Activity skip this check.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            executor.cancel();
            return;
        }
        // The message gets short names from PermissionDialogs.names, e.g. "CAMERA, RECORD_AUDIO".
        // setCancelable(false) keeps back and outside taps from closing the dialog before either
        // button has decided the request.
        new AlertDialog.Builder(context)
                .setTitle(R.string.permission_rationale_title)
                .setMessage(context.getString(R.string.permission_rationale_message, PermissionDialogs.names(permissions)))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        executor.execute();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        executor.cancel();
                    }
                })
                .show();
    }
}
