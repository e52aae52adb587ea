package com.nordelor.keyboard.netprofit.signin;

/**
 * Whether the user has signed in a whole 7-day cycle in a row.
 */
public final class SignInHelper {

    private SignInHelper() {
    }

    public static boolean isSignInCompleted() {
        return SignInManager.load().getSignDays() >= SignInConfig.REWARDS.length;
    }
}
