/* Stand-in for the data classes of com.facilems.FtInput, the native input engine (libFtInput) that no registry serves. */
package com.facilems.FtInput;

public class CnFtcQueryInfo {
    public String input = "";
    public int from;
    public int count;
    public int mode;
    public int cand_type;
    public CnFtcCandsInfo selected_cands = new CnFtcCandsInfo(10);
    public int queryType;
    public int mCurrentSelectIndex;
    public int selectAssistIndex;
    public CnFtcCandsInfo mSelectCands;
}
