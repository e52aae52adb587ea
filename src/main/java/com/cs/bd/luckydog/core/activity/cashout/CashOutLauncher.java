/*
 * The cash-out screen lists one tab's goods as plain text lines. A DataFun asks SlotInfoRequest
 * for the tab when it is created, formats the answer and passes it to the InfoViewFun in the same
 * list, found by getFun. GiftCardLauncher reuses the same list builder with its own tab.
 */
package com.cs.bd.luckydog.core.activity.cashout;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.cs.bd.luckydog.core.activity.base.DataFun;
import com.cs.bd.luckydog.core.activity.base.InfoViewFun;
import com.cs.bd.luckydog.core.http.api.SlotInfoRequest;
import com.cs.bd.luckydog.core.http.bean.GoodsItem;

import flow.frame.activity.ActivityFun;
import flow.frame.activity.FunActivity;
import flow.frame.util.callback.Callback;

import java.util.List;

/**
 * The cash-out screen: the goods paid out as money (tab 1), by their price in points.
 */
public class CashOutLauncher extends FunActivity {
    /**
     * Tab number sent to SlotInfoRequest for cash-out goods.
     */
    static final int TAB = 1;

    public static void start(Context context) {
        launch(context, newIntent(context, CashOutLauncher.class));
    }

    @Override
    protected void onCreateFuns(@NonNull Activity activity, @NonNull Context context, List<ActivityFun> funs) {
        super.onCreateFuns(activity, context, funs);
        addGoodsList(funs, TAB);
    }

    /** Shows the goods of a tab, each with its price in points (also the gift-card screen's). */
    public static void addGoodsList(List<ActivityFun> funs, final int tab) {
        // Put in the same list as the data part so that getFun can find it when the answer
        // arrives.
        funs.add(new InfoViewFun());
        funs.add(new DataFun() {
            @Override
            public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // A failed request shows a toast, and the callback runs on the main thread only
                // while the activity is alive.
                request(new SlotInfoRequest(tab), new Callback<Object>() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void onCall(Object goods) {
                        StringBuilder sb = new StringBuilder();
                        // The answer is expected to be a list of GoodsItem; it is cast without a
                        // check.
                        for (GoodsItem item : (List<GoodsItem>) goods) {
                            // One line per item, for example title "Card" at 500 points gives
                            // "Card  500".
                            sb.append(item.getTitle()).append("  ").append(item.getCreditPrice()).append('\n');
                        }
                        getFun(InfoViewFun.class).show(sb);
                    }
                });
            }
        });
    }
}
