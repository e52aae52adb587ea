package com.nordelor.keyboard.storeplugin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.lezhuan.luckykeyboard.R;

/** The font list: a pull-to-refresh list with a footer that tells how many fonts it holds. */
public class FontListView extends PullToRefreshListView {

    private final TextView countView;
    private final FontHeaderLoadingLayout header;

    public FontListView(Context context) {
        this(context, null);
    }

    public FontListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        countView = new TextView(context);
        countView.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        countView.setPadding(padding, padding, padding, padding);
        addFooterView(countView, null, false);
        header = new FontHeaderLoadingLayout(context);
        addHeaderView(header.getLoadingView(), null, false);
    }

    /**
     * A list takes no click listener of its own (its items have theirs): the font pages' listener
     * hears the stop button of the list's loading header, which ends a font load.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        header.setRetryListener(l);
    }

    /** installed: the count is of the fonts on this phone, else of all fonts listed. */
    public void updateFontCount(int count, boolean installed) {
        countView.setText(getResources().getString(
                installed ? R.string.font_count_installed : R.string.font_count_all, count));
    }
}
