/*
 * Builds styled composing text and sends it either to the keyboard's own composing view or to the
 * editor as its composing text. setComposingSpans copies the text into a reused
 * SpannableStringBuilder and colours each run of equal per-character match values with a span from
 * createSpan. createSpan picks foreground colours for in-view composing and background colours for
 * the editor. Empty text hides the composing popup instead.
 */
package com.nordelor.keyboard.keyboardmanage.controller;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;

import com.lezhuan.luckykeyboard.R;

public class ComposingSpanner {
    private KeyboardManager keyboardManager;
    private KeyboardViewController settings;
    private Context context;

    BackgroundColorSpan[] spans;
    /**
     * Reused and cleared on every call; release() sets it to null, so no span call may follow
     * release().
     */
    private SpannableStringBuilder builder = new SpannableStringBuilder();

    public static int matchColor;
    public static int unmatchColor;

    public ComposingSpanner(KeyboardManager keyboardManager) {
        this.keyboardManager = keyboardManager;
        context = keyboardManager.getContext();
        settings = keyboardManager.getComposingViewController();
        initHighlightSpans();
    }

    private void initHighlightSpans() {
        Resources res = context.getResources();
        spans = new BackgroundColorSpan[2];
        spans[1] = new BackgroundColorSpan(res.getColor(R.color.composing_block_match));
        spans[0] = new BackgroundColorSpan(res.getColor(R.color.composing_block_unmatch));
    }

    Object getForegroundSpan(int match) {
        return new ForegroundColorSpan(1 == match ? matchColor : unmatchColor);
    }

    Object getBackgroundSpan(int match) {
        Resources res = context.getResources();
        BackgroundColorSpan span = new BackgroundColorSpan(res.getColor(1 == match ? R.color.composing_block_match : R.color.composing_block_unmatch));
        return span;
    }

    /**
     * An empty string hides the composing view, and when isCandidateList is true it also clears
     * the editor's composing text. A null compText is treated like an empty string.
     */
    public void setComposingSpans(String compText, int[] segmentOffsets, boolean isCandidateList) {
        if (compText == null || compText.length() == 0) {
            settings.hideComposingPopup(false);
            if (isCandidateList) {
                keyboardManager
                        .getInputConnectionWrapper().setComposingText(compText == null ? "" : compText, 1);
            }
        } else {
            builder.clear();
            builder.clearSpans();
            builder.insert(0, compText);
            // segmentOffsets holds one match value per character and is read at every index below
            // the text length. Each change of value closes the previous run, and spanEnd holds the
            // start of the current run. Example: "abcd" with [1,1,0,0] gets a match span over 0..2
            // and an unmatch span over 2..4; with no change, one span covers the whole text.
            if (segmentOffsets != null && segmentOffsets.length > 0) {
                int length = 0;
                int match = segmentOffsets[0];
                int spanEnd = 0;
                int spanStart = 0;
                for (int i = length; i < compText.length(); i++) {
                    if (match != segmentOffsets[i]) {
                        // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either
                        // edge of a run does not take its colour.
                        builder.setSpan(createSpan(match), spanEnd, length, 33);
                        match = segmentOffsets[i];
                        spanEnd = i;
                        spanStart = length;
                    }
                    length++;
                }
                if (length != spanStart) {
                    builder.setSpan(createSpan(match), spanEnd, length, 33);
                }
            }
            // For in-view composing the text goes to the view controller, if one exists; otherwise
            // the spanned text becomes the editor's composing text with the cursor after it.
            if (keyboardManager.isComposingInView()) {
                if (settings != null) {
                    settings.showComposingText(builder);
                }
            } else {
                keyboardManager
                        .getInputConnectionWrapper().setComposingText(builder, 1);
            }
        }
    }

    /**
     * In-view composing gets foreground spans from the static matchColor and unmatchColor; editor
     * composing gets background spans built from the colour resources. A match of 1 selects the
     * match colour and any other value selects the unmatch colour.
     */
    public Object createSpan(int match) {
        if (!keyboardManager.isComposingInView()) {
            return getBackgroundSpan(match);
        }
        return getForegroundSpan(match);
    }

    public void setComposingSpansDefault(String compText, int[] segmentOffsets) {
        setComposingSpans(compText, segmentOffsets, true);
    }

    public void release() {
        builder.clear();
        builder = null;
        spans = null;
    }
}
