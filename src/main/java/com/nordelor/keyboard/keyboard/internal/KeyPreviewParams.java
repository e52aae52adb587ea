/*
 * Holds the sizes, colors, typefaces and drawables for key previews. The constructor reads heights
 * and a feedback flag from a TypedArray and text sizes from dimension resources. updateTheme fills
 * in the themed colors and drawables and picks the popup height and paddings depending on whether
 * the theme is the host package. updateYOffset computes the vertical lift from a height level.
 * KeyPreviewController reads all of these when it lays out and styles the preview view.
 */
package com.nordelor.keyboard.keyboard.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.theme.ThemeResourceLoader;
import com.lezhuan.luckykeyboard.R;

public final class KeyPreviewParams {
    /**
     * Both stay null until updateTheme runs with a loader.
     */
    private Drawable keyFeedbackDrawable, moreFeedbackDrawable;

    private boolean hasFeedback = true;

    //预览条文本颜色
    private int previewTextColor;

    //预览条阴影颜色
    private int previewShadowColor;

    private Typeface previewTypeface = Typeface.DEFAULT;
    private Typeface previewBoldTypeface = Typeface.DEFAULT_BOLD;
    /**
     * Raw heights from the attributes; updateTheme copies one of them into popupHeight.
     */
    private int tallHeight;
    private int textSizeSs;
    private int textSize;

    private int normalHeight;
    private int popupHeight;

    //长按菜单候选字符的size
    private int manyKeyTextSize;

    //候选字预览字符的size
    private int popupTextSize;

    private boolean shadowed;

    private boolean largeLayout;
    /**
     * Written by updateYOffset and added to the popup's y position by KeyPreviewController.
     */
    public int yOffset;
    private int topPadding;
    private int bottomPadding;

    public KeyPreviewParams(Context ctx, TypedArray a) {
        yOffset = 0;
        topPadding = 0;
        bottomPadding = 0;
        // popupHeight uses a default of 0 and normalHeight a default of 80 for the same attribute
        // index, so they differ only when the attribute is absent.
        popupHeight = a.getDimensionPixelSize(4, 0);
        normalHeight = a.getDimensionPixelSize(4, 80);
        tallHeight = a.getDimensionPixelSize(5, 100);
        manyKeyTextSize = ctx.getResources().getDimensionPixelSize(R.dimen.preview_manykey_text_size);
        popupTextSize = ctx.getResources().getDimensionPixelSize(R.dimen.keyboard_popup_preview_text_size);
        textSize = ctx.getResources().getDimensionPixelSize(R.dimen.preview_text_size);
        textSizeSs = ctx.getResources().getDimensionPixelSize(R.dimen.preview_text_size_ss);
        // True only when attribute index 2 holds a resource id.
        hasFeedback = a.getResourceId(2, 0) != 0;
    }

    public int getPopupTextSize() {
        return this.popupTextSize;
    }

    public int getManyKeyTextSize() {
        return manyKeyTextSize;
    }

    public int getTextSize() {
        return this.textSize;
    }

    public int getTextSizeSs() {
        return this.textSizeSs;
    }

    public int getPreviewTextColor() {
        return this.previewTextColor;
    }

    public int getPreviewShadowColor() {
        return this.previewShadowColor;
    }

    public Typeface getPreviewTypeface() {
        return this.previewTypeface;
    }

    public Typeface getPreviewBoldTypeface() {
        return this.previewBoldTypeface;
    }

    public void updateTheme(ThemeResourceLoader res) {
        // With no loader only the two layout flags are reset; colors, typefaces, drawables and
        // heights keep their earlier values.
        if (res == null) {
            this.shadowed = false;
            this.largeLayout = false;
            return;
        }
        this.keyFeedbackDrawable = res.getDrawable("keyboard_key_feedback", "keyboard_key_feedback", false);
        this.previewTextColor = res.getInt("key_preview_text_color", "key_preview_text_color", false);
        this.previewTypeface = res.getTypeface();
        this.previewBoldTypeface = res.getBoldTypeface();
        this.previewShadowColor = res.getInt("key_preview_text_shadow_color", "default_shadow_color", true);
        // The host package gets the tall height and bottom padding, and any other theme gets the
        // normal height and top padding.
        if (res.isHostPackage()) {
            this.popupHeight = this.tallHeight;
            this.topPadding = 0;
            this.bottomPadding = 4;
        } else {
            this.popupHeight = this.normalHeight;
            this.topPadding = 4;
            this.bottomPadding = 0;
        }
        this.moreFeedbackDrawable = res.getDrawable("keyboard_key_feedback_more_background", "keyboard_key_feedback", false);
        this.keyFeedbackDrawable = res.getDrawable("keyboard_key_feedback_background", "keyboard_key_feedback", false);
        this.shadowed = res.isPadLayout();
        // These two flags choose the branch that KeyPreviewController uses to size the popup.
        this.largeLayout = res.isHostPackage();
    }

    public int getPopupHeight() {
        return this.popupHeight;
    }

    public boolean isShadowed() {
        return this.shadowed;
    }

    public boolean isLargeLayout() {
        return this.largeLayout;
    }

    public int getHiddenOffset() {
        // Returns topPadding, which is 4 for themes other than the host package and 0 for it.
        return this.topPadding;
    }

    public int getShownOffset() {
        return this.bottomPadding;
    }

    public boolean hasFeedbackResource() {
        return this.hasFeedback;
    }

    /**
     * 当前字符预览的yoffset
     */
    public void updateYOffset(Integer mHeight) {
        Context context = CoolKeyboardApplication.getAppContext();
        final float density = context.getResources().getDisplayMetrics().density;
        int heighBase = context.getResources().getInteger(R.integer.KEY_DEFAULT_PreviewKeyheight_Base);
        // Scale the -30dp base offset by 30% per height level above the base level.
        yOffset = (int) (density * -30.0f * ((mHeight.intValue() - heighBase) * 30 + 100) / 100.0f);
    }

    public Drawable getFeedbackDrawable(boolean moreKey) {
        // The more-keys drawable is chosen when moreKey is true, and the plain key drawable
        // otherwise.
        return moreKey ? this.moreFeedbackDrawable : this.keyFeedbackDrawable;
    }
}
