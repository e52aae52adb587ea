/* Stand-in for the data classes of com.facilems.FtInput, the native input engine (libFtInput) that no registry serves. */
package com.facilems.FtInput;

public class KoreaResult {
    /** Syllables that are complete and can be committed. */
    public String outputSyllables = "";
    /** The syllable still being composed. */
    public String editSyllables = "";
    /** How many of the given jamo went into outputSyllables. */
    public int jamosUsedLen;
}
