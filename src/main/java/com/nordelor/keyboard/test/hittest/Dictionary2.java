/*
 * Keeps the loaded entries in a map keyed by word, each reading stored lower-case without spaces
 * together with its initials, and a count of which chosen word followed which. A RecognizerSession
 * holds the typed text and the latest CandidateList. Typing re-ranks by prefix of reading or
 * initials, and a swipe re-ranks by matching its key path. A selection learns the chosen word and
 * replaces the list with predict's follow-ups of it. Learned frequencies feed the lookup order,
 * and every session of one dictionary shares them.
 */
package com.nordelor.keyboard.test.hittest;

import android.content.Context;

import com.nordelor.keyboard.engine.latin.ProximityInfo;
import com.nordelor.keyboard.input.inputmethod.latin.GestureData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The word list a hit test runs against: a file under the test directory with one entry a line,
 * "word[TAB]reading[TAB]frequency" (reading and frequency may be left out; the reading of a
 * Chinese word is its pinyin, syllables separated by spaces). A RecognizerSession types keys,
 * whole inputs or swipes and ranks the words whose reading (or its initials) starts with what was
 * typed; the typed text itself comes first. Words chosen are learned as predictions for the next.
 */
public class Dictionary2 {
    /** Session commands. */
    public static final int INPUT = 0;
    public static final int TYPE_KEY = 1;
    public static final int SELECT = 3;
    public static final int RESET = 5;
    public static final int CONTEXT = 9;
    public static final int GESTURE_RESET = 10;
    public static final int GESTURE_MOVE = 11;
    public static final int GESTURE_END = 12;

    /**
     * A word with its reading and initials as lookups compare them; frequency is the only mutable
     * field and grows with learn.
     */
    static class Entry {
        final String word;
        final String reading;
        final String initials;
        int frequency;

        Entry(String word, String reading, int frequency) {
            this.word = word;
            // Spaces are removed so joined syllables match, e.g. "Ni Hao" becomes "nihao".
            this.reading = reading.replace(" ", "").toLowerCase();
            StringBuilder sb = new StringBuilder();
            // One letter per space-separated syllable: "ni hao" gives "nh". Empty parts from
            // repeated spaces are skipped.
            for (String part : reading.split(" ")) {
                if (part.length() > 0) {
                    sb.append(Character.toLowerCase(part.charAt(0)));
                }
            }
            this.initials = sb.toString();
            this.frequency = frequency;
        }
    }

    /** Candidates in rank order. */
    public static class CandidateList {
        private final List<String> words = new ArrayList<>();

        public int size() {
            return words.size();
        }

        public String get(int rank) {
            return words.get(rank);
        }

        void add(String word) {
            // Duplicates are dropped, so a word keeps the first and best rank it got; typed text
            // equal to a word is listed once, at 0.
            if (!words.contains(word)) {
                words.add(word);
            }
        }

        /** The rank of the word from 0, or -1. */
        public int rankOf(String word, boolean caseSensitive) {
            for (int i = 0; i < words.size(); i++) {
                if (caseSensitive ? words.get(i).equals(word) : words.get(i).equalsIgnoreCase(word)) {
                    return i;
                }
            }
            return -1;
        }
    }

    public class RecognizerSession {
        private final StringBuilder typed = new StringBuilder();
        private CandidateList candidates = new CandidateList();
        /**
         * The last word selected, used as context for learning and prediction; RESET does not
         * clear it.
         */
        private String previous;

        public CandidateList command(int command, Object arg, Object extra) {
            switch (command) {
                case INPUT:
                    typed.setLength(0);
                    // INPUT replaces the whole typed text, while TYPE_KEY appends to it; a null
                    // arg adds nothing.
                    typed.append(arg == null ? "" : arg.toString());
                    candidates = lookUp(typed.toString());
                    break;
                case TYPE_KEY:
                    typed.append(arg == null ? "" : arg.toString());
                    candidates = lookUp(typed.toString());
                    break;
                case SELECT:
                case CONTEXT:
                    // A rank outside the current list, or an arg that is not an Integer, selects
                    // nothing but still clears the typed text and predicts from the earlier word.
                    int rank = arg instanceof Integer ? (Integer) arg : -1;
                    if (rank >= 0 && rank < candidates.size()) {
                        String word = candidates.get(rank);
                        // learn runs before previous moves on, so the pair counted is (earlier
                        // word, chosen word).
                        learn(previous, word);
                        previous = word;
                    }
                    typed.setLength(0);
                    candidates = predict(previous);
                    break;
                case RESET:
                case GESTURE_RESET:
                    typed.setLength(0);
                    candidates = new CandidateList();
                    break;
                case GESTURE_MOVE:
                case GESTURE_END:
                    // Ranks the whole path so far and leaves typed alone; a null arg yields an
                    // empty path and so an empty list.
                    candidates = lookUpPath(keyPath((GestureData) arg));
                    break;
                default:
                    break;
            }
            return candidates;
        }

        public int getRank(String word, boolean caseSensitive) {
            return candidates.rankOf(word, caseSensitive);
        }

        public CandidateList getCandidates() {
            return candidates;
        }
    }

    private final Context context;
    private final Map<String, Entry> entries = new LinkedHashMap<>();
    /**
     * For each chosen word, how many times each next word was chosen after it.
     */
    private final Map<String, Map<String, Integer>> following = new HashMap<>();

    public Dictionary2(Context context) {
        this.context = context;
    }

    /** Loads the word list; an empty name loads none, and only the typed text is offered. */
    public void load(String name) throws Exception {
        // Cleared first, so a missing file leaves the dictionary empty; learned follow-up counts
        // are kept.
        entries.clear();
        if (name == null || name.length() == 0) {
            return;
        }
        File file = new File(HitTestRunner.testDir, name);
        if (!file.isFile()) {
            throw new Exception(file.getAbsolutePath() + " not found");
        }
        for (String line : FileUtils.readFile(file.getAbsolutePath()).split("\n")) {
            String[] cols = line.trim().split("\t");
            if (cols.length == 0 || cols[0].length() == 0 || cols[0].startsWith("#")) {
                continue;
            }
            // With no reading the word itself is the reading, so "hello" matches typed "hel".
            String reading = cols.length > 1 && cols[1].length() > 0 ? cols[1] : cols[0];
            int freq = 0;
            if (cols.length > 2) {
                try {
                    freq = Integer.parseInt(cols[2].trim());
                } catch (NumberFormatException e) {
                    freq = 0;
                }
            }
            entries.put(cols[0], new Entry(cols[0], reading, freq));
        }
    }

    public int size() {
        return entries.size();
    }

    public RecognizerSession createSession() {
        return new RecognizerSession();
    }

    public void release() {
        entries.clear();
        following.clear();
    }

    CandidateList lookUp(String input) {
        CandidateList list = new CandidateList();
        if (input.length() == 0) {
            return list;
        }
        // The typed text takes rank 0, then matching words follow by descending frequency; e.g.
        // typed "ni" lists "ni" before every word read "ni ..." or with initials "ni".
        list.add(input);
        String key = input.toLowerCase();
        for (Entry e : sorted()) {
            if (e.reading.startsWith(key) || e.initials.startsWith(key)) {
                list.add(e.word);
            }
        }
        return list;
    }

    /** Words whose letters, in order, lie on the swiped key path from its first to its last key. */
    CandidateList lookUpPath(String path) {
        CandidateList list = new CandidateList();
        if (path.length() == 0) {
            return list;
        }
        for (Entry e : sorted()) {
            String w = e.reading;
            // The reading's first and last letters must equal the path's first and last keys, e.g.
            // "hello" needs a path from h to o.
            if (w.length() == 0 || w.charAt(0) != path.charAt(0) || w.charAt(w.length() - 1) != path.charAt(path.length() - 1)) {
                continue;
            }
            int p = 0;
            // Each letter is searched from where the previous one was found, not after it, so a
            // doubled letter may reuse one key: path "helo" accepts "hello".
            for (int i = 0; i < w.length() && p >= 0; i++) {
                int at = path.indexOf(w.charAt(i), p);
                p = at < 0 ? -1 : at;
            }
            if (p >= 0) {
                list.add(e.word);
            }
        }
        return list;
    }

    private String keyPath(GestureData points) {
        StringBuilder path = new StringBuilder();
        ProximityInfo info = KeyboardSession.getInstance().getProximityInfo();
        // Only a KeyboardEngine can map points to keys; with other proximity info or no points the
        // path is empty.
        if (points == null || !(info instanceof KeyboardEngine)) {
            return "";
        }
        KeyboardEngine keys = (KeyboardEngine) info;
        for (int i = 0; i < points.getSize(); i++) {
            int code = keys.nearestKeyCode(points.getXs()[i], points.getYs()[i]);
            if (code > 0) {
                char c = Character.toLowerCase((char) code);
                // Consecutive points on the same key give one letter, so points on h,h,e,e,l,o
                // yield "helo".
                if (path.length() == 0 || path.charAt(path.length() - 1) != c) {
                    path.append(c);
                }
            }
        }
        return path.toString();
    }

    private List<Entry> sorted() {
        List<Entry> list = new ArrayList<>(entries.values());
        // Highest frequency first, shorter word on a tie; the sort is stable, so map order settles
        // the rest. It is rebuilt on every lookup, so learned frequencies take effect at once.
        java.util.Collections.sort(list, (a, b) -> b.frequency != a.frequency ? b.frequency - a.frequency : a.word.length() - b.word.length());
        return list;
    }

    void learn(String previous, String word) {
        Entry e = entries.get(word);
        if (e != null) {
            e.frequency++;
        }
        if (previous != null) {
            Map<String, Integer> next = following.get(previous);
            if (next == null) {
                next = new HashMap<>();
                following.put(previous, next);
            }
            Integer n = next.get(word);
            next.put(word, n == null ? 1 : n + 1);
        }
    }

    CandidateList predict(String previous) {
        CandidateList list = new CandidateList();
        // No earlier word, or one never followed by a choice, gives an empty list.
        Map<String, Integer> next = previous == null ? null : following.get(previous);
        if (next != null) {
            List<Map.Entry<String, Integer>> items = new ArrayList<>(next.entrySet());
            java.util.Collections.sort(items, (a, b) -> b.getValue() - a.getValue());
            for (Map.Entry<String, Integer> item : items) {
                list.add(item.getKey());
            }
        }
        return list;
    }
}
