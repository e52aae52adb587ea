/*
 * Maps each portrait part key to a drawable resource id, in a fixed order.
 */
package com.nordelor.keyboard.avataremoji;

import com.lezhuan.luckykeyboard.R;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PortraitCategories {

    /**
     * Filled once by the static initializer below when the class loads.
     */
    public static final Map<String, Integer> portraitParts;

    static {
        // LinkedHashMap keeps insertion order, so iteration runs from face through mouth over the
        // nine entries in the order written.
        portraitParts = new LinkedHashMap<String, Integer>();

        portraitParts.put("face", R.drawable.portrait_face);
        portraitParts.put("facecolor", R.drawable.portrait_facecolor);
        portraitParts.put("hair", R.drawable.portrait_hair);
        portraitParts.put("haircolor", R.drawable.portrait_haircolor);
        portraitParts.put("eyes", R.drawable.portrait_eyes);
        portraitParts.put("eyecolor", R.drawable.portrait_eyecolor);
        portraitParts.put("eyebrow", R.drawable.portarit_eyebrow);
        portraitParts.put("nose", R.drawable.portrait_nose);
        portraitParts.put("mouth", R.drawable.portrait_mouth);
    }

}
