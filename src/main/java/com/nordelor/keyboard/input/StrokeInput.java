/*
 * Builds composing text and candidate queries on top of CandidateComposer for a radical-code
 * input. handleKeyList first pushes the highlighted candidate into segmentStack, then appends each
 * key to the last segment's symbol and text buffers, queries the engine with the unmatched tail of
 * the current segment and rebuilds the display in flushPending. segmentStack and
 * selectedCandidates grow and shrink together, one entry per chosen candidate, and
 * getSegmentLength reads back how much of the current segment those choices consumed. inputState
 * and pendingCount steer onDelete and refreshAfterModeChange, while setFilterOn and setFilterOff
 * keep pendingCount in step with two engine config bit sets.
 */
package com.nordelor.keyboard.input;

import android.os.Handler;
import android.view.KeyEvent;

import com.nordelor.keyboard.engine.CoolInput;
import com.nordelor.keyboard.input.controller.ComposeCallback;
import com.nordelor.keyboard.input.helper.InputConnectionUtils;
import com.nordelor.keyboard.input.text.KeyInfo;
import com.nordelor.keyboard.keyboardmanage.datamanage.LanguagePackContext;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.facilems.FtInput.CnFtcCandInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 仓颉字根输入实现类
 */
public class StrokeInput extends CandidateComposer {
    /**
     * Maximum length of the query taken from the current segment, and the minimum query length
     * commitCandidate needs before it pushes a selection.
     */
    protected int maxDisplayLength;
    /**
     * Lowercase letter to one-character root text, filled once in the constructor.
     */
    private Map<Character, String> strokeMap = new HashMap<Character, String>();

    public StrokeInput(ComposeCallback words, CoolInput oem, Handler iMainHandler) {
        super(words, oem, iMainHandler);
        maxSegments = 4;
        maxDisplayLength = 5;
        initStrokeMap();
    }

    /**
     * Covers all 26 lowercase letters; trimTrailingSegment lowers each key's case before looking
     * it up.
     */
    private void initStrokeMap() {
        strokeMap.put('q', "\u624B");//提手
        strokeMap.put('w', "\u7530");
        strokeMap.put('e', "\u6C34");
        strokeMap.put('r', "\u53E3");
        strokeMap.put('t', "\u5EFF");
        strokeMap.put('y', "\u535C");
        strokeMap.put('u', "\u5C71");//山
        strokeMap.put('i', "\u6208");
        strokeMap.put('o', "\u4EBA");//单人旁
        strokeMap.put('p', "\u5FC3");
        strokeMap.put('a', "\u65E5");
        strokeMap.put('s', "\u5C38");
        strokeMap.put('d', "\u6728");//木
        strokeMap.put('f', "\u706B");
        strokeMap.put('g', "\u571F");//土
        strokeMap.put('h', "\u7AF9");
        strokeMap.put('j', "\u5341");
        strokeMap.put('k', "\u5927");//大
        strokeMap.put('l', "\u4E2D");
        strokeMap.put('z', "\u91CD");
        strokeMap.put('x', "\u96E3");
        strokeMap.put('c', "\u91D1");
        strokeMap.put('v', "\u5973");
        strokeMap.put('b', "\u6708");
        strokeMap.put('n', "\u5F13");
        strokeMap.put('m', "\u4E00");//横
    }

    /**
     * 处理分段输入内容
     */

    @Override
    public void trimTrailingSegment(char numKey, char qwertyKey) {

        // Appends only to an open segment; with none the key is dropped entirely, including from
        // composingText and the superclass step.
        if (lastSegmentIndex < 0 || segmentSymbols[lastSegmentIndex] == null || segmentTexts[lastSegmentIndex] == null) {
            return;
        }

        // On the standard layout z or Z is stored as a literal question mark in both buffers;
        // every other key, and every key on a custom layout, keeps its symbol.
        if (isUsingCustomLayout() || qwertyKey != 'z' && qwertyKey != 'Z') {
            segmentSymbols[lastSegmentIndex] += numKey;
            // Symbols at or above U+E000 show the root text mapped from the letter, e.g. 'D' is
            // lowered to 'd' and its mapped text appended; lower symbols show the typed letter
            // itself.
            if (numKey >= '\ue000') {
                segmentTexts[lastSegmentIndex] += strokeMap.get(Character.toLowerCase(qwertyKey));
            } else {
                segmentTexts[lastSegmentIndex] += qwertyKey;
            }
        } else {
            segmentSymbols[lastSegmentIndex] += "?";
            segmentTexts[lastSegmentIndex] += "?";
        }

        // composingText gets the symbol of every accepted key, and handleKeyList checks it against
        // a 256-character limit.
        composingText += numKey;

        super.trimTrailingSegment(numKey, qwertyKey);
    }

    /**
     * 提交当前选中的词组
     */
    public void commitCandidate() {
        int segLen;

        // 仅在输入或过滤状态才进行处理
        if (inputState != 2 && inputState != 1) {

            return;
        }

        // 无候选词可选响应 响应按键错误
        if (resultsInfo == null || resultsInfo.count == 0 || queryInfo == null || queryInfo.input.length() < maxDisplayLength) {

            // An empty result or a query shorter than maxDisplayLength only sets state 1; nothing
            // is pushed, so keys keep accumulating in the segment.
            inputState = 1;

            return;
        }

        // Without earlier selections both the previous text length and the matched input length
        // start at 0.
        segLen = 0;
        int input_len = 0;

        if (segmentCount > 0) {
            // segmentStack packs one selection per int. Bits 24-31 hold inputMode, bits 16-23 the
            // total candidate text length, bits 8-15 the segment index, and bits 0-7 the matched
            // input length. Each field is masked to 8 bits, so values above 255 spill into the
            // neighbouring field.
            segLen = (segmentStack[segmentCount - 1] >> 16) & 0xff;

            // Matched input length of the earlier selections, before this candidate's own
            // match_symbols are added.
            input_len = findMatchLength();
        }
        // 更新已选择的分段
        input_len += resultsInfo.cands.cands[highlightIndex].match_symbols.length();

        // Text length is the previous total plus this candidate, e.g. previous 2 plus a
        // one-character candidate stores 3 in bits 16-23, beside currentSegment and input_len in
        // the low bytes.
        segmentStack[segmentCount] = (segLen + resultsInfo.cands.cands[highlightIndex].canitem.length()) << 16 | inputMode << 24 | currentSegment << 8 | input_len;

        CnFtcCandInfo pwrd = new CnFtcCandInfo();

        pwrd = resultsInfo.cands.cands[highlightIndex];
        // List and counter grow together, so entry i of selectedCandidates matches
        // segmentStack[i].
        selectedCandidates.add(pwrd);
        segmentCount++;

        // Keeps the first segLen characters, dropping any preview shown after the earlier choices,
        // then appends the new candidate.
        lastCandidate = lastCandidate.substring(0, segLen);
        lastCandidate += resultsInfo.cands.cands[highlightIndex].canitem;

        if (selectedIndex != -1) {
            selectedIndex = -1;
        }

        // A choice made while the pendingCount 2 config was active restores the pendingCount 1
        // config.
        if (pendingCount == 2) {
            // 重新使能过滤
            setFilterOn();
        }
    }

    /**
     * 取消过滤标志
     */
    @Override
    protected void setFilterOn() {
        int value;

        // Reads the engine's current value for this language, sets 0x80000 and clears 0x600 before
        // writing it back, so other bits are kept; pendingCount 1 records which set is active.
        value = engine.GetConfig(languageCode, 1, 0);

        value = value | 0x80000;

        pendingCount = 1;
        engine.SetConfig(languageCode, value & (~0x600), 1, 0);
    }

    /**
     * 置过滤标志
     */
    @Override
    protected void setFilterOff() {
        int value;

        // Exact inverse of setFilterOn: clears 0x80000, sets 0x600 and records pendingCount 2.
        value = engine.GetConfig(languageCode, 1, 0);

        value = value & (~0x80000);

        pendingCount = 2;
        engine.SetConfig(languageCode, value | 0x600, 1, 0);
    }

    /**
     * 处理键盘输入  输入法响应类 输入法响应单元
     */
    @Override
    public int handleKeyList(java.util.List<KeyInfo> keyList) {
        // An empty list returns at once; any key in state 3 or 4 first resets the composer to
        // state 0.
        if (keyList.size() > 0) {
            if (inputState == 3 || inputState == 4) {
                //如果在选词或非选词状态下点击了其它键盘按键，则输入状态清0
                inputState = 0;
                resetState();
            }
        } else {
            return 0;
        }

        int count = keyList.size();
        DebugLog.log("count", "count=" + count);

        for (int i = 0; i < count; i++) {
            KeyInfo keyInfo = keyList.get(i);
            // A key without alternatives ends composition: the highlighted candidate goes to
            // commitComposedAt, or lastCandidate is delivered when none is highlighted, then the
            // key's own character is committed, uppercased on layout types 1 and 2, and the state
            // becomes 4.
            if (keyInfo.alternatives == null) {
                if (displayCandidates != null && displayCandidates.size() > highlightIndex && highlightIndex >= 0) {
                    commitComposedAt(highlightIndex);
                } else {
                    onTextDelivered(lastCandidate);
                }
                if (getLayoutType() == 1 || getLayoutType() == 2) {
                    InputConnectionUtils.commitText(inputSink, String.valueOf((Character.toUpperCase(keyInfo.keyChar))));
                } else {
                    InputConnectionUtils.commitText(inputSink, String.valueOf(keyInfo.keyChar));
                }

                inputState = 4;
                refreshCandidates();

            } else {
                // Any pending candidate is pushed before this key extends the segment.
                commitCandidate();
                // Returning here skips the query and redraw below, so keys already added in this
                // call stay unqueried until the next event.
                if (composingText.length() >= 256)
                    return 0;
                // 如果前一个分段不存在，则直接加入该分段，我们认为当前是个分段
                if (lastSegmentIndex == -1) {
                    // The first key opens segment 0, and commitFirstSegment sets currentSegment
                    // from it.
                    lastSegmentIndex = 0;
                    segmentSymbols[lastSegmentIndex] = "";
                    segmentTexts[lastSegmentIndex] = "";
                    segmentTypes[lastSegmentIndex] = 0;
                    if (keyInfo.alternatives == null && (keyInfo.keyChar == '1' || keyInfo.keyChar == '0'))
                        isDigitInput = true;
                    else
                        isDigitInput = false;

                    trimTrailingSegment(keyInfo.keyCode, keyInfo.keyChar);
                    currentSegment = commitFirstSegment();
                } else if (segmentTypes[lastSegmentIndex] == 0) {
                    trimTrailingSegment(keyInfo.keyCode, keyInfo.keyChar);
                } else {
                    //原有分段后再加一个分段
                    if (lastSegmentIndex >= 31)
                        return 0;
                    lastSegmentIndex++;
                    segmentTypes[lastSegmentIndex] = 0;
                    segmentSymbols[lastSegmentIndex] = "";
                    segmentTexts[lastSegmentIndex] = "";
                    trimTrailingSegment(keyInfo.keyCode, keyInfo.keyChar);
                }
                inputState = 1;
            }
        }

        // When the current segment still has input, the first candidate page is requeried with its
        // tail; when every segment is consumed only the single first candidate is updated.
        if (lastSegmentIndex >= 0) {
            //分段输入码
            if (currentSegment <= lastSegmentIndex) {
                //重新查询首选词
                if (selectedIndex != -1) {
                    selectedIndex = -1;
                }
                if (pendingCount == 2) {
                    //过滤候选词
                    setFilterOn();
                }

                //重新查询第一页
                queryCandidates(getSegmentText(-1), 0, maxCandidateCount, null);
            } else {
                //仅查询首选本身
                updateSingleCandidate();
            }

            flushPending();
            handleStatus(4097, null);

            if (getLayoutType() == 1) {
                notifySelection(7, 1);
            }
        }

        return 0;
    }

    /**
     * 根据已选候选和分段重建显示文本
     */
    @Override
    public int flushPending() {
        String preCandteres = "";
        int matchSyllableLen = 0;
        int matchSegmentLen = 0;
        int i, j, len, len1;

        // keyPositions is cleared on every call, then positions rebuilt from converted text are
        // marked with 1.
        for (j = 0; j < keyPositions.length; j++) keyPositions[j] = 0;

        if (segmentCount > 0) {
            // From the newest selection: bits 16-23 give the chosen text length kept at the front
            // of lastCandidate, bits 8-15 the segment to resume from.
            matchSyllableLen = ((segmentStack[(segmentCount - 1)] >> 16) & 0xff);
            matchSegmentLen = ((segmentStack[(segmentCount - 1)] >> 8) & 0xff);

            // When lastCandidate is shorter than the recorded length it is kept whole instead of
            // cut.
            if (matchSyllableLen <= lastCandidate.length()) {
                preCandteres = lastCandidate.substring(0, matchSyllableLen);
            } else {
                preCandteres = lastCandidate;
            }

            if (imeService.getSettings().isTextConverterEnabled()) {
                if (textNormalizer == null) {
                    textNormalizer = new TextConverter();
                }
                lastCandidate = textNormalizer.convert(preCandteres);
            } else {
                lastCandidate = preCandteres;
            }

            // Digit input with no convertible segments marks nothing and restarts the count at 0.
            if (isDigitInput && !hasConvertibleSegments())
                matchSyllableLen = 0;
            else {
                for (j = 0; j < matchSyllableLen; j++) {
                    keyPositions[j] = 1;
                }
            }
        } else {
            lastCandidate = "";
            matchSyllableLen = 0;
            matchSegmentLen = 0;
        }

        // prePos is the input already matched inside the current segment; uncommitted text starts
        // after it.
        int prePos = getSegmentLength(segmentCount - 1);
        // Redrawing starts no earlier than currentSegment, even when the newest selection lies in
        // an earlier segment.
        if (matchSegmentLen < currentSegment) {
            matchSegmentLen = currentSegment;
        }

        // On a custom layout the highlighted candidate's match_symbols are shown as a preview,
        // clipped to what remains of the current segment, e.g. segment length 4, prePos 2 and
        // three match symbols append only the first two.
        if (isUsingCustomLayout() && resultsInfo != null && highlightIndex >= 0 && resultsInfo.count > highlightIndex) {
            if (!isDigitInput || hasConvertibleSegments()) {
                //更新候选和缓存到lastCandidate中
                len = resultsInfo.cands.cands[highlightIndex].match_symbols.length();
                if (prePos + len <= segmentSymbols[currentSegment].length()) {
                    lastCandidate += resultsInfo.cands.cands[highlightIndex].match_symbols;
                    prePos += len;
                    matchSyllableLen += len;
                } else {
                    len1 = segmentSymbols[currentSegment].length() - prePos;
                    prePos += len1;
                    lastCandidate += resultsInfo.cands.cands[highlightIndex].match_symbols.substring(0, len1);
                    matchSyllableLen += len1;
                }
            }
        }

        //更新未提交的分段到 lastCandidate中
        for (i = matchSegmentLen; i <= lastSegmentIndex; i++) {
            // Only the first redrawn segment is cut at prePos; prePos is reset to 0 after it, so
            // later segments are shown whole.
            String extraText = "";
            if (prePos < segmentTexts[i].length()) {
                extraText = segmentTexts[i].substring(prePos);
            }
            lastCandidate += extraText;
            len = extraText.length();
            // Only type 1 segments get marked positions, numbered on from the text already counted
            // in matchSyllableLen.
            if (segmentTypes[i] == 1 && (!isDigitInput || hasConvertibleSegments())) {
                len = extraText.length();
                for (j = 0; j < len; j++) {
                    keyPositions[matchSyllableLen + j] = 1;
                }
            }
            matchSyllableLen += len;
            prePos = 0;
        }

        applyCapitalization();

        return 0;
    }

    /**
     * 当切阿换输入类型是刷新候选
     */
    @Override
    public void refreshAfterModeChange() {
        // Only states 1 and 2 have candidates to refresh; other states are left as they are.
        if (inputState == 1 || inputState == 2) {
            // From pendingCount 1 it switches to the other config and enters state 2 only if a
            // first page exists; otherwise the config is restored and nothing is requeried.
            if (pendingCount == 1) {
                setFilterOff();
                if (fetchFirstPage() == null) {
                    setFilterOn();
                    return;
                } else
                    inputState = 2;
            } else if (pendingCount == 2) {
                // From pendingCount 2 it switches back and falls to state 1 when the current
                // segment still has unmatched input or nothing is convertible.
                setFilterOn();
                int segments = getSegmentLength(segmentCount - 1);
                if (currentSegment == lastSegmentIndex && segments < segmentSymbols[currentSegment].length() || !hasConvertibleSegments())
                    inputState = 1;
            }

            // Requeries with the previous query input, so the same text is looked up under the new
            // config.
            queryCandidates(queryInfo.input, 0, maxCandidateCount, null);
            flushPending();

            handleStatus(4097, null);

            if (selectedIndex != -1) {
                notifySelection(5, selectedIndex);
            }
        }
    }

    /**
     * 处理删除键
     */
    @Override
    public int onDelete() {
        int result = 0;
        int lastSegmentPosition;
        int segIndex;
        switch (inputState) {
            case 0:
                // With nothing composed, DEL goes to the editor as a key press.
                InputConnectionUtils.sendKeyPress(inputSink, KeyEvent.KEYCODE_DEL);
                notifySelection(7, 1);
                break;
            case 1:
                // Removes the last character of the last segment, cutting symbols and text both to
                // the symbol length minus one.
                lastSegmentPosition = segmentSymbols[lastSegmentIndex].length();
                if (lastSegmentPosition > 0) {
                    segmentSymbols[lastSegmentIndex] = segmentSymbols[lastSegmentIndex].substring(0, lastSegmentPosition - 1);
                    segmentTexts[lastSegmentIndex] = segmentTexts[lastSegmentIndex].substring(0, lastSegmentPosition - 1);
                    lastSegmentPosition--;

                    if (segmentTypes[lastSegmentIndex] == 1) {
                        // When the newest selection belongs to this segment it is popped, keeping
                        // selectedCandidates and segmentStack in step.
                        if (segmentCount > 0 && (lastSegmentIndex == ((segmentStack[segmentCount - 1] >> 8) & 0xff))) {
                            selectedCandidates.remove(selectedCandidates.size() - 1);
                            segmentCount--;
                        }
                        if (currentSegment > lastSegmentIndex && lastSegmentPosition > 0) {
                            appendSegment(lastSegmentIndex);
                        }
                    }
                }

                composingText = composingText.substring(0, composingText.length() - 1);

                // An emptied segment 0 moves to state 3 and passes null to selectCandidateInfo
                // without requerying; an emptied later segment is dropped by stepping
                // lastSegmentIndex back.
                if (lastSegmentPosition == 0) {
                    if (lastSegmentIndex == 0) {
                        inputState = 3;
                        selectCandidateInfo(null);
                        break;
                    } else {
                        lastSegmentIndex--;
                    }
                }

                //根据分段和过滤节点计算出state的值
                segIndex = getSegmentLength(segmentCount - 1);
                // If the deletion leaves the current segment fully matched, the call re-enters as
                // state 2 so the state 2 handling also runs.
                if (currentSegment == lastSegmentIndex && segIndex >= segmentSymbols[currentSegment].length() && hasConvertibleSegments()) {
                    inputState = 2;
                    onDelete();
                }

                //重新查询
                if (currentSegment <= lastSegmentIndex) {
                    //查询，需要最新的分段
                    queryCandidates(getSegmentText(selectedIndex), 0, maxCandidateCount, null);
                } else {
                    //更新单个首选候选词
                    updateSingleCandidate();
                }

                flushPending();

                //更新状态
                handleStatus(4097, null);

                break;
            case 2:

                //过滤状态
                if (pendingCount == 2) {
                    setFilterOn();

                    notifySelection(3, pendingCount);

                    queryCandidates(getSegmentText(-1), 0, maxCandidateCount, null);
                    flushPending();

                    handleStatus(4097, null);
                } else if (hasConvertibleSegments()) {
                    int i;
                    // Pops selections from the top, stopping after the first whose mode byte is
                    // not 2; e.g. modes 1,2,2 with count 3 pop all three and resume at entry 0's
                    // segment. When every entry has mode 2, the index is clamped to 0.
                    for (i = segmentCount - 1; i >= 0; i--) {
                        selectedCandidates.remove(i);
                        if (((segmentStack[i] >> 24) & 0xff) != 2) {
                            break;
                        }
                    }
                    if (i < 0) {
                        i = 0;
                    }

                    // The removed entry's segment becomes current again, and segmentCount drops to
                    // its index.
                    currentSegment = (segmentStack[i] >> 8) & 0xff;
                    segmentCount = i;

                    queryCandidates(getSegmentText(selectedIndex), 0, maxCandidateCount, null);
                    flushPending();

                    handleStatus(4097, null);

                    if (selectedIndex != -1) {
                        notifySelection(5, selectedIndex);
                    }
                }

                segIndex = getSegmentLength(segmentCount - 1);
                if ((currentSegment == lastSegmentIndex && segIndex < segmentSymbols[currentSegment].length()) || !hasConvertibleSegments())
                    inputState = 1;
                break;
            case 3:
                // State 3 steps to state 4 and refreshes; a further delete in state 4 resets to
                // state 0.
                inputState = 4;
                refreshCandidates();
                break;
            case 4:
                //其他状态下更新UI
                inputState = 0;
                resetState();
                handleStatus(4097, null);
                break;
            default:
                // Unknown states return -1 and change nothing.
                result = -1;
                break;
        }

        return result;
    }

    /**
     * 获取分段
     */
    @Override
    public String getSegmentText(int index) {
        String result;
        result = new String();

        // Skips input already matched by earlier selections in the current segment and caps the
        // rest at maxDisplayLength, e.g. symbols abcdefg with 1 matched give bcdef; a consumed
        // segment gives an empty string.
        int segLen = getSegmentLength(segmentCount - 1);

        if (currentSegment <= lastSegmentIndex && segmentSymbols[currentSegment].length() > segLen) {
            result += segmentSymbols[currentSegment].substring(segLen);
        }

        if (result.length() > maxDisplayLength) {
            result = result.substring(0, maxDisplayLength);
        }

        return result;
    }

    /**
     * 根据选中候选的下标号进行提交动作
     */
    @Override
    public int commitCandidate(int candIndex) {
        // -1 means no assist symbol was chosen, so nothing is committed and the state is kept.
        if (candIndex == -1) {
            return 0;
        }

        // With a highlighted candidate the text composed up to it is committed with the symbol;
        // otherwise lastCandidate is used, and the composer then resets to state 0.
        if (displayCandidates != null && highlightIndex >= 0 && displayCandidates.size() > highlightIndex) {
            String allComposedText = composedTextBefore(highlightIndex);
            commitWithPunctuation(assistSymbolValues.get(candIndex), allComposedText);
        } else {
            commitWithPunctuation(assistSymbolValues.get(candIndex), lastCandidate);
        }

        inputState = 0;
        resetState();

        handleStatus(4097, null);

        notifySelection(7, 1);

        return 0;
    }

    /**
     * 根据配置决定是否使用转换后的信息
     */
    @Override
    protected void onTextDelivered(String chosen) {
        // The converter is created on first use and reused afterwards, as in flushPending.
        if (imeService.getSettings().isTextConverterEnabled()) {
            if (textNormalizer == null) {
                textNormalizer = new TextConverter();
            }
            InputConnectionUtils.commitText(inputSink, textNormalizer.convert(chosen));
        } else {
            InputConnectionUtils.commitText(inputSink, chosen);
        }
    }

    /**
     * 获取当前分段已匹配的编码长度
     */
    public int getSegmentLength(int count) {
        // Scans from entry count down to 0 and returns the matched input length of the newest
        // entry in currentSegment, e.g. entries (segment 0, length 2) and (segment 1, length 3)
        // with currentSegment 0 give 2; count -1 or no match gives 0.
        int segment = currentSegment;

        for (int i = count; i >= 0; i--) {
            if (segment == ((segmentStack[i] >> 8) & 0xff)) {
                return (segmentStack[i] & 0xff);
            }
        }

        return 0;
    }

    /**
     * 切换整个输入法环境的语言方式
     */
    @Override
    public int switchLanguage(LanguagePackContext oldcontext, LanguagePackContext newcontext) {
        // After the base switch, minWordLength becomes 1 and the pendingCount 1 config is written
        // for the new language.
        super.switchLanguage(oldcontext, newcontext);
        minWordLength = 1;
        setFilterOn();
        return 0;
    }
}
