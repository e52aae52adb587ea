package com.nordelor.keyboard.gif;

import com.bumptech.glide.request.RequestOptions;

/**
 * The options type of GifRequestBuilder (Glide's generated options class for GifGlideModule).
 */
public final class GifRequestOptions extends RequestOptions implements Cloneable {

    @Override
    public GifRequestOptions clone() {
        return (GifRequestOptions) super.clone();
    }
}
