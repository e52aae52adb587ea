/*
 * Holds one candidate search result and makes a separate copy of it, with each item rebuilt and
 * with new lists and a new flag array, so the copy can be read while the original is filled again.
 * In smart mode the copied candidate texts go through CharacterMapper.
 */
package com.nordelor.keyboard.input.inputmethod.session;

import com.facilems.FtInput.CandidateItemInfo;
import com.nordelor.keyboard.input.CharacterMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * One answer of CandidateManager.search: the candidates shown (items) and all fetched
 * (allItems), the assist strings and symbols, and the composing text with its marked chars.
 */
public class CandidateResult {
    public boolean finished;
    public int selectedSpellLength;
    public int selectedCandidateLength;
    public int count;
    public int totalCount;
    public int hasMore;
    /**
     * -1 means no candidate is selected.
     */
    public int selectedIndex = -1;
    public int pauseState;
    public List<CandidateItemInfo> items;
    public List<CandidateItemInfo> allItems;
    public List<String> assists = new ArrayList<>();
    public ArrayList<String> symbols = new ArrayList<>();
    public String composing = "";
    public int[] composingFlags = new int[0];

    /** A copy for the UI thread; in smart mode the shown texts are mapped as CharacterMapper maps them. */
    public CandidateResult snapshot(boolean smartMode) {
        CandidateResult copy = new CandidateResult();
        copy.finished = finished;
        copy.selectedSpellLength = selectedSpellLength;
        copy.selectedCandidateLength = selectedCandidateLength;
        copy.count = count;
        copy.totalCount = totalCount;
        copy.hasMore = hasMore;
        copy.selectedIndex = selectedIndex;
        copy.pauseState = pauseState;
        // Both lists are copied item by item, so the copy holds new item objects and not the
        // original's.
        copy.items = copyItems(items, smartMode);
        copy.allItems = copyItems(allItems, smartMode);
        copy.assists = assists == null ? null : new ArrayList<>(assists);
        copy.symbols = symbols == null ? null : new ArrayList<>(symbols);
        // The string is shared, which is enough because Java strings cannot change.
        copy.composing = composing;
        copy.composingFlags = composingFlags == null ? null : composingFlags.clone();
        return copy;
    }

    private static List<CandidateItemInfo> copyItems(List<CandidateItemInfo> list, boolean smartMode) {
        // A null list stays null in the copy instead of becoming empty.
        if (list == null) {
            return null;
        }
        List<CandidateItemInfo> out = new ArrayList<>(list.size());
        for (CandidateItemInfo item : list) {
            String text = item.canitem;
            if (smartMode) {
                String mapped = CharacterMapper.map(text);
                // When the mapper gives null, the item keeps its own text.
                if (mapped != null) {
                    text = mapped;
                }
            }
            CandidateItemInfo c = new CandidateItemInfo(item.flags, text, item.index);
            // The constructor takes only flags, text and index, so the typed-word mark is copied
            // separately.
            c.isTypedWord = item.isTypedWord;
            out.add(c);
        }
        return out;
    }
}
