/*
 * Treats hair as two image layers, front "hair_p1" and back "hair_p2", which are looked up on the
 * host once. Updates and colors are forwarded to both of them.
 */
package com.nordelor.keyboard.avataremoji.portrait.layer;

import android.view.View;

import com.nordelor.keyboard.avataremoji.data.PortraitInfo;
import com.nordelor.keyboard.avataremoji.portrait.PortraitHost;

public class HairLayer implements Layer {
    ImageLayerView frontLayer;
    ImageLayerView backLayer;

    /**
     * Both sub-layers must already be registered with the host when this is built; otherwise the
     * fields stay null and update or setColor throws.
     */
    public HairLayer(PortraitHost host) {
        frontLayer = (ImageLayerView) host.getLayer("hair_p1");
        backLayer = (ImageLayerView) host.getLayer("hair_p2");
    }

    @Override
    public void update(String key, PortraitInfo info) {
        // Each sub-layer gets its own name as the key, because ImageLayerView.update ignores any
        // key other than its layer name, and the incoming "hair" would be ignored.
        frontLayer.update(frontLayer.getLayerName(), info);
        backLayer.update(backLayer.getLayerName(), info);
    }

    public void setColor(String color) {

        this.frontLayer.setColor(color);
        this.backLayer.setColor(color);

    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public void setVisible(boolean visible) {

    }
}
