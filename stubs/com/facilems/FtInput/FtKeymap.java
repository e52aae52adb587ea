/* Stand-in for the data classes of com.facilems.FtInput, the native input engine (libFtInput) that no registry serves. */
package com.facilems.FtInput;

import java.util.LinkedList;

/** One key of a layout: its engine code (0xE000 + position) and the symbols it stands for. */
public class FtKeymap {
    public int key;
    public int[] symbols;
    public LinkedList<String> mKeyMapStrings = new LinkedList<String>();

    public FtKeymap(int key, int[] codes, int count) {
        this.key = key;
        int n = Math.min(Math.max(count, 1), codes.length);
        this.symbols = new int[n];
        for (int i = 0; i < n; i++) {
            symbols[i] = codes[i];
            mKeyMapStrings.add(String.valueOf((char) codes[i]));
        }
    }
}
