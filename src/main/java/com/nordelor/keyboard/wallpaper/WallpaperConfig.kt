/*
 * Pairs a wallpaper type with a resource id; the service parses it from saved JSON on creation.
 */
package com.nordelor.keyboard.wallpaper

class WallpaperConfig(val type: Int, val resId: Int) {
    companion object {
        const val KEY_WALLPAPER_RES_DATA = "key_wallpaper_res_data"
        const val WALLPAPER_TYPE_GIF = 1
        const val WALLPAPER_TYPE_STATIC = 2
        const val WALLPAPER_TYPE_DYNAMIC = 3
    }
}
