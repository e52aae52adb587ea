/*
 * Wraps a Context so that its resources return the app's own overscroll edge and glow drawables in
 * place of the platform's. getResources hands out a ThemeResources built from the base context's
 * assets, metrics and configuration. That class looks up the platform's internal ids for both
 * drawables once, by reflection. When either id is requested, it returns a cached app drawable.
 * applyColorFilter tints only drawables already loaded, so it has an effect only after they have
 * been requested.
 */
package com.nordelor.keyboard.storeplugin.view;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.lezhuan.luckykeyboard.R;

/**
 * A context wrapper to provide local theme resources.
 */
public class ThemeContextWrapper extends ContextWrapper {
    private Drawable overscrollEdge;
    private Drawable overscrollGlow;
    private ThemeResources themeResources;

    public ThemeContextWrapper(Context base) {
        this(base, 0);
    }

    public ThemeContextWrapper(Context base, int theme) {
        super(base);

        Resources res = base.getResources();
        themeResources = new ThemeResources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration());
    }

    public void applyColorFilter(int color) {
        if (overscrollEdge != null) {
            overscrollEdge.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }

        if (overscrollGlow != null) {
            overscrollGlow.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public Resources getResources() {
        return themeResources;
    }

    private class ThemeResources extends Resources {
        private int overscrollEdgeId;
        private int overscrollGlowId;

        public ThemeResources(AssetManager assets, DisplayMetrics metrics, Configuration config) {
            super(assets, metrics, config);
            overscrollEdgeId = findSystemDrawableId("overscroll_edge");
            overscrollGlowId = findSystemDrawableId("overscroll_glow");
        }

        /**
         * Reads the named static field of the platform's internal R.drawable class. Any failure,
         * such as a missing class or field, yields 0.
         */
        private int findSystemDrawableId(String name) {
            try {
                return (Integer) Class.forName("com.android.internal.R$drawable").getField(name).get(null);
            } catch (Throwable e) {
                return 0;
            }
        }

        /**
         * The cached drawable is returned to every caller, so a tint set by applyColorFilter shows
         * wherever it is drawn. Any exception in this path falls back to the normal lookup.
         */
        @Override
        public Drawable getDrawable(int id) throws NotFoundException {
            try {
                if (id == overscrollEdgeId) {
                    if (overscrollEdge != null) {
                        return overscrollEdge;
                    }
                    // Loaded through the base context's resources rather than this wrapper's own
                    // resources.
                    overscrollEdge = getBaseContext().getResources().getDrawable(R.drawable.overscroll_edge);
                    return overscrollEdge;
                } else if (id == overscrollGlowId) {
                    if (overscrollGlow != null) {
                        return overscrollGlow;
                    }
                    overscrollGlow = getBaseContext().getResources().getDrawable(R.drawable.overscroll_glow);
                    return overscrollGlow;
                } else {
                    return super.getDrawable(id);
                }
            } catch (Throwable e) {
                return super.getDrawable(id);
            }
        }
    }
}
