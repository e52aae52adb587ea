/*
 * Splits the item's preview string into picture addresses once, in the constructor, and gives the
 * pager one image view a page, each mapped back to a picture by position modulo the picture count.
 * One tap handler serves two uses. With a page listener set, a tap closes the full-screen pager at
 * that picture. Without one, it asks the inherited preview listener to open that picture.
 */
package com.nordelor.keyboard.storeplugin.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nordelor.keyboard.storeplugin.bean.AppInfoBean;
import com.nordelor.keyboard.storeplugin.imageload.KPNetworkImageView;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The preview pictures of a store item (its preview addresses, comma separated) as pages. Infinite:
 * the pages go round. A tap on a page asks the
 * detail page for the full-screen preview, or closes the full-screen preview.
 */
public class PreviewPagerAdapter extends BasePreviewAdapter {

    private static final int LOOP_FACTOR = 1000;

    private final Context context;
    private final AppInfoBean appInfo;
    private final List<String> urls = new ArrayList<>();
    private boolean infinite = true;
    private boolean autoPlay = true;
    private com.nordelor.keyboard.storeplugin.adapter.PreviewPageListener pageListener;

    public PreviewPagerAdapter(Context context, AppInfoBean appInfo) {
        this.context = context;
        this.appInfo = appInfo;
        if (appInfo != null && !TextUtils.isEmpty(appInfo.getPreview())) {
            // Blank pieces are dropped and the rest trimmed, so "a.png, ,b.png," gives two
            // addresses.
            for (String url : appInfo.getPreview().split(",")) {
                if (!TextUtils.isEmpty(url.trim())) {
                    urls.add(url.trim());
                }
            }
        }
    }

    public AppInfoBean getAppInfo() {
        return appInfo;
    }

    public void setInfinite(boolean infinite) {
        this.infinite = infinite;
        // The page count depends on this flag, so the pager is told to count again.
        notifyDataSetChanged();
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setPageListener(com.nordelor.keyboard.storeplugin.adapter.PreviewPageListener listener) {
        this.pageListener = listener;
    }

    /** The number of pictures (the pages of an infinite pager go round them). */
    public int getPictureCount() {
        return urls.size();
    }

    @Override
    public int getCount() {
        // Example: three pictures give 3000 pages, and page 1502 shows picture 1502 % 3 = 2; with
        // zero or one picture the count is the picture count, so a lone picture does not wrap.
        return infinite && urls.size() > 1 ? urls.size() * LOOP_FACTOR : urls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the image view itself as the page's key, so identity is the
        // whole test.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        KPNetworkImageView imageView = new KPNetworkImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setDefaultImageResId(R.drawable.store_preview_default);
        imageView.setImageUrl(urls.get(position % urls.size()));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the pager page; the modulo turns it into the picture index
                // reported to the listeners.
                int index = position % urls.size();
                if (pageListener != null) {
                    pageListener.onPreviewClosed(index);
                } else if (previewListener != null) {
                    previewListener.onPreviewRequested(index);
                }
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
