/*
 * Keeps a copy of a layout's keys and finds the keys near a touch point. It tests each key's
 * centre against a circle of 1.5 key widths, then sorts the hits by distance. getNearestCodes maps
 * those keys to their first codes, and getProximityInfo writes the whole layout as text, with the
 * locale and compact flag only in its header.
 */
package com.nordelor.keyboard.engine.latin;

import com.nordelor.keyboard.engine.TouchPositionCorrection;
import com.nordelor.keyboard.ui.frame.Key2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Where the keys of a layout are, for finding the keys near a touch point: the keys whose centre
 * is within one and a half key widths, nearest first.
 */
public class ProximityInfo {
    private final String locale;
    private final boolean compact;
    private final int totalWidth;
    private final int totalHeight;
    private final int keyWidth;
    private final int keyHeight;
    private final List<Key2> keys;
    private final TouchPositionCorrection correction;

    public ProximityInfo(String locale, boolean compact, int totalWidth, int totalHeight, int keyWidth,
                         int keyHeight, List<Key2> keys, TouchPositionCorrection correction) {
        this.locale = locale;
        this.compact = compact;
        this.totalWidth = totalWidth;
        this.totalHeight = totalHeight;
        this.keyWidth = keyWidth;
        this.keyHeight = keyHeight;
        // Copied, so later changes to the caller's list do not affect the search; null becomes an
        // empty list, and every search then returns nothing.
        this.keys = keys == null ? Collections.<Key2>emptyList() : new ArrayList<Key2>(keys);
        this.correction = correction;
    }

    /**
     * Measures to the key centre in long, so squaring large distances cannot overflow int; e.g. a
     * key at x 100 and width 40 has centre 120, and a touch at 150 gives dx -30.
     */
    private long squaredDistance(Key2 key, int x, int y) {
        long dx = (long) (key.x + key.width / 2) - x;
        long dy = (long) (key.y + key.height / 2) - y;
        return dx * dx + dy * dy;
    }

    public Key2[] getNearestKeys(final int x, final int y) {
        // Integer math: keyWidth 45 gives 45*3/2 = 67 (not 67.5) and a limit of 4489; a width of 0
        // or less counts as 1, giving radius 1.
        long radius = (long) (Math.max(keyWidth, 1) * 3 / 2);
        long limit = radius * radius;
        ArrayList<Key2> near = new ArrayList<Key2>();
        for (Key2 key : keys) {
            // Only keys with a positive first code count; a key with no codes, or a first code of
            // 0 or less, is left out.
            if (key.codes != null && key.codes.length > 0 && key.codes[0] > 0 && squaredDistance(key, x, y) <= limit) {
                near.add(key);
            }
        }
        // Distances are recomputed on each comparison; keys at equal distance keep list order
        // because Collections.sort is stable.
        Collections.sort(near, new Comparator<Key2>() {
            @Override
            public int compare(Key2 a, Key2 b) {
                return Long.compare(squaredDistance(a, x, y), squaredDistance(b, x, y));
            }
        });
        return near.toArray(new Key2[near.size()]);
    }

    /** The characters of the keys near the point, nearest first. */
    public int[] getNearestCodes(int x, int y) {
        Key2[] near = getNearestKeys(x, y);
        int[] codes = new int[near.length];
        for (int i = 0; i < near.length; i++) {
            // Index 0 always exists here, because getNearestKeys keeps only keys with a non-empty
            // codes array.
            codes[i] = near[i].codes[0];
        }
        return codes;
    }

    /**
     * The layout as one line a key ("code x y width height"), after a header line with the
     * layout's size, for the gesture samples.
     */
    public String getProximityInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append(locale).append(' ').append(compact ? "compact" : "full").append(' ')
                .append(totalWidth).append(' ').append(totalHeight).append(' ')
                .append(keyWidth).append(' ').append(keyHeight).append('\n');
        for (Key2 key : keys) {
            // Unlike the search, this writes every key; a key with no codes is written with code
            // 0.
            int code = key.codes != null && key.codes.length > 0 ? key.codes[0] : 0;
            sb.append(code).append(' ').append(key.x).append(' ').append(key.y).append(' ')
                    .append(key.width).append(' ').append(key.height).append('\n');
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return "ProximityInfo" + Arrays.asList(totalWidth, totalHeight, keys.size());
    }
}
