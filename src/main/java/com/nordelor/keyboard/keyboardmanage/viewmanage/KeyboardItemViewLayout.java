/*
 * One cell of the layout picker grid. bind fills it from a LayoutTypeData, styles its label as
 * selected or not, and places the label's container by the item's show type. A click saves the
 * chosen layout key to AppPreferences and sends a key_layout statistic, but only when the layout
 * is not the current one. It then always passes the item to the SelectionListener. The two static
 * methods turn a layout type into the statistic code for portrait and landscape.
 */
package com.nordelor.keyboard.keyboardmanage.viewmanage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordelor.keyboard.frame.AppPreferences;
import com.nordelor.keyboard.keyboardmanage.datamanage.SubKeyboard;
import com.nordelor.keyboard.statistics.StatisticsManager2;
import com.lezhuan.luckykeyboard.R;

public class KeyboardItemViewLayout extends FrameLayout implements View.OnClickListener {
    private TextView typeText;
    private LanguageSelector.SelectionListener selectionListener;
    /**
     * Set by a visible bind; while it is null, onClick and updateGravity do nothing.
     */
    private LayoutTypeData layoutData;
    private LinearLayout typeParent;

    public KeyboardItemViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.typeText = findViewById(R.id.keyboard_tpye_tv);
        typeParent = findViewById(R.id.keyboard_tpye_parent);
    }

    /**
     * Builds fresh wrap-content params on each call, so only the chosen gravity and margin apply,
     * and topmargin is used only for TOPMAGIN. Other show types, such as MIDDLE, leave
     * typeParent's current params untouched.
     */
    private void updateGravity(int topmargin){
        if(this.layoutData == null){
            return;
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        switch (this.layoutData.showType){
            case BUTTOM:
                layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                typeParent.setLayoutParams(layoutParams);
                break;
            case TOP:
                layoutParams.gravity =  Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                typeParent.setLayoutParams(layoutParams);
                break;
            case TOPMAGIN:
                layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                layoutParams.topMargin = topmargin;
                typeParent.setLayoutParams(layoutParams);
                break;
            default:
                break;
        }
    }

    /**
     * Any nonzero invisible hides the cell but keeps its space, drops the click listener and
     * leaves the other fields as they were. Otherwise textLimit is applied as the label's text
     * size, and isPhone picks between the phone and pad background drawables.
     */
    public void bind(LayoutTypeData layoutData, int invisible,
                     LanguageSelector.SelectionListener listener, int topmargin, boolean isPhone, int textLimit) {
        if (invisible != 0) {
            setOnClickListener(null);
            setVisibility(View.INVISIBLE);
            return;
        }
        this.selectionListener = listener;
        setOnClickListener(this);
        this.layoutData = layoutData;

        typeText.setText(this.layoutData.keyboardItem.displayName);
        typeText.setTextSize(textLimit);
        if (layoutData.selected) {
            typeText.setTextColor(getResources().getColor(R.color.keyboard_item_select));

            int bg = isPhone ? R.drawable.keyboard_layout_bg_on : R.drawable.pad_keyboard_layout_bg_on;
            typeText.setBackgroundDrawable(getResources().getDrawable(bg));

        } else{
            typeText.setTextColor(getResources().getColor(R.color.keyboard_item_unselect));

            int bg = isPhone ? R.drawable.keyboard_layout_bg_off : R.drawable.pad_keyboard_layout_bg_off;
            typeText.setBackgroundDrawable(getResources().getDrawable(bg));

        }
        updateGravity(topmargin);
        setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (layoutData == null) {
            return;
        }
        // Tapping the layout that is already current records nothing, but the listener is still
        // told.
        if (!this.layoutData.current) {
            reportClick();
        }
        if (selectionListener != null) {
            selectionListener.onLayoutSelected(this.layoutData.keyboardItem);
        }
    }

    /**
     * Portrait choices are stored under one key and reported with an a-code and tag "a". Landscape
     * choices use a b-code and tag "b", with ITU and other keyboards stored under separate keys.
     */
    private void reportClick() {
        if (this.layoutData.portrait) {
            AppPreferences.getInstance().setStringSafe("PadPortraitScreen", this.layoutData.layoutKey);
            StatisticsManager2.getInstance().sendKeyLayoutStat
            ("key_layout", "-1", getStatCodeA(this.layoutData.layoutType), "a");
            return;
        }

        if (this.layoutData.subkeyboardType == SubKeyboard.SubkeyboardType.ITU) {
            // For ITU in landscape, choosing the plain ITU layout clears the stored value; other
            // layouts save their layout key.
            if (this.layoutData.layoutType == LayoutTypeData.TYPE_ITU) {
                AppPreferences.getInstance().setStringSafe("ITU_PadLandScreen", "");
            } else {
                AppPreferences.getInstance().setStringSafe("ITU_PadLandScreen", this.layoutData.layoutKey);
            }
        } else {
            AppPreferences.getInstance().setStringSafe("PadLandScreen", this.layoutData.layoutKey);
        }
        StatisticsManager2
        .getInstance().sendKeyLayoutStat
                ("key_layout", "-1", getStatCodeB(this.layoutData.layoutType), "b");
    }

    /**
     * Maps the five portrait layout types to a1 to a5; for example, TYPE_FULL_KEY_LEFT gives "a3".
     * Any other type gives "-1".
     */
    public static String getStatCodeA(int layoutType) {
        if (layoutType == LayoutTypeData.TYPE_ITU) {
            return "a1";
        }
        if (layoutType == LayoutTypeData.TYPE_FULL_KEY) {
            return "a2";
        }
        if (layoutType == LayoutTypeData.TYPE_FULL_KEY_LEFT) {
            return "a3";
        }
        if (layoutType == LayoutTypeData.TYPE_FULL_KEY_RIGHT) {
            return "a4";
        }
        if (layoutType == LayoutTypeData.TYPE_FULL_KEY_SPLIT) {
            return "a5";
        }
        return "-1";
    }

    /**
     * Landscape codes add TYPE_ITU_LANDSCAPE as b2, which shifts the rest: TYPE_FULL_KEY_LEFT
     * gives "b4" here. Unmatched types give "-1".
     */
    public static String getStatCodeB(int layoutType) {
        if (layoutType == LayoutTypeData.TYPE_ITU) {
            return "b1";
        }
        if (layoutType == LayoutTypeData.TYPE_ITU_LANDSCAPE) {
            return "b2";
        }
        if (layoutType == LayoutTypeData.TYPE_FULL_KEY) {
            return "b3";
        }
        if (layoutType == LayoutTypeData.TYPE_FULL_KEY_LEFT) {
            return "b4";
        }
        if (layoutType == LayoutTypeData.TYPE_FULL_KEY_RIGHT) {
            return "b5";
        }
        if (layoutType == LayoutTypeData.TYPE_FULL_KEY_SPLIT) {
            return "b6";
        }
        return "-1";
    }
}
