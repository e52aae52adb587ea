/*
 * Creates the layer object for a portrait key. Color keys get a ColorLayer, "hair" gets a
 * HairLayer, and any other key gets an ImageLayerView that is laid out and added to the host's
 * PortraitView2. The body view carries a fixed id, and every other image layer aligns its top to
 * that id, so all image parts are positioned relative to the body.
 */
package com.nordelor.keyboard.avataremoji.portrait.layer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.nordelor.keyboard.avataremoji.data.PortraitInfo;
import com.nordelor.keyboard.avataremoji.portrait.PortraitHost;
import com.nordelor.keyboard.avataremoji.portrait.PortraitView2;
import com.lezhuan.luckykeyboard.R;

public class LayerFactory {


    /**
     * host.getView() must be a PortraitView2, because the cast runs even for keys that add no
     * view. A HairLayer must be created after the hair_p1 and hair_p2 layers exist, since its
     * constructor looks them up. Image views are added in call order, and later ones draw above
     * earlier ones.
     */
    public static Layer create(Context context, PortraitHost host, String key, PortraitInfo info) {
        PortraitView2 view2 = (PortraitView2) host.getView();
        switch (key) {
            case "facecolor":
            case "eyecolor":
            case "haircolor":
                return new ColorLayer(key, host);
            case "hair":
                return new HairLayer(host);
            default:
                ImageLayerView layerView = new ImageLayerView(context, key, host);
                if ("body".equals(key)) {
                    applyBodyLayout(layerView);
                } else {
                    applyBelowBody(layerView);
                }
                view2.addView(layerView);
                return layerView;
        }
    }

    /**
     * The body is centered horizontally and pinned to the parent's bottom edge.
     */
    private static void applyBodyLayout(View v) {
        RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bodyParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bodyParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        v.setId(R.id.avatar_body_layer);
        v.setLayoutParams(bodyParams);
    }

    /**
     * Other parts are centered horizontally and share the body's top edge.
     */
    private static void applyBelowBody(View v) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.avatar_body_layer);
        v.setLayoutParams(params);
    }
}
