/*
 * Keeps the keys of one composition, the candidate indexes chosen so far, the query type and how
 * many candidates to ask for. Typing a key clears the current selection and sets the count back to
 * one page. Choosing a candidate records its index and turns the query into a sentence query until
 * reset. Paging grows the count by 20 up to 500. Once a non-letter key is typed, or finishInput is
 * called, the composition stays raw until reset.
 */
package com.nordelor.keyboard.input.inputmethod.session;

import android.content.Context;

import com.facilems.FtInput.CnFtcCandInfo;
import com.facilems.FtInput.CnFtcCandsInfo;

/**
 * The state of one Chinese composition of ChineseInputHandler: the keys typed, the candidates
 * chosen so far, the page asked for and the kind of query (spelling, sentence, symbols).
 */
public class CompositionState {
    /** Query types sent to the engine. */
    public static final int QUERY_SPELLING = 0;
    public static final int QUERY_SENTENCE = 1;
    public static final int QUERY_SYMBOL = 2;
    public static final int QUERY_SYMBOL_PAGE = 3;
    public static final int QUERY_MORE = 4;
    /**
     * The count starts at one page and moves in steps of this size, never above MAX_COUNT.
     */
    private static final int PAGE_SIZE = 20;
    private static final int MAX_COUNT = 500;

    private final Context context;
    private final StringBuilder input = new StringBuilder();
    /**
     * Holds as many chosen indexes as its array has slots; count is the number of slots filled.
     */
    private final CnFtcCandsInfo selectCands = new CnFtcCandsInfo(10);
    private int queryType = QUERY_SPELLING;
    private int currentSelectIndex = -1;
    private int selectAssistIndex = -1;
    private int count = PAGE_SIZE;
    private boolean rawMode;
    /**
     * Set when a selection arrives while every slot of the selection array is used.
     */
    private boolean locked;

    public CompositionState(Context context) {
        this.context = context;
    }

    public void reset() {
        input.setLength(0);
        selectCands.count = 0;
        queryType = QUERY_SPELLING;
        currentSelectIndex = -1;
        selectAssistIndex = -1;
        count = PAGE_SIZE;
        rawMode = false;
        locked = false;
    }

    public boolean isActive() {
        // A symbol query counts as active even when no key has been typed.
        return input.length() > 0 || queryType == QUERY_SYMBOL || queryType == QUERY_SYMBOL_PAGE;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isRawMode() {
        return rawMode;
    }

    public boolean hasComposition() {
        return input.length() > 0;
    }

    public boolean isEmptyInput() {
        return input.length() == 0;
    }

    public int getCompositionLength() {
        return input.length();
    }

    /** Adds a key; a key of a symbol range (mode -1) keeps the query type. */
    public void updateCandidate(int letterCode, int mode, int index) {
        // The code is appended as one char. Typing '3' makes the composition raw, while letters
        // and the apostrophe do not, and codes from 0xE000 up never do; raw mode, once set, stays
        // until reset.
        input.append((char) letterCode);
        currentSelectIndex = -1;
        count = PAGE_SIZE;
        // Once a candidate is chosen, the sentence query stays through later keys; mode -1 keeps
        // whatever type was set.
        if (mode != -1 && queryType != QUERY_SENTENCE) {
            queryType = QUERY_SPELLING;
        }
        // a digit or symbol typed inside the composition makes it raw text
        rawMode = rawMode || (letterCode < 0xE000 && !Character.isLetter(letterCode) && letterCode != '\'');
    }

    /** True when the input already ends with the given key. */
    public boolean isKeyValid(char key) {
        return input.length() > 0 && input.charAt(input.length() - 1) == key;
    }

    public void selectIndex(int index) {
        currentSelectIndex = index;
        // When every slot is used, the index is not stored and the state is locked, yet the query
        // still becomes a sentence query.
        if (selectCands.count < selectCands.cands.length) {
            CnFtcCandInfo info = new CnFtcCandInfo();
            info.index = index;
            selectCands.cands[selectCands.count++] = info;
        } else {
            locked = true;
        }
        queryType = QUERY_SENTENCE;
    }

    public void clearSelection() {
        currentSelectIndex = -1;
    }

    public void setPageIndex(int index) {
        selectAssistIndex = index;
    }

    public int getPageSize() {
        return PAGE_SIZE;
    }

    public int getMaxCount() {
        return MAX_COUNT;
    }

    public void requestMore() {
        queryType = QUERY_MORE;
    }

    public void setLimit(int limit) {
        // For example, setLimit(800) gives 500.
        count = Math.min(limit, MAX_COUNT);
    }

    public void prepareNext() {
        // For example, 480 goes to 500, and 500 stays at 500.
        count = Math.min(count + PAGE_SIZE, MAX_COUNT);
    }

    /** Ends the composition: what follows is typed as raw text until reset. */
    public void finishInput() {
        rawMode = true;
        // The composition is unlocked here, but raw mode is cleared only by reset.
        locked = false;
    }

    public void setInput(String text) {
        // Only the keys are replaced; the selections, query type and raw mode stay as they were.
        input.setLength(0);
        if (text != null) {
            input.append(text);
        }
    }

    public void enterSymbolMode() {
        queryType = QUERY_SYMBOL;
    }

    public boolean isSpelling() {
        return queryType == QUERY_SPELLING || queryType == QUERY_MORE;
    }

    public boolean isSentence() {
        return queryType == QUERY_SENTENCE;
    }

    public boolean isSymbolMode() {
        return queryType == QUERY_SYMBOL;
    }

    public boolean isSymbolPage() {
        return queryType == QUERY_SYMBOL_PAGE;
    }

    /** 0 idle, 1 composing, 2 raw text, 3 symbols. */
    public int getStateCode() {
        // Symbols take precedence over raw mode, and raw mode over plain composing, so raw text
        // with symbols open reports 3.
        if (isSymbolMode() || isSymbolPage()) {
            return 3;
        }
        if (rawMode) {
            return 2;
        }
        return input.length() > 0 ? 1 : 0;
    }

    public String getInput() {
        return input.toString();
    }

    public int getQueryType() {
        return queryType;
    }

    public int getCurrentSelectIndex() {
        return currentSelectIndex;
    }

    public int getSelectAssistIndex() {
        return selectAssistIndex;
    }

    public CnFtcCandsInfo getSelectCands() {
        return selectCands;
    }

    public int getCount() {
        return count;
    }

    public Context getContext() {
        return context;
    }
}
