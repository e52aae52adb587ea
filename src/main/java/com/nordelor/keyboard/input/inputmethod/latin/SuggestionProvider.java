package com.nordelor.keyboard.input.inputmethod.latin;

import android.content.Context;

import com.nordelor.keyboard.engine.latin.Dictionary;
import com.nordelor.keyboard.engine.latin.ProximityInfo;
import com.nordelor.keyboard.keyboardmanage.datamanage.LanguagePackContext;
import com.nordelor.keyboard.storeplugin.data.SoundStorePaths;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The suggestions of Latin typing: the language's dictionary gives completions and corrections of
 * the typed word, the user's history gives the words typed before and the words that followed the
 * previous word. The history is kept in the language's user dictionary file in the app's files.
 */
public class SuggestionProvider {
    /** Gets the suggestions worked out on the suggestion thread. */
    public interface Callback {
        void onResult(SuggestedWords result);
    }

    /** Suffix of the user dictionary files in the app's files. */
    public static final String USER_FILE_SUFFIX = ".txt";
    /** A correction replaces the typed word only when it scores at least this (two near-key slips at most). */
    private static final int AUTO_CORRECT_MIN_SCORE = 300000;

    protected final Context context;
    protected final Dictionary dictionary = new Dictionary("main");
    protected Locale locale = Locale.ENGLISH;
    private boolean personalizationEnabled = true;
    /** Counts of words typed after a word ("" for any word): previous word, then word. */
    private final HashMap<String, HashMap<String, Integer>> history = new HashMap<String, HashMap<String, Integer>>();
    private String userFileName;
    private boolean historyChanged;

    public SuggestionProvider(Context context) {
        this.context = context;
    }

    public void setLocale(Locale locale) {
        this.locale = locale != null ? locale : Locale.ENGLISH;
        dictionary.setLocale(this.locale);
    }

    /**
     * Reads the language's dictionary: the one downloaded to the dictionary folders (where
     * KeyboardLanguage finds it), else the assets of its language pack (or of this app).
     */
    public synchronized void loadLanguage(LanguagePackContext pack) {
        dictionary.clear();
        if (pack == null) {
            return;
        }
        if (pack.getLocale() != null) {
            setLocale(pack.getLocale());
        }
        String name = pack.getFtDBFileName();
        if (name == null || name.isEmpty() || pack.getAssets() == null) {
            return;
        }
        InputStream in = null;
        File file = new File(SoundStorePaths.Dirs.PRIMARY_DICT_DIR, name);
        file = file.isFile() ? file : new File(SoundStorePaths.Dirs.SECONDARY_DICT_DIR, name);
        try {
            in = file.isFile() ? new FileInputStream(file) : pack.getAssets().open(name);
            dictionary.load(in);
        } catch (IOException e) {
            dictionary.clear();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public void setPersonalizationEnabled(boolean enabled) {
        personalizationEnabled = enabled;
    }

    /** Learns that word was typed after prevWord (null at the start of a text). */
    public synchronized void addToUserHistory(String prevWord, String word) {
        if (!personalizationEnabled || word == null || word.isEmpty()) {
            return;
        }
        increment("", word);
        if (prevWord != null && !prevWord.isEmpty()) {
            increment(prevWord.toLowerCase(locale), word);
        }
        historyChanged = true;
    }

    private void increment(String prev, String word) {
        HashMap<String, Integer> followers = history.get(prev);
        if (followers == null) {
            followers = new HashMap<String, Integer>();
            history.put(prev, followers);
        }
        Integer count = followers.get(word);
        followers.put(word, count == null ? 1 : count + 1);
    }

    public synchronized void clearUserHistory() {
        history.clear();
        historyChanged = true;
        flush();
    }

    /** Reads the user's history from the user dictionary file of the language. */
    public synchronized void loadUserDictionary(String fileName) {
        userFileName = fileName;
        history.clear();
        historyChanged = false;
        if (fileName == null) {
            return;
        }
        File file = new File(context.getFilesDir(), fileName + USER_FILE_SUFFIX);
        if (!file.exists()) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            readHistory(reader, history);
        } catch (IOException e) {
            history.clear();
        }
    }

    static void readHistory(BufferedReader reader, Map<String, HashMap<String, Integer>> into) throws IOException {
        String line;
        while ((line = reader.readLine()) != null) {
            String[] parts = line.split("\t");
            if (parts.length != 3) {
                continue;
            }
            try {
                int count = Integer.parseInt(parts[2]);
                HashMap<String, Integer> followers = into.get(parts[0]);
                if (followers == null) {
                    followers = new HashMap<String, Integer>();
                    into.put(parts[0], followers);
                }
                followers.put(parts[1], count);
            } catch (NumberFormatException ignored) {
            }
        }
    }

    static void writeHistory(Writer writer, Map<String, HashMap<String, Integer>> history) throws IOException {
        for (Map.Entry<String, HashMap<String, Integer>> prev : history.entrySet()) {
            for (Map.Entry<String, Integer> word : prev.getValue().entrySet()) {
                writer.write(prev.getKey() + "\t" + word.getKey() + "\t" + word.getValue() + "\n");
            }
        }
    }

    /** Writes the user's history when it changed. */
    public synchronized void flush() {
        if (!historyChanged || userFileName == null) {
            return;
        }
        File file = new File(context.getFilesDir(), userFileName + USER_FILE_SUFFIX);
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writeHistory(writer, history);
            historyChanged = false;
        } catch (IOException e) {
            // Kept in memory; written on the next flush.
        }
    }

    public synchronized void release() {
        flush();
        dictionary.clear();
    }

    private int historyCount(String prev, String word) {
        HashMap<String, Integer> followers = history.get(prev);
        Integer count = followers == null ? null : followers.get(word);
        return count == null ? 0 : count;
    }

    /**
     * The suggestions for the word being composed, or the predictions after prevWord when no word
     * is being composed.
     */
    public synchronized SuggestedWords getSuggestedWords(WordComposer composer, String prevWord,
                                                         ProximityInfo proximityInfo, boolean blockOffensiveWords,
                                                         boolean correctionEnabled, int[] additionalFeatures,
                                                         int composingMaxLength, int count) {
        int limit = count > 0 ? count : 18;
        ArrayList<SuggestedWords.SymbolEntry> predictions = getPredictions(prevWord, limit);
        if (composer == null || !composer.isComposingWord()) {
            return new SuggestedWords(new ArrayList<SuggestedWords.SymbolEntry>(), predictions, false, false,
                    false, false, true);
        }
        String typed = composer.getTypedWord();
        int[][] near = new int[composer.size()][];
        for (int i = 0; i < near.length; i++) {
            int[] point = composer.getPoint(i);
            near[i] = proximityInfo != null && point[0] >= 0 ? proximityInfo.getNearestCodes(point[0], point[1]) : null;
        }
        ArrayList<SuggestedWords.SymbolEntry> entries = new ArrayList<SuggestedWords.SymbolEntry>();
        entries.add(new SuggestedWords.SymbolEntry(typed, Integer.MAX_VALUE, SuggestedWords.KIND_TYPED,
                Dictionary.DICTIONARY_USER_TYPED, -1, -1, "user_typed"));
        boolean typedValid = dictionary.isValidWord(typed) || historyCount("", typed) > 0;
        List<Dictionary.Match> matches = dictionary.getMatches(typed, near, limit);
        // Words of the history that start with the typed text come first among the completions.
        for (Map.Entry<String, Integer> learned : historyFollowers("").entrySet()) {
            String word = learned.getKey();
            if (word.length() > typed.length() && word.toLowerCase(locale).startsWith(typed.toLowerCase(locale))) {
                addEntry(entries, applyCase(word, composer), 800000 + learned.getValue(), SuggestedWords.KIND_COMPLETION);
            }
        }
        Dictionary.Match best = null;
        for (Dictionary.Match match : matches) {
            if (match.exact) {
                continue;
            }
            if (best == null && !match.completion) {
                best = match;
            }
            addEntry(entries, applyCase(match.word, composer), match.score,
                    match.completion ? SuggestedWords.KIND_COMPLETION : SuggestedWords.KIND_CORRECTION);
        }
        boolean willAutoCorrect = false;
        if (correctionEnabled && !typedValid && typed.length() > 1 && best != null
                && best.score >= AUTO_CORRECT_MIN_SCORE) {
            // The correction goes to entry 1, which the separator commits.
            String corrected = applyCase(best.word, composer);
            removeEntry(entries, corrected);
            entries.add(1, new SuggestedWords.SymbolEntry(corrected, best.score, SuggestedWords.KIND_CORRECTION,
                    dictionary, -1, -1, dictionary.type));
            entries.get(1).highlighted = true;
            willAutoCorrect = true;
        }
        while (entries.size() > limit) {
            entries.remove(entries.size() - 1);
        }
        return new SuggestedWords(entries, predictions, typedValid, willAutoCorrect, false, false, false);
    }

    /**
     * The word a gesture spells from the letters its trail passed over, in order: a known word
     * (the dictionary's or one typed before) that starts and ends on the trail's ends and meets
     * its other letters along the trail in order (a doubled letter once). The longest wins, then
     * the most frequent; null when none fits.
     */
    public synchronized String getGestureWord(String trail) {
        HashMap<String, Integer> words = dictionary.getWords();
        words.putAll(historyFollowers(""));
        String best = null;
        int bestFrequency = -1;
        for (Map.Entry<String, Integer> entry : words.entrySet()) {
            String word = entry.getKey().toLowerCase(locale);
            if (word.length() < 2 || trail.isEmpty() || word.charAt(0) != trail.charAt(0)
                    || word.charAt(word.length() - 1) != trail.charAt(trail.length() - 1)) {
                continue;
            }
            int at = 0;
            for (int i = 1; i < word.length() && at >= 0; i++) {
                at = word.charAt(i) == word.charAt(i - 1) ? at : trail.indexOf(word.charAt(i), at + 1);
            }
            if (at >= 0 && (best == null || word.length() > best.length()
                    || word.length() == best.length() && entry.getValue() > bestFrequency)) {
                best = entry.getKey();
                bestFrequency = entry.getValue();
            }
        }
        return best;
    }

    private HashMap<String, Integer> historyFollowers(String prev) {
        HashMap<String, Integer> followers = history.get(prev);
        return followers != null ? followers : new HashMap<String, Integer>();
    }

    private ArrayList<SuggestedWords.SymbolEntry> getPredictions(String prevWord, int limit) {
        ArrayList<SuggestedWords.SymbolEntry> result = new ArrayList<SuggestedWords.SymbolEntry>();
        if (prevWord == null || prevWord.isEmpty()) {
            return result;
        }
        ArrayList<Map.Entry<String, Integer>> followers = new ArrayList<Map.Entry<String, Integer>>(
                historyFollowers(prevWord.toLowerCase(locale)).entrySet());
        java.util.Collections.sort(followers, new java.util.Comparator<Map.Entry<String, Integer>>() {
            @Override
            public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
                return Integer.compare(b.getValue(), a.getValue());
            }
        });
        for (Map.Entry<String, Integer> follower : followers) {
            if (result.size() >= limit) {
                break;
            }
            result.add(new SuggestedWords.SymbolEntry(follower.getKey(), follower.getValue(),
                    SuggestedWords.KIND_PREDICTION, dictionary, -1, -1, "history"));
        }
        return result;
    }

    private static void addEntry(ArrayList<SuggestedWords.SymbolEntry> entries, String word, int score, int kind) {
        for (SuggestedWords.SymbolEntry entry : entries) {
            if (entry.word.equals(word)) {
                return;
            }
        }
        int index = entries.size();
        for (int i = 1; i < entries.size(); i++) {
            if (entries.get(i).score < score) {
                index = i;
                break;
            }
        }
        entries.add(index, new SuggestedWords.SymbolEntry(word, score, kind, null, -1, -1, "main"));
    }

    private static void removeEntry(ArrayList<SuggestedWords.SymbolEntry> entries, String word) {
        for (int i = 1; i < entries.size(); i++) {
            if (entries.get(i).word.equals(word)) {
                entries.remove(i);
                return;
            }
        }
    }

    /** A word typed with a capital first letter or in capitals gets its suggestions the same way. */
    private String applyCase(String word, WordComposer composer) {
        String typed = composer.getTypedWord();
        if (composer.isMostlyCaps() && typed.length() > 1) {
            return word.toUpperCase(locale);
        }
        if (!typed.isEmpty() && Character.isUpperCase(typed.codePointAt(0)) && !word.isEmpty()) {
            return word.substring(0, 1).toUpperCase(locale) + word.substring(1);
        }
        return word;
    }

    /**
     * Halves the counts of every user dictionary file and drops the words that reach 0, so words
     * not typed for a while stop being suggested.
     */
    public static void decayUserHistory(Context context) {
        File[] files = context.getFilesDir().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (!file.getName().startsWith("UDB") || !file.getName().endsWith(USER_FILE_SUFFIX)) {
                continue;
            }
            HashMap<String, HashMap<String, Integer>> history = new HashMap<String, HashMap<String, Integer>>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
                readHistory(reader, history);
            } catch (IOException e) {
                continue;
            }
            for (HashMap<String, Integer> followers : history.values()) {
                java.util.Iterator<Map.Entry<String, Integer>> it = followers.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, Integer> entry = it.next();
                    int decayed = entry.getValue() / 2;
                    if (decayed <= 0) {
                        it.remove();
                    } else {
                        entry.setValue(decayed);
                    }
                }
            }
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
                writeHistory(writer, history);
            } catch (IOException ignored) {
            }
        }
    }
}
