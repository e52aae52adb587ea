/*
 * Shows the key-press preview bubble above a pressed key. showPreview creates the preview view on
 * first use and adds it to the given container, then sizes and positions it from the
 * KeyPreviewParams and makes it visible. dismissPreview hides the same view without removing it.
 * applyTheme updates the params first and then restyles any existing view.
 */
package com.nordelor.keyboard.keyboard.internal;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.input.inputmethod.latin.utils.ViewLayoutUtils;
import com.nordelor.keyboard.theme.ThemeResourceLoader;
import com.nordelor.keyboard.ui.KeyPreviewView;
import com.nordelor.keyboard.ui.frame.DrawingContext;
import com.nordelor.keyboard.ui.frame.Key2;
import com.lezhuan.luckykeyboard.R;

import java.util.Locale;

public final class KeyPreviewController {
    /**
     * One view is created lazily and reused for every key until releasePreview drops it.
     */
    private KeyPreviewView previewView;
    private final KeyPreviewParams params;

    public KeyPreviewController(KeyPreviewParams params) {
        this.params = params;
    }

    /**
     * 加载预览窗口
     */
    public void attachPreview(Key2 key, final ViewGroup container) {
        // The view is created and added only once, to the container passed on that first call;
        // later calls only change its background.
        if (previewView == null) {
            Context ctx = container.getContext();
            previewView = new KeyPreviewView(ctx, null);
            previewView.setTextColor(params.getPreviewTextColor());
            container.addView(previewView, ViewLayoutUtils.createLayoutParams(container, 0, 0));
        }
        // A key with any more-keys count gets the more-keys feedback drawable, and all other keys
        // get the plain one.
        previewView.setBackgroundDrawable(params.getFeedbackDrawable(key.moreKeys == 0 ? false : true));
    }

    public void dismissPreview(Key2 key, final boolean withAnimation) {
        if (key == null || previewView == null) {
            return;
        }
        // The view is hidden, not removed, so the next showPreview can reuse it.
        previewView.setTag(null);
        previewView.setVisibility(View.INVISIBLE);
    }

    /**
     * 是不是在显示预览条
     */
    public boolean isPreviewShowing() {
        return previewView != null && previewView.isShown();
    }

    /**
     * 显示预览条
     */
    public void showPreview(final DrawingContext ctx, final Key2 key, final int topY,
            final int[] distances, final ViewGroup rootView, final boolean hasMoreKeys,
            final Locale curLocale) {
        // Layout runs before the view becomes visible, so it never appears at its previous key's
        // position.
        attachPreview(key, rootView);
        layoutPreview(ctx, key, previewView, topY, distances, curLocale);
        makeVisible(key, hasMoreKeys);
    }

    /**
     * 布局预览条
     */
    private void layoutPreview(DrawingContext ctx, Key2 key, KeyPreviewView container, int rootViewY,
                               int[] coords, Locale locale) {
        container.bind(ctx, key, params, locale);
        boolean padLayout = params.isShadowed();
        boolean hostPackage = params.isLargeLayout();

        Resources resources = CoolKeyboardApplication.getAppContext().getResources();
        int popupWidth;
        int popupHeight;
        if (hostPackage && !padLayout) {
            popupWidth = resources.getDimensionPixelSize(R.dimen.keyboard_popup_preview_width);
            popupHeight = resources.getDimensionPixelSize(R.dimen.keyboard_popup_preview_height);
            // The large host layout is forced to the fixed popup dimensions.
            container.measure(View.MeasureSpec.makeMeasureSpec(popupWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(popupHeight, View.MeasureSpec.EXACTLY));
            // With EXACTLY specs the measured size equals the popup dimensions, which are read
            // back for positioning.
            popupWidth = container.getMeasuredWidth();
            popupHeight = container.getMeasuredHeight();
        } else {
            // Unspecified, so the content sets the size. The width is at least the key's
            // swipeRange plus padding.
            container.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // For example, if content measures 60 px, swipeRange is 80 and padding is 10 on each
            // side, the width is 100.
            popupWidth = Math.max(container.getMeasuredWidth(), key.swipeRange + container.getPaddingLeft() + container.getPaddingRight());
            if (hostPackage && padLayout) {
                popupHeight = resources.getDimensionPixelSize(R.dimen.pad_keyboard_popup_preview_height);
            } else {
                popupHeight = params.getPopupHeight();
            }
        }

        final int keyWidth = key.getWidth();

        // Place the preview background to be horizontally centered on the
        // resolved original key.
        int popupX = key.getX() - (popupWidth - keyWidth) / 2 + KeyboardUtils.getOffsetX(coords);
        // The left edge is kept between 0 and rootViewY minus the popup width.
        if (popupX < 0) {
            popupX = 0;
        } else if (popupX > rootViewY - popupWidth) {
            popupX = rootViewY - popupWidth;
        }
        // The popup sits above the key; a negative yOffset from KeyPreviewParams lifts it further,
        // and the result is kept at or below 0 from the top.
        int popupY = key.getY() - popupHeight + params.yOffset + KeyboardUtils.getOffsetY(coords);
        if (popupY < 0) {
            popupY = 0;
        }
        ViewLayoutUtils.positionView(container, popupX, popupY, popupWidth, popupHeight);
        container.setPivotX(popupWidth / 2.0f);
        // Scaling or rotation then pivots at the bottom center, where the popup meets the key.
        container.setPivotY((float) (popupHeight));
    }

    /**
     * 设置预览条可见
     */
    void makeVisible(final Key2 key, final boolean hasMoreKeys) {
        // Only changes visibility; the position was already set by layoutPreview.
        previewView.setVisibility(View.VISIBLE);
    }

    public void applyTheme(ThemeResourceLoader res) {
        // Params are refreshed first so the colors applied below come from the new theme.
        params.updateTheme(res);
        if (previewView != null) {
            previewView.setShadowLayer(5.0f, 0.0f, 0.0f, params.getPreviewShadowColor());
            previewView.setTextColor(params.getPreviewTextColor());
        }
    }
    public void releasePreview() {
        // Only drops the reference, so the next attachPreview creates and adds a new view.
        previewView = null;
    }

}
