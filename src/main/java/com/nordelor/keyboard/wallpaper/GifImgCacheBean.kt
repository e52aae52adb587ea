package com.nordelor.keyboard.wallpaper

/** One frame of the GIF wallpaper: its drawable and the key its decoded bitmap is cached under. */
class GifImgCacheBean(val key: String, val resId: Int)
