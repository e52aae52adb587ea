package com.nordelor.keyboard.avataremoji.emoji;

import android.graphics.Bitmap;

/**
 * The pictures of one scene's emoji parts, as the portrait host hands them to its layers: part ids
 * 1 eyes, 2 eyebrow, 3 nose, 4 mouth. Null where the scene has no picture for the part.
 */
public interface EmojiSource {
    Bitmap getBitmap(int part);
}
