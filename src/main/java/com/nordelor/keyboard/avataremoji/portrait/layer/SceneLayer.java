/*
 * Reacts to a scene change by asking the host to refresh, and draws nothing itself. getView
 * returns null and setVisible does nothing.
 */
package com.nordelor.keyboard.avataremoji.portrait.layer;

import android.view.View;

import com.nordelor.keyboard.avataremoji.data.PortraitInfo;
import com.nordelor.keyboard.avataremoji.portrait.PortraitHost;

public class SceneLayer implements Layer {
    PortraitHost host;
    public SceneLayer(PortraitHost host) {
        this.host = host;
    }

    /**
     * The key and info are ignored; only the host refresh matters. A null host makes the call a
     * no-op.
     */
    @Override
    public void update(String key, PortraitInfo info) {
        if (host != null) {
            host.refresh();
        }
    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public void setVisible(boolean visible) {

    }

    public String getKey() {
        return "scene";
    }
}
