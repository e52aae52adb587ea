/* Stand-in for the data classes of com.facilems.FtInput, the native input engine (libFtInput) that no registry serves. */
package com.facilems.FtInput;

public class CandidateItemInfo {
    public int flags;
    public String canitem;
    public int index;
    public boolean isTypedWord;

    public CandidateItemInfo() {
    }

    public CandidateItemInfo(int flags, String canitem, int index) {
        this.flags = flags;
        this.canitem = canitem;
        this.index = index;
    }
}
