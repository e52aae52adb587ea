/*
 * Hosts the custom background section: a pager with either one portrait page or portrait and
 * landscape pages, plus a tab strip kept in step with it. Each page starts its gallery, camera and
 * crop activities through this fragment. onActivityResult splits the request code and forwards the
 * result to the page for that orientation. Two flags in the StorePreference settings, updated by
 * onBackgroundApplied and onPageSelected, show a new badge on the landscape tab after the first
 * portrait background is set, until that tab is opened. Page changes also set the statistics
 * source: 31 for the first page and 32 for the second.
 */
package com.nordelor.keyboard.shop.custombackground;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;

import com.nordelor.keyboard.CoolKeyboard;
import com.nordelor.keyboard.shop.adapter.CustomBackgroundPagerAdapter;
import com.nordelor.keyboard.shop.sticker.BaseShopFragment;
import com.nordelor.keyboard.statistics.StatisticsReporter;
import com.nordelor.keyboard.storeplugin.StorePluginManager;
import com.nordelor.keyboard.storeplugin.view.PluginTabContainer;
import com.nordelor.keyboard.storeplugin.view.PluginTitleBar;
import com.nordelor.keyboard.theme.ThemeSettings;
import com.nordelor.keyboard.ui.facekeyboard.FaceStickerDataManager;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.List;

public class CustomBackgroundHomeFragment extends BaseShopFragment implements ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener, BackgroundCallback, PluginTitleBar.ActionListener {

    public static final boolean DEBUG = !DebugLog.isDebugEnabled();
    private ViewPager viewPager;
    private PluginTabContainer tabContainer;
    private CustomBackgroundPagerAdapter pagerAdapter;
    private SharedPreferences preferences;
    private boolean isPortraitBackgroundSet, isLandscapeBackgroundSet;
    private int currentPage = 0;
    private boolean isFirstCameraClick = true;

    public static CustomBackgroundHomeFragment newInstance() {
        CustomBackgroundHomeFragment fragment = new CustomBackgroundHomeFragment();
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isFirstCameraClick = ThemeSettings.getBoolean(context.getApplicationContext(),
                "isFirstClickCameraIcon", true, "theme_phone");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tabview_layout;
    }

    @Override
    protected void initData() {
        // The title tabs, pager and tab strip are set up before setupPages, which uses
        // tabContainer.
        showTabs(null, true, this);
        viewPager = (ViewPager) containerView.findViewById(R.id.tabview_viewpager);
        viewPager.setOnPageChangeListener(this);
        tabContainer = (PluginTabContainer) containerView.findViewById(R.id.tabview_pager_tab_container);
        setupPages();
    }

    /**
     * Single-page mode creates only a portrait page and hides the tab strip; otherwise two
     * CustomBackgroundFragment2 pages are made. Every page gets this fragment as its host, so its
     * activity results and background callbacks come here.
     */
    protected void setupPages() {
        preferences = getActivity().getSharedPreferences("StorePreference", 0);
        List<Fragment> fragments = new ArrayList<Fragment>();
        List<String> titles = new ArrayList<String>();
        if (BackgroundUtil.isSinglePageMode(getContext())) {
            fragments.add(CustomBackgroundFragment.newInstance(Configuration.ORIENTATION_PORTRAIT,
                    getActivity(), this));
            titles.add(getActivity().getResources().getString(R.string.custom_background_portrait));
            tabContainer.setVisibility(View.GONE);
        } else {
            fragments.add(CustomBackgroundFragment2.newInstance(Configuration.ORIENTATION_PORTRAIT,
                    getActivity(), this));
            titles.add(getActivity().getResources().getString(R.string.custom_background_portrait));
            fragments.add(CustomBackgroundFragment2.newInstance(Configuration.ORIENTATION_LANDSCAPE,
                    getActivity(), this));
            titles.add(getActivity().getResources().getString(R.string.custom_background_landscape));
            tabContainer.setVisibility(View.VISIBLE);
        }
        pagerAdapter = new CustomBackgroundPagerAdapter(getChildFragmentManager(), fragments, titles);
        setPagerAdapter(pagerAdapter);

        // Runs after setPagerAdapter, so the tab strip is already bound to the pager when the
        // badge is shown.
        restoreBackgroundState();

        currentPage = 0;
        trackEvent("h000");
        StorePluginManager.getInstance().setStatSource((currentPage == 0) ? "31" : "32");
    }

    @Override
    public void onPageReady() {
        host.setTitle(context.getResources().getString(R.string.L3_CustomTheme_Main).toUpperCase());
        host.getTitleBar().setActionListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (CoolKeyboard.stateTrace != null) {
            CoolKeyboard.stateTrace.stateCode = 6;
        }
        // The first popup menu gets the tab list with or without the sticker entry, depending on
        // device support.
        if (FaceStickerDataManager.isStickerSupported()) {
            showFirstPopup(tabIds, 1, this);
        } else {
            showFirstPopup(tabIdsWithoutSticker, 1, this);
        }
        showSecondPopup(null, this);
        showTabs(null, true, this);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void loadContent() {
    }

    @Override
    protected boolean hasCachedData() {
        return false;
    }

    @Override
    public boolean shouldShowTitle() {
        return false;
    }

    public void setPagerAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
        // Binds the tab strip to the pager and marks the first tab and page as selected.
        tabContainer.setViewPager(viewPager);
        tabContainer.onPageSelected(0);
        viewPager.setCurrentItem(0);
    }

    /**
     * The badge on tab 1 is shown when a portrait background was set but the landscape tab was
     * never opened.
     */
    private void restoreBackgroundState() {
        isPortraitBackgroundSet = preferences.getBoolean("setPortraitBackground", false);
        isLandscapeBackgroundSet = preferences.getBoolean("enterLandscapeBackground", false);
        if (isPortraitBackgroundSet && !isLandscapeBackgroundSet) {
            showTabIcon(1);
        }
    }

    public void showTabIcon(int index) {
        if (tabContainer != null) {
            tabContainer.setNewBadgeVisibility(index, View.VISIBLE);
        }
    }

    public void hideTabIcon(int index) {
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
            DebugLog.d("CustomBackgroundHomeFragment", "onPageSelected:" + position);
        }
        tabContainer.onPageSelected(position);
        // Opening the landscape tab after a portrait background was set hides the badge and saves
        // the flag, so the badge does not return.
        if (position == 1 && isPortraitBackgroundSet) {
            hideTabIcon(1);
            preferences.edit().putBoolean("enterLandscapeBackground", true).commit();
            isLandscapeBackgroundSet = true;
        }
        currentPage = position;

        trackEvent("h000");
        StorePluginManager.getInstance().setStatSource((currentPage == 0) ? "31" : "32");
    }

    @Override
    public void onBackgroundApplied(int orientation, boolean isCropped) {
        // Only the first portrait background, set before either flag, saves its flag and shows the
        // badge; later portrait backgrounds and any landscape one change nothing here. isCropped
        // is not used.
        if (orientation == Configuration.ORIENTATION_PORTRAIT && !isPortraitBackgroundSet
                && !isLandscapeBackgroundSet) {
            preferences.edit().putBoolean("setPortraitBackground", true).commit();
            isPortraitBackgroundSet = true;
            showTabIcon(1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The last digit of the request code is the orientation of the page that asked.
        int intent = requestCode % 10;
        requestCode = requestCode / 10;
        // Cancelled results are dropped here and never forwarded.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        // For example, 32 gives orientation digit 2 and type 3, so the landscape page gets a
        // camera result with code 3. Digit 1 goes to page 0, and any other digit goes to page 1.
        if (intent == 1) {
            if (pagerAdapter != null) {
                Fragment fragment = pagerAdapter.getItem(0);
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            if (pagerAdapter != null) {
                Fragment fragment = pagerAdapter.getItem(1);
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
        // Each listed menu entry opens another shop section and reports its title_icon event; the
        // popup is dismissed after any item.
        switch (view.getId()) {
            case R.string.plugin_main:
                navigator.showFilteredList(0);
                trackEvent("title_icon_plug");
                break;
            case R.string.L2_ThemeSetting_Main:
                navigator.showMainPage();
                trackEvent("title_icon_theme");
                break;
            case R.string.L2_StickerSetting_Main:
                navigator.showPageNine();
                trackEvent("title_icon_sticker");
                break;
            case R.string.L2_FontSetting_Main:
                navigator.showPageTwo();
                trackEvent("title_icon_font");
                break;
            case R.string.keytone_main:
                navigator.showPageFive();
                trackEvent("title_icon_key");
                break;
        }
        firstPopup.dismiss();
    }

    @Override
    public void onMenuClick() {

    }

    @Override
    public void onTitleClick(int nextTabId) {
        // Opens the section menu under the title bar only when the host and popup exist; the click
        // is reported either way.
        if (host != null && firstPopup != null) {
            firstPopup.showMenu(nextTabId, host.getTitleBar());
        }
        trackEvent("title_icon");
    }

    /**
     * Reports with source 31 on the first page and 32 on the second; any other position reports
     * nothing.
     */
    private void trackEvent(String event) {
        if (currentPage == 0) {
            StatisticsReporter.reportEvent(event, "-1", "31");
        } else if (currentPage == 1) {
            StatisticsReporter.reportEvent(event, "-1", "32");
        }
    }

}
