/*
 * Converts key input into Chinese candidates on top of CandidateComposer. Composing keys each
 * append one character to parallel per-segment arrays (segmentSymbols, segmentTexts) and to
 * composingText. The unconsumed tail of the current segment is queried for candidates. Picking a
 * candidate pushes a packed int onto segmentStack and its info onto selectedCandidates, and
 * flushPending rebuilds the displayed lastCandidate from that stack plus the remaining segment
 * text. inputState selects the path: 1 and 2 while composing, 4 after a direct character is
 * committed, 3 after the last symbol is deleted, and 0 once reset.
 */
package com.nordelor.keyboard.input;

import android.os.Handler;
import android.view.KeyEvent;

import com.nordelor.keyboard.engine.CoolInput;
import com.nordelor.keyboard.input.helper.InputConnectionUtils;
import com.nordelor.keyboard.input.controller.ComposeCallback;
import com.nordelor.keyboard.input.text.KeyInfo;
import com.nordelor.keyboard.keyboardmanage.datamanage.LanguagePackContext;
import com.facilems.FtInput.CnFtcCandInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Chinese Input Composer
 * <p>
 * Wrapper of FtInput library
 */
public class CnComposer extends CandidateComposer {

    /**
     * maxSegments is assigned after the base constructor has run, so 9 is the value in effect for
     * this composer.
     */
    public CnComposer(ComposeCallback callback, CoolInput service, Handler handler) {
        super(callback, service, handler);
        maxSegments = 9;
    }

    /**
     * Appends exactly one character to the last segment's symbols, to its texts and to
     * composingText, which keeps the three lengths in step so a symbol index is also valid in
     * segmentTexts. It does nothing until handleKeyList has opened a segment.
     */
    @Override
    public void trimTrailingSegment(char match, char primary) {
        if ((lastSegmentIndex < 0) || segmentSymbols[lastSegmentIndex] == null || segmentTexts[lastSegmentIndex] == null) {
            return;
        }

        // On the standard layout a 'z' or 'Z' key is stored as '?' in both arrays instead of the
        // key values.
        if (!isUsingCustomLayout() && (primary == 'z' || primary == 'Z')) {
            segmentSymbols[lastSegmentIndex] += '?';
            segmentTexts[lastSegmentIndex] += '?';
        } else {
            segmentSymbols[lastSegmentIndex] += match;
            segmentTexts[lastSegmentIndex] += primary;
        }
        // composingText gets one char per key here as well; onDelete relies on that when it drops
        // exactly one trailing char per deletion.
        if (isUsingCustomLayout()) {
            if (match == '1') {
                composingText += "\ue000";
            } else if (match == primary) {
                composingText += match;
            } else {
                composingText += (char) (match + 1);
            }
        } else {
            composingText += match;
        }
        super.trimTrailingSegment(match, primary);
    }

    /**
     * After the base query, when no candidate is selected, assistDisplay is refilled from
     * assistDisplayStrs, or created empty if it was null.
     */
    @Override
    protected void runQuery(String query, int fetchCount, int defaultCount, CnFtcCandInfo queryInfo, int dbType) {
        super.runQuery(query, fetchCount, defaultCount, queryInfo, dbType);
        if (selectedIndex == -1) {
            if (null != assistDisplay) {
                assistDisplay.clear();
            }
            // A newly created list stays empty on this call; assistDisplayStrs is copied in only
            // when the list already existed.
            if (assistDisplay == null) {
                assistDisplay = new ArrayList<String>();
            } else if (assistDisplayStrs != null) {
                assistDisplay.addAll(assistDisplayStrs);
            }
        }
    }

    /**
     * Same refill as runQuery, but only for the first fetch (defaultCount 0) while nothing is
     * selected.
     */
    @Override
    protected void fetchMoreCandidates(int defaultCount, int fetchCount, int fetchOffset, int dbType) {
        super.fetchMoreCandidates(defaultCount, fetchCount, fetchOffset, dbType);
        if (defaultCount == 0 && selectedIndex == -1) {
            if (null != assistDisplay) {
                assistDisplay.clear();
            }
            if (assistDisplay == null) {
                assistDisplay = new ArrayList<String>();
            } else if (assistDisplayStrs != null) {
                assistDisplay.addAll(assistDisplayStrs);
            }
        }
    }

    /**
     * Pushes the highlighted candidate onto the selection stack, but only in states 1 or 2 and
     * only when a valid highlighted candidate exists.
     */
    public void commitCandidate() {
        if (inputState != 1 && inputState != 2) {
            return;
        }

        // case: no candidate available
        if ((resultsInfo == null) || (resultsInfo.count == 0) || queryInfo == null || queryInfo.input.length() < 4 || highlightIndex < 0 || resultsInfo.cands == null || highlightIndex >= resultsInfo.cands.cands.length) {
            // No usable candidate; this includes any case where the last query input was shorter
            // than four characters. The state drops back to plain composing.
            inputState = 1;
            return;
        }

        // commit current candidate
        int committedLength = resultsInfo.cands.cands[highlightIndex].canitem.length();
        // segmentStartIndex is the length of candidate text already committed, read from bits 16
        // to 23 of the top stack entry; it stays 0 when the stack is empty.
        int segmentStartIndex = 0;
        int codeLength = 0;

        if (segmentCount > 0) {
            segmentStartIndex = (segmentStack[segmentCount - 1] >> 16) & 0xff;
            codeLength = findMatchLength();
        }
        // The new entry packs inputMode into bits 24 and up, the cumulative committed text length
        // into bits 16 to 23, currentSegment into bits 8 to 15 and this end symbol position into
        // bits 0 to 7. For example, start 2 with a two-char candidate gives 4 in bits 16 to 23.
        int segmentEndIndex = codeLength + resultsInfo.cands.cands[highlightIndex].match_symbols.length();

        // Save current character mapping
        segmentStack[segmentCount] = ((segmentStartIndex + committedLength) << 16) | (inputMode << 24) | (currentSegment << 8) | segmentEndIndex;

        CnFtcCandInfo pairInfo = new CnFtcCandInfo();
        pairInfo = resultsInfo.cands.cands[highlightIndex];
        // selectedCandidates and segmentStack grow together, so index k in one matches entry k in
        // the other; onDelete removes them in pairs.
        selectedCandidates.add(pairInfo);
        segmentCount++;

        // Keeps the committed prefix and replaces everything after it with the new candidate text.
        lastCandidate = lastCandidate.substring(0, segmentStartIndex) + resultsInfo.cands.cands[highlightIndex].canitem;

        if (selectedIndex != -1) {
            selectedIndex = -1;
        }
        // With pendingCount 2 the filter is switched back on after each selection.
        if (pendingCount == 2) {
            setFilterOn();
        }
    }

    /**
     * Processes every key in order and then refreshes candidates, the preedit and the status once.
     * It always returns 0, even when it stops early.
     */
    @Override
    public int handleKeyList(List<KeyInfo> keyList) {
        KeyInfo keyInfo;

        if (keyList.size() > 0) {
            // A new key after a finished or emptied composition starts from a reset state.
            if ((inputState == 3) || (inputState == 4)) {
                inputState = 0;
                resetState();
            }

            for (int i = 0, n = keyList.size(); i < n; i++) {
                keyInfo = keyList.get(i);

                // Keys without alternatives are committed directly; keys with alternatives (even
                // an empty list) are composed. Before composing, commitCandidate may push the
                // highlighted candidate.
                if (keyInfo.alternatives == null) {
                    // Normal character
                    if ((displayCandidates != null) && (displayCandidates.size() > highlightIndex) && (highlightIndex >= 0)) {
                        commitComposedAt(highlightIndex);
                    } else {
                        onTextDelivered(lastCandidate);
                    }
                    // The direct character is uppercased when pageOffset is 1 or 2.
                    InputConnectionUtils.commitText(inputSink, (pageOffset == 2 || pageOffset == 1) ?
                            String.valueOf(Character.toUpperCase(keyInfo.keyChar)) : String.valueOf(keyInfo.keyChar));
                    inputState = 4;
                    refreshCandidates();
                } else {
                    // Composing character
                    commitCandidate();
                    // The rest of the key list is dropped once composingText reaches 256 chars.
                    if (composingText.length() >= 256) {
                        return 0;
                    }

                    // For the first composing key, segment 0 is created as a composing segment
                    // (type 0) and the state moves to 1.
                    if (lastSegmentIndex == -1) {
                        // Empty input before
                        lastSegmentIndex = 0;
                        segmentSymbols[lastSegmentIndex] = "";
                        segmentTexts[lastSegmentIndex] = "";
                        segmentTypes[lastSegmentIndex] = 0;
                        isDigitInput = (keyInfo.alternatives == null && (keyInfo.keyChar == '1' || keyInfo.keyChar == '0'));
                        if (imeService.getSettings().useKeyCodes() || isUsingCustomLayout()) {
                            trimTrailingSegment(keyInfo.keyCode, keyInfo.keyChar);
                        } else {
                            trimTrailingSegment(keyInfo.keyChar, keyInfo.keyChar);
                        }
                        currentSegment = commitFirstSegment();
                        inputState = 1;
                    } else if (segmentTypes[lastSegmentIndex] == 0) {
                        // last segment is in the composing mode
                        if (imeService.getSettings().useKeyCodes() || isUsingCustomLayout()) {
                            trimTrailingSegment(keyInfo.keyCode, keyInfo.keyChar);
                        } else {
                            trimTrailingSegment(keyInfo.keyChar, keyInfo.keyChar);
                        }
                    } else {
                        // A new segment is opened only after a non-composing one, up to index 31
                        // (32 segments); further keys are ignored.
                        if (lastSegmentIndex >= 31) {
                            return 0;
                        }
                        lastSegmentIndex++;
                        segmentTypes[lastSegmentIndex] = 0;
                        segmentSymbols[lastSegmentIndex] = "";
                        segmentTexts[lastSegmentIndex] = "";
                        if (imeService.getSettings().useKeyCodes() || isUsingCustomLayout()) {
                            trimTrailingSegment(keyInfo.keyCode, keyInfo.keyChar);
                        } else {
                            trimTrailingSegment(keyInfo.keyChar, keyInfo.keyChar);
                        }
                    }
                }
            }

            // If the current segment still has unconsumed symbols, its tail is queried; otherwise
            // updateSingleCandidate handles the all-consumed case.
            if (lastSegmentIndex >= 0) {
                if (currentSegment <= lastSegmentIndex) {
                    if (selectedIndex != -1) {
                        selectedIndex = -1;
                    }

                    if (pendingCount == 2) {
                        setFilterOn();
                    }

                    queryCandidates(getSegmentText(-1), 0, maxCandidateCount, null);
                } else {
                    updateSingleCandidate();
                }

                flushPending();

                handleStatus(4097, null);
                if (getLayoutType() == 1) {
                    notifySelection(7, 1);
                }
            }
        }
        return 0;
    }

    /**
     * Rebuilds lastCandidate and the keyPositions marks: first the committed candidate prefix,
     * then on custom layouts the highlighted match symbols, then the unconsumed text of the
     * segments from the current one to the last.
     */
    @Override
    public int flushPending() {
        String strSegmentText;
        int segmentPos;
        int comboPos = 0;

        // Marks are cleared first, so only positions set below count as marked.
        for (int i = 0; i < keyPositions.length; i++) {
            keyPositions[i] = 0;
        }

        // segmentPos starts at the committed text length and comboPos at the segment of the top
        // stack entry. Both are clamped to the current string before truncation so substring stays
        // in range.
        if (segmentCount > 0) {
            segmentPos = (segmentStack[segmentCount - 1] >> 16) & 0xff;
            comboPos = (segmentStack[segmentCount - 1] >> 8) & 0xff;
            if (imeService.getSettings().isTextConverterEnabled()) {
                if (textNormalizer == null)
                    textNormalizer = new TextConverter();
                // The traditional branch clamps the same way before taking the substring.
                if (segmentPos > lastCandidate.length()) {
                    segmentPos = lastCandidate.length();
                }
                lastCandidate = textNormalizer.convert(lastCandidate.substring(0, segmentPos));
            } else {
                if (segmentPos > lastCandidate.length()) {
                    segmentPos = lastCandidate.length();
                }
                lastCandidate = lastCandidate.substring(0, segmentPos);
            }
            // With digit input and no convertible segments, positions are neither marked nor
            // offset by the committed prefix.
            if (isDigitInput && !hasConvertibleSegments()) {
                segmentPos = 0;
            } else {
                for (int i = 0; i < segmentPos; i++) {
                    keyPositions[i] = 1;
                }
            }
        } else {
            segmentPos = 0;
            lastCandidate = "";
        }

        // currentIndex is how many symbols of the current segment are already covered by
        // selections.
        int currentIndex = getInputLength(segmentCount - 1);
        int localIndex = comboPos;

        // Output resumes at the later of the last selection's segment and currentSegment.
        if (localIndex < currentSegment) {
            localIndex = currentSegment;
        }

        // update current segment
        if (isUsingCustomLayout()) {
            // Appends the highlighted candidate's match symbols, clipped to what is left in the
            // current segment.
            if (resultsInfo != null && highlightIndex >= 0 && resultsInfo.count > highlightIndex) {
                if (!isDigitInput || hasConvertibleSegments()) {
                    int symbolPos = resultsInfo.cands.cands[highlightIndex].match_symbols.length();
                    int nextIndex = currentIndex + symbolPos;
                    if (nextIndex <= segmentSymbols[currentSegment].length()) {
                        lastCandidate += resultsInfo.cands.cands[highlightIndex].match_symbols;
                        segmentPos += symbolPos;
                        currentIndex = nextIndex;
                    } else {
                        // This evaluates to the segment length. For example, with a segment length
                        // of 5, currentIndex 2 and four match symbols, only three are appended and
                        // currentIndex becomes 5.
                        nextIndex = currentIndex + segmentSymbols[currentSegment].length() - currentIndex;
                        symbolPos = segmentSymbols[currentSegment].length() - currentIndex;
                        lastCandidate += resultsInfo.cands.cands[highlightIndex].match_symbols.substring(0, symbolPos);
                        segmentPos += symbolPos;
                        currentIndex = nextIndex;
                    }
                }
            }
        }

        // Only the first segment visited is cut at currentIndex; later ones start at 0.
        while (localIndex <= lastSegmentIndex) {
            strSegmentText = "";
            if (currentIndex < segmentTexts[localIndex].length()) {
                strSegmentText = segmentTexts[localIndex].substring(currentIndex);
            }
            lastCandidate += strSegmentText;

            // Text from type-1 segments is marked in keyPositions at its offset in lastCandidate.
            if (segmentTypes[localIndex] == 1) {
                if (!isDigitInput || hasConvertibleSegments()) {
                    for (int i = 0; i < strSegmentText.length(); i++) {
                        keyPositions[segmentPos + i] = 1;
                    }
                }
            }
            segmentPos += strSegmentText.length();
            localIndex++;
            currentIndex = 0;
        }

        applyCapitalization();

        return 0;
    }

    /**
     * Re-applies filtering after a mode change while composing, then repeats the last query and
     * redraws.
     */
    @Override
    public void refreshAfterModeChange() {
        if ((inputState == 1) || (inputState == 2)) {
            if (pendingCount == 1) {
                setFilterOff();

                // If there is no first page without the filter, the filter is restored and nothing
                // is redrawn.
                if (fetchFirstPage() == null) {
                    setFilterOn();
                    return;
                } else {
                    inputState = 2;
                }
            } else if (pendingCount == 2) {
                setFilterOn();
                // The state falls back to 1 when the current segment is the last and not fully
                // consumed, or when no segment is convertible.
                if (((currentSegment == lastSegmentIndex) && (getInputLength(segmentCount - 1) < segmentSymbols[currentSegment].length())) || !hasConvertibleSegments()) {
                    inputState = 1;
                }
            }
            queryCandidates(queryInfo.input, 0, maxCandidateCount, null);

            flushPending();
            handleStatus(4097, null);

            if (selectedIndex != -1) {
                notifySelection(5, selectedIndex);
            }
        }
    }

    /**
     * Undoes one step according to inputState. It returns -1 only for an unknown state.
     */
    @Override
    public int onDelete() {
        int segmentPos = 0, segmentTop;
        String segStr;

        switch (inputState) {
            // With nothing composing, the delete key goes to the editor.
            case 0:
                InputConnectionUtils.sendKeyPress(inputSink, KeyEvent.KEYCODE_DEL);
                notifySelection(7, 1);
                break;
            case 1:
                // Removes the last symbol from the last segment. If that segment holds the top
                // selection, the selection is popped too.
                segStr = segmentSymbols[lastSegmentIndex];
                segmentPos = segStr.length();
                if (segmentPos > 0) {
                    segmentSymbols[lastSegmentIndex] = segmentSymbols[lastSegmentIndex].substring(0, --segmentPos);
                    segmentTexts[lastSegmentIndex] = segmentTexts[lastSegmentIndex].substring(0, segmentPos);
                    if (segmentTypes[lastSegmentIndex] == 1) {
                        if ((segmentCount > 0) && (lastSegmentIndex == ((segmentStack[segmentCount - 1] >> 8) & 0xff))) {
                            selectedCandidates.remove(selectedCandidates.size() - 1);
                            segmentCount--;
                        }
                        if ((currentSegment > lastSegmentIndex) && (segmentPos > 0)) {
                            appendSegment(lastSegmentIndex);
                        }
                    }
                }
                // composingText loses one char per deleted key, matching the one char added per
                // composing key.
                composingText = composingText.substring(0, composingText.length() - 1);
                // An emptied segment 0 ends the composition in state 3; an emptied later segment
                // is dropped.
                if (segmentPos == 0) {
                    if (lastSegmentIndex == 0) {
                        inputState = 3;
                        selectCandidateInfo(null);
                        return 0;
                    } else {
                        lastSegmentIndex--;
                    }
                }

                // When the deletion leaves the current segment fully covered by selections, case 2
                // runs recursively to undo a selection before refreshing.
                if ((currentSegment == lastSegmentIndex) && (getInputLength(segmentCount - 1) >= segmentSymbols[currentSegment].length())) {
                    if (hasConvertibleSegments()) {
                        inputState = 2;
                        onDelete();
                    }
                }

                if (currentSegment <= lastSegmentIndex) {
                    queryCandidates(getSegmentText(selectedIndex), 0, maxCandidateCount, null);
                } else {
                    updateSingleCandidate();
                }
                flushPending();
                handleStatus(4097, null);
                break;
            case 2:
                // With pendingCount 2 this only re-applies the filter and re-queries; no selection
                // is undone.
                if (pendingCount == 2) {
                    setFilterOn();
                    notifySelection(3, pendingCount);
                    queryCandidates(getSegmentText(-1), 0, maxCandidateCount, null);
                    flushPending();
                    handleStatus(4097, null);
                } else {
                    if (hasConvertibleSegments()) {
                        // Pops selections from the top and stops after removing the first whose
                        // mode byte is not 2. For example, modes [1,2,2] remove all three entries
                        // and stop at index 0, while [1,1] remove only index 1.
                        for (segmentPos = segmentCount - 1; segmentPos >= 0; segmentPos--) {
                            selectedCandidates.remove(segmentPos);
                            segmentTop = segmentStack[segmentPos];
                            if (((segmentTop >> 24) & 0xff) != 2) {
                                break;
                            }
                        }
                        // This reads the entry at segmentPos after the loop stops; it falls back
                        // to the first entry if no entry ended the loop.
                        if (segmentPos < 0) {
                            segmentPos = 0;
                        }
                        // currentSegment rewinds to the segment where the undone selection
                        // started, and segmentCount drops to that entry's index.
                        currentSegment = (segmentStack[segmentPos] >> 8) & 0xff;
                        segmentCount = segmentPos;

                        queryCandidates(getSegmentText(selectedIndex), 0, maxCandidateCount, null);
                        flushPending();
                        handleStatus(4097, null);

                        if (selectedIndex != -1) {
                            notifySelection(5, selectedIndex);
                        }
                    }
                }
                // The same fallback to state 1 as in refreshAfterModeChange, applied after either
                // branch.
                if (((currentSegment == lastSegmentIndex) && (getInputLength(segmentCount - 1) < segmentSymbols[currentSegment].length())) || !hasConvertibleSegments()) {
                    inputState = 1;
                }
                break;
            // State 3 moves to 4 and refreshes; the next delete in state 4 resets everything to
            // state 0.
            case 3:
                inputState = 4;
                refreshCandidates();
                break;
            case 4:
                inputState = 0;
                resetState();
                handleStatus(4097, null);
                break;
            default:
                return -1;
        }
        return 0;
    }

    /**
     * Returns the unconsumed symbols of the current segment, capped at four; uMax is not used. For
     * example, "abcdef" with 1 consumed gives "bcde".
     */
    @Override
    public String getSegmentText(int uMax) {
        String r = new String();
        int length = getInputLength(segmentCount - 1);

        // Empty when currentSegment has moved past the last segment or all its symbols are
        // consumed.
        if ((currentSegment <= lastSegmentIndex) && (segmentSymbols[currentSegment].length() > length)) {
            r += segmentSymbols[currentSegment].substring(length);
        }

        if (r.length() > 4) {
            r = r.substring(0, 4);
        }

        return r;
    }

    /**
     * Commits the assist symbol at pos together with the preceding text, then resets the
     * composition. A pos of -1 does nothing.
     */
    @Override
    public int commitCandidate(int pos) {
        if (pos == -1) {
            return 0;
        }

        // The text before the symbol comes from the highlighted display candidate when one exists,
        // otherwise from lastCandidate.
        if (displayCandidates != null && highlightIndex >= 0 && displayCandidates.size() > highlightIndex) {
            String before = composedTextBefore(highlightIndex);
            commitWithPunctuation(assistSymbolValues.get(pos), before);
        } else {
            commitWithPunctuation(assistSymbolValues.get(pos), lastCandidate);
        }

        inputState = 0;
        resetState();
        handleStatus(4097, null);
        notifySelection(7, 1);

        return 0;
    }

    /**
     * Commits the text, converting it first when traditional output is enabled.
     *
     * @param text text to commit
     */
    @Override
    protected void onTextDelivered(String text) {
        // textNormalizer is created on first use and reused by flushPending.
        if (imeService.getSettings().isTextConverterEnabled()) {
            if (textNormalizer == null)
                textNormalizer = new TextConverter();
            InputConnectionUtils.commitText(inputSink, textNormalizer.convert(text));
        } else {
            InputConnectionUtils.commitText(inputSink, text);
        }
    }

    /**
     * get input text length
     *
     * @return symbol length
     */
    public int getInputLength(int showMaxSegments) {
        int currentSeg = currentSegment;
        // Scans entries from the given index down to 0 and returns the end symbol position (low
        // byte) of the highest entry whose segment byte equals currentSegment. It returns 0 when
        // none matches or the index is -1.
        while (showMaxSegments >= 0) {
            if (currentSeg == ((segmentStack[showMaxSegments] >> 8) & 0xff)) {
                return segmentStack[showMaxSegments] & 0xff;
            }
            showMaxSegments--;
        }
        return 0;
    }

    /**
     * Feeds a single '?' key through handleKeyList.
     */
    @Override
    public void handleDakuten() {
        List<KeyInfo> keyList = new ArrayList<KeyInfo>();
        // The alternatives list is non-null, so the key takes the composing path rather than being
        // committed directly.
        keyList.add(new KeyInfo('?', '?', new ArrayList<>()));
        handleKeyList(keyList);
    }

    @Override
    public int switchLanguage(LanguagePackContext fromContext, LanguagePackContext toContext) {
        super.switchLanguage(fromContext, toContext);
        // Set after the base switch, so 1 is the value in effect for this composer.
        minWordLength = 1;
        return 0;
    }
}
