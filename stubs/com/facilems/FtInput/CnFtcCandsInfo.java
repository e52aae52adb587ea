/* Stand-in for the data classes of com.facilems.FtInput, the native input engine (libFtInput) that no registry serves. */
package com.facilems.FtInput;

public class CnFtcCandsInfo {
    public int count;
    public CnFtcCandInfo[] cands;

    public CnFtcCandsInfo() {
        this(32);
    }

    public CnFtcCandsInfo(int size) {
        cands = new CnFtcCandInfo[size];
    }
}
