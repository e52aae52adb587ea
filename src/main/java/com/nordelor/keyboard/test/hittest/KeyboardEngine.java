package com.nordelor.keyboard.test.hittest;

import com.nordelor.keyboard.engine.latin.ProximityInfo;

/**
 * The key geometry of a gesture test file ([keyboard] section): where each key is, to find the
 * key under a point of a swipe.
 */
public class KeyboardEngine extends ProximityInfo {
    private String locale;
    private int keyCount;
    private int[] keyXs;
    private int[] keyYs;
    private int[] keyWidths;
    private int[] keyHeights;
    private int[] keyCodes;
    private boolean nineGrid;

    /** The keys come from setup, not from a layout's Key2 list. */
    public KeyboardEngine() {
        super("", false, 0, 0, 0, 0, null, null);
    }

    public void setup(String locale, int keyboardWidth, int keyboardHeight, int gridWidth, int gridHeight,
                      int mostCommonKeyWidth, int mostCommonKeyHeight, int[] proximityChars, int keyCount,
                      int[] keyXCoordinates, int[] keyYCoordinates, int[] keyWidths, int[] keyHeights,
                      int[] keyCharCodes, float[] sweetSpotCenterXs, float[] sweetSpotCenterYs,
                      float[] sweetSpotRadii, boolean nineGrid) {
        this.locale = locale;
        this.keyCount = keyCount;
        this.keyXs = keyXCoordinates;
        this.keyYs = keyYCoordinates;
        this.keyWidths = keyWidths;
        this.keyHeights = keyHeights;
        this.keyCodes = keyCharCodes;
        this.nineGrid = nineGrid;
    }

    public String getLocale() {
        return locale;
    }

    public boolean isNineGrid() {
        return nineGrid;
    }

    /** The code of the key whose centre is nearest to the point, or -1 without keys. */
    public int nearestKeyCode(int x, int y) {
        int best = -1;
        long bestDist = Long.MAX_VALUE;
        for (int i = 0; i < keyCount; i++) {
            long cx = keyXs[i] + keyWidths[i] / 2;
            long cy = keyYs[i] + keyHeights[i] / 2;
            long d = (cx - x) * (cx - x) + (cy - y) * (cy - y);
            if (d < bestDist) {
                bestDist = d;
                best = keyCodes[i];
            }
        }
        return best;
    }
}
