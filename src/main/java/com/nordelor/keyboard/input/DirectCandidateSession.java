package com.nordelor.keyboard.input;

import android.os.Handler;

import com.nordelor.keyboard.engine.CoolInput;
import com.nordelor.keyboard.input.controller.ComposeCallback;
import com.facilems.FtInput.CnFtcCandInfo;

/**
 * Variant whose queries run as though candidate 0 were selected and whose commits always take the
 * assist symbol path.
 */
public class DirectCandidateSession extends CandidateSession {
    public DirectCandidateSession(ComposeCallback callback, CoolInput input, Handler handler) {
        super(callback, input, handler);
    }

    @Override
    protected void runQuery(String str, int i, int i2, CnFtcCandInfo cnFtcCandInfo, int i3) {
        // Setting selectedIndex to 0 skips the assist rebuild in the parent; it is restored to -1
        // so later code sees no selection.
        this.selectedIndex = 0;
        super.runQuery(str, i, i2, cnFtcCandInfo, i3);
        this.selectedIndex = -1;
    }

    @Override
    protected void fetchMoreCandidates(int i, int i2, int i3, int i4) {
        this.selectedIndex = 0;
        super.fetchMoreCandidates(i, i2, i3, i4);
        this.selectedIndex = -1;
    }

    @Override
    public int commitCandidate(int i) {
        // assistSymbolValues is not null-checked here, unlike the parent; other negative indexes
        // besides -1 would throw on get.
        if (i == -1 || i >= this.assistSymbolValues.size()) {
            return 0;
        }
        String str = this.assistSymbolValues.get(i);
        if (this.displayCandidates == null || this.highlightIndex < 0 || this.displayCandidates.size() <= this.highlightIndex) {
            commitWithPunctuation(str, this.lastCandidate);
        } else {
            commitWithPunctuation(str, composedTextBefore(this.highlightIndex));
        }
        this.inputState = 0;
        resetState();
        handleStatus(4097, null);
        notifySelection(7, 1);
        return 0;
    }
}
