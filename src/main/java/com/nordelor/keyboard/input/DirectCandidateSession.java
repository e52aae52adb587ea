/*
 * Makes assist-symbol commits direct. The query overrides hold selectedIndex at 0 during the
 * inherited call, so the parent never rebuilds assistDisplay, and then leave it at -1.
 * commitCandidate always commits an assist symbol value after the composed text, whatever the
 * input state, and resets the session.
 */
package com.nordelor.keyboard.input;

import android.os.Handler;

import com.nordelor.keyboard.engine.CoolInput;
import com.nordelor.keyboard.input.controller.ComposeCallback;
import com.facilems.FtInput.CnFtcCandInfo;

public class DirectCandidateSession extends CandidateSession {
    public DirectCandidateSession(ComposeCallback callback, CoolInput input, Handler handler) {
        super(callback, input, handler);
    }

    @Override
    protected void runQuery(String input, int from, int count, CnFtcCandInfo data, int flags) {
        this.selectedIndex = 0;
        super.runQuery(input, from, count, data, flags);
        // selectedIndex ends at -1 whatever it held before the call.
        this.selectedIndex = -1;
    }

    @Override
    protected void fetchMoreCandidates(int from, int count, int flags, int skipLen) {
        this.selectedIndex = 0;
        super.fetchMoreCandidates(from, count, flags, skipLen);
        this.selectedIndex = -1;
    }

    @Override
    public int commitCandidate(int index) {
        // An index of -1 or one past the list is ignored; assistSymbolValues must be non-null
        // here.
        if (index == -1 || index >= this.assistSymbolValues.size()) {
            return 0;
        }
        String symbol = this.assistSymbolValues.get(index);
        if (this.displayCandidates == null || this.highlightIndex < 0 || this.displayCandidates.size() <= this.highlightIndex) {
            commitWithPunctuation(symbol, this.lastCandidate);
        } else {
            commitWithPunctuation(symbol, composedTextBefore(this.highlightIndex));
        }
        this.inputState = 0;
        resetState();
        handleStatus(4097, null);
        notifySelection(7, 1);
        return 0;
    }
}
