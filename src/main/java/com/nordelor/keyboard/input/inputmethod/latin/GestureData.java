/*
 * Records the touch points of one swipe in four parallel arrays, where index i of each array is
 * the same point and size counts the points in use. addPoint appends and grows the arrays, reset
 * rewinds the count and keeps the storage, copyFrom duplicates another gesture, and toString
 * flattens the used points into one line.
 */
package com.nordelor.keyboard.input.inputmethod.latin;

import java.util.Arrays;

/**
 * The points of one gesture (swipe) over the keyboard: x, y, pressure and time of each point, in
 * the order they were touched.
 */
public class GestureData {
    private static final int INITIAL = 64;
    private int[] xs = new int[INITIAL];
    private int[] ys = new int[INITIAL];
    private int[] pressures = new int[INITIAL];
    private int[] times = new int[INITIAL];
    private int size;

    public void addPoint(int x, int y, int pressure, int time) {
        // Only xs is checked because all four arrays are created, grown and copied with the same
        // length, so 64 becomes 128 for each of them together.
        if (size == xs.length) {
            int capacity = size * 2;
            xs = Arrays.copyOf(xs, capacity);
            ys = Arrays.copyOf(ys, capacity);
            pressures = Arrays.copyOf(pressures, capacity);
            times = Arrays.copyOf(times, capacity);
        }
        xs[size] = x;
        ys[size] = y;
        pressures[size] = pressure;
        times[size] = time;
        size++;
    }

    public void copyFrom(GestureData other) {
        xs = Arrays.copyOf(other.xs, other.xs.length);
        ys = Arrays.copyOf(other.ys, other.ys.length);
        pressures = Arrays.copyOf(other.pressures, other.pressures.length);
        times = Arrays.copyOf(other.times, other.times.length);
        size = other.size;
    }

    public void reset() {
        size = 0;
    }

    public int getSize() {
        return size;
    }

    /**
     * Returns the backing array, which can be longer than getSize(); a later addPoint that grows
     * replaces it, so an earlier reference stops seeing new points.
     */
    public int[] getXs() {
        return xs;
    }

    public int[] getYs() {
        return ys;
    }

    public int[] getPressures() {
        return pressures;
    }

    public int[] getTimes() {
        return times;
    }

    /** "size,x...,y...,time...,pressure..." as the gesture sample files hold a swipe. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder().append(size);
        // Times come before pressures: points (1,2) pressure 5 time 9 and (3,4) pressure 6 time 10
        // give "2,1,3,2,4,9,10,5,6".
        for (int[] values : new int[][]{xs, ys, times, pressures}) {
            for (int i = 0; i < size; i++) {
                sb.append(',').append(values[i]);
            }
        }
        return sb.toString();
    }
}
