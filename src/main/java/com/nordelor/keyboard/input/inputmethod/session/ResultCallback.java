/*
 * Receives a candidate search result once it is ready.
 */
package com.nordelor.keyboard.input.inputmethod.session;

public interface ResultCallback {
    void onResult(CandidateResult result);
}
