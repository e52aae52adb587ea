/*
 * Builds a two-page pager whose first page is a CustomBackgroundFragment2 created with 1 (portrait
 * title) and whose second is one created with 2 (landscape title), with this fragment passed to
 * both as the BackgroundCallback. Two flags in the "StorePreference" preferences, mirrored in
 * portraitSet and landscapeSet, decide when showTab(1) and hideTab(1) are called. The flags are
 * restored when the view is created, set by onBackgroundApplied and onPageSelected, and each is
 * written only once. Activity results are split by request code and passed to one of the two
 * pages, and each page view is reported through StatisticsReporter.
 */
package com.nordelor.keyboard.shop.custombackground;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.nordelor.keyboard.shop.adapter.CustomBackgroundPagerAdapter;
import com.nordelor.keyboard.shop.sticker.BaseTabFragment;
import com.nordelor.keyboard.statistics.StatisticsReporter;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.List;

public class CustomBackgroundFragment3 extends BaseTabFragment implements BackgroundCallback {

    private SharedPreferences preferences;
    private boolean portraitSet;
    private boolean landscapeSet;

    public static Fragment newInstance() {
        return new CustomBackgroundFragment3();
    }

    private CustomBackgroundPagerAdapter pagerAdapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The preferences must be loaded before restoreSelection, which reads both flags from
        // them.
        preferences = getActivity().getSharedPreferences("StorePreference", Context.MODE_PRIVATE);
        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        // 竖屏
        fragments.add(CustomBackgroundFragment2.newInstance(1, getActivity(), this));
        titles.add(getActivity().getResources().getString(R.string.custom_background_portrait));
        // 横屏
        fragments.add(CustomBackgroundFragment2.newInstance(2, getActivity(), this));
        titles.add(getActivity().getResources().getString(R.string.custom_background_landscape));

        pagerAdapter = new CustomBackgroundPagerAdapter(getChildFragmentManager(), fragments, titles);
        setPagerAdapter(pagerAdapter);

        // Runs after setPagerAdapter so that showTab(1) acts on a pager that already holds both
        // pages; page 0 is reported at once because no page-selected event fires for the first
        // page.
        restoreSelection();
        reportPage(0);
    }

    private void restoreSelection() {
        portraitSet = preferences.getBoolean("setPortraitBackground", false);
        landscapeSet = preferences.getBoolean("enterLandscapeBackground", false);

        // showTab(1) is called only when the portrait flag is set and the landscape flag is not;
        // with neither flag set, or both set, nothing is called.
        if (portraitSet && !landscapeSet) {
            showTab(1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the last digit selects the page, the rest is the page's own request code
        int forwardId = requestCode % 10;
        int request = requestCode / 10;
        // Cancelled results are dropped and reach neither page.
        if (resultCode != Activity.RESULT_CANCELED) {
            if (forwardId == 1) {
                if (pagerAdapter != null)
                    pagerAdapter.getItem(0).onActivityResult(request, resultCode, data);
            } else {
                if (pagerAdapter != null)
                    pagerAdapter.getItem(1).onActivityResult(request, resultCode, data);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // The first time the second page is opened after the portrait flag is set, hideTab(1) is
        // called and the landscape flag is saved, so restoreSelection will not call showTab(1)
        // again.
        if (position == 1 && portraitSet) {
            hideTab(1);
            preferences.edit().putBoolean("enterLandscapeBackground", true).commit();
            landscapeSet = true;
        }
        reportPage(position);
    }

    @Override
    public void onBackgroundApplied(int position, boolean enabled) {
        // Only the first callback with position 1, while neither flag is set, saves the portrait
        // flag and calls showTab(1); later callbacks change nothing.
        if (position == 1 && !portraitSet && !landscapeSet) {
            preferences.edit().putBoolean("setPortraitBackground", true).commit();
            portraitSet = true;
            showTab(1);
        }
    }

    private void sendStatistic(String cid, String res) {
        StatisticsReporter.sendEvent(cid, "-1", res);
    }

    private void reportPage(int position) {
        // Position 0 sends result "31" and position 1 sends "32" under event "h000"; any other
        // position sends nothing.
        if (position == 0) {
            // 竖屏
            sendStatistic("h000", "31");
        } else if (position == 1) {
            // 横屏
            sendStatistic("h000", "32");
        }
    }
}
