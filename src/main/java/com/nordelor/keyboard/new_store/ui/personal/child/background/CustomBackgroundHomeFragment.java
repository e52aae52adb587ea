/*
 * Shows the custom keyboard background pages. In single-page mode, as BackgroundUtil reports it,
 * there is one portrait page and the tab bar is hidden; otherwise there are portrait and landscape
 * pages with a visible tab bar. Page changes go to the tab container, are reported as statistics,
 * and set the store plugin's stat source by position. Two flags in the StorePreference file drive
 * a new badge on the landscape tab: it appears once a portrait background is applied and is gone
 * for good after the first visit to the landscape tab. Activity results go to one of the pages by
 * the last digit of the request code.
 */
package com.nordelor.keyboard.new_store.ui.personal.child.background;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.nordelor.keyboard.CoolKeyboard;
import com.nordelor.keyboard.shop.adapter.CustomBackgroundPagerAdapter;
import com.nordelor.keyboard.shop.custombackground.BackgroundCallback;
import com.nordelor.keyboard.shop.custombackground.BackgroundUtil;
import com.nordelor.keyboard.shop.custombackground.CustomBackgroundFragment;
import com.nordelor.keyboard.shop.custombackground.CustomBackgroundFragment2;
import com.nordelor.keyboard.statistics.StatisticsReporter;
import com.nordelor.keyboard.storeplugin.StorePluginManager;
import com.nordelor.keyboard.storeplugin.view.PluginTabContainer;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.sylario.coolkeyboard.base.base.BaseFragment;
import com.sylario.coolkeyboard.base.mvp.BasePresenter;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.List;

public class CustomBackgroundHomeFragment extends BaseFragment implements ViewPager.OnPageChangeListener
        , BackgroundCallback {

    /**
     * Turns on onPageSelected logging only when DebugLog output is enabled.
     */
    public static final boolean DEBUG = !DebugLog.isLogDisabled();
    private CustomBackgroundPagerAdapter pagerAdapter;
    private PluginTabContainer tabContainer;
    private ViewPager viewPager;
    private int currentPosition = 0;
    /**
     * Mirror the setPortraitBackground and enterLandscapeBackground preferences so callbacks can
     * check them without reading storage.
     */
    private boolean hasPortraitBackground, enteredLandscape;
    private SharedPreferences preferences;


    public static CustomBackgroundHomeFragment newInstance() {
        CustomBackgroundHomeFragment fragment = new CustomBackgroundHomeFragment();
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_keyboard_background_layout;
    }

    @Override
    protected void initView() {
        viewPager = (ViewPager) getContentView().findViewById(R.id.tabview_viewpager);
        viewPager.setOnPageChangeListener(this);
        tabContainer = (PluginTabContainer) getContentView().findViewById(R.id.tabview_pager_tab_container);
    }

    @Override
    protected void initData() {
        setupPages();
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    /**
     * Needs viewPager and tabContainer from initView. Child pages get 1 for portrait and 2 for
     * landscape, and receive this fragment as their BackgroundCallback.
     */
    protected void setupPages() {
        preferences = getActivity().getSharedPreferences("StorePreference", Context.MODE_PRIVATE);
        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();

        if(BackgroundUtil.isSinglePageMode(getContext())){
            fragments.add(CustomBackgroundFragment.newInstance(1, this));
            titles.add(getActivity().getResources().getString(R.string.custom_background_portrait));
            tabContainer.setVisibility(View.GONE);
        }else {
            fragments.add(CustomBackgroundFragment2.newInstance(1, getActivity(), this));
            titles.add(getActivity().getResources().getString(R.string.custom_background_portrait));

            fragments.add(CustomBackgroundFragment2.newInstance(2, getActivity(), this));
            titles.add(getActivity().getResources().getString(R.string.custom_background_landscape));
            tabContainer.setVisibility(View.VISIBLE);
        }

        pagerAdapter = new CustomBackgroundPagerAdapter(getChildFragmentManager(), fragments, titles);

        setPagerAdapter(pagerAdapter);
        // Runs after the adapter is set so the badge lands on an existing tab, and after
        // preferences is assigned above, which it reads.
        restoreSettings();

        currentPosition = 0;
        reportStatistic("h000");
        // currentPosition was just reset to 0, so this always sets source 31 here.
        StorePluginManager.getInstance().setStatSource(currentPosition == 0 ? "31" : "32");
    }

    @Override
    public void onResume() {
        super.onResume();
        // stateTrace may be null, so the current page marker is set only when it exists.
        if (CoolKeyboard.stateTrace != null) {
            CoolKeyboard.stateTrace.currentPage = 6;
        }
    }

    public void setPagerAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);

        tabContainer.setViewPager(viewPager);
        // Selects tab 0 on the container directly, since setting the adapter does not fire
        // onPageSelected for the first page.
        tabContainer.onPageSelected(0);
        viewPager.setCurrentItem(0);
    }


    private void restoreSettings() {
        hasPortraitBackground = preferences.getBoolean("setPortraitBackground", false);
        enteredLandscape = preferences.getBoolean("enterLandscapeBackground", false);

        // The badge shows only while a portrait background exists and the landscape tab has never
        // been opened.
        if (hasPortraitBackground && !enteredLandscape) {
            showTabAt(1);
        }
    }

    public void showTabAt(int index) {
        if (tabContainer != null) {
            tabContainer.setNewBadgeVisibility(index, View.VISIBLE);
        }
    }

    public void hideTabAt(int index) {
        if (tabContainer != null) {
            tabContainer.setNewBadgeVisibility(index, View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        tabContainer.onPageScrollStateChanged(state);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        tabContainer.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        if (DEBUG) {
            DebugLog.log("CustomBackgroundHomeFragment", "onPageSelected:" + position);
        }
        tabContainer.onPageSelected(position);

        // First visit to the landscape tab after a portrait background was applied: the badge is
        // hidden and the visit is saved. commit writes synchronously, so the flag is stored before
        // the method goes on.
        if (position == 1 && hasPortraitBackground) {
            // 已经设置过竖屏背景了，进入了横屏tab。更新持久化数据
            hideTabAt(1);
            preferences.edit().putBoolean("enterLandscapeBackground", true).commit();
            enteredLandscape = true;
        }

        currentPosition = position;
        reportStatistic("h000");
        StorePluginManager.getInstance().setStatSource(currentPosition == 0 ? "31" : "32");
    }

    @Override
    public void onBackgroundApplied(int position, boolean isCustom) {
        // 首次设置竖屏背景后，显示横屏tab的badge
        if (position == 1 && !hasPortraitBackground && !enteredLandscape) {
            // Runs at most once, since hasPortraitBackground is then true. No badge appears if the
            // landscape tab was already visited.
            preferences.edit().putBoolean("setPortraitBackground", true).commit();
            hasPortraitBackground = true;
            showTabAt(1);
        }
    }

    /*
    * requestCode 的个位表示页面（1 为第一页，其他为第二页），其余部分作为子页面的 requestCode 传递。
    * */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Example: requestCode 231 gives localCode 1 and rightCode 23, so page 0 receives 23; 232
        // or 230 send 23 to page 1 instead.
        int localCode = requestCode % 10;
        int rightCode = requestCode / 10;
        // A result code of 0, Activity.RESULT_CANCELED, is passed to neither page.
        if (resultCode != 0) {
            if (localCode == 1) {
                if (pagerAdapter != null) {
                    pagerAdapter.getItem(0).onActivityResult(rightCode, resultCode, data);
                }
            } else {
                if (pagerAdapter != null) {
                    pagerAdapter.getItem(1).onActivityResult(rightCode, resultCode, data);
                }
            }
        }
    }


    private void reportStatistic(String type) {
        // Only positions 0 and 1 report, with the same tag that onPageSelected sets as the stat
        // source.
        if (currentPosition == 0) {
            StatisticsReporter.upload(type, "-1", "31");
        } else if (currentPosition == 1) {
            StatisticsReporter.upload(type, "-1", "32");
        }
    }
}
