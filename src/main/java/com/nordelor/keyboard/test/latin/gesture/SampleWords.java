/*
 * Holds a fixed pool of short English words, mostly common ones, that swipe practice prompts are
 * drawn from.
 */
package com.nordelor.keyboard.test.latin.gesture;

/**
 * The words SampleActivity asks to swipe, one at random each time.
 */
public class SampleWords {
    /**
     * Sixty entries, all lowercase letters only, with no word repeated.
     */
    public static final String[] WORDS = {
            "the", "and", "that", "have", "with", "this", "from", "they", "would", "there",
            "their", "what", "about", "which", "when", "make", "like", "time", "just", "know",
            "take", "people", "into", "year", "good", "some", "could", "them", "see", "other",
            "than", "then", "now", "look", "only", "come", "over", "think", "also", "back",
            "after", "work", "first", "well", "even", "want", "because", "these", "give", "most",
            "keyboard", "swipe", "letter", "hello", "world", "quick", "brown", "jumps", "lazy", "zebra"
    };
}
