/*
 * The credit detail screen chains two background requests. Credit info comes first and shows a
 * toast if it fails. Only then are redeem records fetched quietly. The text (points, cash and one
 * line per record) reaches the InfoViewFun only when both succeed. If the records fail, the
 * failure is only logged and the screen stays empty.
 */
package com.cs.bd.luckydog.core.activity.detail;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.cs.bd.luckydog.core.activity.base.DataFun;
import com.cs.bd.luckydog.core.activity.base.InfoViewFun;
import com.cs.bd.luckydog.core.http.api.CreditInfoRequest;
import com.cs.bd.luckydog.core.http.api.RedeemRecordRequest;
import com.cs.bd.luckydog.core.http.bean.CreditInfo;
import com.cs.bd.luckydog.core.http.bean.RedeemRecord;

import flow.frame.activity.ActivityFun;
import flow.frame.activity.FunActivity;
import flow.frame.util.callback.Callback;

import java.util.List;

/**
 * The credit detail screen: the user's points and cash, and their past redeems.
 */
public class DetailLauncher extends FunActivity {

    public static void start(Context context) {
        launch(context, newIntent(context, DetailLauncher.class));
    }

    @Override
    protected void onCreateFuns(@NonNull Activity activity, @NonNull Context context, java.util.List<ActivityFun> funs) {
        super.onCreateFuns(activity, context, funs);
        funs.add(new InfoViewFun());
        funs.add(new DataFun() {
            @Override
            public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // This runs first; the records request starts only from its success callback, so
                // credit is already set when the text is built.
                request(new CreditInfoRequest(), new Callback<CreditInfo>() {
                    @Override
                    public void onCall(final CreditInfo credit) {
                        // Quiet, so a failure here is only logged and no toast is shown.
                        requestQuietly(new RedeemRecordRequest(), new Callback<Object>() {
                            @Override
                            public void onCall(Object records) {
                                StringBuilder sb = new StringBuilder();
                                // Points and cash head the text, each shown as CreditInfo formats
                                // it.
                                sb.append("Points: ").append(credit.getCoinText()).append('\n');
                                sb.append("Cash: ").append(credit.getCashText()).append('\n');
                                @SuppressWarnings("unchecked")
                                List<RedeemRecord> list = (List<RedeemRecord>) records;
                                for (RedeemRecord r : list) {
                                    // Each redeem is shown as a deduction, for example a goods
                                    // named "Gift" at price 300 reads "Gift  -300".
                                    sb.append(r.getGoodsName()).append("  -").append(r.getPrice()).append('\n');
                                }
                                getFun(InfoViewFun.class).show(sb);
                            }
                        });
                    }
                });
            }
        });
    }
}
