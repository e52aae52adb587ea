/*
 * Works out how a long-press candidate strip is arranged for one key. The constructor runs
 * computeLayout right away, which counts the key's label characters or label entries. It then
 * picks the columns per row, the row count and the default selected index. fitWithinWidth shifts
 * that index and marks overflow when the strip would pass the left edge or the screen's smaller
 * dimension. The period key has a fixed seven-column layout except for the listed languages.
 */
package com.nordelor.keyboard.keyboard.internal;

import android.content.Context;
import android.text.TextUtils;

import com.nordelor.keyboard.common.util.ScreenUtil;
import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardStateManager;
import com.nordelor.keyboard.ui.ResourceUtils;
import com.nordelor.keyboard.ui.frame.DrawingContext;
import com.nordelor.keyboard.ui.frame.Key2;

public class PreviewTextLayout {
    private Context context;
    private Key2 keyDescriptor;

    //预览条最多一行显示的候选字个数
    public int maxColumns;

    //预览条显示的行
    public int rowCount;
    private int labelLength;
    /**
     * singleLine turns false on a left overflow, and isFitting turns false on a right overflow or
     * for the period key.
     */
    public boolean singleLine = true;
    public boolean isFitting = true;

    //预览条显示一行放不下的时候  剩下多少个要走另外一行
    public int overflowIndex = -1;

    //长按候选字的默认选中index
    public int halfColumns;

    private DrawingContext keyboardView;
    private final int minPaddingPx;
    /**
     * Compared against the lowercased Locale.toString, so zh_CN matches "zh_cn"; for these locales
     * the period key uses the normal layout.
     */
    private final String[] specialLanguages = new String[]{"ko", "ur", "ar", "fa", "zh_cn", "zh_tw", "zh_hk", "ja"};

    public PreviewTextLayout(Context ctx, DrawingContext drawableContext, Key2 key) {
        this.minPaddingPx = ScreenUtil.dpToPx(5.5f);
        this.context = ctx;
        this.keyboardView = drawableContext;
        this.keyDescriptor = key;
        computeLayout();
    }

    /**
     * 计算预览条的布局
     */
    public void computeLayout() {
        // A non-null label wins and counts characters; otherwise the number of label entries is
        // used.
        if (keyDescriptor.label != null) {
            labelLength = keyDescriptor.label.length();
        } else if (keyDescriptor.labels != null) {
            labelLength = keyDescriptor.labels.length;
        }
        // With no label the public fields keep their initial values.
        if (labelLength > 0) {
            layoutRows();
        }
    }

    /**
     * 算预览条的布局格式
     */
    private void layoutRows() {
        if (handlePeriodKey()) return;
        // Columns per row grow with the count: 7 labels give 3 columns, 11 give 4 and 15 give 5.
        if (labelLength <= 5) {
            setMaxColumns(labelLength);
        } else if (labelLength >= 6 && labelLength <= 9) {
            setMaxColumns(3);
        } else if (labelLength >= 10 && labelLength <= 12) {
            setMaxColumns(4);
        } else if (labelLength >= 13 && labelLength <= 20) {
            setMaxColumns(5);
        }
        computeRowCount();

        /**
         * 最中间的index   排列的时候起始位置
         */
        computeCenterIndex();

        // The width fitting needs the key's x and the key width, so it is skipped without them.
        if (keyDescriptor == null || keyboardView == null) {
            return;
        }
        fitWithinWidth();
    }

    private void fitWithinWidth() {
        int x = keyDescriptor.x;
        int itemWidth = keyboardView.getKeyWidth();
        int keyItemWidth = itemWidth;
        int popWidth = ResourceUtils.getMinScreenSize(context);
        // Checks the left edge first: with halfColumns 3, key width 100 and x 150, i=2 gives -50,
        // so halfColumns becomes 3 - 2 + 1 = 2 and overflowIndex becomes 2.
        if (labelLength > 1) {

            //判断左
            for (int i = 1; i <= halfColumns - 1; i++) {
                if (x - i * keyItemWidth < 0) {
                    if (i == 1) {
                        halfColumns = 1;
                    } else {
                        halfColumns = (halfColumns - i) + 1;
                    }
                    overflowIndex = i;
                    singleLine = false;
                    break;
                }
            }
            // The right edge is only checked when the left edge fit.
            if (singleLine) {

                //判断右
                for (int i = 1; i <= maxColumns - halfColumns; i++) {
                    // With x 900, key width 100, about 11 px padding and a 1080 px screen, i=1
                    // already gives 1111 > 1080, so halfColumns jumps to maxColumns.
                    if (((minPaddingPx + x) + ((i + 1) * keyItemWidth)) > popWidth) {
                        if (i == 1) {
                            halfColumns = maxColumns;
                        } else {
                            halfColumns += i - 1;
                        }
                        overflowIndex = i;
                        isFitting = false;
                        return;
                    }
                }
            }
        }
    }


    private void setMaxColumns(int columns) {
        this.maxColumns = columns;
    }

    private void computeRowCount() {
        double columns = labelLength;
        double maxCounts = maxColumns;
        Double.isNaN(columns);
        Double.isNaN(maxCounts);
        // Rows round up: 7 labels over 3 columns gives 3 rows.
        rowCount = (int) Math.ceil(columns / maxCounts);
    }

    private void computeCenterIndex() {
        double maxCounts = maxColumns;
        Double.isNaN(maxCounts);
        // The default index is the middle column rounded up, such as 2 for 3 columns or 3 for 5.
        int ceil = (int) Math.ceil(maxCounts / 2.0d);
        halfColumns = ceil;
    }

    private boolean handlePeriodKey() {
        // Code point 46 is '.', which gets seven columns marked as overflowing from index 1, with
        // no width fitting.
        if (keyDescriptor.getPrimaryCode() == 46) {
            if (isSpecialLanguage()) return false;
            setMaxColumns(7);
            halfColumns = 7;
            isFitting = false;
            overflowIndex = 1;
            computeRowCount();
            return true;
        }
        return false;
    }

    private boolean isSpecialLanguage() {
        String lowerCase = getCurrentLanguage().toLowerCase();
        for (String language : specialLanguages) {
            if (TextUtils.equals(lowerCase, language)) {
                return true;
            }
        }
        return false;
    }

    private String getCurrentLanguage() {
        // No current locale gives an empty string, which matches none of the special languages.
        return KeyboardStateManager.getInstance(context).getCurrentLocale() == null ? "" : KeyboardStateManager.getInstance(context).getCurrentLocale().toString();
    }
}
