/*
 * Builds file paths from pieces and moves file data through streams read in 8 KB chunks, either
 * copying input into a file or hashing a file's content. Both stream paths close their streams
 * through IoUtils in finally blocks. They report I/O failures as false or null instead of
 * throwing.
 */
package com.sylario.coolkeyboard.base.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Paths, existence, copying a stream to a file and file digests.
 */
public class FileUtils {

    /**
     * Null and empty parts are skipped, and a separator is added only when the text so far does
     * not already end in one. Later parts lose one leading separator, so on Unix ("a/", "/b",
     * null, "c") gives "a/b/c". The first part keeps its leading separator, so absolute paths stay
     * absolute.
     */
    public static String joinPath(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part == null || part.isEmpty()) {
                continue;
            }
            if (sb.length() > 0 && sb.charAt(sb.length() - 1) != File.separatorChar) {
                sb.append(File.separatorChar);
            }
            sb.append(sb.length() > 0 && part.charAt(0) == File.separatorChar ? part.substring(1) : part);
        }
        return sb.toString();
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /** Copies the stream to the file, closing the stream; true when all of it was written. */
    public static boolean writeToFile(String path, InputStream in) {
        // A null stream returns false before any file or folder is created.
        if (in == null) {
            return false;
        }
        OutputStream out = null;
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            // The result of mkdirs is not checked. If the folders can't be made, opening the
            // FileOutputStream throws an IOException, and the method returns false.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.flush();
            // The finally block still runs after this return, so both streams are closed before
            // the caller sees true.
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            IoUtils.closeQuietly(out);
            IoUtils.closeQuietly(in);
        }
    }

    /** Lower-case hex MD5 of the file's content, or null when it can't be read. */
    public static String getMd5(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                digest.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking with 0xff stops negative bytes from sign-extending. Each byte becomes
                // two hex digits, giving 32 characters for the 16-byte MD5.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }
}
