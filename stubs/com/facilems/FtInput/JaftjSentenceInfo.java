/* Stand-in for the data classes of com.facilems.FtInput, the native input engine (libFtInput) that no registry serves. */
package com.facilems.FtInput;

public class JaftjSentenceInfo {
    public int len;
    public JaftjCandInfo[] sub_cands = new JaftjCandInfo[0];
    public JaftjCandInfo full_cand = new JaftjCandInfo();
}
