/*
 * Keeps the Japanese user dictionary as a list of word, reading and mode triples. initJPUDB loads
 * it from a text file, and the file is rewritten in full after each commit and at unInitJPUDB.
 * Newer entries sit at the end of the list, so the lookups walk it backwards and return the newest
 * first. Mode 1 entries link a word to the word chosen after it and feed JPUDBAssociate; mode 0
 * entries feed the reading lookups. Every public method locks the instance, so commits and queries
 * from different threads see a whole list.
 */
package com.nordelor.keyboard.input;

import android.content.Context;

import com.facilems.FtInput.JaftjCandInfo;
import com.nordelor.keyboard.CoolKeyboardApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The Japanese user dictionary: words committed with their reading (mode 0) and the words chosen
 * after another word (mode 1, the reading holds the follow-up). Kept in a file of the app's files
 * dir, one "word<TAB>reading<TAB>mode" a line.
 */
public class JapaneseUDB {
    private final File file;
    private final List<String[]> entries = new ArrayList<>();
    private boolean open;

    /** The pack's context is used only when the app's is not there yet. */
    public JapaneseUDB(Context packContext) {
        Context context = CoolKeyboardApplication.getAppContext();
        this.file = new File((context != null ? context : packContext).getFilesDir(), "ja_udb.txt");
    }

    public synchronized void initJPUDB() {
        // Reloading replaces the list instead of merging, so calling initJPUDB twice does not
        // double the entries.
        entries.clear();
        if (file.isFile()) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] parts = line.split("\t");
                    // Lines that do not split into exactly three tab-separated parts are skipped.
                    // A read error keeps whatever lines were read before it.
                    if (parts.length == 3) {
                        entries.add(parts);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        open = true;
    }

    public synchronized void unInitJPUDB() {
        // Saving only while open means that calling unInit before init, or calling it twice, does
        // not overwrite the file.
        if (open) {
            save();
        }
        open = false;
    }

    public synchronized int getCount() {
        return entries.size();
    }

    public synchronized int JPUDBCommit(String word, String reading, int mode) {
        if (word == null || reading == null || word.length() == 0 || reading.length() == 0) {
            return -1;
        }
        String[] entry = {word, reading, String.valueOf(mode)};
        // An equal triple is removed before the new one is appended. Recommitting therefore moves
        // the entry to the end, where the backward lookups find it first.
        for (int i = entries.size() - 1; i >= 0; i--) {
            String[] e = entries.get(i);
            if (e[0].equals(word) && e[1].equals(reading) && e[2].equals(entry[2])) {
                entries.remove(i);
            }
        }
        entries.add(entry);
        // Each commit rewrites the whole file, so the cost grows with the size of the dictionary.
        save();
        return 0;
    }

    /** The words chosen after the given word, newest first. */
    public synchronized ArrayList<JaftjCandInfo> JPUDBAssociate(String word) {
        ArrayList<JaftjCandInfo> result = new ArrayList<>();
        for (int i = entries.size() - 1; i >= 0; i--) {
            String[] e = entries.get(i);
            if (e[2].equals("1") && e[0].equals(word)) {
                JaftjCandInfo cand = new JaftjCandInfo();
                // In mode 1 the reading field holds the follow-up word, so it becomes the
                // candidate text.
                cand.canitem = e[1];
                cand.strokes = e[1];
                result.add(cand);
            }
        }
        return result;
    }

    /** The words stored for the reading, newest first. */
    public synchronized ArrayList<JaftjCandInfo> JPUDBQuery(String reading, int mode) {
        ArrayList<JaftjCandInfo> result = new ArrayList<>();
        for (int i = entries.size() - 1; i >= 0; i--) {
            String[] e = entries.get(i);
            if (e[2].equals("0") && e[1].equals(reading)) {
                JaftjCandInfo cand = new JaftjCandInfo();
                cand.canitem = e[0];
                cand.strokes = e[1];
                result.add(cand);
            }
        }
        return result;
    }

    /** The newest word stored for the reading, or null. */
    public synchronized String JPUDBFirstQuery(String reading, int mode) {
        ArrayList<JaftjCandInfo> words = JPUDBQuery(reading, mode);
        return words.isEmpty() ? null : words.get(0).canitem;
    }

    private void save() {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            for (String[] e : entries) {
                writer.write(e[0] + "\t" + e[1] + "\t" + e[2] + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
