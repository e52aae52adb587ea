/*
 * Streams each zip entry into the destination folder, making the folder and any parent folders
 * first. An entry whose canonical path falls outside the folder stops the whole unzip with an
 * IOException. Existing files are skipped unless overwrite is set, and the zip is deleted only
 * after a complete pass when keepZip is false.
 */
package com.nordelor.keyboard.store.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips a downloaded zip into a folder.
 */
public class UnzipFileTask {

    private final File zipFile;
    private final File destDir;
    private final boolean keepZip;

    /**
     * @param keepZip false deletes the zip once it is unzipped
     */
    public UnzipFileTask(String zipPath, String destDir, boolean keepZip) {
        this.zipFile = new File(zipPath);
        this.destDir = new File(destDir);
        this.keepZip = keepZip;
    }

    /**
     * @param overwrite whether entries replace files already in the folder
     */
    public void unzip(boolean overwrite) throws IOException {
        if (!destDir.exists() && !destDir.mkdirs()) {
            throw new IOException("cannot create " + destDir);
        }
        // The trailing separator stops a sibling such as "/data/out2/x" from passing the prefix
        // test for "/data/out".
        String destPath = destDir.getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(destDir, entry.getName());
                // An entry named "../a.txt" resolves above the folder and aborts here, leaving any
                // entries already written in place.
                if (!out.getCanonicalPath().startsWith(destPath)) {
                    throw new IOException("entry outside the folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // A skipped entry's bytes are not read; getNextEntry moves past them.
                if (out.exists() && !overwrite) {
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    copy(in, os, buffer);
                }
            }
        }
        // Only reached without an exception, so a failed unzip keeps the zip; the delete's result
        // is ignored.
        if (!keepZip) {
            zipFile.delete();
        }
    }

    private static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        int n;
        // read returns -1 at the end of the current entry, which ends this entry's copy.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
