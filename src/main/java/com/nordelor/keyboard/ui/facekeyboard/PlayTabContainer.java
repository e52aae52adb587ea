/*
 * A horizontal scroll bar for the face-keyboard tabs that builds one icon cell per TabItem inside
 * its PlayTabStrip child and keeps that strip in step with a ViewPager. setTabList stores the list
 * and rebuilds the cells, adding a filler view when there are few tabs. Page callbacks scroll the
 * bar toward the current tab and ask the strip to restyle the selected and previous icons. A tap
 * reports the tab's position plus baseIndex to the PackageChangeListener, and taps under 20 ms
 * apart are dropped. The strip is looked up in onFinishInflate, so every method that touches it
 * needs inflation to have finished.
 */
package com.nordelor.keyboard.ui.facekeyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.common.util.AppUtils;
import com.nordelor.keyboard.ui.ResourceUtils;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.lezhuan.luckykeyboard.R;

import java.util.List;

/**
 * 
 * <pre>
 * 表情键盘底部tab标签的Container
 * </pre>
 */
public class PlayTabContainer extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    //显示标签栏图标的线性布局
    private PlayTabStrip tabStrip;
    
    //标签按钮点击事件
    private PackageChangeListener onTabClickListener;
    /**
     * Starts as SETTLING so that an onPageSelected arriving before any state callback still
     * scrolls and restyles the tabs.
     */
    private int scrollState = ViewPager.SCROLL_STATE_SETTLING;
    
    private static final boolean logEnabled = !DebugLog.isReleaseBuild();
    private int baseIndex = 0;//tab点击回调时加上的基础下标
    private final int scrollOffset;//滚动时相对选中tab左边的偏移
    /**
     * Width in pixels of every tab cell, set once by initSizes; onConfigurationChanged does not
     * recompute it.
     */
    private int tabWidth;
    private int lineWidth;
    
    //tab列表数据源
    private List<TabItem> tabList;
    private int backWidth;
    private float density;
    private int tabPadding;
    private long lastClickTime;//为了防止双击

    /**
     * Instantiates a new play tab container.
     * 
     * @param context
     *            the context
     */
    public PlayTabContainer(Context context) {
        this(context, null);
    }

    /**
     * Instantiates a new play tab container.
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     */
    public PlayTabContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();

        setClipChildren(false);
        setHorizontalScrollBarEnabled(false);
        scrollOffset = 0;
        density = getResources().getDisplayMetrics().density;
        tabPadding *= density;
        initSizes();
        
    }

    private void init() {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tabStrip = (PlayTabStrip) findViewById(R.id.pager_tab_strip);
    }

    /**
     * 滚动到指定位置
     * 
     * @param position
     *            the position
     * @param positionOffset
     *            the position offset
     */
    private void scrollToTab(int position, int positionOffset) {
        int tabStripChildCount = tabStrip.getChildCount();
        // An index equal to the child count passes this test, but getChildAt returns null for it,
        // so the next check stops there.
        if (tabStripChildCount == 0 || position < 0 || position > tabStripChildCount) {
            return;
        }

        View selectedChild = tabStrip.getChildAt(position);
        if (selectedChild == null) {
            return;
        }
        // The target is the tab's left edge plus the partial offset. For example, a tab at left
        // 324 with offset 81 scrolls to x 405, and smoothScrollTo clamps that to the scrollable
        // range.
        int scrollAmountX = selectedChild.getLeft() + positionOffset;

        // scrollOffset is subtracted in every case except the first tab at rest, which stays
        // aligned at exactly x 0.
        if (position > 0 || positionOffset > 0) {
            scrollAmountX -= scrollOffset;
        }

        smoothScrollTo(scrollAmountX, 0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int tabStripChildCount = tabStrip.getChildCount();
        if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
            return;
        }

        tabStrip.onScrolled(position, positionOffset, positionOffsetPixels);

        View selectedTitle = tabStrip.getChildAt(position);
        // The offset in pixels is the swipe fraction times the current tab's width. For example,
        // 0.5 on a 162 px tab gives 81, so the bar glides between tab edges while the page is
        // dragged.
        int extraOffset = (selectedTitle != null ? (int) (positionOffset * selectedTitle.getWidth()) : 0);
        scrollToTab(position, extraOffset);
    }

    @Override
    public void onPageSelected(int position) {
        if (logEnabled) {
            Log.d("PlayTabContainer", "onPageSelected index=" + position + " mScrollState=" + scrollState);
        }
        // layout切换按钮状态更新的区域
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {// 之前是静止状态
            tabStrip.setCurrentTab(position);
            scrollToTab(position, 0);
            tabStrip.updateTabState(tabList, position);
        } else {// 之前是滚动还是沉降状态，实际已经滚动到某个页面了
            if (scrollState == ViewPager.SCROLL_STATE_SETTLING) {
                scrollToTab(position, 0);
                tabStrip.updateTabState(tabList, position);
            } else {
                if(logEnabled){
                    Log.d("PlayTabContainer",
                            "onPageSelected index=" + position + " mScrollState=" + "ViewPager.SCROLL_STATE_DRAGGING");
                }
            }
        }
    }

    /**
     * 将标签初始化并加入到layout中
     * @param mTabList
     */
    private void initChildView(List<TabItem> mTabList) {
        if(logEnabled){
            DebugLog.log("PlayTabContainer", "initChildView mTabList.size="+(mTabList==null?0:mTabList.size()));	
        }
        // A null or empty list keeps the cells already built, because removeAllViews comes after
        // this check.
        if (null == mTabList || mTabList.isEmpty()) {
            return;
        }
        
        tabStrip.removeAllViews();
        final LayoutInflater inflate = LayoutInflater.from(getContext());
        int len = mTabList.size();
        TabItem mtabitem = null;
        for (int i = 0; i < len; i++) {
            FrameLayout fLayout = (FrameLayout) inflate.inflate(R.layout.facekeyboard_tab_strip_rl, tabStrip, false);
            ImageView imageView = (ImageView) fLayout.findViewById(R.id.facekeyboard_tab_strip_image);
            fLayout.setLayoutParams(new FrameLayout.LayoutParams(tabWidth, LayoutParams.MATCH_PARENT));
            mtabitem = mTabList.get(i);
            //先判断有没有图标资源id，没有再判断有没有bitmap
           
            if (mtabitem.normalResId != -1) {
                imageView.setImageBitmap(BitmapFactory.decodeResource(mtabitem.context.getResources(),
                        mtabitem.normalResId));
            } else if (mtabitem.normalBitmap != null) {
                Bitmap bitmap = mtabitem.normalBitmap;
                // A lower bitmap density makes Android scale the same pixels up more, so on a pad
                // the icon is drawn twice as large as on a phone.
                if (AppUtils.isPad(getContext())) {
                    bitmap.setDensity(240);
                } else {
                    bitmap.setDensity(480);
                }
                imageView.setImageBitmap(bitmap);
             }
            // 使其点击是不播放音效
            imageView.setSoundEffectsEnabled(false);
            // baseIndex is read at tap time, so a later setBaseIndex also changes what existing
            // cells report.
            final int tabIndex = i;
            imageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (null != onTabClickListener) {
                        if(isFastClick()){
                            //双击了
                            return;
                        }
                        onTabClickListener.onTabSelected(tabIndex + baseIndex);
                    }
                }
            });
            // PlayTabStrip's image updater compares this index tag with its last selected index to
            // drop stale icon loads.
            imageView.setTag(Integer.valueOf(i));
            tabStrip.addView(fLayout);
        }
        
        // This is the width kept for the fixed controls beside the bar: one back width plus one
        // separator for GIF, STICKER and AVATAR lists, and twice that for any other type. Only the
        // last item's type is checked.
        int temp = backWidth + lineWidth;
        if (!(TabItem.TabType.GIF.equals(mtabitem.tabType) 
        		|| TabItem.TabType.STICKER.equals(mtabitem.tabType)
        		|| TabItem.TabType.AVATAR.equals(mtabitem.tabType))) {
        	temp = temp*2;
        }

        if (len < 5 + (TabItem.TabType.GIF.equals(mtabitem.tabType) 
        		|| TabItem.TabType.STICKER.equals(mtabitem.tabType)
        		|| TabItem.TabType.AVATAR.equals(mtabitem.tabType) ? 1 : 0)) {
            // 标签数不足时填充剩余宽度
            int tabW_a = ResourceUtils.getMinScreenSize(getContext()) - temp - tabWidth * len;
			//用一个填充布局占满剩余宽度
            LinearLayout fLayout = new LinearLayout(getContext());
            fLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(tabW_a, LayoutParams.MATCH_PARENT);
            fLayout.setLayoutParams(layoutParams);
            
            View view = new View(getContext());
            FrameLayout.LayoutParams layoutParams_view = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, lineWidth);
            view.setBackgroundResource(R.color.tab_line_sep);
            view.setLayoutParams(layoutParams_view);
            fLayout.addView(view);
            
            View view_back = new View(getContext());
            FrameLayout.LayoutParams layoutParams_view_back = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            view_back.setBackgroundResource(R.color.tab_default);
            view_back.setLayoutParams(layoutParams_view_back);
            fLayout.addView(view_back);
            
            tabStrip.addView(fLayout);
        }
    }
    
    @Override
    @SuppressLint("NewApi")
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    //初始化大小参数
    private void initSizes(){
    	lineWidth=CoolKeyboardApplication.getAppContext().getResources().getDimensionPixelOffset(R.dimen.foot_tab_line_width);
    	backWidth=CoolKeyboardApplication.getAppContext().getResources().getDimensionPixelOffset(R.dimen.foot_tab_back_width);
    	backWidth=(int)(backWidth*ResourceUtils.getScreenAspectRatio(CoolKeyboardApplication.getAppContext()));
    	float deleteWidth=CoolKeyboardApplication.getAppContext().getResources().getDimensionPixelOffset(R.dimen.foot_tab_delete_width)
    			*ResourceUtils.getScreenAspectRatio(CoolKeyboardApplication.getAppContext());
        // Five cells share what is left of the smallest screen side after two separators and the
        // aspect-scaled delete and back widths, rounded up. For example, (1080 - 4 - 150 - 120) /
        // 5 = 161.2 becomes 162.
        tabWidth = (int) Math.ceil((ResourceUtils.getMinScreenSize(getContext()) * 1f - lineWidth * 2 - deleteWidth - backWidth) / 5);
    }
	
	
    /**
     * Sets the tab list.
     * 
     * @param tabList
     *            the new tab list
     */
    public void setTabList(List<TabItem> tabList) {
        this.tabList = tabList;
        initChildView(this.tabList);
    }

    /**
     * The value is read when a tap happens, so it affects both existing and future cells.
     */
    public void setBaseIndex(int baseIndex) {
        this.baseIndex = baseIndex;
    }

    /**
     * Sets the on tab click listener.
     * 
     * @param onTabClickListener
     *            the new on tab click listener
     */
    public void setOnTabClickListener(PackageChangeListener onTabClickListener) {
        this.onTabClickListener = onTabClickListener;
    }
    
    @Override
	public void setTag(Object tag) {
		super.setTag(tag);
		// Copies the tag onto the strip, so this must not run before onFinishInflate has set
		// tabStrip.
		tabStrip.setTag(tag);
	}

	/**
	 * A tap within 20 ms of the last accepted tap is ignored and does not move the timestamp. For
	 * example, accepted taps at 1000 and 1025 bracket an ignored one at 1015. A clock that moves
	 * backwards counts as a new tap.
	 */
	public boolean  isFastClick(){
    	long currentTime=System.currentTimeMillis();
    	if(currentTime>=lastClickTime &&  currentTime-lastClickTime<20){
    		return true;
    	}else{
    		lastClickTime=currentTime;
    		return false;
    	}
    }
    
}
