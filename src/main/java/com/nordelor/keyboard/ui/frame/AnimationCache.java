/*
 * Keeps one process-wide static set of view animations. init stores the context and the transition
 * flag, loads fourteen animation resources into a map keyed by resource id, and builds eight
 * transitions through TransitionAnimations when transitions are enabled. getAnimation returns a
 * built transition for the eight ids that have one and otherwise falls back to the preloaded map.
 * release drops the context, the built transitions and the map contents, so lookups return null
 * until init runs again.
 */
package com.nordelor.keyboard.ui.frame;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.lezhuan.luckykeyboard.R;

import java.util.HashMap;
import java.util.Map;

public class AnimationCache {
    private static Context context;
    /**
     * Read on every getAnimation call, so flipping it switches sources without reinitialising; if
     * it is turned on after an init with transitions off, the built transitions are still null and
     * lookups fall back to the preloaded animations.
     */
    public static boolean enabled;
    /**
     * Filled only by init, and only while empty; emptied by release.
     */
    private static Map<Integer, Animation> animations = new HashMap<Integer, Animation>();

    /**
     * These eight are assigned together in init and cleared together in release, so they are
     * either all built or all null.
     */
    private static Animation keyboardUpOut = null;
    private static Animation keyboardUpIn = null;
    private static Animation keyboardDownOut = null;
    private static Animation keyboardDownIn = null;
    private static Animation pushLeftOut = null;
    private static Animation pushLeftIn = null;
    private static Animation pushRightOut = null;
    private static Animation pushRightIn = null;

    /**
     * Inflates a new Animation from resources on every call using the context saved by init;
     * nothing is cached here.
     */
    public static Animation loadAnimation(int id) {
        return AnimationUtils.loadAnimation(context, id);
    }

    private static void preloadAnimation(int id) {
        animations.put(id, loadAnimation(id));
    }

    public static void init(Context context, boolean transition) {
        enabled = transition;
        AnimationCache.context = context;
        // Only the first init, or the first one after release, fills the map. Later calls still
        // replace the context, but they keep the animations loaded with the earlier one.
        if (animations.size() <= 0) {
            preloadAnimation(R.anim.push_left_in);
            preloadAnimation(R.anim.push_right_in);
            preloadAnimation(R.anim.push_up_in);
            preloadAnimation(R.anim.push_down_in);
            preloadAnimation(R.anim.push_left_out);
            preloadAnimation(R.anim.push_right_out);
            preloadAnimation(R.anim.push_up_out);
            preloadAnimation(R.anim.push_down_out);
            preloadAnimation(R.anim.alpha_appearance);
            preloadAnimation(R.anim.alpha_disappearance);

            preloadAnimation(R.anim.keyboard_up_in);
            preloadAnimation(R.anim.keyboard_down_in);
            preloadAnimation(R.anim.keyboard_up_out);
            preloadAnimation(R.anim.keyboard_down_out);
        }

        // keyboardUpOut stands in for all eight because they are always built together; an init
        // with transitions on after an earlier one with them off builds them at that point.
        if (enabled && keyboardUpOut == null) {
            keyboardUpOut = TransitionAnimations.createKeyboardUpOut();
            keyboardUpIn = TransitionAnimations.createKeyboardUpIn();
            keyboardDownOut = TransitionAnimations.createKeyboardDownOut();
            keyboardDownIn = TransitionAnimations.createKeyboardDownIn();
            pushLeftOut = TransitionAnimations.createPushLeftOut();
            pushLeftIn = TransitionAnimations.createPushLeftIn();
            pushRightOut = TransitionAnimations.createPushRightOut();
            pushRightIn = TransitionAnimations.createPushRightIn();
        }
    }

    public static void release() {
        context = null;
        keyboardUpOut = null;
        keyboardUpIn = null;
        keyboardDownOut = null;
        keyboardDownIn = null;
        pushLeftOut = null;
        pushLeftIn = null;
        pushRightOut = null;
        pushRightIn = null;
        if (animations != null) {
            animations.clear();
        }
    }

    /**
     * Returns null for ids init does not load and for every id after release.
     */
    public static Animation getPreloadedAnimation(int id) {
        return animations.get(id);
    }

    /**
     * Example: with enabled true and id push_up_in, getSwitchAnimation has no case for it and
     * returns null, so the preloaded push_up_in animation is returned; alpha_appearance likewise
     * always comes from the map.
     */
    public static Animation getAnimation(int id) {
        if (enabled) {
            Animation tmp = getSwitchAnimation(id);
            if (tmp != null) return tmp;
        }
        return getPreloadedAnimation(id);
    }

    /**
     * Returns null for unlisted ids, and also for listed ids when the transitions were never built
     * or have been released.
     */
    public static Animation getSwitchAnimation(int id) {
        switch (id) {
            case R.anim.keyboard_up_out:
                return keyboardUpOut;
            case R.anim.keyboard_up_in:
                return keyboardUpIn;
            case R.anim.keyboard_down_out:
                return keyboardDownOut;
            case R.anim.keyboard_down_in:
                return keyboardDownIn;
            case R.anim.push_left_out:
                return pushLeftOut;
            case R.anim.push_left_in:
                return pushLeftIn;
            case R.anim.push_right_out:
                return pushRightOut;
            case R.anim.push_right_in:
                return pushRightIn;

            default:
                return null;
        }
    }
}
