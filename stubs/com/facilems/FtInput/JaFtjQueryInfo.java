/* Stand-in for the data classes of com.facilems.FtInput, the native input engine (libFtInput) that no registry serves. */
package com.facilems.FtInput;

public class JaFtjQueryInfo {
    public String input = "";
    public int from;
    public int count;
    public int modle;
    public int cand_type;
    public JaftjCandInfo selected_cand;
}
