/*
 * Lays seven equal-width FaceItemView cells in a horizontal row and binds a list of FaceDataItem
 * to them. For each cell, setFaceItems shows either a bitmap loaded from the emoji style's context
 * or the emoji as text. Each cell gets listeners that forward to the click listener and, for items
 * with skin tones, to the long-press listener. Both listeners are read when the cell is touched,
 * so they may be set before or after binding.
 */
package com.nordelor.keyboard.ui.facekeyboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.nordelor.keyboard.preferences.view.PreferenceHelper;

import java.util.List;

/**
 * One row of an emoji page: up to seven emoji cells. A tap sends the emoji through the click
 * listener; a long press on an emoji with skin tones opens the tone popup.
 */
public class EmojiRowView extends LinearLayout {

    public static final int COLUMNS = 7;

    private final FaceItemView[] cells = new FaceItemView[COLUMNS];
    private FaceItemClickListener clickListener;
    private ItemLongClickListener longPressListener;

    public EmojiRowView(Context context) {
        this(context, null);
    }

    public EmojiRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < COLUMNS; i++) {
            cells[i] = new FaceItemView(context);
            cells[i].setSoundEffectsEnabled(false);
            // Zero width with weight 1 splits the row evenly, one seventh per cell.
            addView(cells[i], new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void setOnItemClickListener(FaceItemClickListener listener) {
        clickListener = listener;
    }

    public void setOnLongPressListener(ItemLongClickListener listener) {
        longPressListener = listener;
    }

    public FaceItemView getCell(int index) {
        return cells[index];
    }

    /**
     * Binds the items to the cells; pictures come from the emoji style's context, text otherwise.
     */
    public void setFaceItems(Context styleContext, List<FaceDataItem> items, FaceKeyboardManager callback) {
        String emojiStyle = PreferenceHelper.getEmojiStyle(getContext(), "style_normal");
        for (int i = 0; i < COLUMNS; i++) {
            final FaceItemView cell = cells[i];
            // Cells with no item are made INVISIBLE rather than GONE, so a short last row keeps
            // its cells in the same columns as full rows. Clearing the listeners drops the items
            // of an earlier binding.
            if (items == null || i >= items.size() || items.get(i) == null) {
                cell.setVisibility(View.INVISIBLE);
                cell.setOnClickListener(null);
                cell.setOnLongClickListener(null);
                continue;
            }
            final FaceDataItem item = items.get(i);
            // The long-press listener reports this column; the loop variable itself can't be
            // captured by the anonymous class.
            final int column = i;
            cell.setVisibility(View.VISIBLE);
            Bitmap bitmap = null;
            // A picture is loaded only when the item has an image, a style context and callback
            // exist, and the style isn't "style_system". Otherwise, or when loading returns null,
            // the emoji is drawn as text.
            if (item.drawableId != 0 && styleContext != null && !"style_system".equals(emojiStyle) && callback != null) {
                bitmap = callback.loadBitmapByScale(styleContext, item.drawableId);
            }
            if (bitmap != null) {
                cell.setViewType(FaceItemView.ViewType.IMAGE_VIEW);
                cell.setFaceBitmap(bitmap);
            } else {
                cell.setViewType(FaceItemView.ViewType.TEXT_VIEW);
                if (TextUtils.isEmpty(item.content) && !TextUtils.isEmpty(item.unifiedCode)) {
                    // The text is built from unifiedCode and stored back in the item, so later
                    // bindings reuse it.
                    item.content = EmojiResourceLoader.toEmojiString(item.unifiedCode);
                }
                cell.setFaceTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                cell.setFaceText(item.content);
            }
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onFaceItemClick(item);
                    }
                }
            });
            cell.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning false leaves a long press on an emoji with no tones unhandled.
                    if (item.skinColor == null || longPressListener == null) {
                        return false;
                    }
                    longPressListener.onItemLongClick(column, item, EmojiRowView.this, cell);
                    return true;
                }
            });
        }
    }
}
