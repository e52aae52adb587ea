package com.nordelor.keyboard.store.logo;

import android.graphics.BitmapFactory;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.storeplugin.data.SoundStorePaths;

import java.io.File;

/**
 * The logo pictures that the store puts in its folder (store/logo/) for a logo slot (type), each in two forms:
 * the normal one and the one shown while its menu is open ("logo/TYPE.png", "logo/TYPE_open.png").
 * No picture: null, and the caller keeps its theme's logo.
 */
public class StoreLogoProvider {

    public static final String LOGO_DIR = SoundStorePaths.Dirs.STORE_DIR + "logo/";

    public static Drawable getLogoDrawable(int type, boolean open) {
        File file = new File(LOGO_DIR + type + (open ? "_open" : "") + ".png");
        if (!file.isFile()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            return null;
        }
        return new BitmapDrawable(CoolKeyboardApplication.getAppContext().getResources(), bitmap);
    }
}
