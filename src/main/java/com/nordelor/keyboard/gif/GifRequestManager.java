/*
 * A Glide RequestManager whose every entry point returns GifRequestBuilder instead of the plain
 * RequestBuilder, so callers can chain the builder's own methods without casting. as() creates the
 * builder directly. The other as and load overrides call the superclass and narrow the type of its
 * result. setRequestOptions wraps plain options in GifRequestOptions, so the default options the
 * manager applies are of the type the builders expect.
 */
package com.nordelor.keyboard.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Glide's RequestManager whose requests are GifRequestBuilder (what Glide's annotation processor
 * would generate for GifGlideModule).
 */
public class GifRequestManager extends RequestManager {

    /**
     * The arguments go straight to RequestManager; GifRequestManagerFactory is where Glide builds
     * these.
     */
    public GifRequestManager(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
            @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    @CheckResult
    @NonNull
    public <ResourceType> GifRequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // The builder is tied to this manager, so requests started from it pause, resume and clear
        // with this manager's lifecycle.
        return new GifRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    @CheckResult
    @NonNull
    public GifRequestBuilder<Bitmap> asBitmap() {
        // The cast holds because RequestManager builds asBitmap's result through as(), which
        // returns a GifRequestBuilder here. The same reasoning covers the overrides that follow.
        return (GifRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    @CheckResult
    @NonNull
    public GifRequestBuilder<GifDrawable> asGif() {
        return (GifRequestBuilder<GifDrawable>) super.asGif();
    }

    @Override
    @CheckResult
    @NonNull
    public GifRequestBuilder<Drawable> asDrawable() {
        return (GifRequestBuilder<Drawable>) super.asDrawable();
    }

    @Override
    @CheckResult
    @NonNull
    public GifRequestBuilder<File> asFile() {
        return (GifRequestBuilder<File>) super.asFile();
    }

    @Override
    @CheckResult
    @NonNull
    public GifRequestBuilder<Drawable> load(@Nullable String string) {
        // load(String) starts from asDrawable(), so its result is a GifRequestBuilder of Drawable
        // as well.
        return (GifRequestBuilder<Drawable>) super.load(string);
    }

    @Override
    @CheckResult
    @NonNull
    public GifRequestBuilder<Drawable> load(@Nullable Uri uri) {
        return (GifRequestBuilder<Drawable>) super.load(uri);
    }

    @Override
    @CheckResult
    @NonNull
    public GifRequestBuilder<Drawable> load(@Nullable File file) {
        return (GifRequestBuilder<Drawable>) super.load(file);
    }

    @Override
    @CheckResult
    @NonNull
    public GifRequestBuilder<Drawable> load(@Nullable byte[] model) {
        return (GifRequestBuilder<Drawable>) super.load(model);
    }

    @Override
    @CheckResult
    @NonNull
    public GifRequestBuilder<Drawable> load(@Nullable Object model) {
        return (GifRequestBuilder<Drawable>) super.load(model);
    }

    @Override
    protected void setRequestOptions(@NonNull RequestOptions toSet) {
        // Options that are already GifRequestOptions are kept as they are. Anything else is copied
        // into a fresh GifRequestOptions by apply; for example, a plain RequestOptions with a
        // placeholder keeps that placeholder in the new object.
        if (toSet instanceof GifRequestOptions) {
            super.setRequestOptions(toSet);
        } else {
            super.setRequestOptions(new GifRequestOptions().apply(toSet));
        }
    }
}
