package com.nordelor.keyboard.store.icon;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.sylario.coolkeyboard.base.app.BaseApplication;

import java.io.File;

/**
 * Icons of store entries that the store has saved in the app's files (store_icon/&lt;type&gt;.png,
 * store_icon/&lt;type&gt;_pressed.png). Type 1 is the logo of the candidate bar. No icon saved: null,
 * and the caller uses the theme's own picture.
 */
public class StoreIconProvider {

    public static File getIconFile(int type, boolean pressed) {
        File dir = new File(BaseApplication.getAppContext().getFilesDir(), "store_icon");
        return new File(dir, type + (pressed ? "_pressed" : "") + ".png");
    }

    public static Drawable getIcon(int type, boolean pressed) {
        File file = getIconFile(type, pressed);
        if (!file.isFile()) {
            return null;
        }
        BitmapDrawable drawable = new BitmapDrawable(BaseApplication.getAppContext().getResources(),
                file.getAbsolutePath());
        return drawable.getBitmap() != null ? drawable : null;
    }
}
