package com.nordelor.keyboard.ui.effect;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nordelor.keyboard.keyboardmanage.controller.CandidateController;
import com.nordelor.keyboard.theme.ThemeResourceLoader;

/**
 * The sector (fan) menu over the candidate bar: five entries, each an icon and the resource it
 * opens, drawn on the left or the right hand side.
 */
public class SectorEffectView extends View {
    private String[] iconIds = new String[0];
    private String[] resIds = new String[0];
    private boolean mirrored;
    private ThemeResourceLoader theme;

    public SectorEffectView(Context context) {
        super(context);
        setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        setVisibility(View.GONE);
    }

    /** True draws the sector for the left hand (setting "SectorLeftOrRight" other than 0). */
    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
        invalidate();
    }

    public boolean isMirrored() {
        return mirrored;
    }

    /** Takes the theme's background and the saved menu entries of the controller. */
    public void applyTheme(ThemeResourceLoader theme, CandidateController controller) {
        this.theme = theme;
        if (controller != null) {
            Drawable background = controller.getKeyboardDrawable();
            if (background != null) {
                setBackgroundDrawable(background.getConstantState() != null
                        ? background.getConstantState().newDrawable() : background);
            }
            controller.initMenuOptions(getContext(), this);
        }
        invalidate();
    }

    public void setIconIds(String[] iconIds) {
        this.iconIds = iconIds;
    }

    public void setResIds(String[] resIds) {
        this.resIds = resIds;
    }

    public String[] getIconIds() {
        return iconIds;
    }

    public String[] getResIds() {
        return resIds;
    }
}
