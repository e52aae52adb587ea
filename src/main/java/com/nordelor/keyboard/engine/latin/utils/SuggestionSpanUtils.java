/*
 * Builds styled copies of composing text. One path underlines the whole word; the other also
 * paints background colors over a leading matched part and the unmatched part that follows it.
 * Both reuse one static SpannableStringBuilder and span objects that are created lazily and kept
 * in static fields. Each call therefore clears the builder, and the returned text stays valid only
 * until the next call to either method.
 */
package com.nordelor.keyboard.engine.latin.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.UnderlineSpan;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.lezhuan.luckykeyboard.R;

/**
 * @program: coolkeyboard
 * @description: 悬浮词的颜色设置
 */
public final class SuggestionSpanUtils {

    private static BackgroundColorSpan sBackgroundColorUnMatchSpan;
    private static BackgroundColorSpan sBackgroundColorMatchSpan;
    private static UnderlineSpan sUnderlineSpan;
    /**
     * The single shared output buffer. Callers receive this object itself, not a copy, so they
     * must use or copy it before calling again.
     */
    private static SpannableStringBuilder sSpannableStringBuilder;


    private SuggestionSpanUtils() {

    }

    /**
     * Null or empty input is returned unchanged. Otherwise the cleared builder is filled with the
     * input and all of it is underlined; for example, "cat" gets an underline over 0–3.
     */
    public static CharSequence getTextWithAutoCorrectionIndicatorUnderline(String input) {
        if (TextUtils.isEmpty(input)) {
            return input;
        }
        checkSpannableStringBuilder();
        checkUnderline();
        sSpannableStringBuilder.insert(0, input);
        sSpannableStringBuilder.setSpan(sUnderlineSpan, 0, input.length(), Spanned.SPAN_COMPOSING | Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sSpannableStringBuilder;
    }

    /**
     * 设置文字背景颜色
     */
    public static CharSequence getTextWithUnderlineAndColor(String input, int unMatchCount, int matchCount) {
        //根据输入的内容返回背景色
        if (TextUtils.isEmpty(input)) {
            return input;
        }
        checkSpannableStringBuilder();
        checkUnderline();
        sSpannableStringBuilder.insert(0, input);
        sSpannableStringBuilder.setSpan(sUnderlineSpan, 0, input.length(), Spanned.SPAN_COMPOSING | Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Colors apply only when unMatchCount is between 1 and the input length; otherwise only
        // the underline is set. Example with "hello": unMatchCount 4 and matchCount 2 give the
        // matched color on 0–2 and the unmatched color on 2–4, and 4–5 is only underlined. With
        // matchCount 6, 0–4 gets the matched color instead.
        if (unMatchCount > 0 && unMatchCount <= input.length()) {
            //不匹配的字
            checkBackgroundUnMatchColor();
            if (matchCount > 0) {
                //匹配的字
                checkBackgroundMatchColor();
                if (matchCount > unMatchCount) {
                    sSpannableStringBuilder.setSpan(sBackgroundColorMatchSpan, 0, unMatchCount, Spanned.SPAN_COMPOSING | Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    sSpannableStringBuilder.setSpan(sBackgroundColorMatchSpan, 0, matchCount, Spanned.SPAN_COMPOSING | Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sSpannableStringBuilder.setSpan(sBackgroundColorUnMatchSpan, matchCount, unMatchCount, Spanned.SPAN_COMPOSING | Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {
                // When matchCount is zero or negative, the first unMatchCount characters all get
                // the unmatched color.
                sSpannableStringBuilder.setSpan(sBackgroundColorUnMatchSpan, 0, unMatchCount, Spanned.SPAN_COMPOSING | Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return sSpannableStringBuilder;
    }

    /**
     * 设置下划线
     */
    private static void checkUnderline() {
        if (sUnderlineSpan == null) {
            sUnderlineSpan = new UnderlineSpan();
        }
    }

    /**
     * 不匹配的字的颜色
     */
    private static void checkBackgroundUnMatchColor() {
        if (sBackgroundColorUnMatchSpan == null) {
            // The color is read once from the application context's resources and then cached in
            // the static field.
            sBackgroundColorUnMatchSpan = new BackgroundColorSpan(CoolKeyboardApplication.getAppContext().getResources().getColor(R.color.composing_block_unmatch));
        }
    }

    /**
     * 匹配的字的颜色
     */
    private static void checkBackgroundMatchColor() {
        if (sBackgroundColorMatchSpan == null) {
            sBackgroundColorMatchSpan = new BackgroundColorSpan(CoolKeyboardApplication.getAppContext().getResources().getColor(R.color.composing_block_match));
        }
    }

    /**
     * Creates the builder on first use and later empties both its text and its spans, so nothing
     * from the previous call leaks into the new result.
     */
    private static void checkSpannableStringBuilder() {
        if (sSpannableStringBuilder == null) {
            sSpannableStringBuilder = new SpannableStringBuilder();
        } else {
            sSpannableStringBuilder.clear();
            sSpannableStringBuilder.clearSpans();
        }
    }
}
