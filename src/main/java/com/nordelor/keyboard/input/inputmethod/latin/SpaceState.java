package com.nordelor.keyboard.input.inputmethod.latin;

/**
 * What the last space did: 0 nothing special, 1 a space typed that a second one turns into ". ",
 * 2 a space the keyboard added that a punctuation mark swaps with, 3 a space the keyboard added,
 * 4 a space the keyboard will add before the next word (phantom).
 */
public class SpaceState {
    public static final int NONE = 0;
    public static final int DOUBLE = 1;
    public static final int SWAP_PUNCTUATION = 2;
    public static final int WEAK = 3;
    public static final int PHANTOM = 4;

    private int state = NONE;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** A space the keyboard added itself. */
    public boolean isAutoSpace() {
        return state == SWAP_PUNCTUATION || state == WEAK;
    }

    public boolean isPhantom() {
        return state == PHANTOM;
    }

    public boolean isDoubleSpacePeriod() {
        return state == DOUBLE;
    }
}
