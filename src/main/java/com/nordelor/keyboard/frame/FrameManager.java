package com.nordelor.keyboard.frame;

import android.content.Context;

import com.nordelor.keyboard.frame.zip.ZipManager;

/**
 * Starts the package framework of the main process: the downloaded theme, sticker, font and emoji
 * package files are scanned once, so their contexts are ready when the keyboard asks for them.
 */
public class FrameManager {
    private Context context;

    public void init(Context context) {
        this.context = context.getApplicationContext();
        ZipManager zipManager = ZipManager.getInstance();
        for (int type = ZipManager.TYPE_THEME; type <= ZipManager.TYPE_EMOJI; type++) {
            zipManager.getPackageManager(type);
        }
    }
}
