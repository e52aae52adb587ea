/*
 * All five public methods go through show and differ only in the title resource: the setting
 * title, the denied title (shared by two) or the rationale title (shared by two). show builds a
 * non-cancelable dialog whose message lists the permissions' short names from names, shows it and
 * returns it. It returns null without showing anything when there is no context or the activity is
 * finishing. The go button opens the app's details screen through openAppSettings before passing
 * the click on.
 */
package com.nordelor.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.lezhuan.luckykeyboard.R;

import java.util.List;

/**
 * Dialogs for permissions that the user denied for good: they say which permissions the feature
 * needs and lead to the app's system settings, where the user can grant them. The listener hears
 * the button pressed (BUTTON_POSITIVE after opening the settings, BUTTON_NEGATIVE on cancel).
 */
public class PermissionDialogs {

    public static AlertDialog showSettingDialog(Context context, List<String> permissions,
                                                DialogInterface.OnClickListener listener) {
        return show(context, R.string.permission_setting_title, permissions, listener);
    }

    public static AlertDialog showDeniedDialog(Context context, List<String> permissions,
                                               DialogInterface.OnClickListener listener) {
        return show(context, R.string.permission_denied_title, permissions, listener);
    }

    public static AlertDialog showPermissionDialog(Context context, List<String> permissions,
                                                   DialogInterface.OnClickListener listener) {
        return show(context, R.string.permission_denied_title, permissions, listener);
    }

    public static AlertDialog showRationale(Context context, List<String> permissions,
                                            DialogInterface.OnClickListener listener) {
        return show(context, R.string.permission_rationale_title, permissions, listener);
    }

    public static AlertDialog showRationaleDialog(Context context, List<String> permissions,
                                                  DialogInterface.OnClickListener listener) {
        return show(context, R.string.permission_rationale_title, permissions, listener);
    }

    /** The readable names of the permissions ("CAMERA, RECORD_AUDIO"). */
    static String names(List<String> permissions) {
        StringBuilder sb = new StringBuilder();
        // A null list gives an empty string.
        if (permissions != null) {
            for (String p : permissions) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                // Keeps what follows the last dot, so "android.permission.CAMERA" becomes
                // "CAMERA"; a name with no dot gets lastIndexOf -1 and stays whole.
                sb.append(p.substring(p.lastIndexOf('.') + 1));
            }
        }
        return sb.toString();
    }

    private static AlertDialog show(final Context context, int titleId, List<String> permissions,
                                    final DialogInterface.OnClickListener listener) {
        // Callers must check for null: no dialog is made for a missing context or a finishing
        // activity.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return null;
        }
        String names = names(permissions);
        String message = context.getString(R.string.permission_setting_message,
                TextUtils.isEmpty(names) ? "-" : names);
        // Back and outside taps do nothing, so the listener hears only the two buttons.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(titleId)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.permission_setting_go, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The settings open first and then the listener hears the click, so it
                        // runs even when no settings screen could be started.
                        openAppSettings(context);
                        if (listener != null) {
                            listener.onClick(dialog, which);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onClick(dialog, which);
                        }
                    }
                })
                .create();
        dialog.show();
        // Returned already showing.
        return dialog;
    }

    static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK; an Activity starts it in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            // With no app details screen, the exception is dropped and nothing opens; show still
            // calls its listener afterwards.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }
}
