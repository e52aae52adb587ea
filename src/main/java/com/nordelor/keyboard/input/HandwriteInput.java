/*
 * Implements handwriting input: each set of stroke points is sent to a content provider for
 * recognition, and the returned words become the candidate list. inputState drives the behaviour:
 * 0 is idle, 1 and 2 hold a fresh recognition result with a highlighted candidate, and 4 shows
 * follow-up candidates after a commit. onStrokes first commits any highlighted result, then
 * queries the provider and either fills displayCandidates or, when the provider gives no result
 * rows, resets and posts UI messages that try to start the recognizer. switchLanguage initializes
 * the provider with the preferred stroke range and, on success, registers for range changes;
 * onStrokeRangeChanged then reloads that preference for later queries.
 */
package com.nordelor.keyboard.input;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.common.util.AppUtil;
import com.nordelor.keyboard.engine.CoolInput;
import com.nordelor.keyboard.input.controller.ComposeCallback;
import com.nordelor.keyboard.input.helper.HandWriteUtils;
import com.nordelor.keyboard.input.helper.InputConnectionUtils;
import com.nordelor.keyboard.input.text.KeyInfo;
import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardConstants;
import com.nordelor.keyboard.keyboardmanage.datamanage.LanguagePackContext;
import com.nordelor.keyboard.preferences.view.PreferenceHelper;
import com.nordelor.keyboard.setting.StrokeRangeSettings;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.facilems.FtInput.CandidateItemInfo;
import com.facilems.FtInput.CnFtcCandInfo;
import com.facilems.FtInput.CnFtcQueryInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HandwriteInput extends CandidateComposer implements StrokeRangeSettings.StrokeRangeListener {

    /**
     * Counts failed recognition attempts while the recognizer package is installed; a successful
     * query resets it to 0.
     */
    private int retryCount = 0;

    /**
     * Stroke range preference sent with every recognize and init query; it starts empty and is
     * loaded lazily.
     */
    private String preferredLang = "";

    public HandwriteInput(ComposeCallback callback, CoolInput coolInput, Handler handler) {
        super(callback, coolInput, handler);
        mode = 1;
    }

    private void loadLanguagePref() {
        preferredLang = PreferenceHelper.getStrokeRange(imeService.getContext());
    }

    @Override
    public void resetState() {
        if (displayCandidates != null) {
            displayCandidates.clear();
        } else {
            displayCandidates = new CopyOnWriteArrayList<>();
        }
        lastCandidate = "";

        selectStart = -1;
        selectEnd = -1;
        selectedIndex = -1;
        highlightIndex = -1;
        pendingCount = 0;
        paused = 0;
        // The query object is kept and its input and selected count are cleared, so the
        // engine-side structure is not reallocated on every reset.
        if (queryInfo == null) {
            queryInfo = new CnFtcQueryInfo();
        } else {
            queryInfo.input = "";
            queryInfo.selected_cands.count = 0;
        }
        resetCandidates();
    }

    @Override
    public int onDelete() {
        switch (inputState) {
            case 0: {
                InputConnectionUtils.sendKeyPress(inputSink, 67);
                notifySelection(7, 1);
                break;
            }
            case 3: {
                inputState = 4;
                refreshCandidates();
                break;
            }
            case 2:
            case 1: {
                inputState = 4;
                refreshCandidates();
                break;
            }
            case 4: {
                inputState = 0;
                resetState();
                handleStatus(4097, (Object) null);
                break;
            }
            default: {
                return -1;
            }
        }
        return 0;
    }

    @Override
    public int selectCandidate(int candidateIndex) {
        if (candidateIndex < 0) {
            return 0;
        }
        switch (inputState) {
            case 3: {
                onCandidateChosen(candidateIndex);
                // Falls back to a null selection when there is no display list, when the chosen
                // display entry has the given flag bit set, when there are no results, or when the
                // matching result text is 8 or more characters long. Otherwise the result entry at
                // that index is passed on after the selected count is cleared.
                if (displayCandidates == null || (candidateIndex >= 0
                        && candidateIndex < displayCandidates.size()
                        && (displayCandidates.get(candidateIndex).flags & 2097152) != 0) || resultsInfo == null || resultsInfo.count == 0 || (candidateIndex >= 0
                        && candidateIndex < resultsInfo.cands.cands.length
                        && resultsInfo.cands.cands[candidateIndex].canitem.length() >= 8)) {
                    selectCandidateInfo((CnFtcCandInfo) null);
                } else {
                    if (candidateIndex >= 0 && candidateIndex < resultsInfo.cands.cands.length) {
                        queryInfo.selected_cands.count = 0;
                        selectCandidateInfo(resultsInfo.cands.cands[candidateIndex]);
                    }
                }
                break;
            }
            case 2:
            case 1: {
                // Only state 1 starts a new selection chain; state 2 keeps the selections already
                // counted. The entry passed on is built from the display text with empty match
                // symbols.
                if (inputState == 1) {
                    queryInfo.selected_cands.count = 0;
                }
                onCandidateChosen(candidateIndex);
                if (candidateIndex >= 0 && displayCandidates != null && displayCandidates.size() > candidateIndex) {
                    CnFtcCandInfo cnFtcCandInfo = new CnFtcCandInfo();
                    cnFtcCandInfo.canitem = displayCandidates.get(candidateIndex).canitem;
                    cnFtcCandInfo.match_symbols = new String("");
                    selectCandidateInfo(cnFtcCandInfo);
                } else {
                    selectCandidateInfo((CnFtcCandInfo) null);
                }
                break;
            }
            // In the follow-up state the candidate is committed and the handler stays in state 4
            // with refreshed candidates.
            case 4: {
                if (displayCandidates != null && candidateIndex >= 0 && candidateIndex < displayCandidates.size()) {
                    commitWithPunctuation(displayCandidates.get(candidateIndex).canitem, null);
                }
                inputState = 4;
                refreshCandidates();
                break;
            }
        }
        return 0;
    }

    @Override
    public int onEnter() {
        switch (inputState) {
            case 2:
            case 1: {
                selectCandidate(highlightIndex);
                break;
            }
            case 0:
            case 3:
            case 4: {
                imeService.sendKeyChar('\n');
                break;
            }
        }
        return 0;
    }

    @Override
    public int commitCandidate(int symbolIndex) {
        if (symbolIndex == -1) {
            return 0;
        }
        if (symbolIndex >= assistSymbolValues.size()) {
            return 0;
        }
        if (displayCandidates == null || highlightIndex < 0 || displayCandidates.size() <= highlightIndex || (inputState != 1
                && inputState != 2)) {
            commitWithPunctuation(assistSymbolValues.get(symbolIndex), null);
        } else {
            String candidateText = "" + displayCandidates.get(highlightIndex).canitem;
            commitWithPunctuation(assistSymbolValues.get(symbolIndex), candidateText);
        }
        inputState = 0;
        resetState();
        handleStatus(4097, (Object) null);
        notifySelection(7, 1);
        return 0;
    }

    @Override
    protected void onTextDelivered(String text) {
        if (this.imeService.getSettings().isTextConverterEnabled()) {
            if (textNormalizer == null) {
                textNormalizer = new TextConverter();
            }
            InputConnectionUtils.commitText(this.inputSink, textNormalizer.convert(text));
        } else {
            InputConnectionUtils.commitText(this.inputSink, text);
        }
    }

    @Override
    protected int handleInputText(String text) {
        if (text.length() == 1) {
            char symbol = text.charAt(0);
            switch (symbol) {
                case 65531:
                    onDelete();
                    return 0;
                case ' ':
                    handleSpace();
                    return 0;
                case '\n':
                    onEnter();
                    return 0;
            }
            // Example: in state 1 with highlight 0, typing "," commits the highlighted composed
            // text, then ",", and moves to state 4. States outside 0 to 4 fall through without
            // committing.
            switch (inputState) {
                case 1:
                case 2:
                    commitComposedAt(highlightIndex);
                    InputConnectionUtils.commitText(this.inputSink, text);
                    inputState = 4;
                    refreshCandidates();
                    return 0;
                case 3:
                case 4:
                    InputConnectionUtils.commitText(this.inputSink, text);
                    inputState = 4;
                    refreshCandidates();
                    return 0;
                case 0:
                    InputConnectionUtils.commitText(this.inputSink, text);
                    return 0;
            }
            return 0;
        }
        // Multi-character text is committed together with the composed text before the highlight
        // while composing; then the handler always resets to idle.
        if (inputState == 1 || inputState == 2) {
            commitWithPunctuation(text, composedTextBefore(highlightIndex));
        } else {
            commitWithPunctuation(text, null);
        }
        inputState = 0;
        resetState();
        handleStatus(4097, (Object) null);
        return 0;
    }

    @Override
    protected int onCandidateChosen(int index) {
        String chosenText;
        if (displayCandidates == null || index < 0 || displayCandidates.size() <= index) {
            chosenText = lastCandidate;
        } else {
            chosenText = displayCandidates.get(index).canitem;
        }
        if (chosenText == null) {
            return 0;
        }
        onTextDelivered(chosenText);
        if (resultsInfo != null
                && resultsInfo.cands != null
                && index >= 0
                && resultsInfo.count > index
                && resultsInfo.cands.cands[index] != null
                && resultsInfo.cands.cands[index].canitem.length() <= 8) {
            String candItem = resultsInfo.cands.cands[index].canitem;
            if (containsChinese(candItem)) {
                commitEnglishWord(candItem);
            }
        } else if (displayCandidates != null && index >= 0 && displayCandidates.size() > index) {
            String candItem = displayCandidates.get(index).canitem;
            if (containsChinese(candItem)) {
                commitEnglishWord(candItem);
            }
        }
        return 0;
    }

    @Override
    public int flushPending() {
        if (displayCandidates == null || highlightIndex < 0 || displayCandidates.size() <= highlightIndex) {
            lastCandidate = "";
        } else {
            lastCandidate = displayCandidates.get(highlightIndex).canitem;
        }
        return 0;
    }

    @Override
    public boolean usesHandwriting() {
        return false;
    }

    @Override
    public int handleKeyList(List<KeyInfo> list) {
        return 0;
    }

    @Override
    public void onRelease() {
    }

    @Override
    protected void onStrokes(short[] points) {
        if (displayCandidates != null && displayCandidates.size() > highlightIndex && (inputState == 1
                || inputState == 2)) {
            onCandidateChosen(this.highlightIndex);
        }
        StringBuilder strBuilder = new StringBuilder();
        // Points are joined with commas and the trailing comma is removed: {10, 20, 30} becomes
        // "10,20,30". An empty array returns here with no query and no state change.
        for (int j = 0; j < points.length; j++) {
            strBuilder.append(points[j] + ",");
        }
        if (strBuilder.length() <= 0) {
            return;
        }
        String pointList = strBuilder.substring(0, strBuilder.length() - 1);
        // The state moves to 1 before the query, so a failed query must reset it explicitly.
        inputState = 1;
        Cursor cursor = null;
        try {
            // The handwriting provider recognizes the comma separated stroke points
            cursor = imeService.getContext().getContentResolver().query(
                    Uri.parse("content://com.nordelor.keyboard.handwritecontentprovider"),
                    (String[]) null,
                    "recognize",
                    new String[]{pointList, preferredLang},
                    null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                String mResult = cursor.getString(cursor.getColumnIndex("result"));

                if (mResult != null) {
                    // Words are separated by two spaces: "a  b" gives ["a", "b"]. An empty first
                    // word or a null result drops to state 4 instead of showing candidates.
                    String[] mResultArr = mResult.split("  ");
                    if (mResultArr.length > 0 && mResultArr[0].length() > 0) {
                        if (displayCandidates == null) {
                            displayCandidates = new CopyOnWriteArrayList<>();
                        } else {
                            displayCandidates.clear();
                        }

                        for (int i = 0; i < mResultArr.length; i++) {
                            CandidateItemInfo candidateItem = new CandidateItemInfo();
                            candidateItem.canitem = mResultArr[i];
                            displayCandidates.add(candidateItem);
                        }
                        // The first word is flagged, highlighted and stored as lastCandidate, so
                        // Enter or the next stroke commits it.
                        displayCandidates.get(0).flags |= 1048576;
                        highlightIndex = 0;
                        lastCandidate = displayCandidates.get(0).canitem;
                    } else {
                        inputState = 4;
                        refreshCandidates();
                    }
                } else {
                    inputState = 4;
                    refreshCandidates();
                }
                retryCount = 0;
            } else {
                // A missing cursor or one with no rows resets to idle. If the recognizer package
                // is not installed, a UI message is posted. Otherwise an activity is started to
                // wake the recognizer.
                inputState = 0;
                resetState();
                if (!AppUtil.isPackageInstalled(CoolKeyboardApplication.getAppContext(), KeyboardConstants.HandwritePackageInfo.packageName)) {
                    sendWakeUpRequest();
                } else {
                    DebugLog.log("HandWrite", "进程未启动，尝试唤醒");
                    Intent intent = new Intent("com.nordelor.keyboard.handwrite.BlankActivity");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (intent.resolveActivity(CoolKeyboardApplication.getAppContext().getPackageManager())
                            != null) {
                        CoolKeyboardApplication.getInstance().startActivity(intent);
                    }

                    HandWriteUtils.isInitialized();
                    DebugLog.log("HandWrite", "进程无法唤醒，弹窗引导用户授权");

                    // The prompt is posted only after more than one earlier failure, so it first
                    // appears on the third failure in a row. It is shown only if the recognizer is
                    // still not initialized.
                    if (retryCount > 1 && !HandWriteUtils.isInitialized()) {
                        sendPermissionPrompt();
                    }

                    retryCount++;
                }
            }
            // Runs after the success and failure paths alike, but is skipped when the query
            // throws.
            handleStatus(4097, (Object) null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void sendWakeUpRequest() {
        // Uses a pooled message from the handler rather than a new instance.
        Message msg = uiHandler.obtainMessage();
        msg.what = 4105;
        msg.obj = null;
        msg.arg1 = 2;
        uiHandler.sendMessage(msg);
    }

    private void sendPermissionPrompt() {
        Message msg = uiHandler.obtainMessage();
        msg.what = 4114;
        msg.obj = null;
        uiHandler.sendMessage(msg);
    }

    @Override
    public int switchLanguage(LanguagePackContext langCurr, LanguagePackContext langSecond) {
        super.switchLanguage(langCurr, langSecond);
        Cursor result = null;
        Uri uri = Uri.parse("content://com.nordelor.keyboard.handwritecontentprovider");
        if (preferredLang == null || preferredLang.length() == 0) {
            preferredLang = PreferenceHelper.getStrokeRange(imeService.getContext());
        }
        String[] stringArray = {preferredLang};

        try {
            result = imeService.getContext().getContentResolver().query(uri, (String[]) null, "inithandwrite", stringArray, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result == null) {
            return -1;
        }
        result.close();

        // Registers only after a successful init, so stroke range changes reload preferredLang for
        // later queries.
        imeService.getSettingsManager().registerListener(this);
        return 0;
    }

    @Override
    public void onHide() {
        if (inputState != 3) {
            handleStatus(4097, (Object) null);
        } else {
            super.onHide();
        }
    }

    @Override
    public void onStrokeRangeChanged() {
        loadLanguagePref();
    }

}
