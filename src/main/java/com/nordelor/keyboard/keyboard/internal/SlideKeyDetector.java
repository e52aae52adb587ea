package com.nordelor.keyboard.keyboard.internal;

/**
 * The key detector of the more-keys panel: the finger slides from the key that opened the panel,
 * so a touch below the panel still picks the key in its column.
 */
public class SlideKeyDetector extends KeyDetector {
    private final int slideAllowanceSquare;

    public SlideKeyDetector(float slideAllowance) {
        super(0f, 0f);
        this.slideAllowanceSquare = (int) (slideAllowance * slideAllowance);
    }

    public int getSlideAllowanceSquare() {
        return slideAllowanceSquare;
    }
}
