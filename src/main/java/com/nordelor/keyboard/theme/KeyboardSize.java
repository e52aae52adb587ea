package com.nordelor.keyboard.theme;

/**
 * Size of the key area: width, the key rows (keyboardHeight, also height), the bottom edit row
 * (bottomHeight) and both together (totalHeight). set() applies the current heightScale.
 */
public class KeyboardSize {
    public int width;
    public int height;
    public int keyboardHeight;
    public int bottomHeight;
    public int totalHeight;

    public void set(int width, int keysHeight, int bottomHeight, float marginTop) {
        this.width = width;
        this.keyboardHeight = (int) (keysHeight * KeyboardDimens.heightScale + marginTop);
        this.height = this.keyboardHeight;
        this.bottomHeight = (int) (bottomHeight * KeyboardDimens.heightScale);
        this.totalHeight = this.keyboardHeight + this.bottomHeight;
    }
}
