/*
 * Adds a coin image to the window manager as an overlay at the end edge, halfway down. It then
 * records in GeneralPreferences that the window is on. The singleton holds the added view, so
 * repeated calls add it only once. When only the permission screen is opened, the flag is left as
 * it was.
 */
package com.nordelor.keyboard.floatwindow.manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nordelor.keyboard.frame.GeneralPreferences;
import com.lezhuan.luckykeyboard.R;

/**
 * Opens the floating coin window over other apps. Without the permission to draw over other apps
 * it opens the system screen that grants it; the window is then opened on the next call. Once
 * opened, the window counts as switched on (a stored flag).
 */
public class FloatWindowManager {

    private static final String KEY_ENABLED = "float_window_enabled";
    private static final FloatWindowManager INSTANCE = new FloatWindowManager();

    /**
     * Set once the view is added; while it is non-null, show adds no other view.
     */
    private View floatView;

    public static FloatWindowManager getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return GeneralPreferences.getInstance().getBoolean(KEY_ENABLED, false);
    }

    public void show(Context context) {
        // The application context is used for the intent, the view and the window manager, so none
        // of them holds the caller's context.
        Context app = context.getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(app)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + app.getPackageName()));
            // Needed because an activity started from a non-activity context must begin a new
            // task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            app.startActivity(intent);
            return;
        }
        if (floatView == null) {
            ImageView view = new ImageView(app);
            view.setImageResource(R.drawable.money2_coin);
            // TYPE_APPLICATION_OVERLAY is the overlay type from Android O on, and TYPE_PHONE is
            // used below that; FLAG_NOT_FOCUSABLE leaves key input to the window underneath.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            // END follows layout direction, so in a right-to-left locale the coin sits on the left
            // edge.
            params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).addView(view, params);
            floatView = view;
        }
        // Also runs when the view already existed.
        GeneralPreferences.getInstance().setBoolean(KEY_ENABLED, true);
    }
}
