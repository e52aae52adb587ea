/*
 * Thumbnail tile for a downloadable background: a network image with a placeholder, a tag icon, a
 * check mark, a progress bar and a cover overlay, each toggled through the BackgroundItemView
 * methods. Child views are looked up once in onFinishInflate, so the view must be inflated from a
 * layout holding those ids before any setter is called.
 */
package com.nordelor.keyboard.shop.custombackground.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nordelor.keyboard.storeplugin.imageload.KPNetworkImageView;
import com.lezhuan.luckykeyboard.R;

public class BackgroundThumbView extends FrameLayout implements BackgroundItemView {

    KPNetworkImageView image;
    ImageView tagView;
    ImageView chooseView;
    ProgressBar progressBar;
    View coverView;

    /**
     * Holds the value passed to setId; getId and setId use it instead of the View's own id, which
     * is never changed, so findViewById still matches the id from the layout.
     */
    int viewId;

    public BackgroundThumbView(@NonNull Context context) {
        this(context, null);
    }

    public BackgroundThumbView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackgroundThumbView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BackgroundThumbView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        image = (KPNetworkImageView) findViewById(R.id.custom_background_img);
        tagView = (ImageView) findViewById(R.id.custom_background_tag);
        progressBar = (ProgressBar) findViewById(R.id.custom_background_progress);
        chooseView = (ImageView) findViewById(R.id.custom_background_choose);
        coverView = findViewById(R.id.custom_background_cover);
        // Placeholder shown before any URL is set.
        image.setImageResource(R.drawable.plugin_appinfo_banner_default);
        // Progress values are treated as percentages, 0 to 100.
        progressBar.setMax(100);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The tag icon is re-measured as a square half the tile width, e.g. 108 by 108 pixels on a
        // 216-pixel tile; the null check skips this if measuring happens before inflation has
        // finished.
        if (tagView != null) {
            int specWidth = MeasureSpec.getSize(widthMeasureSpec);
            int specHeight = specWidth / 2;
            int widthSpec = MeasureSpec.makeMeasureSpec(specHeight, MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(specHeight, MeasureSpec.EXACTLY);
            tagView.measure(widthSpec, heightSpec);
        }
    }

    @Override
    public void setProgressVisible(boolean visible) {
        // INVISIBLE keeps the bar's space in the layout, unlike the check mark, which uses GONE.
        progressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setChooseVisible(boolean show) {
        chooseView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getId() {
        return viewId;
    }

    @Override
    public void setId(int id) {
        this.viewId = id;
    }

    public void setImageUrl(String url) {
        image.setImageUrl(url);
    }

    public void setTagIcon(int icon) {
        tagView.setImageResource(icon);
    }

    @Override
    public void setCoverVisible(boolean visible) {
        // INVISIBLE here as well, so hiding the cover never shifts the other children.
        coverView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

}
