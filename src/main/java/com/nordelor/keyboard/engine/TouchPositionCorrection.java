package com.nordelor.keyboard.engine;

/**
 * Per-row corrections of where a key is taken to be touched, for the proximity info.
 */
public class TouchPositionCorrection {
    public float[] xs;
    public float[] ys;
    public float[] radii;

    public boolean isValid() {
        return xs != null && ys != null && radii != null && xs.length == ys.length && ys.length == radii.length;
    }
}
