// Stands in for me.panpf.sketch.SketchImageView (Sketch library), which no registry serves; images are
// loaded with Glide.
package me.panpf.sketch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import me.panpf.sketch.request.DisplayOptions;

/** An ImageView that shows an image from a URI with its display options. */
public class SketchImageView extends ImageView {

    private final DisplayOptions mOptions = new DisplayOptions();

    public SketchImageView(Context context) {
        super(context);
    }

    public SketchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SketchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DisplayOptions getOptions() {
        return mOptions;
    }

    /** Loads the image at the URI (URL, file path or content URI) into this view. */
    public void displayImage(String uri) {
        RequestOptions requestOptions = new RequestOptions();
        if (mOptions.getLoadingImage() != 0) {
            requestOptions = requestOptions.placeholder(mOptions.getLoadingImage());
        }
        RequestBuilder<?> request = mOptions.isDecodeGifImage()
                ? Glide.with(getContext()).load(uri)
                : Glide.with(getContext()).asBitmap().load(uri);
        request.apply(requestOptions).into(this);
    }
}
