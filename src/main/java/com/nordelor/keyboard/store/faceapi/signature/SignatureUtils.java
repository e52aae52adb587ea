package com.nordelor.keyboard.store.faceapi.signature;

import android.util.Base64;

/** Encodes a request's content for the face service's "content" parameter. */
public class SignatureUtils {
    public static String encode(byte[] content) {
        return Base64.encodeToString(content, Base64.NO_WRAP);
    }
}
