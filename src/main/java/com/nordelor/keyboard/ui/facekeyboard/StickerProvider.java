package com.nordelor.keyboard.ui.facekeyboard;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads a sticker plugin's tables through the content provider each sticker APK declares under
 * the authority "<package>.stickerprovider": "base_info" (the pack) and "picture_info" (its
 * stickers).
 */
public class StickerProvider {

    public static Uri tableUri(String packageName, String table) {
        return Uri.parse("content://" + packageName + ".stickerprovider/" + table);
    }

    public static Cursor query(Context context, String packageName, String table) {
        try {
            return context.getContentResolver().query(tableUri(packageName, table), null, null, null, null);
        } catch (Exception e) {
            return null;
        }
    }
}
