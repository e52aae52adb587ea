/*
 * A GridView that is measured at the full height of all its rows instead of the height its parent
 * offers, so every row is laid out at once, for example inside a scrolling container.
 */
package com.nordelor.keyboard.avataremoji.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.GridView;

public class NoRecycleGridView extends GridView {
    public NoRecycleGridView(Context context) {
        super(context);
    }

    public NoRecycleGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoRecycleGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public NoRecycleGridView(Context context, AttributeSet attrs, int defStyleAttr,
                             int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps its mode in the top two bits, so the size is shifted right by two to
        // fit the remaining bits. With AT_MOST, GridView adds up its row heights up to this very
        // large limit.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
