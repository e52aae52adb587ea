// Stand-in for Android 16's android.app.wallpaper.WallpaperDescription, which Robolectric's WallpaperManager shadow names in its fields and methods; the SDK 35 framework the tests run on has no such class, so without it the shadow can't load and any WallpaperManager call fails.
package android.app.wallpaper;

import android.graphics.Rect;
import android.util.SparseArray;

/** A wallpaper's description: only its crop hints, the one member the shadow reads. */
public final class WallpaperDescription {

    private final SparseArray<Rect> cropHints = new SparseArray<>();

    public SparseArray<Rect> getCropHints() {
        return cropHints;
    }
}
