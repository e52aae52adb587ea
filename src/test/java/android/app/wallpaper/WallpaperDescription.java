package android.app.wallpaper;

/**
 * For the tests only: Robolectric's WallpaperManager shadow has methods that take this API 36
 * class, which android-all 35 lacks, so loading the shadow (any WallpaperManager.getInstance, e.g.
 * ActivateController.isLiveWallpaperSet from the coin tab) failed with NoClassDefFoundError.
 */
public final class WallpaperDescription {
}
