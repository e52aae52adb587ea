/*
 * Contract for whatever hosts a portrait: it exposes its view, named layers, an emoji source and a
 * refresh call.
 */
package com.nordelor.keyboard.avataremoji.portrait;

import android.view.View;

import com.nordelor.keyboard.avataremoji.emoji.EmojiSource;
import com.nordelor.keyboard.avataremoji.portrait.layer.Layer;

public interface PortraitHost {
    View getView();

    Layer getLayer(String name);

    void refresh();

    EmojiSource getEmojiSource();
}
