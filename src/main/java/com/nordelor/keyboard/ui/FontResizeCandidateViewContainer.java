/*
 * Holds a font-size candidate strip and a right scroll arrow, and forces both to a fixed
 * keyboard-derived size. It registers with its own ThemeManager as a skin listener and reloads the
 * skin after inflation, when the children exist. onSkinLoaded gives the children their skin
 * drawables and sets the arrow width from the current layout mode. onMeasure then lays the arrow
 * out at that width, gives the strip the rest of the width, and uses the same height for both.
 */
package com.nordelor.keyboard.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.nordelor.keyboard.layout.LayoutModeManager;
import com.nordelor.keyboard.theme.ThemeManager;
import com.nordelor.keyboard.theme.ThemeResourceLoader;
import com.nordelor.keyboard.theme.ThemeScale;
import com.lezhuan.luckykeyboard.R;

public class FontResizeCandidateViewContainer extends RelativeLayout implements ThemeManager.SkinListener {
    private FontResizeCandidateView candidateView;
    private ImageButton rightArrow;
    private Context context;
    private int width;
    private int height;
    private Drawable arrowDrawable;
    private ThemeManager themeHelper;
    /**
     * Stays 0 until onSkinLoaded runs, so before the first skin load the candidate strip is
     * measured to the full width.
     */
    int candidateWidth;

    public FontResizeCandidateViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public FontResizeCandidateViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FontResizeCandidateViewContainer(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        this.themeHelper = new ThemeManager(this.context);
        this.themeHelper.addListener(this);
        // The size is read once at construction; later changes to the keyboard size are not picked
        // up.
        this.height = ThemeScale.getKeyboardSize(context).y;
        this.width = ThemeScale.getKeyboardSize(context).x;
        // ViewGroups skip their own drawing by default; this turns that drawing back on.
        setWillNotDraw(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.candidateView = (FontResizeCandidateView) this.findViewById(R.id.font_candidates);
        this.rightArrow = (ImageButton) this.findViewById(R.id.candidate_right);
        // The skin is reloaded only after the children are found, because onSkinLoaded returns
        // false while candidateView is null.
        this.themeHelper.reloadSkin(this.context);
    }


    @Override
    public boolean onSkinLoaded(ThemeResourceLoader themeHolder) {
        if (this.candidateView == null) {
            // Returns false when called before inflation has assigned the children, so nothing is
            // applied yet.
            return false;
        } else {
            this.candidateView.applySkin(themeHolder);
            this.rightArrow.setBackgroundDrawable(themeHolder.getDrawable("ic_suggest_scroll_background", "ic_suggest_scroll_background", false));
            this.arrowDrawable = themeHolder.getDrawable("ic_suggest_strip_scroll_right_arrow", "ic_suggest_strip_scroll_right_arrow", false);
            // Stored here and used by the next measure pass to split the width.
            this.candidateWidth = LayoutModeManager.getCurrent().getScrollButtonWidth(this.context);
            this.rightArrow.setImageDrawable(this.arrowDrawable);
            return true;
        }
    }

    @Override
    public boolean onSkinUnloaded(ThemeResourceLoader themeHolder) {
        return false;
    }

    public void refreshTheme() {
        this.themeHelper.notifySkinLoaded();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (this.rightArrow != null) {
            // The layout params are set to match the exact measure specs below, so a later layout
            // pass sees the same size.
            this.rightArrow.getLayoutParams().height = this.height;
            this.rightArrow.getLayoutParams().width = this.candidateWidth;
            this.rightArrow.measure(MeasureSpec.makeMeasureSpec(this.candidateWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(this.height, MeasureSpec.EXACTLY));
        }

        if (this.candidateView != null) {
            this.candidateView.getLayoutParams().height = this.height;
            // Example: a width of 1080 with candidateWidth 120 gives the strip 960 px.
            this.candidateView.getLayoutParams().width = this.width - this.candidateWidth;
            this.measureChild(this.candidateView, MeasureSpec.makeMeasureSpec(this.width - this.candidateWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(this.height, MeasureSpec.EXACTLY));
        }

        // The incoming specs are ignored: the container always reports the keyboard-derived size.
        this.setMeasuredDimension(this.width, this.height);
    }

    public void refreshView() {
        // The theme is refreshed before requestLayout, so a new arrow width is in place for the
        // following measure pass.
        this.refreshTheme();
        this.requestLayout();
        this.invalidate();
        // Requires onFinishInflate to have run, because candidateView is used here without a null
        // check.
        this.candidateView.refresh();
    }
}
