/*
 * A frame that holds a loading page and an error page, both hidden, as its first two children, and
 * then content views inflated on request. The constructor builds the two status pages;
 * setContentView inflates a layout into the frame and getContentView returns the most recent one.
 */
package com.nordelor.keyboard.storeplugin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nordelor.keyboard.res.StyleableIds;
import com.lezhuan.luckykeyboard.R;

public class ContentFrame extends FrameLayout {

    private final LayoutInflater inflater;

    private ViewGroup contentView;

    public ContentFrame(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContentFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs,
                StyleableIds.StyleableAttrs.CONTENT_FRAME);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with this frame as parent but not attached, so it gets FrameLayout
        // LayoutParams, which the cast and the centering rely on.
        View loadingPage = inflater.inflate(R.layout.plugin_view_page_loading, this, false);
        LayoutParams lp = (LayoutParams) loadingPage.getLayoutParams();
        lp.gravity = Gravity.CENTER;
        loadingPage.setVisibility(View.GONE);
        addView(loadingPage);

        // 网络错误
        View errorView = inflater.inflate(R.layout.play_load_error, this, false);
        errorView.setVisibility(View.GONE);
        addView(errorView);

        a.recycle();
    }

    /**
     * A resId of 0 does nothing and a contentId of 0 keeps the layout's own id. Each call appends
     * another view and replaces the stored reference.
     */
    public void setContentView(LayoutInflater inflater, int resId, int contentId) {
        if (resId == 0) {
            return;
        }
        contentView = (ViewGroup) inflater.inflate(resId, this, false);
        if (contentView == null) {
            return;
        }
        if (contentId != 0) {
            contentView.setId(contentId);
        }
        addView(contentView);
    }

    public ViewGroup getContentView() {
        return contentView;
    }

}
