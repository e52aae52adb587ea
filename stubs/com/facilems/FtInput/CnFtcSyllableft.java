/* Stand-in for the data classes of com.facilems.FtInput, the native input engine (libFtInput) that no registry serves. */
package com.facilems.FtInput;

/** A fuzzy syllable pair: syllable1 is also accepted for syllable2. */
public class CnFtcSyllableft {
    public String syllable1;
    public String syllable2;
}
