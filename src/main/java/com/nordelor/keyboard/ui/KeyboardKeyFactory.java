package com.nordelor.keyboard.ui;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Builds the entries of the nine-key keyboard's left column from a resource array.
 */
public class KeyboardKeyFactory {

    public static ArrayList<String> createKeys(String[] labels) {
        return labels == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(labels));
    }
}
