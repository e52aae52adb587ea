package com.nordelor.keyboard.preferences;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.TextView;

import com.nordelor.keyboard.common.util.AppUtils;
import com.lezhuan.luckykeyboard.R;

import java.util.Calendar;

public class KeyboardSettingAboutUsActivity extends PreferenceNewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only landscape and portrait are handled; any other orientation value leaves the content
        // view unset before showVersionInfo runs.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.preference_about_us_landscape_layout);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.preference_about_us_layout);
        }
        showVersionInfo();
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // setContentView replaces the whole view tree, so the texts set earlier are lost and
        // showVersionInfo has to run again afterwards.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.preference_about_us_landscape_layout);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.preference_about_us_layout);
        }
        showVersionInfo();
    }

    private void showVersionInfo() {
        TextView version = (TextView) findViewById(R.id.version_name);
        version.setText(AppUtils.getVersionName(this));
        TextView text = (TextView) findViewById(R.id.text_copyright);
        Calendar cal = Calendar.getInstance();
        int y = cal.get(Calendar.YEAR);
        // The year comes from a Calendar in the default time zone, read each time the layout is
        // inflated, and is passed to the copy_right pattern as a String.
        String textCopyRight = String.format(getString(R.string.copy_right), String.valueOf(y));

        text.setText(textCopyRight);
    }

}
