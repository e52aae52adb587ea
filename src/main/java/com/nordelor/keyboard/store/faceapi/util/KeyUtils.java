package com.nordelor.keyboard.store.faceapi.util;

import java.util.UUID;

/** Object keys for the photos uploaded to the aging bucket. */
public class KeyUtils {
    public static String newImageKey() {
        return "aging/" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
    }
}
