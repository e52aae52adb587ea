/*
 * Builds a dark bar at the bottom of a FrameLayout root that shows a sample string in the typeface
 * of the current font pack, when FontManager names one. show replaces any earlier bar, and a tap
 * on the bar or a call to hide removes it; release only hides. tipView is the only state, shared
 * by show, hide and isShowing.
 */
package com.nordelor.keyboard.new_store.ui.setting.child.font;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nordelor.keyboard.preferences.font.FontManager;
import com.nordelor.keyboard.preferences.view.TTFPack;
import com.lezhuan.luckykeyboard.R;

/**
 * The tip shown at the bottom of the font screen after a font is applied: a sample line in the
 * font now in use. Hidden on scroll and back.
 */
public class FontPreviewController {

    private final Context context;
    /**
     * The bar built by the last show; null after hide. A bar whose parent was removed elsewhere
     * counts as not showing.
     */
    private TextView tipView;

    public FontPreviewController(Context context) {
        this.context = context;
    }

    public void show(FrameLayout root) {
        if (root == null) {
            return;
        }
        // Removes any earlier bar first, so repeated calls never stack two bars on the root.
        hide();
        tipView = new TextView(context);
        tipView.setId(R.id.font_preview_tip);
        tipView.setGravity(Gravity.CENTER);
        tipView.setBackgroundColor(0xEE333333);
        tipView.setTextColor(0xFFFFFFFF);
        tipView.setTextSize(18);
        // 16 dp in pixels; at density 2.0 this is 32 px on each side.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        tipView.setPadding(padding, padding, padding, padding);
        tipView.setText(R.string.font_preview_sample);
        FontManager fonts = FontManager.getInstance();
        // With no font pack name the typeface stays null, and the TextView keeps its default font.
        Typeface typeface = fonts.getFontPackName() == null ? null
                : fonts.getTypeface(context, new TTFPack(fonts.getFontPackName(), fonts.getFontPath()));
        if (typeface != null) {
            tipView.setTypeface(typeface);
        }
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        // Full width and its own height, pinned to the bottom of the root.
        root.addView(tipView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public boolean isShowing() {
        return tipView != null && tipView.getParent() != null;
    }

    public void hide() {
        if (isShowing()) {
            ((ViewGroup) tipView.getParent()).removeView(tipView);
        }
        tipView = null;
    }

    public void release() {
        hide();
    }
}
