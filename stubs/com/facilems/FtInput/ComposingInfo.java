/* Stand-in for the data classes of com.facilems.FtInput, the native input engine (libFtInput) that no registry serves. */
package com.facilems.FtInput;

public class ComposingInfo {
    public String[] composingBlock = new String[0];
    public byte[] composingBlockFlag = new byte[0];
}
