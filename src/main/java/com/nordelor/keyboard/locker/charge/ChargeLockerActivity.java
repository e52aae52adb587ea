/*
 * Shows the charge lock screen over the keyguard and closes it when LockerContentView reports an
 * unlock, a left swipe or a right swipe; state changes are ignored.
 */
package com.nordelor.keyboard.locker.charge;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.lezhuan.luckykeyboard.R;

/**
 * Hosts the charge lock screen over the keyguard; sliding it away (LockerContentView's unlock or
 * either swipe) closes it.
 */
public class ChargeLockerActivity extends Activity implements LockerContentView.LockerListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SHOW_WHEN_LOCKED lets this window draw above the keyguard without dismissing it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.charge_locker_layout);
        // The listener can only be set after setContentView, since findViewById finds the view
        // only once the layout is inflated.
        LockerContentView content = (LockerContentView) findViewById(R.id.locker_content);
        content.setListener(this);
    }

    @Override
    public void onUnlock() {
        finish();
    }

    @Override
    public void onStateChanged(int state) {
    }

    @Override
    public void onLeftSwipe() {
        finish();
    }

    @Override
    public void onRightSwipe() {
        finish();
    }
}
