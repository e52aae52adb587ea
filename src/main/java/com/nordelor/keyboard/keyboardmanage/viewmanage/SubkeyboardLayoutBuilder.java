/*
 * Turns a list of KeyboardItem into the layout list of LayoutTypeList, then picks a column count
 * and sets each cell's show type. The constructor's order matters: the column count depends on how
 * many layouts were added, and the show types depend on the column count.
 */
package com.nordelor.keyboard.keyboardmanage.viewmanage;

import android.support.annotation.NonNull;

import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardItem;
import com.nordelor.keyboard.keyboardmanage.datamanage.SubKeyboard;
import com.lezhuan.luckykeyboard.R;

import java.util.List;

public class SubkeyboardLayoutBuilder extends LayoutTypeList {
    private boolean landscape;

    public SubkeyboardLayoutBuilder(@NonNull List<KeyboardItem> keyboards,
                                    boolean portrait,
                                    boolean landscape) {
        this.landscape = landscape;
        addLayouts(keyboards, portrait);
        chooseColumns(portrait);
        assignViewTypes();
    }

    /**
     * 添加待显示的布局列表。
     */
    private void addLayouts(List<KeyboardItem> keyboards, boolean portrait) {
        for (int i = 0; i < keyboards.size(); i++) {
            // Only ITU items map to the ITU type and nine-key drawables; every other type is shown
            // as a full-key layout. The selected flag picks the selected drawable, and every entry
            // starts as MIDDLE.
            if (keyboards.get(i).type == SubKeyboard.SubkeyboardType.ITU) {
                LayoutTypeData layoutTypeData = new LayoutTypeData(
                        SubKeyboard.SubkeyboardType.ITU, LayoutTypeData.TYPE_ITU, true,
                        portrait, keyboards.get(i).selected ? R.drawable.key9_style_selected
                        : R.drawable.key9_style_selector,
                        LayoutTypeData.ViewShowType.MIDDLE, keyboards.get(i));
                this.layouts.add(layoutTypeData);
            } else {
                LayoutTypeData layoutTypeData = new LayoutTypeData(
                        SubKeyboard.SubkeyboardType.FULL_KEY, LayoutTypeData.TYPE_FULL_KEY,
                        true, portrait, keyboards.get(i).selected ? R.drawable.key26_style_selected
                        : R.drawable.key26_style_selector,
                        LayoutTypeData.ViewShowType.MIDDLE, keyboards.get(i));
                this.layouts.add(layoutTypeData);
            }
        }
    }

    /**
     * One layout or none gives one column. Portrait gives two whatever the landscape flag says;
     * otherwise landscape gives three and the rest give four.
     */
    private void chooseColumns(boolean portrait) {
        if (this.layouts.size() <= 1) {
            setColumns(1);
        } else if (portrait) {
            if (this.landscape) {
                setColumns(2);
            } else {
                setColumns(2);
            }
        } else {
            if (this.landscape) {
                setColumns(3);
            } else {
                setColumns(4);
            }
        }
    }

    /**
     * With exactly two rows, the first row's cells take BUTTOM and the second row's take TOP; for
     * example, 3 layouts in 2 columns give BUTTOM, BUTTOM, TOP. With more rows, only the first row
     * takes TOPMAGIN and the others stay MIDDLE. A single row is left as it is.
     */
    private void assignViewTypes() {
        if (this.layouts.size() > getColumns()
                && this.layouts.size() <= getColumns() * 2) {
            for (int i = 0; i < this.layouts.size(); i++) {
                LayoutTypeData reLayoutTypeData = this.layouts.get(i);
                if (i < getColumns()) {
                    reLayoutTypeData.showType = LayoutTypeData.ViewShowType.BUTTOM;
                } else {
                    reLayoutTypeData.showType = LayoutTypeData.ViewShowType.TOP;
                }
            }
        } else if (this.layouts.size() > getColumns() * 2) {
            for (int i = 0; i < this.layouts.size(); i++) {
                LayoutTypeData reLayoutTypeData = this.layouts.get(i);
                if (i < getColumns()) {
                    reLayoutTypeData.showType = LayoutTypeData.ViewShowType.TOPMAGIN;
                }
            }
        }
    }

}
