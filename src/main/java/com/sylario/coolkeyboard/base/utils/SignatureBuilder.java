package com.sylario.coolkeyboard.base.utils;

import java.nio.charset.Charset;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request signature: Base64 (URL-safe, unpadded) HMAC-SHA256 under the key of the lines
 * method, path, query string and body, joined by new lines.
 */
public class SignatureBuilder {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String build(String method, String path, String key, String query, String body) {
        String value = nn(method) + "\n" + nn(path) + "\n" + nn(query) + "\n" + nn(body);
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            byte[] k = nn(key).getBytes(UTF8);
            mac.init(new SecretKeySpec(k.length == 0 ? new byte[1] : k, "HmacSHA256"));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(value.getBytes(UTF8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String nn(String s) {
        return s == null ? "" : s;
    }
}
