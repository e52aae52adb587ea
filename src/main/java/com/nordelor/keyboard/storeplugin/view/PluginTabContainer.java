/*
 * A horizontally scrolling tab header that stays in step with a ViewPager. setViewPager fills the
 * PluginTabStrip found at inflation with one title view per adapter page, and clicking a title
 * moves the pager to that page. As the pager moves, onPageScrolled passes the offset to the strip
 * so it can draw the indicator. It also scrolls this container so the current title sits
 * titleOffset pixels in from the left edge. onPageSelected recolors the title and, only when the
 * pager is idle, moves the indicator as well. A configuration change rebuilds the titles and
 * reapplies the selection.
 */
package com.nordelor.keyboard.storeplugin.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.nordelor.keyboard.common.util.ScreenUtil;
import com.nordelor.keyboard.res.StyleableIds;
import com.lezhuan.luckykeyboard.R;

/**
 * 顶部导航栏容器
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class PluginTabContainer extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    /**
     * This is the gap kept between the left edge and the title scrolled to, applied whenever the
     * target is past the very first position.
     */
    private final int titleOffset;
    private PluginTabStrip tabStrip;
    private ViewPager viewPager;
    /**
     * The value starts as SETTLING, so a selection that arrives before any state callback only
     * recolors the text.
     */
    private int scrollState = ViewPager.SCROLL_STATE_SETTLING;
    /**
     * This holds the last scroll target so that repeated pager callbacks with the same position
     * skip scrollTo.
     */
    private int lastScrollX;
    /**
     * A value of 0 here, a tabWidth of 0 and a tabTextColor of Color.WHITE all mean populateTabs
     * leaves the layout's own values in place.
     */
    private int tabTextSize = 0;
    /**
     * The value is recomputed on each configuration change and handed to the strip.
     */
    private int screenSize = 0;
    private int tabWidth = 0;
    private int tabTextColor = Color.WHITE;

    public PluginTabContainer(Context context, AttributeSet attrs) {
        // Wrapping the context means getContext() returns a ThemeContextWrapper, which
        // setIndicatorColor casts to.
        super(new ThemeContextWrapper(context), attrs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            setOverScrollMode(HorizontalScrollView.OVER_SCROLL_ALWAYS);
        }
        setClipChildren(false);
        setHorizontalScrollBarEnabled(false);
        titleOffset = context.getResources().getDimensionPixelSize(R.dimen.play_home_tab_strip_title_offset);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            initStyle(context, attrs, 0);
        } else {
            initStyle(context, attrs, android.R.attr.horizontalScrollViewStyle);
        }
    }

    private void initStyle(Context context, AttributeSet attrs, int defStyle) {
        int defawayColor = context.getResources().getColor(R.color.default_edgeeffect_color);
        // Index 0 is the first attribute of the styleable. The resource default color is used when
        // the layout does not set it.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.PluginTabContainer, defStyle, 0);
        setIndicatorColor(typedArray.getColor(0, defawayColor));
        typedArray.recycle();
    }

    /**
     * The cast holds because the constructor always passes a ThemeContextWrapper to super.
     */
    public void setIndicatorColor(int color) {
        ((ThemeContextWrapper) getContext()).applyColorFilter(color);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This must run before setViewPager or any pager callback, because those use tabStrip
        // without a null check.
        tabStrip = (PluginTabStrip) findViewById(R.id.pager_tab_strip);
    }

    /**
     * 滚动到指定选项卡位置
     */
    private void scrollToTab(int tabIndex, int positionOffset) {
        final int tabCount = tabStrip.getChildCount();
        // An index equal to tabCount passes this check, but getChildAt returns null for it, which
        // the next check catches.
        if (tabCount == 0 || tabIndex < 0 || tabIndex > tabCount) {
            return;
        }
        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild == null) {
            return;
        }
        // For example, a title whose left edge is at 300, with an offset of 60 and a titleOffset
        // of 40, gives a scroll position of 320.
        int newScrollX = selectedChild.getLeft() + positionOffset;

        // Only at the first tab with no offset does the strip scroll fully to its start, with no
        // titleOffset gap.
        if (tabIndex > 0 || positionOffset > 0) {
            newScrollX -= titleOffset;
        }

        // When the target is unchanged, nothing is scrolled, which avoids redundant scrollTo calls
        // during slow drags.
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        final int tabCount = tabStrip.getChildCount();
        if (tabCount == 0 || position < 0 || position >= tabCount) {
            return;
        }

        tabStrip.updateScrollOffset(position, positionOffset, positionOffsetPixels);

        final View selectedTitle = tabStrip.getChildAt(position);
        // The offset is the fraction of the current title's width that has been scrolled past, so
        // 0.25 of a 200-pixel title gives 50.
        final int extraOffset = (selectedTitle != null)
                ? (int) (positionOffset * selectedTitle.getWidth()) : 0;

        scrollToTab(position, extraOffset);
    }

    @Override
    public void onPageSelected(int position) {
        // In the idle state the indicator is snapped and the strip scrolled here. While settling,
        // onPageScrolled already moves the bar, so only the text color changes. While dragging,
        // nothing happens.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            tabStrip.selectTab(position);
            tabStrip.setSelectedTab(position);
            scrollToTab(position, 0);
        } else if (scrollState == ViewPager.SCROLL_STATE_SETTLING) {
            tabStrip.setSelectedTab(position);
        }
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        populateTabs();
    }

    private void populateTabs() {
        // Old titles are cleared so that repeated calls do not duplicate tabs.
        tabStrip.removeAllViews();

        // The pager must already have an adapter, since getCount is called on it directly.
        PagerAdapter adapter = viewPager.getAdapter();

        // 循环创建每一个Tab内容(TextView)，并添加到tabStrip
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0, count = adapter.getCount(); i < count; i++) {
            View titleView = inflater.inflate(R.layout.play_play_tab_strip_text, tabStrip, false);
            ViewGroup.LayoutParams layoutParams = titleView.getLayoutParams();
            layoutParams.width = tabWidth != 0 ? tabWidth : LayoutParams.WRAP_CONTENT;
            layoutParams.height = LayoutParams.MATCH_PARENT;
            titleView.setLayoutParams(layoutParams);
            int padding = getResources().getDimensionPixelSize(R.dimen.play_home_tab_strip_more_title_padding);
            titleView.setPadding(padding, 0, padding, 0);

            TextView title = (TextView) titleView.findViewById(R.id.tab_label);
            title.setText(adapter.getPageTitle(i));

            if (tabTextColor != Color.WHITE) {
                title.setTextColor(tabTextColor);
            }

            if (0 != tabTextSize) {
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
            }

            // The loop index is copied into a final variable so each click listener keeps its own
            // page number.
            final int j = i;
            titleView.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    viewPager.setCurrentItem(j);
                }
            });
            tabStrip.addView(titleView);
        }
    }


    @Override
    @TargetApi(Build.VERSION_CODES.FROYO)
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In landscape the longer screen side is used, and otherwise the shorter one.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenSize = Math.max(ScreenUtil.getScreenWidth(getContext()), ScreenUtil.getScreenHeight(getContext()));
        } else {
            screenSize = Math.min(ScreenUtil.getScreenWidth(getContext()), ScreenUtil.getScreenHeight(getContext()));
        }

        // Rebuilding creates fresh, uncolored title views. Reapplying the stored selected index
        // colors the matching new view again.
        populateTabs();
        tabStrip.setScreenWidth(screenSize);
        tabStrip.setSelectedTab(tabStrip.getSelectedTab());
    }

    public void setNewBadgeVisibility(int position, int visibility) {
        // Each title layout must contain a tab_new view, because it is looked up without a null
        // check.
        if (tabStrip != null && tabStrip.getChildCount() > position) {
            tabStrip.getChildAt(position).findViewById(R.id.tab_new).setVisibility(visibility);
        }
    }
}
