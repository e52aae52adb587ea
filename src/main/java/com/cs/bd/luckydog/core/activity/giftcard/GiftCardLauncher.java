/*
 * The gift-card screen builds the same text goods list as the cash-out screen through
 * CashOutLauncher.addGoodsList, only with its own tab number.
 */
package com.cs.bd.luckydog.core.activity.giftcard;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.cs.bd.luckydog.core.activity.cashout.CashOutLauncher;

import flow.frame.activity.ActivityFun;
import flow.frame.activity.FunActivity;

import java.util.List;

/**
 * The gift-card screen: the gift cards (tab 2), by their price in points.
 */
public class GiftCardLauncher extends FunActivity {
    /**
     * Tab number sent to SlotInfoRequest for gift-card goods.
     */
    static final int TAB = 2;

    public static void start(Context context) {
        launch(context, newIntent(context, GiftCardLauncher.class));
    }

    @Override
    protected void onCreateFuns(@NonNull Activity activity, @NonNull Context context, List<ActivityFun> funs) {
        super.onCreateFuns(activity, context, funs);
        CashOutLauncher.addGoodsList(funs, TAB);
    }
}
