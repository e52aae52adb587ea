/*
 * Stores Java-serialized objects as files named by key in the GIF data directory, which every call
 * creates again if it is missing. A read that cannot deserialize a file deletes it and returns
 * null, so a damaged entry reads as absent. Write errors are only printed.
 */
package com.nordelor.keyboard.gif.datamanager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps serialized objects as files under GifConfig.Dirs.dataDir, one file a key.
 */
public class GifFileStore {

    private File dir() {
        File dir = new File(GifConfig.Dirs.dataDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public boolean exists(String key) {
        return new File(dir(), key).exists();
    }

    public Object read(String key) {
        File file = new File(dir(), key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            // An unreadable or incompatible file is removed, so later exists() calls report false
            // for that key.
            file.delete();
            return null;
        }
    }

    public void write(String key, Object value) {
        // Writing overwrites any file with this key; a failed write can leave a partial file,
        // which read() then deletes.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir(), key)))) {
            out.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void delete(String key) {
        new File(dir(), key).delete();
    }

    /**
     * Deletes every file in the directory except the one named keep; with keep null, equals is
     * false for every name, so all files are removed.
     */
    public void clear(String keep) {
        File[] files = dir().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (!file.getName().equals(keep)) {
                file.delete();
            }
        }
    }
}
