/*
 * Builds the lookup tables of the Japanese input once per process through getInstance, and hands
 * out the maps themselves, not copies. Romaji keys are built in layers: the vowel rows, then the
 * extra spellings, then the ya/yu/yo combinations, then a doubled-consonant form of each
 * multi-letter key; a later layer overwrites the same key from an earlier one. The other maps pair
 * kana with kana by a fixed code offset or through fixed, index-aligned strings.
 */
package com.nordelor.keyboard.input.text;

import java.util.HashMap;

/**
 * Kana tables of the Japanese input: romaji to hiragana (Hepburn, with doubled consonants for the
 * small tsu), hiragana to katakana, voiced kana to their plain form, and the full-width symbols.
 */
public class KanaTables {
    private static KanaTables instance;

    /**
     * Pairs of a romaji initial and five kana; a NUL char marks a vowel with no kana, so "y"
     * yields only ya, yu and yo.
     */
    private static final String[] ROWS = {
            // romaji initial, then the kana of a i u e o ("" where none)
            "", "あいうえお",
            "k", "かきくけこ", "s", "さしすせそ", "t", "たちつてと", "n", "なにぬねの",
            "h", "はひふへほ", "m", "まみむめも", "y", "や\0ゆ\0よ", "r", "らりるれろ",
            "w", "わ\0\0\0を", "g", "がぎぐげご", "z", "ざじずぜぞ", "d", "だぢづでど",
            "b", "ばびぶべぼ", "p", "ぱぴぷぺぽ", "x", "ぁぃぅぇぉ", "l", "ぁぃぅぇぉ",
    };
    private static final String VOWELS = "aiueo";
    private static final String[][] EXTRA = {
            {"shi", "し"}, {"chi", "ち"}, {"tsu", "つ"}, {"fu", "ふ"}, {"ji", "じ"}, {"nn", "ん"},
            {"n'", "ん"}, {"xtu", "っ"}, {"ltu", "っ"}, {"xya", "ゃ"}, {"xyu", "ゅ"}, {"xyo", "ょ"},
            {"lya", "ゃ"}, {"lyu", "ゅ"}, {"lyo", "ょ"}, {"-", "ー"},
            {"sha", "しゃ"}, {"shu", "しゅ"}, {"sho", "しょ"}, {"she", "しぇ"},
            {"cha", "ちゃ"}, {"chu", "ちゅ"}, {"cho", "ちょ"}, {"che", "ちぇ"},
            {"ja", "じゃ"}, {"ju", "じゅ"}, {"jo", "じょ"}, {"je", "じぇ"},
            {"fa", "ふぁ"}, {"fi", "ふぃ"}, {"fe", "ふぇ"}, {"fo", "ふぉ"},
    };
    /** Initials that take ya/yu/yo: the "i" kana of the row plus a small ya/yu/yo. */
    private static final String Y_ROWS = "kgnhbpmrzdt";

    private final HashMap<String, String> romajiMap = new HashMap<>();
    private final HashMap<Character, Character> voicedMap = new HashMap<>();
    private final HashMap<Character, String> comboMap = new HashMap<>();
    private final HashMap<Character, Character> devoicedMap = new HashMap<>();
    private final HashMap<String, String> symbolMap = new HashMap<>();

    public static synchronized KanaTables getInstance() {
        if (instance == null) {
            instance = new KanaTables();
        }
        return instance;
    }

    private KanaTables() {
        for (int r = 0; r < ROWS.length; r += 2) {
            String initial = ROWS[r];
            String kana = ROWS[r + 1];
            for (int v = 0; v < 5; v++) {
                // For example, "k" with v = 2 stores "ku" -> く.
                if (kana.charAt(v) != 0) {
                    romajiMap.put(initial + VOWELS.charAt(v), String.valueOf(kana.charAt(v)));
                }
            }
        }
        for (String[] e : EXTRA) {
            romajiMap.put(e[0], e[1]);
        }
        // Runs after ROWS, so each listed initial already has its "i" kana: "t" finds "ti" -> ち
        // and stores "tya" -> "ちゃ".
        for (int i = 0; i < Y_ROWS.length(); i++) {
            String initial = String.valueOf(Y_ROWS.charAt(i));
            String iKana = romajiMap.get(initial + "i");
            romajiMap.put(initial + "ya", iKana + "ゃ");
            romajiMap.put(initial + "yu", iKana + "ゅ");
            romajiMap.put(initial + "yo", iKana + "ょ");
        }
        // a doubled consonant is a small tsu: "kka" -> "っか"
        HashMap<String, String> doubled = new HashMap<>();
        // The new keys are collected in a separate map because adding to romajiMap while iterating
        // its keys would throw ConcurrentModificationException.
        for (String key : romajiMap.keySet()) {
            char c = key.charAt(0);
            // Single-letter keys, keys starting with a vowel or with n (so "nn" stays ん) and
            // symbol keys such as "-" get no doubled form; "shi" gives "sshi" -> "っし".
            if (key.length() > 1 && c != 'n' && VOWELS.indexOf(c) < 0 && Character.isLetter(c)) {
                doubled.put(c + key, "っ" + romajiMap.get(key));
            }
        }
        romajiMap.putAll(doubled);

        // Each code in this range maps to the code 0x60 above it, so か (0x304B) maps to カ
        // (0x30AB).
        for (char c = 0x3041; c <= 0x3096; c++) {
            voicedMap.put(c, (char) (c + 0x60));
        }
        comboMap.put('ゟ', "ヨリ");

        String plain = "かきくけこさしすせそたちつてとはひふへほはひふへほう";
        String voiced = "がぎぐげござじずぜぞだぢづでどばびぶべぼぱぴぷぺぽゔ";
        // The two strings are index-aligned, so the i-th voiced kana maps to the i-th plain one,
        // e.g. ぱ to は; the +0x60 line stores the same pair for katakana.
        for (int i = 0; i < voiced.length(); i++) {
            devoicedMap.put(voiced.charAt(i), plain.charAt(i));
            devoicedMap.put((char) (voiced.charAt(i) + 0x60), (char) (plain.charAt(i) + 0x60));
        }

        String[][] symbols = {{",", "、"}, {".", "。"}, {"?", "？"}, {"!", "！"}, {"~", "〜"},
                {"[", "「"}, {"]", "」"}, {"(", "（"}, {")", "）"}, {":", "："}, {";", "；"},
                {"\"", "“”"}, {"'", "‘’"}};
        // The quote keys map to an opening-and-closing pair of two chars.
        for (String[] s : symbols) {
            symbolMap.put(s[0], s[1]);
        }
    }

    public HashMap<String, String> getRomajiMap() {
        return romajiMap;
    }

    public HashMap<Character, Character> getVoicedMap() {
        return voicedMap;
    }

    public HashMap<Character, String> getComboMap() {
        return comboMap;
    }

    public HashMap<Character, Character> getDevoicedMap() {
        return devoicedMap;
    }

    public HashMap<String, String> getSymbolMap() {
        return symbolMap;
    }
}
