/*
 * An ImageView that wraps its image, and optionally its background, in RoundedDrawable and pushes
 * the view's corner radii, border, oval flag, tile modes and scale type onto those drawables. The
 * styled constructor reads every setting by attribute index, then applies them. Each image setter
 * wraps the new drawable and reapplies the attributes. Each shape setter reapplies everything to
 * both drawables and invalidates. For every scale type except MATRIX the framework ImageView is
 * given FIT_XY, while the real type is kept here and handed to RoundedDrawable.
 */
package com.nordelor.keyboard.avataremoji.widget.roundimage;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;

import com.nordelor.keyboard.res.StyleableIds;

public class RoundedImageView extends AppCompatImageView {

    public static final Shader.TileMode DEFAULT_TILE_MODE = Shader.TileMode.CLAMP;

    /**
     * Four per-corner radii passed in this order to RoundedDrawable.setCornerRadii. The
     * constructor replaces any negative value with 0.
     */
    private final float[] cornerRadii = new float[]{0.0f, 0.0f, 0.0f, 0.0f};
    /**
     * Maps the integer from the scaleType attribute (index 0) to a ScaleType by position, so
     * values 0 through 7 select these entries in order.
     */
    private static final ScaleType[] SCALE_TYPES = {
            ScaleType.MATRIX,
            ScaleType.FIT_XY,
            ScaleType.FIT_START,
            ScaleType.FIT_CENTER,
            ScaleType.FIT_END,
            ScaleType.CENTER,
            ScaleType.CENTER_CROP,
            ScaleType.CENTER_INSIDE
    };

    private ColorStateList borderColor = ColorStateList.valueOf(Color.BLACK);
    private float borderWidth = 0.0f;
    private ColorFilter colorFilter = null;
    private Drawable backgroundDrawable;
    private boolean colorFilterChanged = false;
    private boolean colorFilterApplied = false;
    private boolean oval = false;
    private boolean backgroundWrapped = false;

    private Drawable imageDrawable;

    private int imageResource;
    private int backgroundResource;

    private ScaleType scaleType;

    private Shader.TileMode tileModeX = DEFAULT_TILE_MODE;
    private Shader.TileMode tileModeY = DEFAULT_TILE_MODE;

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Every attribute below is read by its position in the ROUNDED_IMAGE_VIEW array, so the
        // indexes used here must match that array's order.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.StyleableAttrs.ROUNDED_IMAGE_VIEW, defStyle, 0);

        // -1 means the attribute is absent, which falls back to FIT_CENTER.
        int index = a.getInt(0, -1);
        if (index >= 0) {
            setScaleType(SCALE_TYPES[index]);
        } else {
            setScaleType(ScaleType.FIT_CENTER);
        }

        // -1 marks an absent dimension. Corner indexes 5 and 4 are read into slots 2 and 3, so
        // they are deliberately crossed.
        float radius = a.getDimensionPixelSize(1, -1);
        cornerRadii[0] = a.getDimensionPixelSize(2, -1);
        cornerRadii[1] = a.getDimensionPixelSize(3, -1);
        cornerRadii[2] = a.getDimensionPixelSize(5, -1);
        cornerRadii[3] = a.getDimensionPixelSize(4, -1);

        // Per-corner values take priority over the single radius. Example: if only index 2 gives 8
        // px, the radii become 8, 0, 0, 0 and the radius attribute is ignored. If no corner is set
        // and the radius is 16, all four become 16.
        boolean any = false;
        for (int i = 0, len = cornerRadii.length; i < len; i++) {
            if (cornerRadii[i] < 0) {
                cornerRadii[i] = 0f;
            } else {
                any = true;
            }
        }

        if (!any) {
            if (radius < 0) {
                radius = 0.0f;
            }
            for (int i = 0, len = cornerRadii.length; i < len; i++) {
                cornerRadii[i] = radius;
            }
        }

        // An absent or negative width becomes 0, which draws no border.
        borderWidth = a.getDimensionPixelSize(6, -1);
        // zero width is OK

        if (borderWidth < 0) {
            borderWidth = 0f;
        }

        borderColor = a.getColorStateList(7);

        if (borderColor == null) {
            borderColor = ColorStateList.valueOf(Color.BLACK);
        }

        // Only when this attribute is true is the background wrapped in RoundedDrawable and given
        // the rounded attributes.
        backgroundWrapped = a.getBoolean(8, false);
        oval = a.getBoolean(9, false);

        // -2 marks an absent attribute, because 0 to 2 are valid modes. Index 10 sets both axes,
        // then indexes 11 and 12 override one axis each. For example, 10=REPEAT and 12=MIRROR
        // gives REPEAT on X and MIRROR on Y. Other values map to null.
        int tileMode = a.getInt(10, -2);
        if (tileMode != -2) {
            setTileModeX(tileModeFromInt(tileMode));
            setTileModeY(tileModeFromInt(tileMode));
        }

        tileMode = a.getInt(11, -2);
        if (tileMode != -2) {
            setTileModeX(tileModeFromInt(tileMode));
        }

        tileMode = a.getInt(12, -2);
        if (tileMode != -2) {
            setTileModeY(tileModeFromInt(tileMode));
        }

        // Runs after every field is read, so the current drawables receive the final settings in
        // one pass.
        updateDrawable();
        updateBackgroundDrawable(true);

        if (backgroundWrapped) {
            super.setBackgroundDrawable(backgroundDrawable);
        }

        a.recycle();
    }

    private static Shader.TileMode tileModeFromInt(int tileMode) {
        switch (tileMode) {
            case 0:
                return Shader.TileMode.CLAMP;
            case 1:
                return Shader.TileMode.REPEAT;
            case 2:
                return Shader.TileMode.MIRROR;
        }
        return null;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    public ScaleType getScaleType() {
        return scaleType;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        assert scaleType != null;

        // Setting the same scale type again does nothing, so drawables are not reconfigured
        // needlessly.
        if (this.scaleType != scaleType) {
            this.scaleType = scaleType;
            switch (scaleType) {
                case CENTER:
                case CENTER_CROP:
                case CENTER_INSIDE:
                case FIT_CENTER:
                case FIT_START:
                case FIT_END:
                case FIT_XY:
                    // The framework scales the drawable to the full view bounds, and
                    // RoundedDrawable, which gets the real scaleType through applyAttributes, does
                    // the actual fitting. MATRIX and any other type go to the framework unchanged.
                    super.setScaleType(ScaleType.FIT_XY);
                    break;
                default:
                    super.setScaleType(scaleType);
                    break;
            }

            updateDrawable();
            updateBackgroundDrawable(false);
            invalidate();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Clearing the remembered resource id means a later setImageResource with the same id
        // reloads it instead of hitting the equality check and being skipped.
        imageResource = 0;
        imageDrawable = RoundedDrawable.fromDrawable(drawable);
        updateDrawable();
        super.setImageDrawable(imageDrawable);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        imageResource = 0;
        imageDrawable = RoundedDrawable.fromBitmap(bm);
        updateDrawable();
        super.setImageDrawable(imageDrawable);
    }

    @Override
    public void setImageResource(int resId) {
        // Repeating the current resource id is a no-op. A failed load resets the id to 0, so a
        // retry with that id is attempted.
        if (imageResource != resId) {
            imageResource = resId;
            imageDrawable = loadImageResource();
            updateDrawable();
            super.setImageDrawable(imageDrawable);
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        // Lets the framework resolve the URI into a drawable, then passes the result back through
        // setImageDrawable so it is wrapped and configured like any other image.
        super.setImageURI(uri);
        setImageDrawable(getDrawable());
    }

    /**
     * Returns null when no Resources are available. A missing resource is logged, its id is reset
     * to 0, and null is passed to RoundedDrawable.fromDrawable.
     */
    private Drawable loadImageResource()
    {
        Resources rss = getResources();
        if (rss == null)
        {
            return null;
        }
        Drawable d = null;

        if (imageResource != 0)
        {
            try
            {
                d = rss.getDrawable(imageResource);
            }
            catch (Exception e)
            {
                Log.w("RoundedImageView", "Unable to find resource: " + imageResource, e);

                imageResource = 0;
            }
        }
        return RoundedDrawable.fromDrawable(d);
    }

    @Override
    public void setBackground(Drawable background)
    {
        // Routes through setBackgroundDrawable so a background set this way is wrapped and
        // configured as well.
        setBackgroundDrawable(background);
    }

    @Override
    public void setBackgroundResource(int resId)
    {
        // The same id is ignored. Otherwise the resource is loaded and wrapped, then passed
        // through setBackgroundDrawable, which may wrap and configure it again.
        if (backgroundResource != resId)
        {
            backgroundResource = resId;
            backgroundDrawable = loadBackgroundResource();
            setBackgroundDrawable(backgroundDrawable);
        }
    }

    @Override
    public void setBackgroundColor(int hexColor)
    {
        backgroundDrawable = new ColorDrawable(hexColor);
        setBackgroundDrawable(backgroundDrawable);
    }

    private Drawable loadBackgroundResource()
    {
        Resources rss = getResources();
        if (rss == null)
        {
            return null;
        }
        Drawable d = null;

        if (backgroundResource != 0)
        {
            try
            {
                d = rss.getDrawable(backgroundResource);
            }
            catch (Exception e)
            {
                Log.w("RoundedImageView", "Unable to find resource: " + backgroundResource, e);

                backgroundResource = 0;
            }
        }
        return RoundedDrawable.fromDrawable(d);
    }

    private void updateDrawable()
    {
        applyAttributes(imageDrawable, scaleType);
    }

    /**
     * wrap is true when the background is a newly supplied drawable that must be converted, and
     * false when only the attributes changed. Nothing happens unless background wrapping was
     * enabled.
     */
    private void updateBackgroundDrawable(boolean wrap)
    {
        if (backgroundWrapped)
        {
            if (wrap)
            {
                backgroundDrawable = RoundedDrawable.fromDrawable(backgroundDrawable);
            }
            applyAttributes(backgroundDrawable, ScaleType.FIT_XY);
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf)
    {
        // Compares by reference, so setting the same filter object again neither mutates the
        // drawable nor invalidates.
        if (colorFilter != cf)
        {
            this.colorFilter = cf;
            // The filter state is stored first, because applyAttributes also calls
            // applyColorFilter and must re-apply the current filter whenever the image is
            // rewrapped.
            this.colorFilterApplied = true;
            this.colorFilterChanged = true;
            applyColorFilter();
            invalidate();
        }
    }

    private void applyColorFilter()
    {
        if (imageDrawable != null && colorFilterChanged)
        {
            // mutate gives the image its own drawable state before the filter is set, so other
            // drawables sharing that state are not tinted.
            imageDrawable = imageDrawable.mutate();
            if (colorFilterApplied)
                imageDrawable.setColorFilter(colorFilter);
        }
    }

    /**
     * Null drawables are skipped. A RoundedDrawable gets all stored settings, a LayerDrawable is
     * handled recursively layer by layer, and any other drawable is left unchanged.
     */
    private void applyAttributes(Drawable drawable, ScaleType scaleType) {
        if (drawable == null) {
            return;
        }

        if (drawable instanceof RoundedDrawable) {
            RoundedDrawable roundedDrawable = (RoundedDrawable) drawable;
            roundedDrawable
                    .setScaleType(scaleType)
                    .setBorderWidth(borderWidth)
                    .setBorderColor(borderColor)
                    .setOval(oval)
                    .setTileModeX(tileModeX)
                    .setTileModeY(tileModeY);
            if (cornerRadii != null) {
                roundedDrawable.setCornerRadii(cornerRadii[0], cornerRadii[1],
                        cornerRadii[2], cornerRadii[3]);
            }
            // This acts on the stored image drawable, not necessarily on the drawable passed in,
            // so configuring the background also re-applies the image's filter.
            applyColorFilter();
        } else if (drawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            for (int i = 0, n = layerDrawable.getNumberOfLayers(); i < n; ++i) {
                applyAttributes(layerDrawable.getDrawable(i), scaleType);
            }
        }
    }

    @Override
    @Deprecated
    public void setBackgroundDrawable(Drawable background)
    {
        // Every background path ends here. The drawable is stored, wrapped if wrapping is enabled,
        // and the possibly wrapped result is what the framework receives.
        this.backgroundDrawable = background;
        updateBackgroundDrawable(true);
        super.setBackgroundDrawable(backgroundDrawable);
    }

    public void setTileModeX(Shader.TileMode tileModeX) {
        // An unchanged mode returns early. Otherwise both the image and background drawables are
        // reconfigured and the view is redrawn; setTileModeY below works the same way.
        if (this.tileModeX == tileModeX) {
            return;
        }

        this.tileModeX = tileModeX;
        updateDrawable();
        updateBackgroundDrawable(false);
        invalidate();
    }

    public void setTileModeY(Shader.TileMode tileModeY) {
        if (this.tileModeY == tileModeY) {
            return;
        }

        this.tileModeY = tileModeY;
        updateDrawable();
        updateBackgroundDrawable(false);
        invalidate();
    }
}
