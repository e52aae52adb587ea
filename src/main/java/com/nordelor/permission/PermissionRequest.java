package com.nordelor.permission;

import android.content.Context;

import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

/**
 * The rationale used in the app's background process, which has no screen for a dialog: the
 * request goes on, so the system asks the user itself.
 */
public class PermissionRequest implements Rationale<List<String>> {

    @Override
    public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
        executor.execute();
    }
}
