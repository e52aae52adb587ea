package com.nordelor.encrypt.core;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * The resource name under which a theme pack with the "encrypt" feature keeps a drawable: "k"
 * and the MD5 (hex) of the theme's package name, ":" and the drawable's plain name.
 */
public class KeyEncryptor {

    public static String encrypt(Context context, Context fallbackContext, String name) {
        if (name == null) {
            return null;
        }
        Context owner = context != null ? context : fallbackContext;
        String salt = owner != null ? owner.getPackageName() : "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest((salt + ":" + name).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder("k");
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return name;
        }
    }
}
