// Stands in for flow.frame.util.FileUtils of the maker's flow.frame library, which no registry serves.
package flow.frame.util;

import java.io.File;

/** Deleting, emptying and making directories with java.io. */
public final class FileUtils {

    private FileUtils() {
    }

    /** Deletes the files, directories with their content. */
    public static void delete(File... files) {
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file == null || !file.exists()) {
                continue;
            }
            if (file.isDirectory()) {
                cleanDirectory(file);
            }
            file.delete();
        }
    }

    /** Deletes what the directory holds, keeping the directory. */
    public static void cleanDirectory(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            delete(children);
        }
    }

    public static boolean makeDirs(File dir) {
        return dir != null && (dir.isDirectory() || dir.mkdirs());
    }

    public static void mkdirs(File... dirs) {
        if (dirs != null) {
            for (File dir : dirs) {
                makeDirs(dir);
            }
        }
    }
}
