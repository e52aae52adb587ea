/*
 * Reads and writes whole text files as UTF-8 for the test runs, turning every failure into a
 * return value instead of an exception: reading gives an empty string, writing gives false.
 */
package com.nordelor.keyboard.test.hittest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * UTF-8 text files of the test runs.
 */
public class FileUtils {
    /** The file's text, or "" when it is missing or unreadable. */
    public static String readFile(String path) {
        File file = new File(path);
        // A missing path or a directory yields "" without opening anything, so callers cannot tell
        // an absent file from an empty one.
        if (!file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // Copies in 8192-byte chunks until read reports end of stream; the bytes are decoded
            // only once at the end, so a multi-byte UTF-8 character split across two chunks stays
            // whole.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    public static String readText(String path) {
        return readFile(path);
    }

    public static boolean writeFile(String path, String content) {
        File file = new File(path);
        File dir = file.getParentFile();
        // Missing parent directories are created first; a bare file name has no parent and is
        // written relative to the working directory.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // An existing file is overwritten, not appended to, and closing the writer flushes the
        // text before true is returned.
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            w.write(content);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
