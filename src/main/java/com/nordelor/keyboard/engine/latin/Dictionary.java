package com.nordelor.keyboard.engine.latin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A word list with a frequency a word (0 to 255), looked up for the words that complete or
 * correct what was typed. The list is read from a language's dictionary file: one word a line,
 * optionally followed by a tab or space and its frequency.
 */
public class Dictionary {
    /** The source of the word the user typed. */
    public static final Dictionary DICTIONARY_USER_TYPED = new Dictionary("user_typed");
    /** The source of the symbols and punctuation the keyboard offers by itself. */
    public static final Dictionary DICTIONARY_HARDCODED = new Dictionary("hardcoded");

    /** A word found for the typed text, with how well it fits. */
    public static class Match {
        public final String word;
        public final int score;
        /** True when the word starts with the typed text. */
        public final boolean completion;
        /** The typed text itself, apart from case. */
        public final boolean exact;

        Match(String word, int score, boolean completion, boolean exact) {
            this.word = word;
            this.score = score;
            this.completion = completion;
            this.exact = exact;
        }
    }

    public final String type;
    private final HashMap<String, Integer> frequencies = new HashMap<String, Integer>();
    /** The spelling of each word as listed, by its lower-case form. */
    private final HashMap<String, String> spellings = new HashMap<String, String>();
    private Locale locale = Locale.ROOT;

    public Dictionary(String type) {
        this.type = type;
    }

    public void setLocale(Locale locale) {
        this.locale = locale != null ? locale : Locale.ROOT;
    }

    public int load(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        int count = 0;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("[\t ]+");
            int frequency = 128;
            if (parts.length > 1) {
                try {
                    frequency = Integer.parseInt(parts[1]);
                } catch (NumberFormatException e) {
                    frequency = 128;
                }
            }
            addWord(parts[0], frequency);
            count++;
        }
        return count;
    }

    public void addWord(String word, int frequency) {
        String key = word.toLowerCase(locale);
        Integer old = frequencies.get(key);
        if (old == null || old < frequency) {
            frequencies.put(key, Math.max(0, Math.min(255, frequency)));
            spellings.put(key, word);
        }
    }

    public boolean isEmpty() {
        return frequencies.isEmpty();
    }

    /** Each word as listed, with its frequency. */
    public HashMap<String, Integer> getWords() {
        HashMap<String, Integer> words = new HashMap<String, Integer>();
        for (Map.Entry<String, Integer> entry : frequencies.entrySet()) {
            words.put(spellings.get(entry.getKey()), entry.getValue());
        }
        return words;
    }

    public int size() {
        return frequencies.size();
    }

    public void clear() {
        frequencies.clear();
        spellings.clear();
    }

    public boolean isValidWord(String word) {
        return word != null && frequencies.containsKey(word.toLowerCase(locale));
    }

    public int getFrequency(String word) {
        Integer f = word == null ? null : frequencies.get(word.toLowerCase(locale));
        return f == null ? -1 : f;
    }

    /**
     * The words that start with the typed text or are at most two edits from it; a letter typed
     * next to the intended one (nearCodes[i] holds the letters near the i-th touch) costs half an
     * edit. Best first, at most limit of them.
     */
    public List<Match> getMatches(String typed, int[][] nearCodes, int limit) {
        ArrayList<Match> matches = new ArrayList<Match>();
        if (typed == null || typed.isEmpty()) {
            return matches;
        }
        String lower = typed.toLowerCase(locale);
        int maxEdits = lower.length() <= 2 ? 1 : 2;
        for (Map.Entry<String, Integer> entry : frequencies.entrySet()) {
            String word = entry.getKey();
            int frequency = entry.getValue();
            if (word.equals(lower)) {
                matches.add(new Match(spellings.get(word), 1000000 + frequency, true, true));
            } else if (word.startsWith(lower)) {
                // Completions: shorter and more frequent words first.
                int score = 400000 + frequency * 1000 - (word.length() - lower.length()) * 2000;
                matches.add(new Match(spellings.get(word), score, true, false));
            } else if (Math.abs(word.length() - lower.length()) <= maxEdits) {
                int cost = editCost(lower, word, nearCodes);
                if (cost <= maxEdits * 2) {
                    int score = 600000 - cost * 150000 + frequency * 1000;
                    matches.add(new Match(spellings.get(word), score, false, false));
                }
            }
        }
        java.util.Collections.sort(matches, new java.util.Comparator<Match>() {
            @Override
            public int compare(Match a, Match b) {
                return Integer.compare(b.score, a.score);
            }
        });
        if (matches.size() > limit) {
            return new ArrayList<Match>(matches.subList(0, limit));
        }
        return matches;
    }

    /**
     * Edit distance counted in half edits: 2 for an insertion, deletion, swap of neighbours or
     * substitution, 1 for a substitution by a letter near the touch point.
     */
    static int editCost(String typed, String word, int[][] nearCodes) {
        int n = typed.length();
        int m = word.length();
        int[][] d = new int[n + 1][m + 1];
        for (int i = 0; i <= n; i++) {
            d[i][0] = i * 2;
        }
        for (int j = 0; j <= m; j++) {
            d[0][j] = j * 2;
        }
        for (int i = 1; i <= n; i++) {
            char tc = typed.charAt(i - 1);
            for (int j = 1; j <= m; j++) {
                char wc = word.charAt(j - 1);
                int substitution;
                if (tc == wc) {
                    substitution = 0;
                } else if (isNear(nearCodes, i - 1, wc)) {
                    substitution = 1;
                } else {
                    substitution = 2;
                }
                int best = Math.min(d[i - 1][j - 1] + substitution, Math.min(d[i - 1][j] + 2, d[i][j - 1] + 2));
                if (i > 1 && j > 1 && tc == word.charAt(j - 2) && typed.charAt(i - 2) == wc) {
                    best = Math.min(best, d[i - 2][j - 2] + 2);
                }
                d[i][j] = best;
            }
        }
        return d[n][m];
    }

    private static boolean isNear(int[][] nearCodes, int index, char c) {
        if (nearCodes == null || index >= nearCodes.length || nearCodes[index] == null) {
            return false;
        }
        char lower = Character.toLowerCase(c);
        for (int code : nearCodes[index]) {
            if (Character.toLowerCase(code) == lower) {
                return true;
            }
        }
        return false;
    }
}
