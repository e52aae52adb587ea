/* Stand-in for the data classes of com.facilems.FtInput, the native input engine (libFtInput) that no registry serves. */
package com.facilems.FtInput;

public class CnFtcCandInfo {
    public String canitem = "";
    public int flags;
    public int index;
    /** matches[0]: how many input symbols the candidate consumes. */
    public int[] matches = new int[32];
    public String match_symbols = "";
}
