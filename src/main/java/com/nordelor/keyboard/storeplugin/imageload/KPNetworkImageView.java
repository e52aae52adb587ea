package com.nordelor.keyboard.storeplugin.imageload;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;
import com.lezhuan.luckykeyboard.R;

/**
 * A store picture loaded from its url through the store's image loader, with the loading picture
 * shown until it arrives. A listener may take the loaded bitmap over (for example to round it).
 */
public class KPNetworkImageView extends NetworkImageView {

    public interface ImageLoadListener {
        /** True when the listener showed the bitmap itself. */
        boolean onBitmapLoaded(Bitmap bitmap);
    }

    private ImageLoadListener imageLoadListener;
    private boolean delivering;

    public KPNetworkImageView(Context context) {
        this(context, null);
    }

    public KPNetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KPNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setDefaultImageResId(R.drawable.image_loading_default);
    }

    public void setImageUrl(String url) {
        setImageUrl(url, ImageLoaderManager.getInstance().getImageLoader(getContext()));
    }

    public void setImageLoadListener(ImageLoadListener listener) {
        this.imageLoadListener = listener;
    }

    public void setShowDefaultImage(boolean show) {
        setDefaultImageResId(show ? R.drawable.image_loading_default : 0);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap != null && imageLoadListener != null && !delivering) {
            delivering = true;
            try {
                if (imageLoadListener.onBitmapLoaded(bitmap)) {
                    return;
                }
            } finally {
                delivering = false;
            }
        }
        super.setImageBitmap(bitmap);
    }
}
