/* Stand-in for the data classes of com.facilems.FtInput, the native input engine (libFtInput) that no registry serves. */
package com.facilems.FtInput;

public class JaftjCandInfo {
    public String canitem = "";
    public int flags;
    public String strokes;
    public int leftPartOfSpeech;
    public int rightPartOfSpeech;
    public int match_offset;
    public int match_len;
    public int cand_offset;
    public int cand_len;
}
