package com.nordelor.keyboard.common.util;

/** The external folder of the app, as the test screens name it. */
public class StorageUtils {

    public static final String EXTERNAL_DIR = StorageUtil.ROOT_PATH;
}
