package com.nordelor.keyboard.gif;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module. Glide builds its request managers through
 * com.bumptech.glide.GeneratedAppGlideModuleImpl, which makes them GifRequestManager, the type
 * GlideHelper hands out.
 */
@GlideModule
public final class GifGlideModule extends AppGlideModule {

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
