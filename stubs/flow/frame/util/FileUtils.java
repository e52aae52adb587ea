// Stand-in for the maker's flow.frame library (not served by any registry): file helpers over java.io.
package flow.frame.util;

import java.io.File;

public final class FileUtils {
    private FileUtils() {
    }

    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File f : children) {
                delete(f);
            }
        }
        return file.delete();
    }

    public static void delete(File... files) {
        if (files != null) {
            for (File f : files) {
                delete(f);
            }
        }
    }

    public static void cleanDirectory(File dir) throws java.io.IOException {
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File f : children) {
                delete(f);
            }
        }
    }

    /** Makes the folder (and its parents); IOException when it cannot be made. */
    public static void makeDirs(File dir) throws java.io.IOException {
        if (dir == null || !(dir.isDirectory() || dir.mkdirs())) {
            throw new java.io.IOException("Unable to make " + dir);
        }
    }

    public static void mkdirs(File... dirs) {
        if (dirs != null) {
            for (File d : dirs) {
                if (d != null && !d.isDirectory()) {
                    d.mkdirs();
                }
            }
        }
    }
}
