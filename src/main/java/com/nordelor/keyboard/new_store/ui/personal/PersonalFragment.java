/*
 * Hosts a five-tab personal store screen: a ViewPager with one child fragment per tab, a tab
 * strip, a title bar whose back action finishes the host activity, and a local-content button with
 * a numeric red point. The starting tab comes from the arguments set by newInstance. Each page
 * change goes through onPageSelected. It records currentPageIndex, shows the local button only on
 * tabs 0 and 4, restores or clears the red point, loads flow ads on tab 0 and reports a statistic.
 * The red point count is kept in redPointCount so it can be shown again when the user returns to
 * tab 0.
 */
package com.nordelor.keyboard.new_store.ui.personal;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.nordelor.keyboard.ad.theme_flow.FlowAdManager;
import com.nordelor.keyboard.new_store.adapter.TabFragmentPagerAdapter;
import com.nordelor.keyboard.new_store.ui.personal.child.avatar.AvatarFragment;
import com.nordelor.keyboard.new_store.ui.personal.child.background.CustomBackgroundHomeFragment;
import com.nordelor.keyboard.new_store.ui.personal.child.sylario.SylarioFragment;
import com.nordelor.keyboard.new_store.ui.personal.child.fragment.ThemeChildFragment;
import com.nordelor.keyboard.new_store.ui.personal.child.storepage.StickerPluginFragment;
import com.nordelor.keyboard.new_store.widgets.KeyboardActivateTipsView;
import com.nordelor.keyboard.new_store.widgets.smarttablayout.SmartTabLayout;
import com.nordelor.keyboard.statistic.ThemeStatistic;
import com.nordelor.keyboard.store.LocalAppDetailActivity;
import com.nordelor.keyboard.store.AnimationFactory;
import com.sylario.coolkeyboard.base.base.BaseFragment;
import com.sylario.coolkeyboard.base.mvp.BasePresenter;
import com.sylario.coolkeyboard.base.utils.StatusBarUtils;
import com.nordelor.keyboard.storeplugin.view.PluginTitleBar;
import com.lezhuan.luckykeyboard.R;

public class PersonalFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    @BindView(R.id.title_bar)
    PluginTitleBar titleBar;

    @BindView(R.id.tab_layout)
    SmartTabLayout tabLayout;

    @BindView(R.id.view_pager)
    ViewPager viewPager;

    @BindView(R.id.home_container)
    View rootView;

    @BindView(R.id.app_bar)
    AppBarLayout appBar;

    @BindView(R.id.rl_local)
    RelativeLayout rlLocal;

    @BindView(R.id.tv_local_redpoint)
    TextView tvLocalRedpoint;

    @BindView(R.id.to_activate)
    KeyboardActivateTipsView mKeyboardActivateTipsView;

    /**
     * Indexed by tab position and filled in initView, then handed to the pager adapter;
     * onIconLocalClick reads slot 0 back to reset the theme tab.
     */
    private Fragment[] fragments = new Fragment[5];
    private int currentPageIndex;
    /**
     * Last count passed to updateRedPoint, kept while other tabs are shown so onPageSelected can
     * show it again on tab 0; only a click on the local button on tab 0 sets it back to 0.
     */
    private int redPointCount;

    /**
     * Stores the tab to open under key_to_page; initView reads it back and falls back to tab 0
     * when the key is absent.
     */
    public static PersonalFragment newInstance(int toIndex) {
        Bundle bundle = new Bundle();
        PersonalFragment fragment = new PersonalFragment();
        bundle.putInt("key_to_page", toIndex);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Stops any running red point animation and hides the badge before the base teardown;
        // redPointCount is left unchanged.
        clearRedPoint();
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_personal;
    }

    @Override
    protected void initView() {
        StatusBarUtils.fitStatusBar(getContext(), rootView);

        String[] titles = getResources().getStringArray(R.array.tab_titles);

        fragments[0] = ThemeChildFragment.newInstance();
        fragments[1] = SylarioFragment.newInstance();
        fragments[2] = AvatarFragment.newInstance();
        fragments[3] = CustomBackgroundHomeFragment.newInstance();
        fragments[4] = StickerPluginFragment.newInstance();
        viewPager.setAdapter(new TabFragmentPagerAdapter(getChildFragmentManager(), titles, fragments));
        // A limit of 5 with five tabs keeps every child fragment's view alive, so switching tabs
        // does not rebuild them and fragments[i] stays the live page.
        viewPager.setOffscreenPageLimit(5);
        viewPager.addOnPageChangeListener(this);

        int page = getArguments().getInt("key_to_page", 0);
        viewPager.setCurrentItem(page);
        tabLayout.setViewPager(viewPager);
        // Called directly because the pager reports no change when the requested page is already
        // current, as with tab 0 on a fresh pager; without this the local button, red point and
        // statistics would stay unset.
        onPageSelected(page);

        mKeyboardActivateTipsView.setSource(2);
        getLifecycle().addObserver(mKeyboardActivateTipsView);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        titleBar.setBackListener(() -> finishHostActivity());
    }

    private void finishHostActivity() {
        // The fragment may no longer be attached, in which case there is no activity to finish.
        if (getHostActivity() != null) {
            getHostActivity().finish();
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    public void selectPage(int index) {
        viewPager.setCurrentItem(index);
    }


    @OnClick(R.id.rl_local)
    public void onIconLocalClick() {

        // The local button is visible only on tabs 0 and 4, so other tabs do not reach here. Tab 0
        // also resets the theme child and drops the pending red point count to 0 before opening
        // the local list.
        if (currentPageIndex == 0) {
            if (fragments[0] instanceof ThemeChildFragment) {
                ThemeChildFragment themeChildFragment = (ThemeChildFragment) fragments[0];
                themeChildFragment.resetThemeState();
            }
            redPointCount = 0;
            clearRedPoint();
            LocalAppDetailActivity.launch(getActivity(), 101);
        } else if (currentPageIndex == 4) {
            LocalAppDetailActivity.launch(getActivity(), 103);
        }
    }

    /**
     * The count is always remembered, but the badge changes only on tab 0. A negative count makes
     * the badge visible and keeps its old text: updateRedPoint(-1, true) on tab 0 shows the
     * existing badge and animates it. show=false skips the animation, as onPageSelected uses it.
     */
    public void updateRedPoint(int count, boolean show) {
        redPointCount = count;
        if (currentPageIndex != 0) {
            return;
        }
        tvLocalRedpoint.setVisibility(View.VISIBLE);
        if (count >= 0) {
            tvLocalRedpoint.setText(String.valueOf(count));
        }
        if (show) {
            showRedPointAnimation();
        }
    }

    public void showRedPointAnimation() {
        // There is nothing to animate when the button or badge is hidden, for example on tabs 1 to
        // 3 or after clearRedPoint.
        if (rlLocal.getVisibility() == View.GONE || tvLocalRedpoint.getVisibility() == View.GONE) {
            return;
        }
        Animation animation = AnimationFactory.getRedPointAnimation();
        // reset rewinds the animation so it plays from its start even if it has run before.
        animation.reset();
        tvLocalRedpoint.startAnimation(animation);
    }

    public void clearRedPoint() {
        tvLocalRedpoint.clearAnimation();
        tvLocalRedpoint.setText("");
        tvLocalRedpoint.setVisibility(View.GONE);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPageIndex = position;
        rlLocal.setVisibility((position == 0 || position == 4) ? View.VISIBLE : View.GONE);
        // A stored count of 0 or less clears the badge instead of showing it.
        if (position == 0 && redPointCount > 0) {
            updateRedPoint(redPointCount, false);
        } else {
            clearRedPoint();
        }

        if (position == 0) {
            FlowAdManager.getInstance().loadAd();
        }

        //上报
        reportPageStatistics(position);
    }

    /**
     * Maps each tab position to its own setting-action code; positions outside 0 to 4 send
     * nothing.
     */
    private void reportPageStatistics(int position) {
        switch (position){
            case 0:
                ThemeStatistic.sendSettingAction(1);
                // 主题tab被点击
                break;
            case 1:
                // 其他tab被点击
                ThemeStatistic.sendSettingAction(18);
                break;
            case 2:
                // 动态头像tab被点击
                ThemeStatistic.sendSettingAction(5);
                break;
            case 3:
                // 动态背景tab被点击
                ThemeStatistic.sendSettingAction(2);
                break;
            case 4:
                // 贴图tab被点击
                ThemeStatistic.sendSettingAction(3);
                break;
            default:
                break;
        }
    }

}
