/*
 * Static factories for an empty ArrayList and SparseArray whose element type is inferred at the
 * call site; the private constructor blocks instances.
 */
package com.nordelor.keyboard.engine;

import android.util.SparseArray;

import java.util.ArrayList;

/**
 * Collection factories of the input engines.
 */
public class CollectionUtils {
    private CollectionUtils() {
    }

    public static <E> ArrayList<E> newArrayList() {
        return new ArrayList<E>();
    }

    public static <E> SparseArray<E> newSparseArray() {
        return new SparseArray<E>();
    }
}
