/*
 * Shows short toasts from any thread with the application context from BaseApplication. The
 * message is formatted only when arguments are given. Calls from other threads are posted through
 * a shared main-looper Handler. Nothing is shown when the context or the text is null.
 */
package com.sylario.coolkeyboard.base.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.sylario.coolkeyboard.base.app.BaseApplication;

/**
 * Short toasts on the main thread, with the application's context.
 */
public class ToastUtil {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void show(String msg, Object... args) {
        // msg is treated as a format string only when arguments are given, so a plain text
        // containing % is shown as it stands.
        final String text = args == null || args.length == 0 ? msg : String.format(msg, args);
        final Context context = BaseApplication.getAppContext();
        if (context == null || text == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void show(CharSequence msg) {
        // The explicit null array picks the varargs overload. A one-String call would resolve back
        // to this CharSequence overload and recurse.
        show(msg == null ? null : msg.toString(), (Object[]) null);
    }

    public static void show(int resId) {
        Context context = BaseApplication.getAppContext();
        if (context != null) {
            show(context.getString(resId), (Object[]) null);
        }
    }

    public static void showToast(String msg) {
        show(msg);
    }
}
