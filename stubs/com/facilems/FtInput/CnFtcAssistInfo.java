/* Stand-in for the data classes of com.facilems.FtInput, the native input engine (libFtInput) that no registry serves. */
package com.facilems.FtInput;

public class CnFtcAssistInfo {
    public char[] info_string;
    public int replace_input_length;

    public CnFtcAssistInfo(String text, int replaceInputLength) {
        this.info_string = text.toCharArray();
        this.replace_input_length = replaceInputLength;
    }
}
