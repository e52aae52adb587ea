/*
 * Holds the slot screen's layout, view id, string and drawable resources in nested groups named by
 * purpose. Slot code reads them from here instead of the raw R names, so renaming a resource only
 * changes this file. Every group is a holder of static constants with no behaviour.
 */
package com.cs.bd.luckydog.core;

/**
 * The resources of the slot screen, by what they are for.
 */
public final class Res {
    /**
     * Private, so the class only serves as a namespace and is never instantiated.
     */
    private Res() {
    }

    /**
     * Two layouts for the slot screen: the plain one and one that also has a score area.
     */
    public static final class Layouts {
        public static final int NORMAL = R.layout.lucky_slot_normal;
        public static final int WITH_SCORE = R.layout.lucky_slot_with_score;
    }

    /**
     * View ids looked up on the slot screen; the loading view's no-touch overlay is found through
     * noTouch.
     */
    public static final class Ids {
        public static final int slotContainer = R.id.lucky_slot_container;
        public static final int slotMachine = R.id.lucky_slot_machine;
        public static final int countDown = R.id.lucky_slot_count_down;
        public static final int title = R.id.lucky_slot_title;
        public static final int subtitle = R.id.lucky_slot_subtitle;
        public static final int prizeIcon = R.id.lucky_slot_prize_icon;
        public static final int noTouch = R.id.lucky_slot_no_touch;
        public static final int tip = R.id.lucky_slot_tip;
        public static final int leftLight = R.id.lucky_slot_left_light;
        public static final int rightLight = R.id.lucky_slot_right_light;
        public static final int close = R.id.lucky_slot_close;
        public static final int scoreLayout = R.id.lucky_slot_score_layout;
        public static final int scoreText = R.id.lucky_slot_score_text;
    }

    public static final class Strings {
        public static final int exitLabel = R.string.lucky_slot_exit;
        public static final int adToast = R.string.lucky_slot_ad_toast;
    }

    public static final class Drawables {
        public static final int coin = R.drawable.lucky_coin;
        public static final int dollar = R.drawable.lucky_dollar;
    }
}
