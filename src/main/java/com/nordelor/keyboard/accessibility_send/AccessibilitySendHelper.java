package com.nordelor.keyboard.accessibility_send;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.nordelor.keyboard.input.inputmethod.connection.EditorConnection;

import java.io.File;

/**
 * Sends a picture from the keyboard to the app being typed in: a share intent aimed at that app,
 * which the keyboard's accessibility service (when the user has turned it on) confirms in the
 * app's own screen. Without it the user is sent to the accessibility settings first.
 */
public class AccessibilitySendHelper {

    public static boolean isAccessibilityEnabled(Context context) {
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        return !TextUtils.isEmpty(enabled) && enabled.contains(context.getPackageName() + "/");
    }

    public static void openAccessibilitySettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares the picture at path with pkg. The window token and editor connection are those of
     * the keyboard at the time; nothing is typed into the editor.
     */
    public static boolean sendPicWithGuide(IBinder windowToken, Context context, String pkg, String path,
            EditorConnection editorConnection) {
        if (context == null || TextUtils.isEmpty(path) || !new File(path).exists()) {
            return false;
        }
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(path.endsWith(".gif") ? "image/gif" : "image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!TextUtils.isEmpty(pkg)) {
            intent.setPackage(pkg);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
