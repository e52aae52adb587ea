package com.nordelor.keyboard.input.helper;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

/**
 * Span帮助工具类
 */
public final class SpanUtils {

    /**
     * Copies the underline spans from {@code source} to {@code destination} for the specified
     * range. Spans with paragraph flags are skipped.
     *
     * @param source      source text to copy spans from
     * @param sourceStart start of {@code source} range to copy spans from
     * @param sourceEnd   end of {@code source} range to copy spans from
     * @param destination destination spannable
     * @param offset      destination offset
     */
    public static void copyUnderlineSpans(Spanned source, int sourceStart, int sourceEnd,
                                          Spannable destination, int offset) {
        // Spans that only partly overlap the range are also returned. They are clipped below.
        Object[] spans = source.getSpans(sourceStart, sourceEnd, UnderlineSpan.class);
        for (int i = 0; i < spans.length; ++i) {
            int spanFlags = source.getSpanFlags(spans[i]);
            // Mask 0x33 covers the point/mark bits of both span ends. All spans except paragraph
            // ones are copied.
            if ((spanFlags & Spanned.SPAN_POINT_MARK_MASK) != Spanned.SPAN_PARAGRAPH) {
                int spanStart = source.getSpanStart(spans[i]);
                int spanEnd = source.getSpanEnd(spans[i]);
                if (spanStart < sourceStart) {
                    spanStart = sourceStart;
                }
                if (spanEnd > sourceEnd) {
                    spanEnd = sourceEnd;
                }
                // Positions are shifted from source coordinates to destination ones, e.g. a span
                // at 5..8 with sourceStart 3 and offset 10 lands at 12..15.
                destination.setSpan(spans[i], spanStart - sourceStart + offset,
                        spanEnd - sourceStart + offset, spanFlags);
            }
        }
    }

    /**
     * Returns a char sequence that is a concatenation of the specified chars sequences. Will attempt
     * to preserve underline char spans among the char sequences.
     *
     * <p>Will perform the initial concatenation of chars in CharSequences into a StringBuilder, which
     * may be less than desired on the performance side.
     *
     * @param first         char sequences to concatenate
     * @return concatenated char sequences
     */
    public static CharSequence concatWithSpans(CharSequence... first) {
        // No sequences give an empty string. A single one is returned as is, with all its spans.
        if (first.length == 0) {
            return "";
        }
        if (first.length == 1) {
            // A single sequence is returned unchanged, including spans other than underlines.
            return first[0];
        }
        boolean hasSpannable = false;
        for (int i = 0; i < first.length; ++i) {
            if (first[i] instanceof Spanned) {
                hasSpannable = true;
                break;
            }
        }
        // If none are spannable, return basic concatenating of char sequence
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < first.length; ++i) {
            stringBuilder.append(first[i]);
        }
        if (!hasSpannable) {
            // Without Spanned input the result is a plain String.
            return stringBuilder.toString();
        }
        // Otherwise, go to the spannable code path.
        SpannableString spannableString = new SpannableString(stringBuilder);
        // Copy the underline spans.
        int start = 0;
        // Each sequence's spans are shifted by the total length of the sequences before it.
        for (int i = 0; i < first.length; ++i) {
            int length = first[i].length();
            if (first[i] instanceof Spanned) {
                // Only underline spans are carried over; other span types are dropped.
                copyUnderlineSpans((Spanned) first[i], 0, length, spannableString, start);
            }
            start += length;
        }
        // The result is an immutable SpannedString.
        return new SpannedString(spannableString);
    }

    public static boolean hasUrlSpan(final CharSequence text, final int start, final int end) {
        if (!(text instanceof Spanned)) {
            return false;
        }
        Spanned sp = (Spanned) text;
        // The range is widened by one on each side, so a URL span ending at start or beginning at
        // end also counts.
        URLSpan[] spans = sp.getSpans(start - 1, end + 1, URLSpan.class);
        final boolean hasURLSpan = spans != null && spans.length > 0;
        return hasURLSpan;
    }

}
