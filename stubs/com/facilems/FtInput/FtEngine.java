/* Stand-in for libFtInput, the native Chinese/Japanese/Korean engine of com.facilems.FtInput that no registry
 * serves. It has no dictionary: it answers each query from the input it is given (keys resolved through the
 * layout's key map, kana also as katakana, jamo combined into Hangul syllables) and from the words committed to
 * it, which it keeps per language and writes to the user-dictionary file it is asked for. */
package com.facilems.FtInput;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FtEngine {
    private final Map<Integer, Integer> configs = new HashMap<Integer, Integer>();
    private final Map<Integer, FtKeymapinfo> keymaps = new HashMap<Integer, FtKeymapinfo>();
    /** Learned words per language: key = the input symbols, value = the word, newest last. */
    private final Map<Integer, LinkedHashMap<String, String>> userWords = new HashMap<Integer, LinkedHashMap<String, String>>();
    private CnFtcSyllableft[] syllables = new CnFtcSyllableft[0];
    private int currentLang;
    private int secondLang;

    public synchronized int getConfig(int lang) {
        Integer v = configs.get(lang);
        return v == null ? 0 : v;
    }

    public synchronized void setConfig(int lang, int bits) {
        configs.put(lang, bits);
    }

    public synchronized void setKeyMapInfo(int lang, FtKeymapinfo info) {
        keymaps.put(lang, info);
    }

    public synchronized void setSyllables(CnFtcSyllableft[] s) {
        syllables = s == null ? new CnFtcSyllableft[0] : s;
    }

    public synchronized void switchLang(int lang, int second) {
        currentLang = lang;
        secondLang = second;
    }

    public int getCurrentLang() {
        return currentLang;
    }

    public int getSecondLang() {
        return secondLang;
    }

    /** Maps each key code of the layout (0xE000 + position) to the first symbol the key stands for. */
    public synchronized String resolve(int lang, String input) {
        FtKeymapinfo info = keymaps.get(lang);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            int idx = c - 0xE000;
            if (info != null && info.keymaps != null && idx >= 0 && idx < info.keymaps.length
                    && info.keymaps[idx] != null && info.keymaps[idx].symbols.length > 0) {
                c = (char) info.keymaps[idx].symbols[0];
            }
            sb.append(c);
        }
        String s = sb.toString();
        for (CnFtcSyllableft f : syllables) {
            if (f != null && f.syllable1 != null && f.syllable2 != null && !f.syllable1.isEmpty()) {
                s = s.replace(f.syllable1, f.syllable2);
            }
        }
        return s;
    }

    /** Chinese query: learned words for the input first, then the resolved input and its shorter prefixes. */
    public synchronized CnFtcResultsInfo queryChinese(CnFtcQueryInfo query, int lang) {
        CnFtcResultsInfo res = new CnFtcResultsInfo();
        String input = query.input == null ? "" : query.input;
        List<CnFtcCandInfo> all = new ArrayList<CnFtcCandInfo>();
        if (input.length() == 0) {
            // association: words learned after the selected text
            String ctx = "";
            for (int i = 0; i < query.selected_cands.count; i++) {
                if (query.selected_cands.cands[i] != null) {
                    ctx += query.selected_cands.cands[i].canitem;
                }
            }
            if (ctx.length() > 0) {
                for (String w : words(lang).values()) {
                    if (w.startsWith(ctx) && w.length() > ctx.length()) {
                        all.add(cand(w, "", 0, all.size()));
                    }
                }
            }
        } else {
            String resolved = resolve(lang, input);
            List<String> keys = new ArrayList<String>(words(lang).keySet());
            for (int i = keys.size() - 1; i >= 0; i--) {
                String k = keys.get(i);
                if (k.length() <= input.length() && (input.startsWith(k) || resolved.startsWith(k))) {
                    all.add(cand(words(lang).get(k), input.substring(0, k.length()), k.length(), all.size()));
                }
            }
            for (String combo : combinations(lang, input, 64)) {
                all.add(cand(combo, input, input.length(), all.size()));
            }
            for (int len = input.length() - 1; len > 0; len--) {
                all.add(cand(resolved.substring(0, len), input.substring(0, len), len, all.size()));
            }
        }
        int from = Math.max(0, query.from);
        int count = query.count > 0 ? query.count : all.size();
        int end = Math.min(all.size(), from + count);
        int n = Math.max(0, end - from);
        res.cands = new CnFtcCandsInfo(n);
        for (int i = 0; i < n; i++) {
            res.cands.cands[i] = all.get(from + i);
        }
        res.cands.count = n;
        res.count = n;
        res.have_more = end < all.size() ? 1 : 0;
        if (input.length() > 0) {
            String resolved = resolve(lang, input);
            res.composingInfo = new ComposingInfo();
            res.composingInfo.composingBlock = new String[]{resolved};
            res.composingInfo.composingBlockFlag = new byte[]{0};
            // the symbols of the last key, to pick a letter of it
            FtKeymapinfo info = keymaps.get(lang);
            int idx = input.charAt(input.length() - 1) - 0xE000;
            if (info != null && info.keymaps != null && idx >= 0 && idx < info.keymaps.length
                    && info.keymaps[idx] != null && info.keymaps[idx].symbols.length > 1) {
                int[] sym = info.keymaps[idx].symbols;
                res.assists = new CnFtcAssistInfo[sym.length];
                for (int i = 0; i < sym.length; i++) {
                    res.assists[i] = new CnFtcAssistInfo(String.valueOf((char) sym[i]), 0);
                }
                res.assist_count = sym.length;
            }
        }
        return res;
    }

    /** Every spelling the keys can stand for (each key one of its symbols), in key-map order, at most max. */
    public synchronized List<String> combinations(int lang, String input, int max) {
        FtKeymapinfo info = keymaps.get(lang);
        List<String> out = new ArrayList<String>();
        out.add("");
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            int idx = c - 0xE000;
            int[] symbols = null;
            if (info != null && info.keymaps != null && idx >= 0 && idx < info.keymaps.length
                    && info.keymaps[idx] != null && info.keymaps[idx].symbols.length > 0) {
                symbols = info.keymaps[idx].symbols;
            }
            List<String> next = new ArrayList<String>();
            for (String prefix : out) {
                if (symbols == null) {
                    next.add(prefix + c);
                } else {
                    for (int sym : symbols) {
                        if (next.size() < max) {
                            next.add(prefix + (char) sym);
                        }
                    }
                }
            }
            out = next;
        }
        return out;
    }

    private static CnFtcCandInfo cand(String text, String symbols, int matched, int index) {
        CnFtcCandInfo c = new CnFtcCandInfo();
        c.canitem = text;
        c.match_symbols = symbols;
        c.matches[0] = matched;
        c.index = index;
        return c;
    }

    private LinkedHashMap<String, String> words(int lang) {
        LinkedHashMap<String, String> m = userWords.get(lang);
        if (m == null) {
            m = new LinkedHashMap<String, String>();
            userWords.put(lang, m);
        }
        return m;
    }

    /** Learns a word: its input symbols now bring it up first. */
    public synchronized void learn(int lang, String symbols, String word) {
        if (word == null || word.length() == 0) {
            return;
        }
        String key = symbols == null || symbols.length() == 0 ? word : symbols;
        words(lang).remove(key);
        words(lang).put(key, word);
    }

    public synchronized Map<String, String> getWords(int lang) {
        return new LinkedHashMap<String, String>(words(lang));
    }

    /** Writes the learned words of a language, one "symbols<TAB>word" a line. */
    public synchronized void writeUserDictionary(File file, int lang) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        Writer w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
        try {
            for (Map.Entry<String, String> e : words(lang).entrySet()) {
                w.write(e.getKey() + "\t" + e.getValue() + "\n");
            }
        } finally {
            w.close();
        }
    }

    /** Japanese query: the kana as typed, in katakana, and learned words for the reading. */
    public synchronized JaftjResultInfo queryJapanese(JaFtjQueryInfo query, int lang) {
        JaftjResultInfo res = new JaftjResultInfo();
        String input = query.input == null ? "" : query.input;
        List<String> all = new ArrayList<String>();
        if (input.length() > 0) {
            String learned = words(lang).get(input);
            if (learned != null) {
                all.add(learned);
            }
            if (!all.contains(input)) {
                all.add(input);
            }
            String kata = toKatakana(input);
            if (!all.contains(kata)) {
                all.add(kata);
            }
        }
        int from = Math.max(0, query.from);
        int count = query.count > 0 ? query.count : all.size();
        int end = Math.min(all.size(), from + count);
        int n = Math.max(0, end - from);
        res.cands = new JaftjCandInfo[n];
        for (int i = 0; i < n; i++) {
            JaftjCandInfo c = new JaftjCandInfo();
            c.canitem = all.get(from + i);
            c.strokes = input;
            c.match_len = input.length();
            c.cand_len = c.canitem.length();
            res.cands[i] = c;
        }
        res.count = n;
        res.have_more = end < all.size() ? 1 : 0;
        if (all.size() > 0) {
            JaftjCandInfo part = new JaftjCandInfo();
            part.canitem = all.get(0);
            part.match_offset = 0;
            part.match_len = input.length();
            part.cand_offset = 0;
            part.cand_len = all.get(0).length();
            res.sentence.len = 1;
            res.sentence.sub_cands = new JaftjCandInfo[]{part};
            res.sentence.full_cand = part;
        }
        return res;
    }

    static String toKatakana(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= 0x3041 && c <= 0x3096) {
                c = (char) (c + 0x60);
            }
            sb.append(c);
        }
        return sb.toString();
    }

    // Hangul: compatibility jamo combined into syllables (Unicode composition).
    private static final String CHO = "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ";
    private static final String JUNG = "ㅏㅐㅑㅒㅓㅔㅕㅖㅗㅘㅙㅚㅛㅜㅝㅞㅟㅠㅡㅢㅣ";
    private static final String JONG = "\0ㄱㄲㄳㄴㄵㄶㄷㄹㄺㄻㄼㄽㄾㄿㅀㅁㅂㅄㅅㅆㅇㅈㅊㅋㅌㅍㅎ";
    private static final String[] VOWEL_PAIRS = {"ㅗㅏㅘ", "ㅗㅐㅙ", "ㅗㅣㅚ", "ㅜㅓㅝ", "ㅜㅔㅞ", "ㅜㅣㅟ", "ㅡㅣㅢ"};
    private static final String[] FINAL_PAIRS = {"ㄱㅅㄳ", "ㄴㅈㄵ", "ㄴㅎㄶ", "ㄹㄱㄺ", "ㄹㅁㄻ", "ㄹㅂㄼ", "ㄹㅅㄽ",
            "ㄹㅌㄾ", "ㄹㅍㄿ", "ㄹㅎㅀ", "ㅂㅅㅄ"};

    private static char pair(String[] table, char a, char b) {
        for (String p : table) {
            if (p.charAt(0) == a && p.charAt(1) == b) {
                return p.charAt(2);
            }
        }
        return 0;
    }

    private static final class Syllable {
        char cho;
        char jung;
        char jong1;
        char jong2;
        char other;
        int jamos;

        boolean isEmpty() {
            return jamos == 0;
        }

        String text() {
            if (other != 0) {
                return String.valueOf(other);
            }
            char jong = jong1 == 0 ? 0 : (jong2 == 0 ? jong1 : pair(FINAL_PAIRS, jong1, jong2));
            if (cho != 0 && jung != 0) {
                int j = jong == 0 ? 0 : JONG.indexOf(jong);
                return String.valueOf((char) (0xAC00 + (CHO.indexOf(cho) * 21 + JUNG.indexOf(jung)) * 28 + j));
            }
            StringBuilder sb = new StringBuilder();
            if (cho != 0) {
                sb.append(cho);
            }
            if (jung != 0) {
                sb.append(jung);
            }
            return sb.toString();
        }
    }

    public KoreaResult combineJamos(String jamos) {
        List<Syllable> done = new ArrayList<Syllable>();
        Syllable cur = new Syllable();
        for (int i = 0; i < jamos.length(); i++) {
            char c = jamos.charAt(i);
            boolean vowel = JUNG.indexOf(c) >= 0;
            boolean consonant = !vowel && (CHO.indexOf(c) >= 0 || JONG.indexOf(c) > 0);
            if (!vowel && !consonant) {
                if (!cur.isEmpty()) {
                    done.add(cur);
                }
                cur = new Syllable();
                cur.other = c;
                cur.jamos = 1;
                done.add(cur);
                cur = new Syllable();
                continue;
            }
            if (consonant) {
                if (cur.isEmpty()) {
                    cur.cho = c;
                } else if (cur.jung == 0 || cur.cho == 0) {
                    done.add(cur);
                    cur = new Syllable();
                    cur.cho = c;
                } else if (cur.jong1 == 0 && JONG.indexOf(c) > 0) {
                    cur.jong1 = c;
                } else if (cur.jong1 != 0 && cur.jong2 == 0 && pair(FINAL_PAIRS, cur.jong1, c) != 0) {
                    cur.jong2 = c;
                } else {
                    done.add(cur);
                    cur = new Syllable();
                    cur.cho = c;
                }
                cur.jamos++;
            } else {
                if (cur.isEmpty()) {
                    cur.jung = c;
                    cur.jamos = 1;
                } else if (cur.jong1 != 0) {
                    // the last final consonant begins the next syllable
                    Syllable next = new Syllable();
                    if (cur.jong2 != 0) {
                        next.cho = cur.jong2;
                        cur.jong2 = 0;
                    } else {
                        next.cho = cur.jong1;
                        cur.jong1 = 0;
                    }
                    cur.jamos--;
                    done.add(cur);
                    cur = next;
                    cur.jung = c;
                    cur.jamos = 2;
                } else if (cur.jung == 0 && CHO.indexOf(cur.cho) >= 0) {
                    cur.jung = c;
                    cur.jamos++;
                } else if (cur.jung != 0 && pair(VOWEL_PAIRS, cur.jung, c) != 0) {
                    cur.jung = pair(VOWEL_PAIRS, cur.jung, c);
                    cur.jamos++;
                } else {
                    done.add(cur);
                    cur = new Syllable();
                    cur.jung = c;
                    cur.jamos = 1;
                }
            }
        }
        KoreaResult r = new KoreaResult();
        StringBuilder out = new StringBuilder();
        int used = 0;
        for (Syllable s : done) {
            out.append(s.text());
            used += s.jamos;
        }
        r.outputSyllables = out.toString();
        r.editSyllables = cur.isEmpty() ? "" : cur.text();
        r.jamosUsedLen = used;
        return r;
    }
}
