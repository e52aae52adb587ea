/*
 * Keeps a language code and an open flag over the engine shared through CoolInputManager.
 * SwitchLang sets the code and reopens the session, and close makes later queries return null. A
 * query caps the candidate count, asks the engine, then marks the result finished when the input
 * is empty and records figures of the first candidate.
 */
package com.nordelor.keyboard.engine.chinese;

import android.content.Context;

import com.facilems.FtInput.CnFtcQueryInfo;
import com.facilems.FtInput.CnFtcResultsInfo;
import com.facilems.FtInput.CnFtcSyllableft;
import com.facilems.FtInput.FtEngine;
import com.facilems.FtInput.FtKeymapinfo;
import com.nordelor.keyboard.engine.core.CoolInputManager;
import com.nordelor.keyboard.keyboardmanage.datamanage.LanguagePackContext;

/**
 * The Chinese engine session of CandidateManager, on the shared FtInput engine: it keeps the
 * language of its pack and answers queries for it.
 */
public class ChineseInputNew {
    private final FtEngine engine;
    /**
     * 0 until SwitchLang sets it, and 0 again after a switch to a null pack.
     */
    private int languageCode;
    private boolean open = true;

    public ChineseInputNew(Context context) {
        this.engine = CoolInputManager.getInstance(context).getCurrentInput().getEngine();
    }

    public CnFtcResultsInfo GetChCandidateData(CnFtcQueryInfo query, int candidateLimit, int reserved) {
        if (!open) {
            return null;
        }
        // With a limit above 0, a count of 0 or less or above the limit becomes the limit: limit
        // 10 turns 0 or 25 into 10 and leaves 6. Changes the caller's query.
        if (candidateLimit > 0 && (query.count <= 0 || query.count > candidateLimit)) {
            query.count = candidateLimit;
        }
        CnFtcResultsInfo results = engine.queryChinese(query, languageCode);
        // Null or empty input counts as a finished composition.
        results.mbFinishInput = query.input == null || query.input.length() == 0;
        // The first candidate is read only when the engine reported at least one result.
        if (results.count > 0) {
            results.mSelectedCandateteLength = results.cands.cands[0].canitem.length();
            // The first entry of the first candidate's matches is taken as its spelling length.
            results.mSelcetedCandidateSpellLenght = results.cands.cands[0].matches[0];
        }
        return results;
    }

    public int SetKeyMapInfo(FtKeymapinfo info, int type, int reserved) {
        // Uses the stored code, so before any SwitchLang the keymap goes to language 0.
        engine.setKeyMapInfo(languageCode, info);
        return 0;
    }

    public int SetSyllableft(CnFtcSyllableft[] syllables, int reserved) {
        engine.setSyllables(syllables);
        return 0;
    }

    /**
     * Records the code for this session only and does not tell the engine, unlike
     * CoolInput.SwitchLang; second and reload are ignored.
     */
    public int SwitchLang(LanguagePackContext current, LanguagePackContext second, boolean reload) {
        languageCode = current != null ? current.language_code : 0;
        open = true;
        return 0;
    }

    public void onImportContactSwtichChange() {
    }

    public void resetSearch() {
    }

    public void flushCache() {
    }

    public void close() {
        open = false;
    }
}
