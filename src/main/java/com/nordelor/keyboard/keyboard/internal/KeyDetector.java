package com.nordelor.keyboard.keyboard.internal;

import com.nordelor.keyboard.ui.frame.DrawingContext;
import com.nordelor.keyboard.ui.frame.Key2;

/**
 * Finds the key under a touch point of a keyboard layout. A touch that moves stays on its key until
 * it is further than the hysteresis distance outside it.
 */
public class KeyDetector {
    private final float hysteresisDistance;
    private final float hysteresisDistanceForSlidingModifier;
    private DrawingContext drawingContext;
    private int correctionX;
    private float correctionY;

    public KeyDetector() {
        this(0f, 0f);
    }

    public KeyDetector(float hysteresisDistance, float hysteresisDistanceForSlidingModifier) {
        this.hysteresisDistance = hysteresisDistance;
        this.hysteresisDistanceForSlidingModifier = hysteresisDistanceForSlidingModifier;
    }

    /**
     * The layout to search; touch points are moved by the offsets first (the view's padding).
     */
    public void setKeyboard(DrawingContext drawingContext, int correctionX, float correctionY) {
        this.drawingContext = drawingContext;
        this.correctionX = correctionX;
        this.correctionY = correctionY;
    }

    public DrawingContext getDrawingContext() {
        return drawingContext;
    }

    public int getTouchX(int x) {
        return x + correctionX;
    }

    public int getTouchY(int y) {
        return (int) (y + correctionY);
    }

    public float getHysteresisDistance(boolean sliding) {
        return sliding ? hysteresisDistanceForSlidingModifier : hysteresisDistance;
    }

    /** The key under the point; the nearest key when the point is between keys; null outside. */
    public Key2 getKey(int x, int y) {
        if (drawingContext == null) {
            return null;
        }
        int touchX = getTouchX(x);
        int touchY = getTouchY(y);
        Key2 nearest = null;
        int nearestDistance = Integer.MAX_VALUE;
        for (Key2 key : drawingContext.getKeys()) {
            if (key.onTouch(touchX, touchY)) {
                return key;
            }
            int distance = key.squaredDistanceFrom(touchX, touchY);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = key;
            }
        }
        if (nearest != null && nearestDistance <= nearest.width * nearest.width) {
            return nearest;
        }
        return null;
    }

    public Key2 detectKey(int x, int y) {
        return getKey(x, y);
    }

    /** The codes of the keys near the point, nearest first, ending with -1. */
    public int[] getKeyCodes(int x, int y) {
        if (drawingContext == null) {
            return new int[]{-1};
        }
        Key2[] keys = drawingContext.getKeysAt(getTouchX(x), getTouchY(y));
        int[] codes = new int[keys.length + 1];
        for (int i = 0; i < keys.length; i++) {
            codes[i] = keys[i].codes != null && keys[i].codes.length > 0 ? keys[i].codes[0] : -1;
        }
        codes[keys.length] = -1;
        return codes;
    }
}
