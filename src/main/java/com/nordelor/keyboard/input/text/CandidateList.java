package com.nordelor.keyboard.input.text;

import com.facilems.FtInput.CandidateItemInfo;

import java.util.List;

/**
 * 候选字列表
 *
 */
public class CandidateList {

    /** 候选文本 */
    public String text;
    /** 候选项列表 */
    public List<CandidateItemInfo> candidates;
    /** 额外候选项列表 */
    public List<CandidateItemInfo> extraCandidates;
    /** 组字数组 */
    public List<String> words;
    /** 分词数组 */
    public int[] segmentOffsets;
    /** 开始索引 */
    public int startIndex = 0;
    /** 结束索引 */
    public int endIndex = 0;
    /** 标记 */
    public Object tag;
}
