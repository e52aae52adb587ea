/*
 * Lists the user's withdrawal records as text rows. onCreate fetches the records from
 * NetProfitManager on the io scheduler and delivers them on the main thread. showRecords then
 * turns each record into a line in an ArrayAdapter. If the fetch fails, a failure toast is shown.
 * onDestroy disposes the subscription.
 */
package com.nordelor.keyboard.netprofit.withdraw;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cs.bd.luckydog.core.http.bean.RedeemRecord;
import com.nordelor.keyboard.netprofit.NetProfitManager;
import com.sylario.coolkeyboard.base.utils.ToastUtil;
import com.lezhuan.luckykeyboard.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The user's withdrawals (lucky-dog redeem records), newest as the server lists them.
 */
public class WithdrawHistoryActivity extends Activity {

    private ArrayAdapter<String> adapter;
    private Disposable disposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdraw_history_activity_layout);
        // The adapter starts with an empty list and is filled once the records arrive.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ((ListView) findViewById(R.id.withdraw_history_list)).setAdapter(adapter);
        findViewById(R.id.withdraw_history_back).setOnClickListener(v -> finish());
        // The request is sent off the main thread, but the list is only touched on the main
        // thread. The Disposable is kept so it can be cancelled when the activity is destroyed.
        disposable = NetProfitManager.getInstance().getWithdrawRecords()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showRecords, e -> ToastUtil.show(getString(R.string.withdraw_toast_fail)));
    }

    /**
     * Clears the rows first, so a repeat delivery replaces the list instead of adding to it. Each
     * row holds the goods name, the price and the time, formatted as year-month-day hour:minute in
     * the device locale.
     */
    private void showRecords(List<RedeemRecord> records) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        adapter.clear();
        for (RedeemRecord record : records) {
            adapter.add(record.getGoodsName() + "  " + record.getPrice() + "  "
                    + format.format(new Date(record.getTime())));
        }
    }

    @Override
    protected void onDestroy() {
        // Disposing ends a request that is still running, so showRecords never touches a destroyed
        // activity.
        if (disposable != null) {
            disposable.dispose();
        }
        super.onDestroy();
    }
}
