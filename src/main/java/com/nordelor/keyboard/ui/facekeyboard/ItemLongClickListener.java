/*
 * Receives a long press: the cell's column, its item, the row view and the pressed cell.
 */
package com.nordelor.keyboard.ui.facekeyboard;

import android.view.View;

public interface ItemLongClickListener {
    void onItemLongClick(int position, FaceDataItem item, View emojiView, FaceItemView itemView);
}
