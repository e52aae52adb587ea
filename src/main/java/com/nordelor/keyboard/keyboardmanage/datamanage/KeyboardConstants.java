package com.nordelor.keyboard.keyboardmanage.datamanage;

/**
 * Constants shared by the keyboard's data classes.
 */
public class KeyboardConstants {

    /**
     * The handwriting recognizer plugin, an app of its own.
     */
    public static class HandwritePackageInfo {
        public static final String PACKAGE_NAME = "com.nordelor.keyboard.plugin.handwrite";
        public static final String packageName = PACKAGE_NAME;
        public static final String DEFAULT = PACKAGE_NAME;
    }
}
