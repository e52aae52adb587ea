/*
 * Helpers for download files named by a directory path and a file name. The temp name adds ".tmp",
 * and the default directory ends with a separator so it can be passed straight back in.
 */
package com.nordelor.keyboard.download;

import com.sylario.coolkeyboard.base.app.BaseApplication;

import java.io.File;
import java.io.IOException;

class FileUtils {

    private static final String TEMP_SUFFIX = ".tmp";

    static String getTempFileName(String fileName) {
        return fileName + TEMP_SUFFIX;
    }

    static String getDefaultDirPath() {
        File dir = BaseApplication.getAppContext().getExternalFilesDir("download");
        if (dir == null) {
            // getExternalFilesDir returns null when external storage isn't available, and the
            // internal files folder is used then.
            dir = new File(BaseApplication.getAppContext().getFilesDir(), "download");
        }
        return dir.getAbsolutePath() + File.separator;
    }

    static boolean exists(String dirPath, String fileName) {
        return dirPath != null && fileName != null && new File(dirPath, fileName).exists();
    }

    static boolean deleteFile(String dirPath, String fileName) {
        if (dirPath == null || fileName == null) {
            return false;
        }
        File file = new File(dirPath, fileName);
        return file.exists() && file.delete();
    }

    static boolean renameFile(String dirPath, String fromName, String toName) {
        File from = new File(dirPath, fromName);
        File to = new File(dirPath, toName);
        if (to.exists()) {
            // The target is deleted first, so the renamed file replaces an old one of that name.
            to.delete();
        }
        return from.renameTo(to);
    }

    static boolean createFile(String dirPath, String fileName) {
        File dir = new File(dirPath);
        // The folder must exist or be made before the file can be created.
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        File file = new File(dir, fileName);
        try {
            // An existing file counts as success.
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }
}
