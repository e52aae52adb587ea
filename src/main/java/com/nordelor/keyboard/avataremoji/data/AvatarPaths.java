package com.nordelor.keyboard.avataremoji.data;

import com.sylario.coolkeyboard.base.app.BaseApplication;

import java.io.File;

/**
 * Where the avatar emoji files live, under the app's files folder: the generated emoji of each
 * avatar (AVATAR_DIR/<avatar name>), the portrait layer pictures, the recognizer's photos, the
 * scene and portrait zips, and the copies handed to other apps.
 */
public class AvatarPaths {
    private static final String ROOT = BaseApplication.getAppContext().getFilesDir()
            + File.separator + "avatar" + File.separator;

    public static final String AVATAR_DIR = ROOT + "emoji" + File.separator;
    /** Ends with a separator: file names are appended to it. */
    public static final String IMAGE_DIR = ROOT + "image" + File.separator;
    public static final String RECOGNIZE_DIR = ROOT + "recognize" + File.separator;
    public static final String SCENE_DIR = ROOT + "scene" + File.separator;
    public static final String PORTRAIT_DIR = ROOT + "portrait" + File.separator;
    public static final String SEND_DIR = ROOT + "send" + File.separator;
}
