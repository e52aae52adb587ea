package com.nordelor.keyboard.avataremoji.portrait;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.nordelor.keyboard.avataremoji.data.PortraitInfo;
import com.nordelor.keyboard.avataremoji.emoji.EmojiSource;
import com.nordelor.keyboard.avataremoji.portrait.layer.Layer;
import com.nordelor.keyboard.avataremoji.portrait.layer.LayerFactory;
import com.nordelor.keyboard.avataremoji.portrait.layer.SceneLayer;
import com.nordelor.keyboard.avataremoji.portrait.layer.StyleLayer;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The portrait: one image layer per part, stacked in drawing order (back hair first, the famous
 * logo last), plus the layers that draw nothing themselves (hair, colours, scene, style). It
 * listens to its PortraitInfo and updates the layer of each changed part.
 */
public class PortraitView2 extends RelativeLayout implements PortraitHost, PortraitInfo.OnChangeListener {

    /** Image layers in drawing order. */
    private static final String[] IMAGE_LAYERS = {"hair_p2", "body", "ear", "face", "eyes", "eyebrow", "nose", "mouth", "hair_p1", "famous"};
    /** Made after the image layers: hair groups hair_p1/hair_p2, the colours tint them. */
    private static final String[] GROUP_LAYERS = {"hair", "facecolor", "eyecolor", "haircolor"};
    /** The parts a famous avatar's own pictures replace. */
    private static final String[] FAMOUS_HIDDEN = {"hair_p2", "ear", "face", "eyes", "eyebrow", "nose", "mouth"};

    private final Map<String, Layer> layers = new LinkedHashMap<>();
    private PortraitInfo info;
    private EmojiSource emojiSource;

    public PortraitView2(Context context) {
        super(context);
    }

    public PortraitView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPortraitInfo(PortraitInfo info) {
        if (this.info != null) {
            this.info.unregisterListener(this);
        }
        this.info = info;
        if (info == null) {
            return;
        }
        if (layers.isEmpty()) {
            for (String key : IMAGE_LAYERS) {
                layers.put(key, LayerFactory.create(getContext(), this, key, info));
            }
            for (String key : GROUP_LAYERS) {
                layers.put(key, LayerFactory.create(getContext(), this, key, info));
            }
            layers.put("scene", new SceneLayer(this));
            layers.put("style", new StyleLayer(this));
        }
        info.registerListener(this);
        refresh();
    }

    public PortraitInfo getPortraitInfo() {
        return info;
    }

    /** Shows the famous avatar's logo and long hair in place of the drawn face parts. */
    public void applyFamousAvatar() {
        for (String key : FAMOUS_HIDDEN) {
            Layer layer = layers.get(key);
            if (layer != null) {
                layer.setVisible(false);
            }
        }
        refresh();
    }

    public void setEmojiSource(EmojiSource emojiSource) {
        this.emojiSource = emojiSource;
    }

    @Override
    public EmojiSource getEmojiSource() {
        return emojiSource;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public Layer getLayer(String name) {
        return layers.get(name);
    }

    /** Updates every layer from the current info (scene and style changes need all of them). */
    @Override
    public void refresh() {
        if (info == null) {
            return;
        }
        for (Map.Entry<String, Layer> entry : layers.entrySet()) {
            String key = entry.getKey();
            if ("scene".equals(key) || "style".equals(key) || "hair".equals(key)) {
                continue;
            }
            entry.getValue().update(key, info);
        }
    }

    @Override
    public void onChanged(PortraitInfo info, String key, String newValue, String oldValue) {
        if ("gender".equals(key)) {
            refresh();
            return;
        }
        Layer layer = layers.get(key);
        if (layer != null) {
            layer.update(key, info);
        }
    }
}
