/*
 * Gives views the app's styleable int arrays from R as constant fields, grouped into nested holder
 * classes by the kind of caller. Each holder and the outer class have a private constructor, so
 * only their static fields are used. Some names are aliases, with two fields pointing at the same
 * R array.
 */
package com.nordelor.keyboard.res;

import com.lezhuan.luckykeyboard.R;

/**
 * The styleable arrays that the views read, taken from R (res/values/attrs_base_a.xml). The views
 * read most of them by index: each array keeps the order of its declaration there.
 */
public final class StyleableIds {

    /**
     * Each field holds the same array object as R, not a copy, so an index into it follows the
     * attribute order R gives.
     */
    public static final int[] PluginTabContainer = R.styleable.PluginTabContainer;
    public static final int[] ProportionFrameLayout = R.styleable.ProportionFrameLayout;
    public static final int[] RotateView = R.styleable.RotateView;

    /** The arrays of the views, under the names the views give them. */
    public static final class StyleableAttrs {
        public static final int[] AD_CONTROL_CLOSE_VIEW = R.styleable.AdControlCloseView;
        public static final int[] ArrowPair = R.styleable.ArrowPair;
        public static final int[] CONTENT_FRAME = R.styleable.ContentFrame;
        public static final int[] CUSTOM_BANNER_AD_VIEW = R.styleable.CustomBannerAdView;
        public static final int[] FocusPicViewAttrs = R.styleable.FocusPicView;
        public static final int[] HorizontalProgressBar = R.styleable.HorizontalProgressBar;
        public static final int[] MAIN_KEYBOARD_VIEW = R.styleable.MainKeyboardView;
        /**
         * keyboardViewAttrs and MAIN_KEYBOARD_VIEW are the same array, so either name reads the
         * same indexes.
         */
        public static final int[] keyboardViewAttrs = R.styleable.MainKeyboardView;
        public static final int[] PreferenceItem = R.styleable.PreferenceItem;
        /**
         * PreferenceView is PreferenceItem's array under a second name, not a separate
         * declaration.
         */
        public static final int[] PreferenceView = R.styleable.PreferenceItem;
        public static final int[] ProgressBarCircular = R.styleable.ProgressBarCircular;
        public static final int[] ROUNDED_IMAGE_VIEW = R.styleable.RoundedImageView;
        public static final int[] Ripple = R.styleable.RippleView;
        /**
         * Ripple and RippleView both hold R.styleable.RippleView.
         */
        public static final int[] RippleView = R.styleable.RippleView;
        public static final int[] SCALE_LAYOUT = R.styleable.KeyboardScaleLayout;
        public static final int[] TaskItemView = R.styleable.TaskItemView;
        public static final int[] TranslucentScrollView = R.styleable.TranslucentScrollView;
        public static final int[] goodButton = R.styleable.GoodButton;
        public static final int[] keyboardAttrs = R.styleable.Keyboard;
        public static final int[] keyboardKey = R.styleable.KeyboardKey;
        public static final int[] roundedRelativeLayout = R.styleable.RoundedRelativeLayout;
        public static final int[] rowAttrs = R.styleable.KeyboardRow;
        public static final int[] themeShareCircleView = R.styleable.ThemeShareCircleView;

        private StyleableAttrs() {
        }
    }

    /** The arrays of the keyboard's XML. */
    public static final class Keyboard {
        /**
         * R.styleable.Keyboard_Key is a separate styleable from the KeyboardKey array in
         * StyleableAttrs.keyboardKey and is read with its own indexes.
         */
        public static final int[] KEY_ATTRS = R.styleable.Keyboard_Key;

        private Keyboard() {
        }
    }

    public static final class Styleable {
        /**
         * R.styleable.KeyboardView is a separate styleable from MainKeyboardView, held in
         * StyleableAttrs above.
         */
        public static final int[] KEYBOARD_VIEW = R.styleable.KeyboardView;
        public static final int[] keySound = R.styleable.keySound;

        private Styleable() {
        }
    }

    /**
     * Private, so StyleableIds is never instantiated and serves only through its static fields.
     */
    private StyleableIds() {
    }
}
