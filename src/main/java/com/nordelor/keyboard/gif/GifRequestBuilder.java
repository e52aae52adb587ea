package com.nordelor.keyboard.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * RequestBuilder whose overrides return GifRequestBuilder, so chained calls keep this type; each
 * withX method calls the matching super method and casts the result.
 */
public class GifRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    GifRequestBuilder(Class<TranscodeType> transcodeClass, RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    GifRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Download-only requests keep this builder type, since the File builder is made from this one.
     */
    @Override
    protected GifRequestBuilder<File> getDownloadOnlyRequest() {
        return new GifRequestBuilder<>(File.class, this)
                .applyOptions(DOWNLOAD_ONLY_OPTIONS);
    }

    /**
     * If the current options are already GifRequestOptions they are changed in place; otherwise
     * the existing options are copied into a new GifRequestOptions first, so earlier settings are
     * kept.
     */
    @CheckResult
    @NonNull
    @SuppressWarnings("unchecked, CheckResult")
    public GifRequestBuilder<TranscodeType> diskCacheStrategy(
            @NonNull DiskCacheStrategy strategy) {
        if ((getMutableOptions()) instanceof GifRequestOptions) {
            requestOptions =
                    ((GifRequestOptions) getMutableOptions()).diskCacheStrategy(strategy);
        } else {
            requestOptions = new GifRequestOptions()
                    .apply(requestOptions)
                    .diskCacheStrategy(strategy);
        }
        return this;
    }

    /**
     * Applies the given options to this request.
     *
     * @param requestOptions The options to apply.
     * @return This request builder.
     */
    @CheckResult
    @NonNull
    public GifRequestBuilder<TranscodeType> applyOptions(@NonNull RequestOptions requestOptions) {
        // Calls super.apply directly, because apply in this class calls back into this method and
        // calling it again would recurse without end.
        return (GifRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    /**
     * Sets the request to run if the main request fails.
     *
     * @param errorRequestBuilder The error request, or null if no such request should be built.
     * @return This request builder.
     */
    @Override
    @NonNull
    @SuppressWarnings("unchecked")
    public GifRequestBuilder<TranscodeType> error(@Nullable RequestBuilder<TranscodeType> errorRequestBuilder) {
        // Goes through withErrorBuilder, which calls super.error; calling error on this class from
        // there would recurse.
        return withErrorBuilder(errorRequestBuilder);
    }

    /**
     * Sets a {@link com.bumptech.glide.load.Key} to be used as additional metadata to uniquely identify data for
     * caching.
     *
     * @param signature The non-null signature.
     * @return This request builder.
     */
    @CheckResult
    @NonNull
    @SuppressWarnings("unchecked, CheckResult")
    public GifRequestBuilder<TranscodeType> signature(@NonNull Key signature) {
        // Same copy-or-change step as diskCacheStrategy, so earlier options survive.
        if ((getMutableOptions()) instanceof GifRequestOptions) {
            requestOptions =
                    ((GifRequestOptions) getMutableOptions()).signature(signature);
        } else {
            requestOptions = new GifRequestOptions()
                    .apply(requestOptions)
                    .signature(signature);
        }
        return this;
    }

    /**
     * Sets a {@link RequestListener} for this request.
     *
     * @param requestListener The listener to set.
     * @return This request builder.
     */
    @CheckResult
    @NonNull
    @Override
    public GifRequestBuilder<TranscodeType> listener(@Nullable RequestListener<TranscodeType> requestListener) {
        // Calls withListener, which calls super.listener, so the override does not loop back into
        // itself.
        return withListener(requestListener);
    }


    /**
     * Applies the given {@link TransitionOptions} to the request.
     *
     * @param transitionOptions The set of options to apply.
     * @return This request builder.
     */
    @CheckResult
    @NonNull
    public GifRequestBuilder<TranscodeType> withTransition(@NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (GifRequestBuilder<TranscodeType>) super.transition(transitionOptions);
    }

    /**
     * Sets a {@link RequestListener} for this request.
     *
     * @param requestListener The listener to set.
     * @return This request builder.
     */
    @CheckResult
    @NonNull
    public GifRequestBuilder<TranscodeType> withListener(@Nullable RequestListener<TranscodeType> requestListener) {
        // Sets the listener through super.listener; appendListener adds another one instead.
        return (GifRequestBuilder<TranscodeType>) super.listener(requestListener);
    }

    /**
     * Adds a {@link RequestListener}; listeners added by repeated calls are called in sequence.
     *
     * @param requestListener The listener to add.
     * @return This request builder.
     */
    @CheckResult
    @NonNull
    @SuppressWarnings("unchecked")
    public GifRequestBuilder<TranscodeType> appendListener(@Nullable RequestListener<TranscodeType> requestListener) {
        return (GifRequestBuilder<TranscodeType>) super.addListener(requestListener);
    }

    /**
     * @see #error(RequestBuilder)
     */
    @NonNull
    public GifRequestBuilder<TranscodeType> withErrorBuilder(
            @Nullable RequestBuilder<TranscodeType> errorBuilder) {
        // Must call super.error and never error here, since error delegates to this method.
        return (GifRequestBuilder<TranscodeType>) super.error(errorBuilder);
    }


    /**
     * @see #thumbnail(RequestBuilder)
     */
    @CheckResult
    @NonNull
    public GifRequestBuilder<TranscodeType> withThumbnailBuilder(
            @Nullable RequestBuilder<TranscodeType> thumbnailRequest) {
        // Calls super.thumbnail; thumbnail in this class delegates here, so calling it would
        // recurse.
        return (GifRequestBuilder<TranscodeType>) super.thumbnail(thumbnailRequest);
    }


    /**
     * @see #thumbnail(RequestBuilder[])
     */
    @CheckResult
    @NonNull
    @SafeVarargs
    public final GifRequestBuilder<TranscodeType> withThumbnailBuilders(
            @Nullable RequestBuilder<TranscodeType>... thumbnailRequests) {
        return (GifRequestBuilder<TranscodeType>) super.thumbnail(thumbnailRequests);
    }

    /**
     * @see #thumbnail(float)
     */
    @CheckResult
    @NonNull
    public GifRequestBuilder<TranscodeType> withThumbnail(
            float sizeMultiplier) {
        // sizeMultiplier is handled by Glide's thumbnail(float); for example 0.25 asks for a
        // thumbnail at a quarter of the target size.
        return (GifRequestBuilder<TranscodeType>) super.thumbnail(sizeMultiplier);
    }

    /**
     * Sets the model to load.
     *
     * @param model The model to load.
     * @return This request builder.
     */
    @CheckResult
    @NonNull
    public GifRequestBuilder<TranscodeType> withModel(
            @Nullable Object model) {
        // Each load override calls its with method, and each with method calls super.load, so the
        // two must never call each other.
        return (GifRequestBuilder<TranscodeType>) super.load(model);
    }

    /**
     * @param bitmap The bitmap to load.
     * @return This request builder.
     */
    @CheckResult
    @NonNull
    public GifRequestBuilder<TranscodeType> withBitmap(@Nullable Bitmap bitmap) {
        return (GifRequestBuilder<TranscodeType>) super.load(bitmap);
    }

    /**
     * @param drawable The drawable to load.
     * @return This request builder.
     */
    @CheckResult
    @NonNull
    public GifRequestBuilder<TranscodeType> withDrawable(@Nullable Drawable drawable) {
        return (GifRequestBuilder<TranscodeType>) super.load(drawable);
    }

    /**
     * @param string The string to load.
     * @return This request builder.
     */
    @CheckResult
    @NonNull
    public GifRequestBuilder<TranscodeType> withString(@Nullable String string) {
        return (GifRequestBuilder<TranscodeType>) super.load(string);
    }

    /**
     * @param uri The uri to load.
     * @return This request builder.
     */
    @CheckResult
    @NonNull
    public GifRequestBuilder<TranscodeType> withUri(@Nullable Uri uri) {
        return (GifRequestBuilder<TranscodeType>) super.load(uri);
    }

    /**
     * @param file The file to load.
     * @return This request builder.
     */
    @CheckResult
    @NonNull
    public GifRequestBuilder<TranscodeType> withFile(@Nullable File file) {
        return (GifRequestBuilder<TranscodeType>) super.load(file);
    }

    /**
     * @param resourceId The resource id to load.
     * @return This request builder.
     */
    @CheckResult
    @NonNull
    @SuppressWarnings("unchecked")
    public GifRequestBuilder<TranscodeType> withResourceId(
            @DrawableRes @RawRes @Nullable Integer resourceId) {
        return (GifRequestBuilder<TranscodeType>) super.load(resourceId);
    }

    /**
     * @see #withModel(Object)
     */
    @Deprecated
    @CheckResult
    @SuppressWarnings("unchecked")
    public GifRequestBuilder<TranscodeType> withUrl(@Nullable URL url) {
        return (GifRequestBuilder<TranscodeType>) super.load(url);
    }

    /**
     * @see #withModel(Object)
     */
    @CheckResult
    @NonNull
    public GifRequestBuilder<TranscodeType> withBytes(@Nullable byte[] model) {
        return (GifRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    @CheckResult
    @NonNull
    public GifRequestBuilder<TranscodeType> thumbnail(float sizeMultiplier) {
        return withThumbnail(sizeMultiplier);
    }

    /**
     * @param resourceId The id of the resource to use as a placeholder.
     * @return This request builder.
     */
    @CheckResult
    @NonNull
    @SuppressWarnings("unchecked, CheckResult")
    public GifRequestBuilder<TranscodeType> placeholder(@DrawableRes int resourceId) {
        // Same copy-or-change step as diskCacheStrategy, keeping options set before.
        if ((getMutableOptions()) instanceof GifRequestOptions) {
            requestOptions =
                    ((GifRequestOptions) getMutableOptions()).placeholder(resourceId);
        } else {
            requestOptions = new GifRequestOptions()
                    .apply(requestOptions)
                    .placeholder(resourceId);
        }
        return this;
    }

    /**
     * @param skipMemoryCache true to skip memory cache
     * @return This request builder.
     */
    @SuppressWarnings("unchecked, CheckResult")
    @CheckResult
    @NonNull
    public GifRequestBuilder<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
        if ((getMutableOptions()) instanceof GifRequestOptions) {
            requestOptions =
                    ((GifRequestOptions) getMutableOptions()).skipMemoryCache(skipMemoryCache);
        } else {
            requestOptions = new GifRequestOptions()
                    .apply(requestOptions)
                    .skipMemoryCache(skipMemoryCache);
        }
        return this;
    }

    /**
     * Overrides the target width and height.
     */
    @SuppressWarnings("unchecked, CheckResult")
    @CheckResult
    @NonNull
    public GifRequestBuilder<TranscodeType> override(int width, int height) {
        // Uses Glide's override for width and height.
        if ((getMutableOptions()) instanceof GifRequestOptions) {
            requestOptions =
                    ((GifRequestOptions) getMutableOptions()).override(width, height);
        } else {
            requestOptions = new GifRequestOptions()
                    .apply(requestOptions)
                    .override(width, height);
        }
        return this;
    }

    @CheckResult
    @NonNull
    @SuppressWarnings("unchecked, CheckResult")
    public GifRequestBuilder<TranscodeType> dontTransition() {
        // Turns off transitions for this request only; animated decoding is left as it is.
        return withTransition(new GenericTransitionOptions<TranscodeType>().dontTransition());
    }

    @CheckResult
    @NonNull
    @Override
    public GifRequestBuilder<TranscodeType> thumbnail(
            @Nullable RequestBuilder<TranscodeType> thumbnailRequest) {
        return withThumbnailBuilder(thumbnailRequest);
    }

    @Override
    @CheckResult
    @NonNull
    @SuppressWarnings("unchecked")
    @SafeVarargs
    public final GifRequestBuilder<TranscodeType> thumbnail(
            @Nullable RequestBuilder<TranscodeType>... thumbs) {
        return withThumbnailBuilders(thumbs);
    }


    @Override
    @CheckResult
    @NonNull
    @SuppressWarnings("unchecked")
    public GifRequestBuilder<TranscodeType> transition(
            @NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return withTransition(transitionOptions);
    }

    @CheckResult
    @NonNull
    @Override
    public GifRequestBuilder<TranscodeType> addListener(@Nullable RequestListener<TranscodeType
            > requestListener) {
        return appendListener(requestListener);
    }


    @SuppressWarnings("unchecked")
    @Override
    @CheckResult
    @NonNull
    public GifRequestBuilder<TranscodeType> apply(@NonNull RequestOptions requestOptions) {
        // Delegates to applyOptions, which calls super.apply, so the two stay split.
        return applyOptions(requestOptions);
    }

    @NonNull
    @CheckResult
    @Override
    public GifRequestBuilder<TranscodeType> load(@Nullable Object model) {
        return withModel(model);
    }

    @CheckResult
    @NonNull
    @Override
    public GifRequestBuilder<TranscodeType> load(@Nullable Bitmap bitmap) {
        return withBitmap(bitmap);
    }

    @CheckResult
    @NonNull
    @Override
    public GifRequestBuilder<TranscodeType> load(@Nullable Drawable drawable) {
        return withDrawable(drawable);
    }

    @CheckResult
    @NonNull
    @Override
    public GifRequestBuilder<TranscodeType> load(@Nullable String string) {
        return withString(string);
    }

    @CheckResult
    @NonNull
    @Override
    public GifRequestBuilder<TranscodeType> load(@Nullable Uri uri) {
        return withUri(uri);
    }

    @CheckResult
    @NonNull
    @Override
    public GifRequestBuilder<TranscodeType> load(@Nullable File file) {
        return withFile(file);
    }

    @CheckResult
    @NonNull
    @Override
    public GifRequestBuilder<TranscodeType> load(@DrawableRes @RawRes @Nullable Integer resourceId) {
        return withResourceId(resourceId);
    }

    /**
     * @see #load(Object)
     */
    @SuppressWarnings("unchecked")
    @Override
    @Deprecated
    @CheckResult
    public GifRequestBuilder<TranscodeType> load(@Nullable URL url) {
        return withUrl(url);
    }

    /**
     * @see #load(Object)
     */
    @NonNull
    @CheckResult
    @Override
    public GifRequestBuilder<TranscodeType> load(@Nullable byte[] model) {
        return withBytes(model);
    }

    @CheckResult
    @Override
    public GifRequestBuilder<TranscodeType> clone() {
        // The cast holds because Object.clone keeps the runtime class, which is GifRequestBuilder
        // here.
        return (GifRequestBuilder<TranscodeType>)super.clone();
    }

}
