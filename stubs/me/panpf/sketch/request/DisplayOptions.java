// Stands in for me.panpf.sketch.request.DisplayOptions (Sketch library), which no registry serves.
package me.panpf.sketch.request;

/** How a SketchImageView shows an image: the placeholder while loading, and GIF decoding. */
public class DisplayOptions {

    private int mLoadingImage;
    private boolean mDecodeGifImage;

    public DisplayOptions setLoadingImage(int drawableResId) {
        mLoadingImage = drawableResId;
        return this;
    }

    public DisplayOptions setDecodeGifImage(boolean decodeGifImage) {
        mDecodeGifImage = decodeGifImage;
        return this;
    }

    public int getLoadingImage() {
        return mLoadingImage;
    }

    public boolean isDecodeGifImage() {
        return mDecodeGifImage;
    }
}
