/*
 * Glide's generated module, which forwards every setup call to one GifGlideModule built once when
 * Glide creates this class. Options, component registration and the manifest-parsing choice all
 * come from that module, no module classes are excluded, and request managers come from the GIF
 * factory.
 */
package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.nordelor.keyboard.gif.GifGlideModule;
import com.nordelor.keyboard.gif.GifRequestManagerFactory;

import java.util.Collections;
import java.util.Set;

/**
 * What Glide's annotation processor generates for com.nordelor.keyboard.gif.GifGlideModule; Glide
 * finds it by this name.
 */
@SuppressWarnings("deprecation")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final GifGlideModule appGlideModule;

    GeneratedAppGlideModuleImpl() {
        // Built once here, so every delegated call reaches the same module instance.
        appGlideModule = new GifGlideModule();
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    @NonNull
    public Set<Class<?>> getExcludedModuleClasses() {
        // Empty, so no manifest-declared module is skipped on account of this module.
        return Collections.emptySet();
    }

    @Override
    @NonNull
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // Each call builds a new factory; none is cached here.
        return new GifRequestManagerFactory();
    }
}
