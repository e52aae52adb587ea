/*
 * Copies view ids from the generated R.id class into constants of a class that cannot be
 * instantiated, so callers can reach layout views through one holder. Each constant is read from
 * its R.id counterpart, so it always holds the same int. If a view id is renamed or removed in a
 * layout, the matching line here must change too, or compilation fails.
 */
package com.nordelor.keyboard.generated.ids;

import com.lezhuan.luckykeyboard.R;

/** The view ids that the Kotlin screens look up, taken from R. */
public final class ViewIds {

    /**
     * The ad host views come first, then the buttons and the dialog groups, in alphabetical order
     * of the id names.
     */
    public static final int adContainer = R.id.adContainer;
    public static final int bottom_ad_container = R.id.bottom_ad_container;
    public static final int btn_back = R.id.btn_back;
    public static final int btn_start_scratch = R.id.btn_start_scratch;
    public static final int closeButton = R.id.closeButton;
    /**
     * The coin dialog ids belong together: its ad slot, coin text, counting button and Lottie
     * view.
     */
    public static final int coinDialogAdContainer = R.id.coinDialogAdContainer;
    public static final int coinDialogCoinText = R.id.coinDialogCoinText;
    public static final int coinDialogCountingButton = R.id.coinDialogCountingButton;
    public static final int coinDialogLottie = R.id.coinDialogLottie;
    /**
     * The double dialog ids follow the coin dialog pattern and add a double button and a tips
     * text.
     */
    public static final int doubleDialogAdContainer = R.id.doubleDialogAdContainer;
    public static final int doubleDialogCoinText = R.id.doubleDialogCoinText;
    public static final int doubleDialogCountingButton = R.id.doubleDialogCountingButton;
    public static final int doubleDialogDoubleButton = R.id.doubleDialogDoubleButton;
    public static final int doubleDialogLottie = R.id.doubleDialogLottie;
    public static final int doubleDialogTipsText = R.id.doubleDialogTipsText;
    public static final int et = R.id.et;
    public static final int gift_image_first = R.id.gift_image_first;
    public static final int gift_image_second = R.id.gift_image_second;
    public static final int gift_image_third = R.id.gift_image_third;
    public static final int loading_view = R.id.loading_view;
    public static final int root = R.id.root;
    public static final int rule_text = R.id.rule_text;
    public static final int scratch_time_text = R.id.scratch_time_text;
    public static final int scratch_view = R.id.scratch_view;
    public static final int top_container = R.id.top_container;
    public static final int user_icon_text = R.id.user_icon_text;

    /**
     * The private constructor keeps the class a constants-only holder.
     */
    private ViewIds() {
    }
}
