package com.nordelor.keyboard.netprofit.signin;

/**
 * The sign-in cycle: the base coins of days 1 to 7 (as the calendar shows them) and the lucky-dog
 * event ids of a day's sign-in, its double and the seventh day's extra reward.
 */
public final class SignInConfig {

    public static final int[] REWARDS = SignInAdapter.REWARD_AMOUNTS;

    /** Event id of day N's sign-in is SIGN_IN_EVENT_BASE + N. */
    public static final int SIGN_IN_EVENT_BASE = 0;
    /** Event id of day N's double is DOUBLE_EVENT_BASE + N. */
    public static final int DOUBLE_EVENT_BASE = 7;
    /** Event id of the seventh day's extra reward. */
    public static final int EXTRA_EVENT = 15;

    private SignInConfig() {
    }
}
