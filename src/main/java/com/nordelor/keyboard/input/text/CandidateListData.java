package com.nordelor.keyboard.input.text;

import com.facilems.FtInput.CandidateItemInfo;

import java.util.List;

/**
 * The candidates shown before any key is typed (message 4112): engine items, or plain words.
 */
public class CandidateListData {
    public List<CandidateItemInfo> candidates;
    public List<String> words;
}
