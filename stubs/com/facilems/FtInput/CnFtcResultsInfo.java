/* Stand-in for the data classes of com.facilems.FtInput, the native input engine (libFtInput) that no registry serves. */
package com.facilems.FtInput;

public class CnFtcResultsInfo {
    public int count;
    public int have_more;
    public CnFtcCandsInfo cands = new CnFtcCandsInfo(0);
    public int assist_count;
    public CnFtcAssistInfo[] assists = new CnFtcAssistInfo[0];
    public ComposingInfo composingInfo;
    public boolean mbFinishInput;
    public int mSelectedCandateteLength;
    public int mSelcetedCandidateSpellLenght;
}
