/*
 * Entry screen for keyboard tests: it shows two preference items, and a click on either opens
 * KeyboardSettingTestItemActivity with an "entrance_id" extra of 1 for the test item or 2 for the
 * auto-test item. The receiving activity reads that number to choose its title and whether the run
 * uses hints, so the values sent here and the switch there must stay in step.
 */
package com.nordelor.keyboard.test.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.nordelor.keyboard.common.util.ScreenUtil;
import com.nordelor.keyboard.preferences.PreferenceOldActivity;
import com.nordelor.keyboard.preferences.view.PreferenceItemBaseView;
import com.lezhuan.luckykeyboard.R;

/**
 * 测试入口页面
 */
public class KeyboardSettingTestActivity extends PreferenceOldActivity implements View.OnClickListener {


    private Handler handler = new Handler();
    private PreferenceItemBaseView testItem;
    private PreferenceItemBaseView autoTestItem;

    /**
     * 重写的onCreate方法
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ScreenUtil.applyScreenSettings(this);

        setContentView(R.layout.preference_test_layout);

        testItem = (PreferenceItemBaseView) findViewById(R.id.test);

        // Both items share this activity as listener; onClick tells them apart by view id.
        testItem.setOnClickListener(this);

        autoTestItem = (PreferenceItemBaseView) findViewById(R.id.test_auto);

        autoTestItem.setOnClickListener(this);
    }

    /**
     * 这里处理点击事件的逻辑
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Stays null for any other view id, so the check below starts nothing for unknown clicks.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.test:
                intent = new Intent(this, KeyboardSettingTestItemActivity.class);
                // Read by ensureContentView in the item activity, where 1 selects the pref_test
                // title.
                intent.putExtra("entrance_id", 1);
                break;
            case R.id.test_auto:
                intent = new Intent(this, KeyboardSettingTestItemActivity.class);
                // 2 selects the pref_test_auto title, which also makes the item activity start its
                // runner in hint mode.
                intent.putExtra("entrance_id", 2);
                break;
            default:
                break;
        }

        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Empty body, so any result delivered here is dropped.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
    }
}
