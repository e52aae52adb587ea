/*
 * Tracks a keyboard composition split into segments and turns it into display text and UI
 * messages. appendChar adds each key to the raw composingText and to the per-segment symbol and
 * text arrays. A delete or commit runs the same sequence: query the engine, call flushPending to
 * rebuild composingText2 and the keyPositions flags, then call handleStatus to post a snapshot to
 * uiHandler. inputState decides how a delete or commit behaves, and composingText2 is cleared
 * whenever the session is reset, refreshed or a candidate selection is applied.
 */
package com.nordelor.keyboard.input;

import android.os.Handler;
import android.os.Message;

import com.nordelor.keyboard.engine.CoolInput;
import com.nordelor.keyboard.input.controller.ComposeCallback;
import com.nordelor.keyboard.input.helper.InputConnectionUtils;
import com.nordelor.keyboard.input.inputmethod.connection.EditorConnection;
import com.nordelor.keyboard.input.text.CandidateList;
import com.nordelor.keyboard.input.text.CandidateListData;
import com.nordelor.keyboard.input.text.ComposingText;
import com.nordelor.keyboard.input.text.NewCandidates;
import com.nordelor.keyboard.input.text.Point2;
import com.nordelor.keyboard.keyboardmanage.datamanage.LanguagePackContext;
import com.facilems.FtInput.CnFtcCandInfo;

import java.util.ArrayList;

/**
 * Overrides the base session's query, delete, commit and status hooks so they keep composingText2
 * in step with the inherited segment arrays.
 */
public class ComposingInputHandler extends BaseInputSession {
    /**
     * Created on first use by flushPending or onTextDelivered and then shared by both; it is used
     * only while the converter setting is on.
     */
    private AdEventListener converter;
    /**
     * Display string rebuilt by flushPending, where each character's index is also its index in
     * keyPositions; handleStatus copies it into outgoing messages.
     */
    private String composingText2;

    /**
     * Starts with an empty display string and sets the inherited mode field to 1.
     */
    public ComposingInputHandler(ComposeCallback composeCallback, CoolInput coolInput, Handler handler) {
        super(composeCallback, coolInput, handler);
        this.composingText2 = "";
        this.mode = 1;
    }

    /**
     * Records one key press in two forms: keyChar goes to the raw symbols, and displayChar goes to
     * the shown segment text.
     */
    public void appendChar(char keyChar, char displayChar) {
        // With the custom layout, composingText can hold a different character than the one typed:
        // '1' becomes a fixed literal, and a key whose display differs is stored as keyChar + 1
        // (keyChar 'a' with displayChar 'x' stores 'b').
        if (isUsingCustomLayout()) {
            if (keyChar == '1') {
                this.composingText += "\ue000";
            } else if (keyChar == displayChar) {
                this.composingText += keyChar;
            } else {
                this.composingText += (char) (keyChar + 1);
            }
        } else {
            this.composingText += keyChar;
        }
        // segmentSymbols always receives the raw keyChar, so under the custom layout it can differ
        // from composingText.
        this.segmentSymbols[this.lastSegmentIndex] = this.segmentSymbols[this.lastSegmentIndex] + keyChar;
        // previousState 1 uppercases only the next character and then drops back to 0, while state
        // 2 keeps uppercasing; with state 1, typing 'a' then 'b' gives segment text "Ab".
        if (this.previousState == 1 || this.previousState == 2) {
            this.segmentTexts[this.lastSegmentIndex] = this.segmentTexts[this.lastSegmentIndex] + Character.toUpperCase(displayChar);
            if (this.previousState == 1) {
                this.previousState = 0;
                return;
            }
            return;
        }
        this.segmentTexts[this.lastSegmentIndex] = this.segmentTexts[this.lastSegmentIndex] + displayChar;
    }

    /**
     * The character is recorded first, so the base handling runs on segment arrays that already
     * contain it.
     */
    @Override
    public void trimTrailingSegment(char keyChar, char displayChar) {
        appendChar(keyChar, displayChar);
        super.trimTrailingSegment(keyChar, displayChar);
    }

    /**
     * Packs two bits: bit 0 when the converter setting is on, bit 1 when compatFlag is set, so
     * both together give 3.
     */
    @Override
    public int getQueryFlags() {
        int flags = 0;
        if (this.imeService.getSettings().isConverterEnabled()) {
            flags = 1;
        }
        if (this.compatFlag) {
            return flags | 2;
        }
        return flags;
    }

    /**
     * After the base query, rebuilds assistDisplay, but only when no assist entry is selected, so
     * a selected index keeps pointing at the same entry.
     */
    @Override
    protected void runQuery(String input, int offset, int maxCount, CnFtcCandInfo candInfo, int option) {
        super.runQuery(input, offset, maxCount, candInfo, option);
        if (this.selectedIndex != -1) {
            return;
        }
        // The existing list is cleared and reused rather than replaced, so any holder of this list
        // sees the new contents.
        if (this.assistDisplay != null) {
            this.assistDisplay.clear();
        } else {
            this.assistDisplay = new ArrayList();
        }
        // Without engine assists, the fallback strings in assistDisplayStrs are copied; if those
        // are null too, the list stays empty.
        if (this.resultsInfo == null || this.resultsInfo.assist_count <= 0) {
            if (this.assistDisplayStrs != null) {
                this.assistDisplay.addAll(this.assistDisplayStrs);
                return;
            }
            return;
        }
        for (int i = 0; i < this.resultsInfo.assist_count; i++) {
            this.assistDisplay.add(new String(this.resultsInfo.assists[i].info_string));
        }
    }

    /**
     * Does the same assist rebuild as runQuery, but only for the first page (offset 0), so
     * fetching later pages leaves the assist list as it was.
     */
    @Override
    protected void fetchMoreCandidates(int offset, int count, int maxCount, int flags) {
        super.fetchMoreCandidates(offset, count, maxCount, flags);
        if (offset == 0 && this.selectedIndex == -1) {
            if (this.assistDisplay != null) {
                this.assistDisplay.clear();
            } else {
                this.assistDisplay = new ArrayList();
            }
            if (this.resultsInfo == null || this.resultsInfo.assist_count <= 0) {
                if (this.assistDisplayStrs != null) {
                    this.assistDisplay.addAll(this.assistDisplayStrs);
                    return;
                }
                return;
            }
            for (int i = 0; i < this.resultsInfo.assist_count; i++) {
                this.assistDisplay.add(new String(this.resultsInfo.assists[i].info_string));
            }
        }
    }

    /**
     * Drops one trailing apostrophe, skips apostrophes inside the text, and puts a single
     * apostrophe after every other character except the last. For example, "abc" becomes "a'b'c",
     * "ab'" becomes "a'b", and "'" alone becomes "".
     */
    private String insertApostrophes(String text) {
        int length = text.length();
        if (length == 0) {
            return "";
        }
        String result = new String();
        // The length is decremented only when the last character is an apostrophe, so at most one
        // trailing apostrophe is removed.
        if (text.charAt(length - 1) == '\'' && (length = length - 1) == 0) {
            return "";
        }
        int i;
        for (i = 0; i < length - 1; i++) {
            if (text.charAt(i) != '\'') {
                result = result + text.charAt(i);
                result = result + "'";
            }
        }
        return result + text.charAt(length - 1);
    }

    /**
     * Appends slices of symbols to composingText2, each followed by a space, using lengths as the
     * slice sizes. It stops at the first non-positive length or at a slice that would run past the
     * end. It returns the number of characters appended: for "abcde" with lengths {2,3,0} it
     * appends "ab cde " and returns 5 + 2 = 7.
     */
    private int appendSegments(String symbols, int[] lengths) {
        int i;
        int offset = 0;
        int count = 0;
        for (i = 0; i < lengths.length && lengths[i] > 0 && lengths[i] + offset <= symbols.length(); i++) {
            this.composingText2 = (this.composingText2 + symbols.substring(offset, lengths[i] + offset)) + " ";
            offset = lengths[i] + offset;
            count++;
        }
        return count + offset;
    }

    /**
     * Rebuilds lastCandidate (the text made so far) and composingText2 (what is shown), and marks
     * in keyPositions which display characters come from raw keys. keyCount tracks the current
     * length of the display string, which is the next keyPositions index. Always returns 0.
     */
    @Override
    public int flushPending() {
        // Every flag is cleared first, so positions not set again below read as 0.
        for (int i = 0; i < this.keyPositions.length; i++) {
            this.keyPositions[i] = 0;
        }
        int keyCount;
        int segment;
        // The top segmentStack entry packs a key count in bits 16–23 and a segment index in bits
        // 8–15; only the first keyCount characters of lastCandidate are kept as the
        // already-converted prefix.
        if (this.segmentCount > 0 && this.lastCandidate != null && this.lastCandidate.length() > 0) {
            keyCount = (this.segmentStack[this.segmentCount - 1] >> 16) & 255;
            segment = (this.segmentStack[this.segmentCount - 1] >> 8) & 255;
            String prefix;
            if (this.lastCandidate.length() > keyCount) {
                prefix = this.lastCandidate.substring(0, keyCount);
            } else {
                prefix = this.lastCandidate;
            }
            // The prefix goes through normalize first and then convert when each setting is on; if
            // normalize returns null, the unnormalized prefix is used instead.
            if (this.imeService.getSettings().isConverterEnabled()) {
                if (this.converter == null) {
                    this.converter = new AdEventListener();
                }
                String normalize = this.converter.normalize(prefix);
                if (this.imeService.getSettings().isTextConverterEnabled()) {
                    if (this.textNormalizer == null) {
                        this.textNormalizer = new TextConverter();
                    }
                    if (normalize != null) {
                        this.lastCandidate = this.textNormalizer.convert(normalize);
                    } else {
                        this.lastCandidate = this.textNormalizer.convert(prefix);
                    }
                } else if (normalize != null) {
                    this.lastCandidate = normalize;
                } else {
                    this.lastCandidate = prefix;
                }
            } else if (this.imeService.getSettings().isTextConverterEnabled()) {
                if (this.textNormalizer == null) {
                    this.textNormalizer = new TextConverter();
                }
                this.lastCandidate = this.textNormalizer.convert(prefix);
            } else {
                this.lastCandidate = prefix;
            }
            // Digit input outside mode 1 with no convertible segments leaves the prefix unflagged
            // and restarts keyCount at 0.
            if (this.isDigitInput && this.inputMode != 1 && !hasConvertibleSegments()) {
                keyCount = 0;
            } else {
                for (int i = 0; i < keyCount; i++) {
                    this.keyPositions[i] = 1;
                }
            }
        } else {
            this.lastCandidate = "";
            keyCount = 0;
            segment = 0;
        }
        this.composingText2 = this.lastCandidate;
        // Offset into the current segment where unmatched input begins; it becomes 0 once the loop
        // below moves on to the next segment.
        int findMatchLength = findMatchLength();
        // Reading starts no earlier than currentSegment, even when the stack entry names an
        // earlier segment.
        if (segment < this.currentSegment) {
            segment = this.currentSegment;
        }
        if (isUsingCustomLayout()) {
            // Mode 0 adds the highlighted candidate's match_symbols whole to lastCandidate, and
            // adds them to the display split into its match groups.
            if (this.inputMode == 0) {
                if (this.resultsInfo != null && this.resultsInfo.count > this.highlightIndex && this.highlightIndex >= 0 && (!this.isDigitInput || hasConvertibleSegments())) {
                    findMatchLength += this.resultsInfo.cands.cands[this.highlightIndex].match_symbols.length();
                    this.lastCandidate += this.resultsInfo.cands.cands[this.highlightIndex].match_symbols;
                    keyCount += appendSegments(this.resultsInfo.cands.cands[this.highlightIndex].match_symbols, this.resultsInfo.cands.cands[this.highlightIndex].matches);
                }
            } else if (this.resultsInfo != null && this.highlightIndex >= 0 && this.resultsInfo.count > this.highlightIndex) {
                // The highlighted candidate covers (length + 1) / 2 input symbols, so
                // match_symbols of length 5 covers 3.
                int remaining = (this.resultsInfo.cands.cands[this.highlightIndex].match_symbols.length() + 1) / 2;
                String symbols = this.segmentSymbols[this.currentSegment].substring(findMatchLength);
                // Count the input symbols covered by the highlighted candidate, including trailing apostrophes.
                int consumed;
                // Apostrophes do not reduce remaining, and the loop keeps going through
                // apostrophes after the last counted symbol. For "ab'c" with remaining 2 it stops
                // at 'c', so consumed is 3.
                for (consumed = 0; remaining > 0 || consumed < symbols.length() && symbols.charAt(consumed) == '\''; consumed++) {
                    if (symbols.charAt(consumed) != '\'') {
                        remaining--;
                    }
                }
                findMatchLength += consumed;
                keyCount += this.resultsInfo.cands.cands[this.highlightIndex].match_symbols.length();
                this.lastCandidate = this.lastCandidate + this.resultsInfo.cands.cands[this.highlightIndex].match_symbols;
                this.composingText2 = this.composingText2 + this.resultsInfo.cands.cands[this.highlightIndex].match_symbols;
            }
        } else if (this.inputMode == 0) {
            // Unlike the custom-layout branch, this takes the shown segment text over the
            // candidate's span, not its match_symbols.
            if (this.resultsInfo != null && this.resultsInfo.count > this.highlightIndex && this.highlightIndex >= 0 && (!this.isDigitInput || hasConvertibleSegments())) {
                int matchLength = this.resultsInfo.cands.cands[this.highlightIndex].match_symbols.length();
                String text = this.segmentTexts[segment];
                int end = matchLength + findMatchLength;
                String matched = text.substring(findMatchLength, end);
                this.lastCandidate += matched;
                keyCount += appendSegments(matched, this.resultsInfo.cands.cands[this.highlightIndex].matches);
                findMatchLength = end;
            }
        } else {
            if (this.resultsInfo != null && this.highlightIndex >= 0 && this.resultsInfo.count > this.highlightIndex) {
                // Same symbol count as the custom-layout branch; here the covered segment text is
                // shown with apostrophes between its characters.
                int remaining = (this.resultsInfo.cands.cands[this.highlightIndex].match_symbols.length() + 1) / 2;
                String symbols = this.segmentSymbols[this.currentSegment].substring(findMatchLength);
                // Count the input symbols covered by the highlighted candidate, including trailing apostrophes.
                int consumed;
                for (consumed = 0; remaining > 0 || consumed < symbols.length() && symbols.charAt(consumed) == '\''; consumed++) {
                    if (symbols.charAt(consumed) != '\'') {
                        remaining--;
                    }
                }
                keyCount += this.resultsInfo.cands.cands[this.highlightIndex].match_symbols.length();
                String text = this.segmentTexts[segment];
                int end = findMatchLength + consumed;
                String matchedText = insertApostrophes(text.substring(findMatchLength, end));
                this.lastCandidate += matchedText;
                this.composingText2 += matchedText;
                findMatchLength = end;
            }
            // If input is left after the converted part, one apostrophe separating them is added
            // to the display string only; keyCount grows so that later flags line up.
            String text = this.segmentTexts[segment];
            if (text != null && findMatchLength < text.length()) {
                this.composingText2 += "'";
                keyCount++;
            }
        }
        // Appends the rest of each segment up to lastSegmentIndex. In mode 0, and for segments of
        // type other than 0 in other modes, the raw characters are flagged 1 unless the
        // digit-input rule above applies. Type-0 segments outside mode 0 get apostrophes inserted
        // and stay unflagged.
        while (segment <= this.lastSegmentIndex) {
            if (this.inputMode == 0) {
                String rest = this.segmentTexts[segment].substring(findMatchLength);
                if (rest.length() > 0) {
                    this.lastCandidate += rest;
                    this.composingText2 += rest;
                    int length = rest.length();
                    if (this.segmentTypes[segment] == 1 && (!this.isDigitInput || hasConvertibleSegments())) {
                        for (int i = 0; i < length; i++) {
                            // Writes keyPositions at display indexes, so that array must be at
                            // least as long as composingText2.
                            this.keyPositions[keyCount + i] = 1;
                        }
                    }
                    keyCount += length;
                }
            } else if (this.segmentTypes[segment] == 0) {
                String rest = insertApostrophes(this.segmentTexts[segment].substring(findMatchLength));
                if (rest.length() > 0) {
                    this.lastCandidate += rest;
                    this.composingText2 += rest;
                    keyCount += rest.length();
                }
            } else {
                String rest = this.segmentTexts[segment].substring(findMatchLength);
                if (rest.length() > 0) {
                    this.lastCandidate += rest;
                    this.composingText2 += rest;
                    int length = rest.length();
                    if (!this.isDigitInput || hasConvertibleSegments()) {
                        for (int i = 0; i < length; i++) {
                            this.keyPositions[keyCount + i] = 1;
                        }
                    }
                    keyCount += length;
                }
            }
            segment++;
            findMatchLength = 0;
        }
        int length = this.composingText2.length();
        // Removes the trailing space left by appendSegments.
        if (length > 0 && this.composingText2.charAt(length - 1) == ' ') {
            this.composingText2 = this.composingText2.substring(0, length - 1);
        }
        // The inherited capitalization runs first, then the local pass on composingText2.
        applyCapitalization();
        applyCapitalization2();
        return 0;
    }

    /**
     * pageOffset 2 uppercases the whole display string, and pageOffset 1 uppercases only its first
     * character ("ni hao" becomes "Ni hao"); a null or empty string is left unchanged.
     */
    public void applyCapitalization2() {
        if (this.composingText2 != null && this.composingText2.length() != 0) {
            if (this.pageOffset == 2) {
                this.composingText2 = this.composingText2.toUpperCase();
            } else if (this.pageOffset == 1) {
                if (this.composingText2.length() > 1) {
                    this.composingText2 = Character.toUpperCase(this.composingText2.charAt(0)) + this.composingText2.substring(1, this.composingText2.length());
                } else if (this.composingText2.length() == 1) {
                    this.composingText2 = this.composingText2.toUpperCase();
                }
            }
        }
    }

    /**
     * Builds one message for the given code and posts it to uiHandler. Lists and strings are
     * copied into the message, so later changes made by this session do not show up in a message
     * already posted. Unknown codes, and 4104 with nothing new, send nothing. Always returns 0.
     */
    @Override
    public int handleStatus(int what, Object tag) {
        Message obtainMessage = this.uiHandler.obtainMessage();
        obtainMessage.what = what;
        switch (what) {
            case 4097:
                CandidateList candidateList = new CandidateList();
                candidateList.tag = tag;
                if (this.assistDisplay == null || this.assistDisplay.size() <= 0) {
                    candidateList.words = null;
                } else {
                    candidateList.words = new ArrayList(this.assistDisplay);
                }
                // Sending the full list sets shownCount to its size, so a later 4104 sends only
                // candidates added after this point.
                if (this.displayCandidates != null) {
                    this.shownCount = this.displayCandidates.size();
                    onCandidateSelectedUpdate(this.lastCandidate);
                    candidateList.candidates = new ArrayList(this.displayCandidates);
                } else {
                    candidateList.candidates = null;
                }
                candidateList.startIndex = this.pendingCount;
                candidateList.endIndex = this.paused;
                candidateList.text = new String(this.composingText2);
                int length = candidateList.text.length();
                candidateList.segmentOffsets = new int[length];
                // Flags are copied only up to the shorter of the two lengths, so the array length
                // always matches the text.
                for (int i = 0; i < length && i < this.keyPositions.length; i++) {
                    candidateList.segmentOffsets[i] = this.keyPositions[i];
                }
                obtainMessage.obj = candidateList;
                break;
            case 4098:
                ComposingText composingText = new ComposingText();
                composingText.text = new String(this.composingText2);
                int textLength = composingText.text.length();
                composingText.flags = new int[textLength];
                for (int i = 0; i < textLength && i < this.keyPositions.length; i++) {
                    composingText.flags[i] = this.keyPositions[i];
                }
                obtainMessage.obj = composingText;
                break;
            case 4099:
                Point2 selection = new Point2();
                selection.x = this.selectStart;
                selection.y = this.selectEnd;
                obtainMessage.obj = selection;
                break;
            case 4104:
                NewCandidates newCandidates = new NewCandidates();
                if (this.displayCandidates == null || this.displayCandidates.size() <= this.shownCount) {
                    return 0;
                }
                // subList is a view backed by displayCandidates, not a copy, so changes to that
                // list after posting are visible through it.
                newCandidates.candidates = this.displayCandidates.subList(this.shownCount, this.displayCandidates.size());
                this.shownCount = this.displayCandidates.size();
                obtainMessage.obj = newCandidates;
                break;
            case 4112:
                CandidateListData candidateListData = new CandidateListData();
                if (this.assistDisplay == null || this.assistDisplay.size() <= 0) {
                    candidateListData.words = null;
                } else {
                    candidateListData.words = new ArrayList(this.assistDisplay);
                }
                obtainMessage.obj = candidateListData;
                break;
            default:
                return 0;
        }
        this.uiHandler.sendMessage(obtainMessage);
        return 0;
    }

    @Override
    public void selectCandidateInfo(CnFtcCandInfo cnFtcCandInfo) {
        // The old display string is cleared before the base selection runs, so no leftover text
        // survives a new selection.
        this.composingText2 = "";
        super.selectCandidateInfo(cnFtcCandInfo);
    }

    @Override
    public void refreshCandidates() {
        // Cleared for the same reason as in selectCandidateInfo, before the base refresh.
        this.composingText2 = "";
        super.refreshCandidates();
    }

    @Override
    public void resetState() {
        // Cleared before the base reset, so handleStatus after a reset posts empty text.
        this.composingText2 = "";
        super.resetState();
    }

    @Override
    public int onDelete() {
        // inputState: 0 is idle, 1 is composing keys, 2 has selected candidates, and 3 and 4 follow
        // a commit: a delete there drops the follow-up candidates and deletes before the cursor.
        switch (this.inputState) {
            // Nothing is being composed, so the key code goes straight to the editor.
            case 0:
                InputConnectionUtils.sendKeyPress(this.imeService.getInputConnection(), 67);
                notifySelection(7, 1);
                break;
            case 1:
                // A negative lastSegmentIndex means there are no segments, so the composition ends
                // in state 3.
                if (this.lastSegmentIndex < 0) {
                    this.inputState = 3;
                    selectCandidateInfo((CnFtcCandInfo) null);
                } else {
                    int length = this.segmentSymbols[this.lastSegmentIndex].length();
                    if (length > 0) {
                        // In mode 1, a trailing apostrophe is removed together with the character
                        // before it. For example, "ni'" becomes "n", and composingText then also
                        // loses two characters.
                        if (this.inputMode != 1 || this.segmentSymbols[this.lastSegmentIndex].charAt(length - 1) != '\'') {
                            this.segmentSymbols[this.lastSegmentIndex] = this.segmentSymbols[this.lastSegmentIndex].substring(0, length - 1);
                            this.segmentTexts[this.lastSegmentIndex] = this.segmentTexts[this.lastSegmentIndex].substring(0, length - 1);
                            length--;
                            if (this.segmentTypes[this.lastSegmentIndex] == 1) {
                                // Removing a key from the segment that the top stack entry points
                                // at undoes that entry's selected candidate.
                                if (this.segmentCount > 0 && this.lastSegmentIndex == ((this.segmentStack[this.segmentCount - 1] >> 8) & 255)) {
                                    this.selectedCandidates.remove(this.selectedCandidates.size() - 1);
                                    this.segmentCount--;
                                }
                                if (this.currentSegment > this.lastSegmentIndex) {
                                    appendSegment(this.lastSegmentIndex);
                                }
                            }
                        } else {
                            this.segmentSymbols[this.lastSegmentIndex] = this.segmentSymbols[this.lastSegmentIndex].substring(0, length - 2);
                            this.segmentTexts[this.lastSegmentIndex] = this.segmentTexts[this.lastSegmentIndex].substring(0, length - 2);
                            length -= 2;
                            this.composingText = this.composingText.substring(0, this.composingText.length() - 1);
                        }
                    }
                    // composingText loses one character here; the apostrophe branch above removes the other.
                    this.composingText = this.composingText.substring(0, this.composingText.length() - 1);
                    // When the last segment becomes empty, the composition ends if it was the only
                    // segment; otherwise editing moves back to the previous segment.
                    if (length == 0) {
                        if (this.lastSegmentIndex == 0) {
                            this.inputState = 3;
                            selectCandidateInfo((CnFtcCandInfo) null);
                            return 0;
                        } else if (this.lastSegmentIndex > 0) {
                            this.lastSegmentIndex--;
                        }
                    }
                    // A new query refreshes resultsInfo before flushPending reads it, and
                    // handleStatus posts only after the display string is rebuilt.
                    if (this.currentSegment <= this.lastSegmentIndex) {
                        queryCandidates(getSegmentText(-1), 0, this.maxCandidateCount, null);
                    } else {
                        updateSingleCandidate();
                    }
                    flushPending();
                    handleStatus(4097, null);
                }
                break;
            case 2:
                // If pendingCount is 2 or an assist entry is selected, that state is cleared and
                // the query is run again; the selected candidates stay as they are.
                if (this.pendingCount == 2 || this.selectedIndex != -1) {
                    if (this.pendingCount == 2) {
                        setFilterOn();
                        notifySelection(3, this.pendingCount);
                    }
                    if (this.selectedIndex != -1) {
                        this.selectedIndex = -1;
                    }
                    queryCandidates(getSegmentText(-1), 0, this.maxCandidateCount, null);
                    flushPending();
                    handleStatus(4097, null);
                } else if (hasConvertibleSegments()) {
                    // Removes stack entries from the top, continuing past entries whose bits 24–31
                    // equal 2 and stopping after the first entry with any other value. For tags
                    // [1,2,2] all three are removed, currentSegment becomes entry 0's segment, and
                    // segmentCount becomes 0.
                    int i = this.segmentCount - 1;
                    while (i >= 0) {
                        this.selectedCandidates.remove(i);
                        if (((this.segmentStack[i] >> 24) & 255) != 2) {
                            break;
                        }
                        i--;
                    }
                    this.currentSegment = (this.segmentStack[i] >> 8) & 255;
                    this.segmentCount = i;
                    queryCandidates(getSegmentText(-1), 0, this.maxCandidateCount, null);
                    flushPending();
                    handleStatus(4097, null);
                }
                // Once nothing convertible is left, deletes go back to editing raw keys in state
                // 1.
                if (!hasConvertibleSegments()) {
                    this.inputState = 1;
                    break;
                }
                break;
            case 3:
            case 4:
                // After a commit, the delete goes to the editor and the session returns to idle
                // with an empty display.
                InputConnectionUtils.sendKeyPress(this.imeService.getInputConnection(), 67);
                this.inputState = 0;
                resetState();
                handleStatus(4097, null);
                break;
            default:
                return -1;
        }
        return 0;
    }

    /**
     * Builds the query string for the current segment: the match_symbols of candidates already
     * selected in it, then the assist entry at index (if index is valid), then the unmatched raw
     * symbols. It also refills queryInfo.selected_cands as a side effect.
     */
    @Override
    public String getSegmentText(int index) {
        String queryText = new String();
        int findMatchLength = findMatchLength();
        this.queryInfo.selected_cands.count = 0;
        if (findMatchLength > 0) {
            // Only the first 10 stack entries are scanned, whatever segmentCount is.
            int limit = this.segmentCount > 10 ? 10 : this.segmentCount;
            String selected = queryText;
            for (int i = 0; i < limit; i++) {
                if (((this.segmentStack[i] >> 8) & 255) == this.currentSegment) {
                    selected = (selected + this.selectedCandidates.get(i).match_symbols);
                    this.queryInfo.selected_cands.cands[this.queryInfo.selected_cands.count] = this.selectedCandidates.get(i);
                    this.queryInfo.selected_cands.count++;
                }
            }
            queryText = selected;
        }
        // An index of -1 short-circuits, so assistDisplay is read only for a real index and must
        // be non-null then.
        if (!(index == -1 || this.assistDisplay.size() <= index)) {
            queryText = queryText + this.assistDisplay.get(index);
            int assistLength = 0 + this.assistDisplay.get(index).length();
            if (this.currentSegment > this.lastSegmentIndex) {
                return queryText;
            }
            if (this.inputMode == 1) {
                // With nothing selected, assist "zh" and symbols "zhongguo", the rest "ongguo"
                // becomes "o'n'g'g'u'o", giving "zh'o'n'g'g'u'o".
                String restWithApostrophes = insertApostrophes(this.segmentSymbols[this.currentSegment].substring(findMatchLength + assistLength));
                if (restWithApostrophes.length() <= 0) {
                    return queryText;
                }
                if (index != -1) {
                    queryText = queryText + "'";
                }
                return queryText + restWithApostrophes;
            } else if (this.segmentSymbols[this.currentSegment].length() <= findMatchLength + assistLength) {
                return queryText;
            } else {
                return queryText + this.segmentSymbols[this.currentSegment].substring(findMatchLength + assistLength);
            }
        } else if (this.currentSegment > this.lastSegmentIndex) {
            return queryText;
        } else {
            if (this.inputMode == 1) {
                String restWithApostrophes = insertApostrophes(this.segmentSymbols[this.currentSegment].substring(findMatchLength + 0));
                if (restWithApostrophes.length() <= 0) {
                    return queryText;
                }
                // Here a leading apostrophe is added only for an out-of-range index; with -1,
                // symbols "ab" simply become "a'b".
                if (index != -1) {
                    queryText = queryText + "'";
                }
                return queryText + restWithApostrophes;
            } else if (this.segmentSymbols[this.currentSegment].length() <= findMatchLength + 0) {
                return queryText;
            } else {
                return queryText + this.segmentSymbols[this.currentSegment].substring(findMatchLength + 0);
            }
        }
    }

    @Override
    public int switchLanguage(LanguagePackContext languagePackContext, LanguagePackContext previousContext) {
        super.switchLanguage(languagePackContext, previousContext);
        // The extra notification is sent only for language_code 135, and it passes the current
        // inputMode.
        if (languagePackContext.language_code == 135) {
            notifySelection(4, this.inputMode);
        }
        return 0;
    }

    @Override
    public int commitCandidate(int index) {
        // The index is checked against assistDisplay but used on assistSymbolValues, so the two
        // lists must have the same length.
        if (index < 0 || this.assistDisplay == null || index >= this.assistDisplay.size()) {
            return 0;
        }
        // States 0, 3 and 4 commit the assist value alone, without the composed text.
        if (this.inputState == 0 || this.inputState == 3 || this.inputState == 4) {
            commitWithPunctuation(this.assistSymbolValues.get(index), (String) null);
            this.inputState = 0;
            resetState();
            handleStatus(4097, null);
            notifySelection(7, 1);
        } else if (this.currentSegment > this.lastSegmentIndex || this.resultsInfo == null || this.resultsInfo.assist_count == 0) {
            commitWithPunctuation(this.assistSymbolValues.get(index), this.lastCandidate);
            this.inputState = 0;
            resetState();
            handleStatus(4097, null);
            notifySelection(7, 1);
        } else {
            // Choosing the already-selected entry again turns the filter on or off depending on
            // pendingCount; choosing a new entry records it as selectedIndex.
            if (this.selectedIndex == index) {
                if (this.pendingCount == 2) {
                    setFilterOn();
                } else if (this.pendingCount == 1) {
                    setFilterOff();
                }
            } else {
                if (this.pendingCount == 2) {
                    setFilterOn();
                    notifySelection(3, this.pendingCount);
                }
                this.selectedIndex = index;
            }
            String segmentText = getSegmentText(index);
            // When paused is 1, the query text is only stored and onHide runs instead of a new
            // query.
            if (1 == this.paused) {
                this.queryInfo.input = segmentText;
                onHide();
            } else {
                queryCandidates(segmentText, 0, this.maxCandidateCount, null);
            }
            // After an assist is chosen, state 2 lets the next delete undo it. The display is
            // rebuilt and posted before notification 5 reports the selection.
            this.inputState = 2;
            flushPending();
            handleStatus(4097, null);
            notifySelection(5, this.selectedIndex);
        }
        return 0;
    }

    /**
     * Commits text through the same normalize-then-convert chain as flushPending, falling back to
     * the raw text when normalize returns null. Nothing is sent when there is no input connection.
     */
    @Override
    protected void onTextDelivered(String text) {
        EditorConnection connection = this.imeService.getInputConnection();
        if (connection == null) {
            return;
        }
        if (this.imeService.getSettings().isConverterEnabled()) {
            if (this.converter == null) {
                this.converter = new AdEventListener();
            }
            String normalize = this.converter.normalize(text);
            if (this.imeService.getSettings().isTextConverterEnabled()) {
                if (this.textNormalizer == null) {
                    this.textNormalizer = new TextConverter();
                }
                if (normalize != null) {
                    InputConnectionUtils.commitText(connection, this.textNormalizer.convert(normalize));
                    return;
                } else {
                    InputConnectionUtils.commitText(connection, this.textNormalizer.convert(text));
                    return;
                }
            } else if (normalize != null) {
                InputConnectionUtils.commitText(connection, normalize);
                return;
            } else {
                InputConnectionUtils.commitText(connection, text);
                return;
            }
        }
        if (this.imeService.getSettings().isTextConverterEnabled()) {
            if (this.textNormalizer == null) {
                this.textNormalizer = new TextConverter();
            }
            InputConnectionUtils.commitText(connection, this.textNormalizer.convert(text));
        } else {
            InputConnectionUtils.commitText(connection, text);
        }
    }

    /**
     * Reset comes first, so the empty selection and the posted update both reflect the cleared
     * state.
     */
    @Override
    public void handleDakuten() {
        resetState();
        selectCandidateInfo((CnFtcCandInfo) null);
        handleStatus(4097, null);
    }
}
