/*
 * Contract for one portrait part: an optional view, an update for changed info, and visibility.
 */
package com.nordelor.keyboard.avataremoji.portrait.layer;

import android.view.View;

import com.nordelor.keyboard.avataremoji.data.PortraitInfo;

public interface Layer {
    View getView();
    void update(String key, PortraitInfo info);
    void setVisible(boolean visible);
}
