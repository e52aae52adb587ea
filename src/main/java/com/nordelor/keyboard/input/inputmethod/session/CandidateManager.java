/*
 * Wraps the Chinese input engine. search copies a composition's state into one reused query and
 * asks the engine for up to candidateLimit candidates. It turns the reply into a new
 * CandidateResult holding the candidate lists, the assist row, and the composing text with
 * per-character marks, and hands that result to the caller's callback before returning. refresh
 * runs the same three fill steps with no engine reply, producing an empty result in one shared
 * object, and buildCustomResult reuses that object for a fixed candidate list. loadSymbols and
 * setCustomCandidates fill the lists those empty results fall back on, while setLanguage,
 * setSyllables, reset, flushCache and close pass straight through to the engine.
 */
package com.nordelor.keyboard.input.inputmethod.session;

import android.content.Context;
import android.text.TextUtils;

import com.nordelor.keyboard.InputMethod.InputMethod;
import com.nordelor.keyboard.engine.chinese.ChineseInputNew;
import com.nordelor.keyboard.input.CharacterMapper;
import com.nordelor.keyboard.keyboardmanage.datamanage.LanguagePackContext;
import com.nordelor.keyboard.preferences.view.PreferenceHelper;
import com.facilems.FtInput.CandidateItemInfo;
import com.facilems.FtInput.CnFtcCandInfo;
import com.facilems.FtInput.CnFtcCandsInfo;
import com.facilems.FtInput.CnFtcQueryInfo;
import com.facilems.FtInput.CnFtcResultsInfo;
import com.facilems.FtInput.CnFtcSyllableft;
import com.facilems.FtInput.ComposingInfo;
import com.facilems.FtInput.FtKeymapinfo;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CandidateManager {
    /**
     * Reused by every search call: its fields are overwritten from the session each time, so it
     * only ever holds the latest query.
     */
    protected CnFtcQueryInfo query = new CnFtcQueryInfo();
    /**
     * Upper bound on the number of candidates requested from the engine in one search.
     */
    protected int candidateLimit = 135;
    private List<String> assistTexts = new ArrayList<>();
    /**
     * Scratch buffer for fillComposing, where entry i becomes 1 when composing character i is
     * marked; its length caps how many marks are copied into a result.
     */
    protected int[] charSelected = new int[266];
    /**
     * displayCandidates and symbols are parallel lists filled by loadSymbols, pairing the label at
     * index i with the text committed for index i; fillAssists shows them when the engine returns
     * no assists.
     */
    List<String> displayCandidates = new CopyOnWriteArrayList<>();
    public ArrayList<String> symbols = new ArrayList<>();
    /**
     * Fixed candidates stored by setCustomCandidates and served by buildCustomResult.
     */
    private List<CandidateItemInfo> candidateItems = new CopyOnWriteArrayList<>();

    /**
     * The one object that refresh fills and returns each time, so anyone holding it sees later
     * refresh and buildCustomResult changes.
     */
    private CandidateResult sharedResult = new CandidateResult();
    private InputState state;
    private Context context;

    private ChineseInputNew chineseInput;
    /**
     * Texts already emitted during one convert-mode fillCandidates pass; it is cleared at the end
     * of the pass, so duplicates are detected only within one engine reply.
     */
    private HashMap<String, String> seenCandidates = new HashMap<>();

    public CandidateManager(Context ctx) {
        this.context = ctx;
        this.chineseInput = new ChineseInputNew(this.context);
        this.state = new InputState();
        // candidate type flags passed to the engine
        this.query.cand_type = 537986055;
    }

    /**
     * Builds a fresh result per call and invokes callback synchronously. result.count starts at
     * the engine count, and fillCandidates then raises it for symbol items and lowers it for
     * duplicates. When the engine returns null, the callback still gets a result with no items and
     * empty composing text.
     */
    public void search(CompositionState session, boolean fuzzy, boolean convert, ResultCallback callback) {
        this.query.input = session.getInput();
        this.query.queryType = session.getQueryType();
        this.query.mCurrentSelectIndex = session.getCurrentSelectIndex();
        this.query.selectAssistIndex = session.getSelectAssistIndex();
        this.query.mSelectCands = session.getSelectCands();
        this.query.count = session.getCount();

        CnFtcResultsInfo results = this.chineseInput.GetChCandidateData(this.query, candidateLimit, 0);

        CandidateResult result = new CandidateResult();

        if (results != null) {
            result.finished = results.mbFinishInput;
            result.selectedSpellLength = results.mSelcetedCandidateSpellLenght;
            result.selectedCandidateLength = results.mSelectedCandateteLength;
            result.count = results.count;
            result.totalCount = results.count;
            result.hasMore = results.have_more;
        }

        // The composition length serves as the symbol threshold: a candidate gets an extra symbol
        // item only when its match_symbols is at least that long.
        fillCandidates(results, result, session.getCompositionLength(), fuzzy,
                session.isRawMode(), convert);
        fillAssists(results, result);
        fillComposing(results, result);
        callback.onResult(result);
    }

    /**
     * With no engine reply, items and allItems become null, composing becomes "", and the assist
     * row falls back to the loaded symbol labels.
     */
    public CandidateResult refresh() {
        fillCandidates(null, sharedResult, 0, false, false, false);
        fillAssists(null, sharedResult);
        fillComposing(null, sharedResult);
        return sharedResult;
    }

    private void fillAssists(CnFtcResultsInfo results, CandidateResult result) {
        // Engine assists replace the symbol row and leave symbols empty;
        // ChineseInputHandler.onCandidateFocused relies on that to tell a symbol tap from an
        // assist tap.
        if(results != null && results.assist_count > 0) {
            assistTexts.clear();
            for(int i = 0; i < results.assist_count; ++i) {
                String letters = new String(results.assists[i].info_string);
                assistTexts.add(letters);
            }
            result.assists = new ArrayList<>(assistTexts);
            result.symbols.clear();
        } else {
            // Copies, so a later loadSymbols call cannot change a result that was already handed
            // out.
            result.assists = new ArrayList<>(displayCandidates);
            result.symbols = new ArrayList<>(symbols);
        }
    }

    /**
     * Returns the display items, or null when the engine gave nothing. items keep the engine text,
     * while allItems get the converted text when convert is set. Example with convert: for three
     * engine candidates where the second maps to the same text as the first, count starts at 3,
     * the second is skipped and counted, and count ends at 2.
     */
    protected List<CandidateItemInfo> fillCandidates(CnFtcResultsInfo results, CandidateResult result, int symbolThreshold, boolean fuzzy, boolean rawMode, boolean convert) {
        if(results == null || results.count <= 0) {
            result.items = null;
            result.allItems = null;
            return null;
        }

        List<CandidateItemInfo> items = new ArrayList<>();
        int totalCount = 0;
        CnFtcCandsInfo cands = results.cands;
        for(int i = 0; i < results.count; ++i) {
            CnFtcCandInfo cand = cands.cands[i];

            if(cand == null)
                continue;

            String canitem = cand.canitem;
            if(convert) {
                String mapped = CharacterMapper.map(canitem);
                if(mapped != null) {
                    canitem = mapped;
                }
                // A duplicate after mapping adds nothing to either list, but it is counted so that
                // result.count can be lowered below.
                if(this.seenCandidates.get(canitem) != null) {
                    totalCount++;
                    continue;
                }
                this.seenCandidates.put(canitem, canitem);
            }

            CandidateItemInfo item = toCandidateItem(results.cands.cands[i], false);
            items.add(item);

            CandidateItemInfo tempItem = toCandidateItem(results.cands.cands[i], convert);
            result.allItems.add(tempItem);
            String symbol;
            // The extra item gets index -1 and sits right after its candidate, and count grows by
            // one for each such item; the handler commits these items directly instead of passing
            // their index to the engine.
            if(symbolThreshold <= results.cands.cands[i].match_symbols.length() &&
                    !TextUtils.isEmpty(symbol = this.state.lookupSymbol(item.canitem))) {
                item = new CandidateItemInfo();
                item.flags = results.cands.cands[i].flags;
                item.canitem = symbol;
                item.index = -1;
                items.add(item);
                result.allItems.add(item);
                result.count++;
            }
        }
        seenCandidates.clear();
        result.count -= totalCount;
        result.items = new ArrayList<>(items);

        // selectedIndex resets to 0 on every search, so callers must restore their own selection
        // afterwards. The first entries of items and allItems are the same candidate, so one index
        // marks both.
        if (result.items.size() > 0) {
            result.selectedIndex = 0;
            // Mark the first item as selected unless in raw mode without fuzzy input
            if (fuzzy || !rawMode) {
                result.items.get(result.selectedIndex).flags |= 0x100000;
                result.allItems.get(result.selectedIndex).flags |= 0x100000;
            }
        }

        return items;
    }

    /**
     * Joins the composing blocks into one string, adding an apostrophe after any block whose flag
     * byte is not 1, unless it is the last block or already ends in one. Marked blocks (flag not
     * 0) write ones into charSelected starting at position 0, so the marks form a prefix as long
     * as all marked blocks together. Example: blocks "ab" flag 1 and "cd" flag 0 give "abcd" with
     * flags 1,1,0,0; if both flags are 0 the result is "ab'cd" with all zeros.
     */
    public void fillComposing(CnFtcResultsInfo results, CandidateResult result) {
        if(results == null || results.composingInfo == null) {
            result.composing = "";
            return;
        }

        int flags = 0;
        // The buffer is shared across calls, so it is cleared before each use.
        for(int i = 0; i < this.charSelected.length; ++i) {
            this.charSelected[i] = 0;
        }

        ComposingInfo compinfo = results.composingInfo;
        int length = compinfo.composingBlock.length;
        String comp = "";
        for(int i = 0; i < length; ++i) {
            // Masking reads the flag as an unsigned byte value.
            int marked  = compinfo.composingBlockFlag[i] & 0xFF;
            comp += compinfo.composingBlock[i];
            int blockcount = compinfo.composingBlock[i].length();
            if(marked !=1 && i+1 != length && comp.charAt(comp.length() - 1) !='\'') {
                comp += "'";
                ++blockcount;
            }
            if (marked != 0) {
                for(int j = 0; j < blockcount; ++j) {
                    this.charSelected[flags] = 1;
                    ++flags;
                }
            }
        }
        result.composing = new String(comp);
        int len = result.composing.length();
        result.composingFlags = new int[len];
        for(int i = 0; i < len && i < this.charSelected.length; ++i) {
            result.composingFlags[i] = this.charSelected[i];
        }
    }

    /**
     * Copies the flags and the engine index; the text goes through CharacterMapper only when
     * convert is set and the mapping is not null.
     */
    private CandidateItemInfo toCandidateItem(CnFtcCandInfo cand, boolean convert) {
        CandidateItemInfo item = new CandidateItemInfo();
        item.flags = cand.flags;
        item.index = cand.index;
        String text = cand.canitem;
        if(convert) {
            String mapped = CharacterMapper.map(text);
            if(mapped != null) {
                text = mapped;
            }
        }
        item.canitem = text;
        return item;
    }

    /**
     * The keymap is applied only when one is given, and only after the language switch.
     */
    public void setLanguage(LanguagePackContext langPack, FtKeymapinfo keymapInfo) {
        this.chineseInput.SwitchLang(langPack, null, false);

        if(keymapInfo != null) {
            this.chineseInput.SetKeyMapInfo(keymapInfo, 1, 0);
        }
    }

    /**
     * Rebuilds the parallel symbol lists from the saved preference or from the default resource
     * string. Null entries are skipped for both lists, so their indexes stay aligned.
     */
    public void loadSymbols() {
        this.symbols.clear();
        this.displayCandidates.clear();
        ArrayList<InputMethod.AssistSymbol> assistSymbols = PreferenceHelper.loadAssistSymbols(this.context, "SymCustomCh", R.string.KEY_DEFAULT_DefineSymCh);
        if(assistSymbols != null && assistSymbols.size() > 0) {
            int size = assistSymbols.size();
            for(int i = 0; i < size; ++i) {
                InputMethod.AssistSymbol assist = assistSymbols.get(i);
                if(assist != null) {
                    this.displayCandidates.add(assist.displayStr);
                    this.symbols.add(assist.symbol);
                }
            }
        }
    }

    public void onContactSwitchChanged() {
        this.chineseInput.onImportContactSwtichChange();
    }

    public void setSyllables(CnFtcSyllableft[] syllablefts) {
        this.chineseInput.SetSyllableft(syllablefts, 0);
    }

    public void reset() {
        this.chineseInput.resetSearch();
    }

    public void close() {
        this.chineseInput.close();
    }

    public void flushCache() {
        this.chineseInput.flushCache();
    }

    /**
     * A null array keeps the previous list. Each item gets flag 0x80000 and the default index.
     */
    public void setCustomCandidates(String[] candidates) {
        if(candidates == null) {
            return;
        }

        this.candidateItems.clear();
        for(int i = 0; i < candidates.length; ++i) {
            CandidateItemInfo item = new CandidateItemInfo();
            item.canitem = candidates[i];
            item.flags = 0x80000;
            this.candidateItems.add(item);
        }
    }

    /**
     * Returns the shared refresh object with its items replaced by a copy of the custom list.
     * allItems is the same list object as items, and the next refresh sets both back to null.
     */
    public CandidateResult buildCustomResult() {
        CandidateResult result = refresh();
        result.items = new ArrayList<>(this.candidateItems);
        result.allItems = result.items;
        result.count = result.items.size();
        result.totalCount = result.count;
        return result;
    }
}
