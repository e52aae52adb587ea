/* Stand-in for the data classes of com.facilems.FtInput, the native input engine (libFtInput) that no registry serves. */
package com.facilems.FtInput;

public class FtKeymapinfo {
    public int flag;
    public int input_mode;
    public FtKeymap[] keymaps;

    public FtKeymapinfo(int flag, FtKeymap[] keymaps) {
        this.flag = flag;
        this.keymaps = keymaps;
    }
}
