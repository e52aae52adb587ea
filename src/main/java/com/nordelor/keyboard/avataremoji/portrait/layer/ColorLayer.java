/*
 * Pushes color choices to other layers instead of drawing anything itself. update reads the color
 * for the given key from the portrait info and applies it, through the host's layer lookup, to the
 * hair, the skin layers (body, face, ear) or the eye layer. It owns no view, so getView returns
 * null and setVisible does nothing.
 */
package com.nordelor.keyboard.avataremoji.portrait.layer;

import android.view.View;

import com.nordelor.keyboard.avataremoji.data.PortraitInfo;
import com.nordelor.keyboard.avataremoji.portrait.PortraitHost;

public class ColorLayer implements Layer {
    PortraitHost host;
    String key;

    public ColorLayer(String key, PortraitHost host) {
        this.key = key;
        this.host = host;
    }

    /**
     * The key argument, not the key field, picks the branch, and an unknown key does nothing. A
     * layer missing from the host is skipped. The layer under "hair" must be a HairLayer and the
     * others ImageLayerViews, or the casts throw.
     */
    @Override
    public void update(String key, PortraitInfo info) {
        // A null or empty color reaches ImageLayerView.setColor, which then removes the tint.
        String color = info.get(key);
        switch (key) {
            case "haircolor":
                HairLayer hairLayer = (HairLayer) host.getLayer("hair");
                if (hairLayer != null) {
                    hairLayer.setColor(color);
                }
                break;
            case "facecolor":
                Layer bodyLayer = host.getLayer("body");
                if (bodyLayer != null) {
                    ((ImageLayerView)bodyLayer).setColor(color);
                }
                Layer faceLayer = host.getLayer("face");
                if (faceLayer != null) {
                    ((ImageLayerView) faceLayer).setColor(color);
                }
                Layer earLayer = host.getLayer("ear");
                if (earLayer != null) {
                    ((ImageLayerView) earLayer).setColor(color);
                }
                break;
            case "eyecolor":
                Layer eyeLayer = host.getLayer("eyes");
                if (eyeLayer != null) {
                    ((ImageLayerView) eyeLayer).setColor(color);
                }
                break;
        }
    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public void setVisible(boolean visible) {

    }
}
