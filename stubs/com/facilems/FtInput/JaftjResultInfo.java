/* Stand-in for the data classes of com.facilems.FtInput, the native input engine (libFtInput) that no registry serves. */
package com.facilems.FtInput;

public class JaftjResultInfo {
    public int count;
    public int have_more;
    public JaftjCandInfo[] cands = new JaftjCandInfo[0];
    public JaftjSentenceInfo sentence = new JaftjSentenceInfo();
}
