/*
 * Last page of a theme preview, holding a matched-themes container that is hidden as soon as it is
 * inflated. Its response listener shows the container only for a non-empty theme list and only in
 * portrait. An error, or a null or empty response, hides it.
 */
package com.nordelor.keyboard.storeplugin.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.nordelor.keyboard.storeplugin.bean.ThemeListBean;
import com.nordelor.keyboard.storeplugin.data.ThemeResponseListener;
import com.lezhuan.luckykeyboard.R;

public class ThemePreviewLastItemView extends LinearLayout {

    private ViewGroup container;

    public ThemePreviewLastItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.container = (ViewGroup) findViewById(R.id.matched_themes_layout);

        hideContainer();
    }

    /**
     * A non-empty response in landscape leaves the container's visibility as it was.
     */
    private ThemeResponseListener<ThemeListBean> responseListener = new ThemeResponseListener<ThemeListBean>() {
        @Override
        public void onErrorResponse(VolleyError error) {
            hideContainer();
        }

        @Override
        public void onResponse(ThemeListBean response) {
            if (response != null && response.themes != null && !response.themes.isEmpty()) {
                showContainer();
            } else {
                hideContainer();
            }
        }
    };

    private void hideContainer() {
        container.setVisibility(View.GONE);
    }

    private void showContainer() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            container.setVisibility(View.VISIBLE);
        }
    }
}
