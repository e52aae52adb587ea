/*
 * Loads the native library once per process. It first looks for the mapped library file in each
 * java.library.path directory and calls System.loadLibrary only when it finds one, so a missing
 * library gives false instead of an error. Success is cached, and after a failure a later call
 * tries again.
 */
package com.nordelor.keyboard.engine;

import java.io.File;

/**
 * Loads the engine's native library, where the device has one.
 */
public class JniUtils {
    private static final String LIBRARY = "FtInput";
    private static boolean loaded;

    public static synchronized boolean loadNativeLibrary() {
        if (loaded) {
            return true;
        }
        String path = System.getProperty("java.library.path", "");
        String file = System.mapLibraryName(LIBRARY);
        for (String dir : path.split(File.pathSeparator)) {
            if (dir.length() > 0 && new File(dir, file).isFile()) {
                try {
                    System.loadLibrary(LIBRARY);
                    loaded = true;
                } catch (UnsatisfiedLinkError e) {
                    loaded = false;
                }
                break;
            }
        }
        return loaded;
    }

    public static boolean isLoaded() {
        return loaded;
    }
}
