/*
 * Builds its content in code: a four-column grid of palette swatches and a follow-theme checkbox.
 * Tapping a swatch stores the colour, redraws every swatch's border and calls onColorChanged.
 * Toggling the checkbox stores the flag and calls onFlagChanged. The OK click only sets confirmed.
 * The dismiss listener then reports onClosed(confirmed), so every dismissal that does not follow
 * an OK click reports false. A caller can read getWidthExpand and getHeightExpand and pass them to
 * a new dialog so it opens at the same size.
 */
package com.nordelor.keyboard.preferences.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import com.lezhuan.luckykeyboard.R;

/**
 * Picks the handwriting stroke colour from a palette, or lets the stroke follow the theme colour
 * (the flag). Picks are told at once; OK or Cancel closes with the confirmation.
 */
public class ColorPickerDialog extends PreferenceBaseDialog {

    /**
     * onColorChanged and onFlagChanged fire on each pick while the dialog is still open. onClosed
     * fires on dismissal.
     */
    public interface ColorPickerListener {
        void onColorChanged(int color);

        void onFlagChanged(boolean state);

        void onClosed(boolean confirm);
    }

    /** Size values that mean "no measured size yet": the dialog takes its own size. */
    private static final float UNSET = 1.0E9f;

    /**
     * Sixteen colours in four columns give a 4x4 grid. If the colour passed in is not one of
     * these, no swatch starts highlighted.
     */
    private static final int[] PALETTE = {Color.BLACK, Color.DKGRAY, Color.GRAY, Color.WHITE,
            0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF3F51B5,
            0xFF2196F3, 0xFF00BCD4, 0xFF4CAF50, 0xFF8BC34A,
            0xFFFFEB3B, 0xFFFF9800, 0xFF795548, 0xFF607D8B};

    private final ColorPickerListener listener;
    private boolean flag;
    private int color;
    private float widthExpand;
    private float heightExpand;
    private View content;
    /**
     * Stays false until the OK click. The dismiss listener reads it.
     */
    private boolean confirmed;

    public ColorPickerDialog(Context context, ColorPickerListener listener, boolean flag, int color, int style,
                             float widthExpand, float heightExpand) {
        super(context);
        this.listener = listener;
        this.flag = flag;
        this.color = color;
        this.widthExpand = widthExpand;
        this.heightExpand = heightExpand;
        // A dismiss listener sees every way the dialog closes, so onClosed reaches the listener
        // whether the user chose OK, Cancel or another way out.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(android.content.DialogInterface dialog) {
                if (ColorPickerDialog.this.listener != null) {
                    ColorPickerDialog.this.listener.onClosed(confirmed);
                }
            }
        });
    }

    @Override
    public View createContentView() {
        setTitle(R.string.color_picker_title);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        float density = getContext().getResources().getDisplayMetrics().density;
        // 12 dp in pixels; at density 2.0 this is 24 px, and each swatch margin is half of that,
        // 12 px.
        int pad = (int) (12 * density);
        root.setPadding(pad, pad, pad, pad);

        final GridLayout grid = new GridLayout(getContext());
        grid.setColumnCount(4);
        // 40 dp square swatches, which are 80 px at density 2.0.
        int size = (int) (40 * density);
        for (final int c : PALETTE) {
            View swatch = new View(getContext());
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = size;
            lp.height = size;
            lp.setMargins(pad / 2, pad / 2, pad / 2, pad / 2);
            swatch.setLayoutParams(lp);
            swatch.setBackground(swatchDrawable(c, c == color));
            // The tag carries the swatch's colour, so the click handler can redraw every swatch
            // from its tag alone.
            swatch.setTag(c);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    color = c;
                    // Every child of the grid is a swatch tagged with an Integer. After this loop,
                    // only the swatch equal to the new colour has the thick border.
                    for (int i = 0; i < grid.getChildCount(); i++) {
                        int sc = (Integer) grid.getChildAt(i).getTag();
                        grid.getChildAt(i).setBackground(swatchDrawable(sc, sc == color));
                    }
                    if (listener != null) {
                        listener.onColorChanged(color);
                    }
                }
            });
            grid.addView(swatch);
        }
        root.addView(grid);

        CheckBox follow = new CheckBox(getContext());
        follow.setText(R.string.color_picker_follow_theme);
        follow.setChecked(flag);
        follow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                flag = isChecked;
                if (listener != null) {
                    listener.onFlagChanged(isChecked);
                }
            }
        });
        root.addView(follow);

        // The minimum size is applied only when both sizes are known; otherwise the dialog sizes
        // itself to its content. The cast drops the fraction, so 480.7 becomes 480.
        if (widthExpand != UNSET && heightExpand != UNSET) {
            root.setMinimumWidth((int) widthExpand);
            root.setMinimumHeight((int) heightExpand);
        }
        setOkButton(null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmed = true;
            }
        });
        content = root;
        return root;
    }

    private static GradientDrawable swatchDrawable(int color, boolean selected) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        // A selected swatch gets a 6 px blue border; the others get a 2 px grey one.
        d.setStroke(selected ? 6 : 2, selected ? 0xFF1E88E5 : 0xFFBDBDBD);
        return d;
    }

    /** The measured width of the picker, to rebuild it at the same size. */
    public float getWidthExpand() {
        // Before layout, or while the width is still 0, this returns the value given to the
        // constructor, which may be UNSET.
        return content != null && content.getWidth() > 0 ? content.getWidth() : widthExpand;
    }

    public float getHeightExpand() {
        return content != null && content.getHeight() > 0 ? content.getHeight() : heightExpand;
    }
}
