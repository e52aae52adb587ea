/*
 * Manages a segmented composition. Keystrokes extend the per-segment symbol and text arrays and
 * composingText. Candidate selections are recorded as packed int entries in segmentStack, with the
 * matching candidates at the same indices in selectedCandidates. Deleting, committing an assist or
 * toggling an apostrophe edits the segments and then runs the same sequence: getSegmentText builds
 * the query string, queryCandidates runs it, flushPending rebuilds lastCandidate and keyPositions,
 * and handleStatus(4097) reports the change. inputState selects the behaviour of onDelete and
 * commitCandidate. isAssistShown filters both the assistDisplay build and the index mapping back,
 * so the two stay in step.
 */
package com.nordelor.keyboard.input;

import android.os.Handler;

import com.nordelor.keyboard.engine.CoolInput;
import com.nordelor.keyboard.input.controller.ComposeCallback;
import com.nordelor.keyboard.input.helper.InputConnectionUtils;
import com.nordelor.keyboard.input.text.KeyInfo;
import com.facilems.FtInput.CnFtcCandInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Composer variant that keeps input as indexed segments (symbols, texts, types) and a packed
 * segmentStack of selections; mode 2 identifies it to the base class.
 */
public class CandidateSession extends CandidateComposer {
    /**
     * mode is assigned only after the base constructor returns, so any code the base constructor
     * runs still sees the mode value from before this assignment.
     */
    public CandidateSession(ComposeCallback callback, CoolInput input, Handler handler) {
        super(callback, input, handler);
        mode = 2;
    }

    @Override
    public void trimTrailingSegment(char keyChar, char displayChar) {
        // Appends keyChar to the composing text and last segment's symbols, and displayChar to its
        // texts, before the base handling runs, so the base sees the extended segment.
        this.composingText += keyChar;
        this.segmentSymbols[this.lastSegmentIndex] = this.segmentSymbols[this.lastSegmentIndex] + keyChar;
        this.segmentTexts[this.lastSegmentIndex] = this.segmentTexts[this.lastSegmentIndex] + displayChar;
        super.trimTrailingSegment(keyChar, displayChar);
    }

    @Override
    protected void runQuery(String input, int from, int count, CnFtcCandInfo data, int flags) {
        // The base query runs first, so resultsInfo already holds the fresh engine results when
        // assistDisplay is rebuilt below.
        super.runQuery(input, from, count, data, flags);
        // assistDisplay is rebuilt only while no candidate is selected (selectedIndex -1);
        // DirectCandidateSession sets it to 0 around this call to skip the rebuild.
        if (this.selectedIndex == -1) {
            if (this.assistDisplay != null) {
                this.assistDisplay.clear();
            }
            if (this.assistDisplay == null) {
                this.assistDisplay = new ArrayList();
            }
            // In states 1 and 2, the list comes from the engine's assists. For example, with
            // assist_count 3 and assist 1 filtered out, assistDisplay holds assists 0 and 2. In
            // other states, or when the engine gave no assists, the list is a copy of
            // assistDisplayStrs.
            if ((this.inputState == 1 || this.inputState == 2) && this.resultsInfo != null && this.resultsInfo.assist_count > 0) {
                for (int k = 0; k < this.resultsInfo.assist_count; k++) {
                    if (isAssistShown(k)) {
                        this.assistDisplay.add(new String(this.resultsInfo.assists[k].info_string));
                    }
                }
            } else if (this.assistDisplayStrs != null) {
                this.assistDisplay.addAll(this.assistDisplayStrs);
            }
        }
    }

    @Override
    protected void fetchMoreCandidates(int from, int count, int flags, int skipLen) {
        super.fetchMoreCandidates(from, count, flags, skipLen);
        // Only the first page (from == 0) resets the assist list, so fetching later pages keeps
        // what the first page built.
        if (from == 0 && this.selectedIndex == -1) {
            if (this.assistDisplay != null) {
                this.assistDisplay.clear();
            } else {
                this.assistDisplay = new ArrayList();
            }
            if ((this.inputState == 1 || this.inputState == 2) && this.resultsInfo != null && this.resultsInfo.assist_count > 0) {
                for (int k = 0; k < this.resultsInfo.assist_count; k++) {
                    if (isAssistShown(k)) {
                        this.assistDisplay.add(new String(this.resultsInfo.assists[k].info_string));
                    }
                }
            } else if (this.assistDisplayStrs != null) {
                this.assistDisplay.addAll(this.assistDisplayStrs);
            }
        }
    }

    @Override
    public int handleKeyList(List<KeyInfo> list) {
        super.handleKeyList(list);
        // The base result is ignored; state 2 is demoted to 1 after a key list, and 0 is always
        // returned.
        if (this.inputState == 2) {
            this.inputState = 1;
        }
        return 0;
    }

    @Override
    public int flushPending() {
        // Rebuilds the preview string lastCandidate and the per-character keyPositions marks from
        // scratch. The marks are cleared first, so positions beyond the new text stay 0.
        for (int i = 0; i < this.keyPositions.length; i++) {
            this.keyPositions[i] = 0;
        }
        int i;
        int startSegment;
        if (this.segmentCount > 0) {
            // The top stack entry packs a composingText prefix length in bits 16-23 and a segment
            // index in bits 8-15. For example, 0x00030102 gives prefix 3 and segment 1, and
            // getCodeLength later reads its low byte, 2.
            i = (this.segmentStack[this.segmentCount - 1] >> 16) & 255;
            startSegment = (this.segmentStack[this.segmentCount - 1] >> 8) & 255;
            if (this.imeService.getSettings().isTextConverterEnabled()) {
                if (this.textNormalizer == null) {
                    this.textNormalizer = new TextConverter();
                }
                this.lastCandidate = TextConverter.convert(this.composingText.substring(0, i));
            } else {
                this.lastCandidate = this.composingText.substring(0, i);
            }
            // With digit input and nothing convertible, the prefix is still shown but not marked,
            // and i restarts at 0 so later marks begin at position 0.
            if (!this.isDigitInput || hasConvertibleSegments()) {
                for (int pos = 0; pos < i; pos++) {
                    this.keyPositions[pos] = 1;
                }
            } else {
                i = 0;
            }
        } else {
            this.lastCandidate = "";
            i = 0;
            startSegment = 0;
        }
        // The code length consumed by selections applies only to the first segment in the loop; it
        // is reset to 0 after that segment.
        int codeLength = getCodeLength(this.segmentCount - 1);
        if (startSegment < this.currentSegment) {
            startSegment = this.currentSegment;
        }
        // With a custom layout, the highlighted candidate's match_symbols are appended and counted
        // into both codeLength and i. The following segment text then skips those characters, and
        // its marks start after them.
        if (isUsingCustomLayout() && this.resultsInfo != null && this.highlightIndex >= 0 && this.resultsInfo.count > this.highlightIndex && (!this.isDigitInput || hasConvertibleSegments())) {
            int matchLength = this.resultsInfo.cands.cands[this.highlightIndex].match_symbols.length();
            codeLength += matchLength;
            this.lastCandidate += this.resultsInfo.cands.cands[this.highlightIndex].match_symbols;
            i += matchLength;
        }
        // Example: with segmentTexts[1] "abcd" and codeLength 2, "cd" is appended; later segments
        // are appended whole.
        for (int segment = startSegment; segment <= this.lastSegmentIndex; segment++) {
            String substring = this.segmentTexts[segment].substring(codeLength);
            this.lastCandidate += substring;
            int segmentLength = substring.length();
            // Only type-1 segments are marked; type-0 text still advances i, so later marks stay
            // aligned with lastCandidate.
            if (this.segmentTypes[segment] == 1 && (!this.isDigitInput || hasConvertibleSegments())) {
                segmentLength = substring.length();
                for (int k = 0; k < segmentLength; k++) {
                    this.keyPositions[k + i] = 1;
                }
            }
            i += segmentLength;
            codeLength = 0;
        }
        // Runs after lastCandidate and keyPositions are both complete.
        applyCapitalization();
        return 0;
    }

    @Override
    public int onDelete() {
        int length;
        switch (this.inputState) {
            case 0:
                InputConnectionUtils.sendKeyPress(this.inputSink, 67);
                notifySelection(7, 1);
                return 0;
            case 1:
                if (this.lastSegmentIndex < 0) {
                    this.inputState = 0;
                    resetState();
                    handleStatus(4097, null);
                    return 0;
                }
                // Symbols and texts of a segment are cut by the same length, so the code assumes
                // they stay equal in length.
                length = this.segmentSymbols[this.lastSegmentIndex].length();
                if (length > 0) {
                    this.segmentSymbols[this.lastSegmentIndex] = this.segmentSymbols[this.lastSegmentIndex].substring(0, length - 1);
                    this.segmentTexts[this.lastSegmentIndex] = this.segmentTexts[this.lastSegmentIndex].substring(0, length - 1);
                    length--;
                    if (this.segmentTypes[this.lastSegmentIndex] == 1) {
                        // If the shortened type-1 segment is the one recorded at the top of the
                        // stack, that selection is popped with it.
                        if (this.segmentCount > 0 && this.lastSegmentIndex == ((this.segmentStack[this.segmentCount - 1] >> 8) & 255)) {
                            this.selectedCandidates.remove(this.selectedCandidates.size() - 1);
                            this.segmentCount--;
                        }
                        if (this.currentSegment > this.lastSegmentIndex && length > 0) {
                            appendSegment(this.lastSegmentIndex);
                        }
                    }
                } else {
                    this.inputState = 0;
                    resetState();
                    handleStatus(4097, null);
                }
                this.composingText = this.composingText.substring(0, this.composingText.length() - 1);
                // When a segment becomes empty, editing moves back to the previous segment.
                // Emptying segment 0 ends composition in state 3 with no candidate info.
                if (length == 0) {
                    if (this.lastSegmentIndex == 0) {
                        this.inputState = 3;
                        selectCandidateInfo(null);
                        return 0;
                    }
                    this.lastSegmentIndex--;
                }
                // If selections now cover all remaining code of the current segment, the state
                // switches to 2 and the recursive call undoes a selection before the requery
                // below.
                if (this.currentSegment == this.lastSegmentIndex && getCodeLength(this.segmentCount - 1) >= this.segmentSymbols[this.currentSegment].length() && hasConvertibleSegments()) {
                    this.inputState = 2;
                    onDelete();
                }
                if (this.currentSegment <= this.lastSegmentIndex) {
                    queryCandidates(getSegmentText(this.selectedIndex), 0, this.maxCandidateCount, null);
                } else {
                    updateSingleCandidate();
                }
                flushPending();
                handleStatus(4097, null);
                break;
            case 2:
                // A pendingCount of 2 re-enables the filter and requeries everything, instead of
                // popping selections.
                if (this.pendingCount == 2) {
                    setFilterOn();
                    notifySelection(3, this.pendingCount);
                    queryCandidates(getSegmentText(-1), 0, this.maxCandidateCount, null);
                    flushPending();
                    handleStatus(4097, null);
                } else if (hasConvertibleSegments()) {
                    // Selections are popped from the top, continuing while the popped entry's bits
                    // 24-31 equal 2, and stopping after the first entry that differs. For example,
                    // types [1,2,2] pop all three and leave segmentCount 0 with currentSegment
                    // taken from entry 0.
                    length = this.segmentCount - 1;
                    while (length >= 0) {
                        this.selectedCandidates.remove(length);
                        if (((this.segmentStack[length] >> 24) & 255) != 2) {
                            break;
                        }
                        length--;
                    }
                    this.currentSegment = (this.segmentStack[length] >> 8) & 255;
                    this.segmentCount = length;
                    queryCandidates(getSegmentText(this.selectedIndex), 0, this.maxCandidateCount, null);
                    flushPending();
                    handleStatus(4097, null);
                    if (this.selectedIndex != -1) {
                        notifySelection(5, this.selectedIndex);
                    }
                }
                // Once nothing convertible remains, deletion goes back to removing characters in
                // state 1.
                if (!hasConvertibleSegments()) {
                    this.inputState = 1;
                    break;
                }
                break;
            case 3:
                this.inputState = 4;
                refreshCandidates();
                break;
            case 4:
                this.inputState = 0;
                resetState();
                handleStatus(4097, null);
                break;
            default:
                return -1;
        }
        return 0;
    }

    @Override
    public String getSegmentText(int i) {
        String segmentText = new String();
        int codeLength = getCodeLength(this.segmentCount - 1);
        // The count is reset so each call rebuilds selected_cands from scratch, never appending to
        // the previous query's list.
        this.queryInfo.selected_cands.count = 0;
        if (codeLength > 0) {
            int stackIndex = 0;
            while (stackIndex < this.segmentCount && stackIndex < this.selectedCandidates.size() && this.queryInfo.selected_cands.count < this.queryInfo.selected_cands.cands.length) {
                if (((this.segmentStack[stackIndex] >> 8) & 255) == this.currentSegment) {
                    segmentText = segmentText + this.selectedCandidates.get(stackIndex).match_symbols;
                    this.queryInfo.selected_cands.cands[this.queryInfo.selected_cands.count] = this.selectedCandidates.get(stackIndex);
                    this.queryInfo.selected_cands.count++;
                }
                stackIndex++;
            }
        }
        // Only symbols past the consumed length are added; for example, 5 symbols with codeLength
        // 2 add characters 2 to 4.
        if (this.currentSegment <= this.lastSegmentIndex && this.segmentSymbols[this.currentSegment].length() > codeLength) {
            int length = this.segmentSymbols[this.currentSegment].length();
            while (codeLength < length) {
                // Private-use stroke codes are shown as their stroke characters.
                switch (this.segmentSymbols[this.currentSegment].charAt(codeLength)) {
                    case 57344:
                        segmentText = segmentText + "一";
                        break;
                    case 57345:
                        segmentText = segmentText + "丨";
                        break;
                    case 57346:
                        segmentText = segmentText + "丿";
                        break;
                    case 57347:
                        segmentText = segmentText + "丶";
                        break;
                    case 57348:
                        segmentText = segmentText + "乛";
                        break;
                    case 57349:
                        segmentText = segmentText + "?";
                        break;
                    case 57350:
                        segmentText = segmentText + "口";
                        break;
                    case 57351:
                        segmentText = segmentText + "艹";
                        break;
                    case 57352:
                        segmentText = segmentText + "氵";
                        break;
                    default:
                        segmentText = segmentText + this.segmentSymbols[this.currentSegment].charAt(codeLength);
                        break;
                }
                codeLength++;
            }
        }
        return segmentText;
    }

    @Override
    public int commitCandidate(int i) {
        if (i < 0) {
            return 0;
        }
        switch (this.inputState) {
            case 0:
            case 3:
            case 4:
                if (this.assistSymbolValues == null || i >= this.assistSymbolValues.size()) {
                    return 0;
                }
                commitWithPunctuation(this.assistSymbolValues.get(i), null);
                this.inputState = 0;
                resetState();
                handleStatus(4097, null);
                notifySelection(7, 1);
                break;
            default:
                // This path needs engine assists and a current segment still inside the
                // composition; otherwise the symbol-value commit below is tried.
                if (this.currentSegment <= this.lastSegmentIndex && this.resultsInfo != null && this.resultsInfo.assist_count != 0) {
                    if (this.assistDisplay == null || this.assistDisplay.size() <= i) {
                        return 0;
                    }
                    // Only the first character of the displayed assist string is inserted.
                    char charAt = this.assistDisplay.get(i).charAt(0);
                    int assistLength = this.resultsInfo.assists.length;
                    this.assistDisplay.size();
                    // assistDisplay skips filtered assists, so the display index is mapped back to
                    // the engine's index before reading replace_input_length.
                    int replaceLength = this.resultsInfo.assists[assistIndexFor(i)].replace_input_length;
                    // A positive replace length r cuts the last r characters from the current
                    // segment and composingText before the character is added. For example, "abc"
                    // with r 1 becomes "ab" plus the character.
                    if (replaceLength > 0) {
                        i = this.segmentSymbols[this.currentSegment].length();
                        this.segmentSymbols[this.currentSegment] = this.segmentSymbols[this.currentSegment].substring(0, i - replaceLength);
                        this.segmentTexts[this.currentSegment] = this.segmentTexts[this.currentSegment].substring(0, i - replaceLength);
                        i = this.composingText.length() - replaceLength;
                        if (i >= 0) {
                            this.composingText = this.composingText.substring(0, i);
                        }
                        this.segmentSymbols[this.currentSegment] = this.segmentSymbols[this.currentSegment] + charAt;
                        this.segmentTexts[this.currentSegment] = this.segmentTexts[this.currentSegment] + charAt;
                        this.composingText += charAt;
                    } else {
                        // Without replacement, the character joins the last segment if it is type
                        // 0; otherwise a new type-0 segment is opened for it.
                        if (this.segmentTypes[this.lastSegmentIndex] == 0) {
                            this.segmentSymbols[this.lastSegmentIndex] = this.segmentSymbols[this.lastSegmentIndex] + charAt;
                            this.segmentTexts[this.lastSegmentIndex] = this.segmentTexts[this.lastSegmentIndex] + charAt;
                        } else {
                            this.lastSegmentIndex++;
                            this.segmentTypes[this.lastSegmentIndex] = 0;
                            this.segmentSymbols[this.lastSegmentIndex] = "" + charAt;
                            this.segmentTexts[this.lastSegmentIndex] = "" + charAt;
                        }
                        this.composingText += charAt;
                    }
                    if (this.pendingCount == 2) {
                        setFilterOn();
                        notifySelection(3, this.pendingCount);
                    }
                    this.inputState = 1;
                    String segmentText = getSegmentText(-1);
                    // When paused is 1, the query string is only stored in queryInfo and onHide
                    // runs; no query is made.
                    if (1 == this.paused) {
                        this.queryInfo.input = segmentText;
                        onHide();
                    } else {
                        queryCandidates(segmentText, 0, this.maxCandidateCount, null);
                    }
                    flushPending();
                    handleStatus(4097, null);
                    break;
                }
                // The assist symbol is committed after the highlighted candidate's composed text
                // when one is highlighted, otherwise after lastCandidate. The session then resets.
                if (this.assistSymbolValues != null && i < this.assistSymbolValues.size()) {
                    if (this.displayCandidates != null && this.highlightIndex >= 0 && this.displayCandidates.size() > this.highlightIndex) {
                        commitWithPunctuation(this.assistSymbolValues.get(i), composedTextBefore(this.highlightIndex));
                    } else {
                        commitWithPunctuation(this.assistSymbolValues.get(i), this.lastCandidate);
                    }
                    this.inputState = 0;
                    resetState();
                    handleStatus(4097, null);
                    notifySelection(7, 1);
                    break;
                }
                return 0;
        }
        return 0;
    }

    @Override
    protected void onTextDelivered(String text) {
        // When the text converter setting is on, delivered text is converted through
        // TextConverter before commit.
        if (this.imeService.getSettings().isTextConverterEnabled()) {
            // The instance is only created here; the conversion itself goes through the static
            // TextConverter.convert.
            if (this.textNormalizer == null) {
                this.textNormalizer = new TextConverter();
            }
            InputConnectionUtils.commitText(this.inputSink, TextConverter.convert(text));
        } else {
            InputConnectionUtils.commitText(this.inputSink, text);
        }
    }

    // Assists that replace input are always shown; others are dropped when their first char is one
    // of three listed code points. An empty info_string without replacement would throw here.
    private boolean isAssistShown(int k) {
        String s = new String(this.resultsInfo.assists[k].info_string);
        return this.resultsInfo.assists[k].replace_input_length > 0
                || (s.charAt(0) != 21475 && s.charAt(0) != 33401 && s.charAt(0) != 27701);
    }

    // Maps an index in assistDisplay to the engine assist it was built from, using the same filter.
    private int assistIndexFor(int i) {
        // Counts the assists that pass the filter until the count reaches i. For example, if
        // assist 0 is hidden, display index 0 maps to 1. If no match is found, i is returned
        // unchanged.
        int shown = 0;
        for (int k = 0; k < this.resultsInfo.assist_count; k++) {
            if (isAssistShown(k)) {
                if (shown == i) {
                    return k;
                }
                shown++;
            }
        }
        return i;
    }

    // Stack entries keep the segment index in bits 8-15 and its consumed code length in bits 0-7.
    public int getCodeLength(int i) {
        // Scans the stack downward from index i and returns the low byte of the most recent entry
        // on currentSegment. Callers pass segmentCount - 1, so an empty stack (-1) yields 0.
        for (int segment = this.currentSegment; i >= 0; i--) {
            if (segment == ((this.segmentStack[i] >> 8) & 255)) {
                return this.segmentStack[i] & 255;
            }
        }
        return 0;
    }

    @Override
    public void handleDakuten() {
        if (this.inputState == 1 || this.inputState == 2) {
            if (this.lastSegmentIndex == -1) {
                return;
            }
            if (this.segmentTypes[this.lastSegmentIndex] == 0) {
                // Expects the last type-0 segment to have at least one symbol.
                int last = this.segmentSymbols[this.lastSegmentIndex].length() - 1;
                if (this.segmentSymbols[this.lastSegmentIndex].charAt(last) == '\'') {
                    this.segmentSymbols[this.lastSegmentIndex] = this.segmentSymbols[this.lastSegmentIndex].substring(0, last);
                    this.segmentTexts[this.lastSegmentIndex] = this.segmentTexts[this.lastSegmentIndex].substring(0, last);
                    this.composingText = this.composingText.substring(0, this.composingText.length() - 1);
                } else {
                    // trimTrailingSegment appends the apostrophe to composingText and to both
                    // arrays, mirroring the three removals above.
                    trimTrailingSegment('\'', '\'');
                }
            }
            if (this.pendingCount == 2) {
                setFilterOn();
                notifySelection(3, this.pendingCount);
            }
            queryCandidates(getSegmentText(this.selectedIndex), 0, this.maxCandidateCount, null);
            flushPending();
            handleStatus(4097, null);
            if (this.selectedIndex != -1) {
                notifySelection(5, this.selectedIndex);
            }
        }
    }

    @Override
    public int sendKeyCode(int code, int index) {
        switch (code) {
            case 1:
                // Negative indices are ignored for both selection and commit.
                if (index >= 0) {
                    onCandidateSelected2(index);
                    break;
                }
                break;
            case 2:
                if (!(this.inputState == 1 || this.inputState == 2)) {
                    // pageOffset takes the layout type only outside states 1 and 2.
                    this.pageOffset = getLayoutType();
                    break;
                }
                break;
            case 3:
                refreshAfterModeChange();
                break;
            case 4:
                handleDakuten();
                break;
            case 5:
                if (index >= 0) {
                    commitCandidate(index);
                    break;
                }
                break;
            case 8:
                handleStatus(4097, null);
                notifySelection(5, this.selectedIndex);
                break;
            default:
                break;
        }
        return 0;
    }
}
