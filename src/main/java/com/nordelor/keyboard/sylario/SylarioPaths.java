package com.nordelor.keyboard.sylario;

import com.sylario.coolkeyboard.base.app.BaseApplication;

import java.io.File;

/**
 * Where the meme pictures live: the bundled pack is unzipped under rootDir; downloaded zips go to
 * youziDir (with text) and wuziDir (no text) and are unzipped into the matching embed dir. The
 * folders end with a separator: the downloader appends file names to them.
 */
public class SylarioPaths {
    public static final String rootDir = BaseApplication.getAppContext().getFilesDir()
            + File.separator + "sylario";
    public static final String youziDir = rootDir + File.separator + "youzi_zip" + File.separator;
    public static final String wuziDir = rootDir + File.separator + "wuzi_zip" + File.separator;
    public static final String youziEmbedDir = rootDir + File.separator + "youzi" + File.separator;
    public static final String wuziEmbedDir = rootDir + File.separator + "wuzi" + File.separator;
    /** Copies of the pictures handed to other apps. */
    public static final String sendDir = rootDir + File.separator + "send";
}
