/*
 * Adapts FtEngine to an older call shape: most methods take extra arguments (reserved, type,
 * layout, slot, extra) that they ignore, forward to the engine and return 0. Chinese and Japanese
 * queries pass straight through, and Korean jamo combining treats null as empty text. Learning
 * builds one word and its key symbols from candidates. The user dictionary is written under the
 * app's files dir, with -1 for missing input or a failed write.
 */
package com.nordelor.keyboard.engine;

import android.content.Context;

import com.facilems.FtInput.CnFtcCandsInfo;
import com.facilems.FtInput.CnFtcQueryInfo;
import com.facilems.FtInput.CnFtcResultsInfo;
import com.facilems.FtInput.CnFtcSyllableft;
import com.facilems.FtInput.FtEngine;
import com.facilems.FtInput.FtKeymapinfo;
import com.facilems.FtInput.JaFtjQueryInfo;
import com.facilems.FtInput.JaftjResultInfo;
import com.facilems.FtInput.KoreaResult;
import com.nordelor.keyboard.keyboardmanage.datamanage.LanguagePackContext;

import java.io.File;
import java.io.IOException;

/**
 * The wrapper of the FtInput engine (Chinese, Japanese, Korean). One instance is shared through
 * CoolInputManager; the handlers call it with the language code of their pack.
 */
public class CoolInput {
    private final FtEngine engine;

    public CoolInput(FtEngine engine) {
        this.engine = engine;
    }

    public FtEngine getEngine() {
        return engine;
    }

    public CnFtcResultsInfo GetChCandidateData(CnFtcQueryInfo query, int lang, int reserved) {
        return engine.queryChinese(query, lang);
    }

    public JaftjResultInfo GetJaCandidateData(JaFtjQueryInfo query, int lang, int reserved) {
        return engine.queryJapanese(query, lang);
    }

    public KoreaResult GetKoreaResult(String jamos, int reserved) {
        return engine.combineJamos(jamos == null ? "" : jamos);
    }

    /**
     * Reads the engine config for lang alone; type and reserved are not used.
     */
    public int GetConfig(int lang, int type, int reserved) {
        return engine.getConfig(lang);
    }

    /**
     * Returns 0 whatever the engine does, so the result does not show whether the config took.
     */
    public int SetConfig(int lang, int config, int type, int reserved) {
        engine.setConfig(lang, config);
        return 0;
    }

    public int SetKeyMapInfo(int lang, FtKeymapinfo info, int layout, int reserved) {
        engine.setKeyMapInfo(lang, info);
        return 0;
    }

    public int SetSyllableft(CnFtcSyllableft[] syllables, int reserved) {
        engine.setSyllables(syllables);
        return 0;
    }

    /**
     * A null pack maps to language code 0; reload is ignored.
     */
    public int SwitchLang(LanguagePackContext current, LanguagePackContext second, boolean reload) {
        engine.switchLang(current != null ? current.language_code : 0, second != null ? second.language_code : 0);
        return 0;
    }

    /** Learns the selected candidates as one word of the current language. */
    public int DirectCommitChWord(int mode, CnFtcCandsInfo cands, int reserved) {
        // Null candidates give -1, and nothing is learned.
        if (cands == null) {
            return -1;
        }
        StringBuilder word = new StringBuilder();
        StringBuilder symbols = new StringBuilder();
        // Stops at count or the array length, whichever is smaller, and skips null slots; e.g.
        // items "A" and "B" with symbols "a" and "b" give word "AB" and symbols "ab".
        for (int i = 0; i < cands.count && i < cands.cands.length; i++) {
            if (cands.cands[i] != null) {
                word.append(cands.cands[i].canitem);
                symbols.append(cands.cands[i].match_symbols);
            }
        }
        // Learned under the engine's current language, not a language passed in.
        engine.learn(engine.getCurrentLang(), symbols.toString(), word.toString());
        return 0;
    }

    public int DirectCommitENWord(String word, int lang, int type, int reserved, Object extra) {
        // The word serves as both its key symbols and its text.
        engine.learn(lang, word, word);
        return 0;
    }

    /** Writes the user dictionary of a language to the given file of the app's files dir. */
    public int writeUDBToFile(String name, int type, Context context, int lang, int slot) {
        if (name == null || context == null) {
            return -1;
        }
        // A failed write comes back as -1 instead of an exception.
        try {
            engine.writeUserDictionary(new File(context.getFilesDir(), name), lang);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }
}
