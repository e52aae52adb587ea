/*
 * Converts text to Base64 cipher text and back with AES, building the key from the secret on every
 * call through key. encrypt and decrypt must get the same secret for a round trip to work. Each
 * call makes its own Cipher, so no cipher state is shared between callers.
 */
package com.sylario.coolkeyboard.base.utils;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) of UTF-8 text under a key made from the MD5 of the given secret;
 * the cipher text travels as Base64.
 */
public class CryptoUtils {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encrypt(String content, String secret)
            throws NoSuchAlgorithmException, InvalidKeyException, NoSuchPaddingException,
            BadPaddingException, InvalidKeySpecException, IllegalBlockSizeException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key(secret));
        return Base64.getEncoder().encodeToString(cipher.doFinal(content.getBytes(UTF8)));
    }

    public static String decrypt(String content, String secret)
            throws NoSuchAlgorithmException, InvalidKeyException, NoSuchPaddingException,
            BadPaddingException, InvalidKeySpecException, IllegalBlockSizeException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key(secret));
        // The input is trimmed before Base64 decoding, so spaces or a trailing newline around
        // stored cipher text do not break decoding.
        return new String(cipher.doFinal(Base64.getDecoder().decode(content.trim())), UTF8);
    }

    private static SecretKeySpec key(String secret) throws NoSuchAlgorithmException {
        // MD5 gives 16 bytes, which is exactly an AES-128 key for any secret length. A null secret
        // is hashed as empty text, so null and "" yield the same key.
        byte[] raw = MessageDigest.getInstance("MD5").digest((secret == null ? "" : secret).getBytes(UTF8));
        return new SecretKeySpec(raw, "AES");
    }
}
