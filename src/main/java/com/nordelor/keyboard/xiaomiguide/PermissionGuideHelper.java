package com.nordelor.keyboard.xiaomiguide;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;

import com.lezhuan.luckykeyboard.R;

/**
 * On Xiaomi phones (MIUI) a keyboard may open screens or hand files to other apps only once the
 * user has allowed it in MIUI's own permission screen. Before the first such action the keyboard
 * shows a guide to that screen; the caller shows the returned dialog over the keyboard (with the
 * given window token) and stops the action. Elsewhere, or once guided, there is no dialog.
 */
public class PermissionGuideHelper {

    private static final String PREFS = "xiaomi_permission_guide";
    private static final String KEY_GUIDED = "guided";

    /**
     * @param entrance where the action comes from (1 top menu ... 9 RAM clean); all share one guide
     * @return the guide dialog, not yet shown, or null when the action may go on
     */
    public static Dialog show(final Context context, IBinder windowToken, int entrance) {
        if (context == null || windowToken == null || !isMiui()) {
            return null;
        }
        final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_GUIDED, false)) {
            return null;
        }
        return new AlertDialog.Builder(context)
                .setMessage(R.string.xiaomiguide_message)
                .setPositiveButton(R.string.xiaomiguide_go, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_GUIDED, true).apply();
                        openPermissionEditor(context);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public static boolean isMiui() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    private static void openPermissionEditor(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
            details.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(details);
        }
    }
}
