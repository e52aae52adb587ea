/*
 * Supplies one button per symbol string for a list column, styling each button from theme values
 * given through the setters. The setters only store their values, and getView reads them again on
 * every bind. Only setItems calls notifyDataSetChanged, so a style set after rows are bound shows
 * only once those rows are bound again. In preview mode the buttons get no listener and are not
 * clickable.
 */
package com.nordelor.keyboard.preferences.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;

import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.theme.ThemeScale;

import java.util.ArrayList;

/**
 * The left symbol column of KeyboardPreview: one button a symbol, styled from the theme like the
 * keyboard's own column (ui.LeftMenuAdapter). A tap goes to the click listener; in bitmap preview
 * mode the column is only drawn, so the buttons take no taps.
 */
public class LeftMenuAdapter extends BaseAdapter {

    private final Context context;
    private final boolean previewMode;
    private ArrayList<String> items = new ArrayList<String>();
    private View.OnClickListener clickListener;
    private Drawable normalBackground;
    private Drawable pressedBackground;
    private Drawable frameBackground;
    private int textColor;
    private Typeface typeface;
    private float longTextSize;
    private float shortTextSize;
    /**
     * Rows are fully opaque until setShadow applies the theme's transparency.
     */
    private int alpha = 255;
    private float shadowRadius;
    private int shadowColor;

    /** orientation: the preview's; the row size comes from ThemeScale, which follows the resources. */
    public LeftMenuAdapter(Context context, int orientation, boolean previewMode) {
        this.context = context;
        this.previewMode = previewMode;
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setItems(ArrayList<String> items) {
        // The given list is kept as is, and the rows are redrawn from it.
        this.items = items;
        notifyDataSetChanged();
    }

    public void setNormalBackground(Drawable drawable) {
        this.normalBackground = drawable;
    }

    public void setPressedBackground(Drawable drawable) {
        this.pressedBackground = drawable;
    }

    public void setFrameBackground(Drawable drawable) {
        this.frameBackground = drawable;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setLongTextSize(float size) {
        this.longTextSize = size;
    }

    public void setShortTextSize(float size) {
        this.shortTextSize = size;
    }

    /** Key transparency in percent, with the text shadow of the theme. */
    public void setShadow(int transparent, float radius, int color) {
        this.alpha = ThemeScale.alphaFromPercent(transparent);
        this.shadowRadius = radius;
        this.shadowColor = color;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        if (itemView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.leftmenu_list_item, parent, false);
            // Sizes come from ThemeScale right after initSizes and are applied only to newly
            // inflated rows; recycled rows keep the layout params they already have.
            ThemeScale.initSizes(context);
            itemView.setLayoutParams(new AbsListView.LayoutParams(ThemeScale.leftMenuWidth, ThemeScale.leftMenuKeyHeight));
        }
        FrameLayout frame = (FrameLayout) itemView.findViewById(R.id.left_menu_frame);
        Button button = (Button) frame.findViewById(R.id.left_menu_btn);
        frame.setBackgroundDrawable(frameBackground);
        // A new StateListDrawable is built on each bind. The pressed state is added before the
        // empty state set because the first matching entry wins, and the empty set matches every
        // state.
        StateListDrawable background = new StateListDrawable();
        if (pressedBackground != null) {
            // Each row gets its own mutated copy from the constant state, so setAlpha on one row
            // does not change a drawable shared by other rows; without a constant state the
            // original drawable is used.
            background.addState(new int[]{android.R.attr.state_pressed}, pressedBackground.getConstantState() != null
                    ? pressedBackground.getConstantState().newDrawable().mutate() : pressedBackground);
        }
        if (normalBackground != null) {
            background.addState(new int[0], normalBackground.getConstantState() != null
                    ? normalBackground.getConstantState().newDrawable().mutate() : normalBackground);
        }
        // Alpha set on the state list applies to whichever child it is drawing.
        background.setAlpha(alpha);
        button.setBackgroundDrawable(background);
        String text = items.get(position);
        // Clearing the transformation method stops an all-caps style from changing the symbol
        // text.
        button.setTransformationMethod(null);
        button.setText(text);
        button.setTextColor(textColor);
        button.setTypeface(typeface);
        // Texts longer than 4 characters get the long size: "Enter" (5) uses longTextSize and
        // "abc" uses shortTextSize. A size of 0 or less leaves the layout's text size in place.
        float size = text != null && text.length() > 4 ? longTextSize : shortTextSize;
        if (size > 0) {
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
        button.setShadowLayer(shadowRadius, 0, 0, shadowColor);
        // The position tag lets one shared click listener tell which symbol was tapped.
        button.setTag(position);
        // In preview mode both the listener and clickability are removed, so taps pass through
        // without a response.
        button.setOnClickListener(previewMode ? null : clickListener);
        button.setClickable(!previewMode);
        return itemView;
    }
}
