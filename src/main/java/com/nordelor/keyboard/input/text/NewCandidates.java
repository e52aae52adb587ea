package com.nordelor.keyboard.input.text;

import com.facilems.FtInput.CandidateItemInfo;

import java.util.List;

/**
 * Candidates added to the ones already shown (message 4104).
 */
public class NewCandidates {
    public List<CandidateItemInfo> candidates;
}
