/*
 * Hosts two FaceViewPagers, a main pager of emoji, sticker and GIF tabs and a classify pager of
 * GIF categories, and swaps them so that showPage makes the main one visible and showClassifyPage
 * makes the classify one visible. initCoolKeyboard must run first, since almost every method reads
 * the FaceKeyboardManager it stores and the tab list that initAllFaceTab pulls from it. The main
 * adapter is detached while emoji are closed or the classify pager is shown, and reattached on
 * resume. Network callbacks find a page's view through findViewById(position) and toggle its grid,
 * spinner and bad-network views. The current tab's entrance id is saved to preferences when the
 * window goes GONE and read back by firstUseFacekeyboard.
 */
package com.nordelor.keyboard.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.android.volley.VolleyError;
import com.nordelor.keyboard.common.util.MainThreadExecutor;
import com.nordelor.keyboard.frame.AppPreferences;
import com.nordelor.keyboard.gif.datamanager.GifClearLevel;
import com.nordelor.keyboard.gif.datamanager.GifDataManager;
import com.nordelor.keyboard.gif.datamanager.GifDataManager2;
import com.nordelor.keyboard.gif.datamanager.GifItem;
import com.nordelor.keyboard.gif.datamanager.GifList;
import com.nordelor.keyboard.preferences.view.PreferenceHelper;
import com.nordelor.keyboard.preferences.view.ProgressBarCircularIndeterminate;
import com.nordelor.keyboard.statistics.StatisticsManager2;
import com.nordelor.keyboard.storeplugin.bean.GifClassifyBean;
import com.nordelor.keyboard.theme.KeyboardSize;
import com.nordelor.keyboard.theme.ThemeScale;
import com.nordelor.keyboard.ui.facekeyboard.ClassifyFaceAdapter;
import com.nordelor.keyboard.ui.facekeyboard.EmojiRowListener;
import com.nordelor.keyboard.ui.facekeyboard.EmojiSkinController;
import com.nordelor.keyboard.ui.facekeyboard.FaceDataItem;
import com.nordelor.keyboard.ui.facekeyboard.FaceDataManager;
import com.nordelor.keyboard.ui.facekeyboard.FaceKeyboardManager;
import com.nordelor.keyboard.ui.facekeyboard.FaceKeyboardTabLayout;
import com.nordelor.keyboard.ui.facekeyboard.GifFaceAdapter;
import com.nordelor.keyboard.ui.facekeyboard.TabItem;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.lezhuan.luckykeyboard.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * FaceKeyboardLayout is a view pager for switching among emojis
 */
@SuppressLint("NewApi")
public class FaceKeyboardLayout1 extends LinearLayout implements EmojiRowListener {
    private static final String TAG = "FaceKeyboardLayout1";
    /**
     * True in non-release builds; only gates DebugLog calls.
     */
    private static final boolean DEBUG = !DebugLog.isRelease();
    /**
     * Main pager: position i shows mTabList.get(i). Bound in onFinishInflate and nulled by
     * recycle.
     */
    private FaceViewPager mViewPager;
    /**
     * Category pager; its adapter is made lazily and dropped whenever the main pager is shown.
     */
    private FaceViewPager mClassifyViewPager;
    private Context mContext;

    /**
     * Null until initAllFaceTab first runs; replaced by a new instance on every forced rebuild,
     * otherwise reused with new tab items.
     */
    private FaceViewPagerAdapter mViewPagerAdapter;
    /**
     * Created by instantiateClassifyViewPager and released and nulled by clearClassifyViewPager,
     * so a later showClassifyPage always gets a fresh one.
     */
    private FaceGifPagerAdapter mFaceGifClassifyAdapter;
    /**
     * Holds the height last taken from the theme keyboard size in onMeasure.
     */
    private int mFacekeyboardHeight;

    /**
     * Tab items of the main pager, taken from the manager on each initAllFaceTab;
     * getIndexByEntranceId and the page callbacks index into it, so it must be set before they
     * run.
     */
    private List<TabItem> mTabList;
    /**
     * Loaded from preferences in onFinishInflate and cleared by the first call to
     * firstUseFacekeyboard.
     */
    private boolean mIsFirstUseFaceKeyboard;
    private EmojiSkinController mEmojiSkinController;
    private FaceKeyboardManager mFaceKeyboardManager;
    /**
     * Editor package seen at initCoolKeyboard, then updated only when onEditorInfoChanged finds a
     * change in allowed status.
     */
    private String mLastEditorPackageName = null;
    /**
     * Category tabs built by initFaceGitTab from the server list; the classify pager positions
     * index into it.
     */
    private List<TabItem> mClassifyTabList;

    /**
     * Registers this view as the skin controller's row listener, so long-release events end in
     * onEmojiRowItemLongRelease.
     */
    public FaceKeyboardLayout1(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mEmojiSkinController = new EmojiSkinController(context);
        mEmojiSkinController.setListener(this);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // The manager reports -1 when no entrance is current; only a real id is saved, so the
        // stored value survives a close with nothing selected.
        if(View.GONE == visibility) {
            if(mFaceKeyboardManager == null) {
                return;
            }
            int lastEntrance = mFaceKeyboardManager.getTabEntranceId();
            if (lastEntrance != -1) {
                saveFaceTabSelected(lastEntrance);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain both pager ids; the main pager's face listener is the same skin
        // controller created in the constructor.
        mIsFirstUseFaceKeyboard = PreferenceHelper.isFirstUseFaceKeyboard(mContext);
        mViewPager = (FaceViewPager) this.findViewById(R.id.facekeyboard_viewpager);
        mViewPager.setFaceListener(mEmojiSkinController);
        mClassifyViewPager = (FaceViewPager) this.findViewById(R.id.facekeyboard_viewpager_classify);
    }

    /**
     * Detaching the adapter frees the main pager's pages while the emoji panel is closed.
     */
    public void onEmojiClosed() {
        pauseViewPager();
    }
    
    /**
     * Reattaches the main adapter only if it is not already on the pager.
     */
    public void switchToFaceKeyboardLayout(){
        resumeViewPager();
    }
    
	/**
	 * Picks the starting entrance: 1 on first use (and the flag is cleared in memory and
	 * preferences), otherwise the manager's id, or the stored preference when that id is -1. The
	 * id is kept only if extra emoji data is installed or the id exists in the tab list; otherwise
	 * it falls back to 1.
	 */
	public void firstUseFacekeyboard(boolean resume) {
		mViewPager.setAdapter(mViewPagerAdapter);
		if (mViewPagerAdapter != null) {
			// Lets the adapter rebuild pages if the theme changed while they were cached.
			mViewPagerAdapter.refreshIfThemeChanged();
		}
		int index = 1;
		if (mIsFirstUseFaceKeyboard) {
			mIsFirstUseFaceKeyboard = false;
			PreferenceHelper.setFirstUseFaceKeyboard(mContext, false);
		} else {
			int id = mFaceKeyboardManager.getTabEntranceId();
			if (id == -1) {
				id = AppPreferences.getInstance()
						.getFacekeyboardEntrance();
			}
			boolean hasEmoji = FaceKeyboardManager.hasExtraFaceData(mContext,
					true);
			// With extra emoji installed the id is kept even if no tab has it;
			// setPageIndexByEntranceId then falls back to the position of entrance 1.
			if (hasEmoji || getIndexByEntranceId(id) != -1) {
				index = id;
			}
		}
		setPageIndexByEntranceId(index);
	}
    
    /**
     * An empty package name skips the sticker-by-package match in getIndexByEntranceId.
     */
    public void setPageIndexByEntranceId(int entranceId) {
    	setPageIndexByEntranceId("", entranceId);
    }
    
    public void setPageIndexByEntranceId(String packageName, int entranceId) {
    	// If neither the entrance nor entrance 1 is found, index stays -1 and showPage switches
    	// views but leaves the page unchanged. Nothing happens at all while the manager reports
    	// the panel as hidden.
    	int index = getIndexByEntranceId(packageName, entranceId);
        if (index == -1) {
            index = getIndexByEntranceId(packageName, 1);
        }
        if (mFaceKeyboardManager.getVisible()) {
            showPage(index, false);
            mFaceKeyboardManager.refreshFootTab();
        }
    }

    public void showPage(int index, boolean clickBigEmoji) {
    	if (DEBUG) {
    		DebugLog.log(TAG, "showPage index=" + index + "------------isBigEmojiClick----------" + clickBigEmoji);
    	}
        // Switching to the main pager also reattaches its adapter, releases the category adapter
        // and restores the face tabs in the manager's tab layout.
        mViewPager.setVisibility(View.VISIBLE);
        mClassifyViewPager.setVisibility(View.GONE);
        resumeViewPager();
        clearClassifyViewPager();
        FaceKeyboardTabLayout tabLayout = mFaceKeyboardManager.getTabLayout();
        if (tabLayout != null) {
            tabLayout.showFaceTabs();
        }
        if (clickBigEmoji) {
            // When the big-emoji click targets the tab already stored as
            // FaceDataManager.selectedTabIndex, the next position is used, e.g. selectedTabIndex 3
            // and index 3 give 4.
            if (index == FaceDataManager.selectedTabIndex) {
                index = index + 1;
            }
        }
        // Read before the change because ViewPager does not fire page-selected when set to its
        // current item; in that case the manager is told directly at the end.
        int currentPage = mViewPager.getCurrentItem();
        if (index != -1 && mViewPager != null) {
            if (mViewPagerAdapter != null) {
                // The adapter is told before the pager moves, so the target page is prepared for
                // the switch.
                mViewPagerAdapter.onPageIdle(index);
            }
            if (clickBigEmoji) {
                // The big-emoji path jumps without smooth scrolling.
                mViewPager.setCurrentItem(index, false);
            } else {
                mViewPager.setCurrentItem(index);
            }
            if (currentPage == index) {
                mFaceKeyboardManager.onPageSelected(index);
            }
        }
    }

    private void resumeViewPager() {
        // The identity check avoids calling setAdapter again, which would rebuild every page of a
        // pager that is already showing.
        if (mViewPagerAdapter != null && mViewPager.getAdapter() != mViewPagerAdapter) {
        	if (DEBUG) {
        		DebugLog.log(TAG, "resumeViewPager");
        	}
            mViewPager.setAdapter(mViewPagerAdapter);
            mViewPager.setSwipeEnabled(true);
        }
    }

    private void pauseViewPager() {
    	if (DEBUG) {
    		DebugLog.log(TAG, "pauseViewPager");
    	}
        // Swipe is left enabled even while detached, so a later resume starts with swiping on.
        mViewPager.setAdapter(null);
        mViewPager.setSwipeEnabled(true);
    }
    
    /**
     * Mirror of showPage: hides and detaches the main pager, creates or updates the category
     * adapter, then jumps without animation when the index is valid.
     */
    public void showClassifyPage(int index) {
        
        mClassifyViewPager.setVisibility(View.VISIBLE);
        mViewPager.setVisibility(View.GONE);
        pauseViewPager();
        instantiateClassifyViewPager();
        if (index != -1 && mClassifyViewPager != null) {
            mClassifyViewPager.setCurrentItem(index, false);
        }
    }


    /**
     * Unless there is an update, otherwise do not update.
     */
    public void reloadEmojiPages(boolean force) {
        // A forced reload is skipped when whether extra emoji are installed still matches the
        // adapter's cacheEmoji flag. A non-forced call always clears the cache and reuses the
        // existing adapter.
        if (force && mViewPagerAdapter != null && mFaceKeyboardManager != null) {
            if (FaceKeyboardManager.hasExtraFaceData(mContext, true) == mViewPagerAdapter.cacheEmoji) {
                if (DEBUG) {
                	DebugLog.log(TAG, "reloadEmojiPages no need to reloadEmojiPages");
                }
                return;
            }
        }
        
        if (mViewPagerAdapter != null) {
            mViewPagerAdapter.clearViewCache();
            mViewPagerAdapter.notifyDataSetChanged();
            
            // Item width is the smaller screen side divided by 7, plus 1, e.g. 720 / 7 = 102,
            // giving 103.
            int colomns = ResourceUtils.getMinScreenSize(mContext) / 7 + 1;
            mViewPagerAdapter.setItemWidth(colomns);
        }
        // A forced call that got this far builds a new adapter, because the extra-emoji state has
        // changed.
        initAllFaceTab(force);
    }

    /**
     * Stores the manager and the current editor package, loads recent items, then builds the tabs;
     * must precede the other public methods that read the manager or tab list.
     */
    public void initCoolKeyboard(FaceKeyboardManager keyboardManager) {
        mFaceKeyboardManager = keyboardManager;
        mLastEditorPackageName = mFaceKeyboardManager.getCurrentPackage();
        mFaceKeyboardManager.loadRecentItems(this.getContext());
        initAllFaceTab(false);
    }

    /**
     * Swipe is turned off while the data reloads. Both branches land on the manager's entrance if
     * a tab carries it, else entrance 1; without extra emoji installed the manager also reloads
     * its items and clears its data first.
     */
    public void onEmojiInstallOrRemove() {
        if (mViewPager != null) {
            mViewPager.setSwipeEnabled(false);
        }
        mFaceKeyboardManager.reloadData();
        initAllFaceTab(true);
        int index;
        if (FaceKeyboardManager.hasExtraFaceData(mContext, true)) {
            if (mViewPagerAdapter != null) {
                mViewPagerAdapter.refreshData2();
            }
            int id = mFaceKeyboardManager.getTabEntranceId();
            // The id itself is passed on, not the position; setPageIndexByEntranceId does the
            // lookup again.
            index = getIndexByEntranceId(id) != -1 ? id : 1;
            if (DEBUG) {
                DebugLog.log(TAG, "onFaceTabSelected install lastEntrance = " + index);
            }
            setPageIndexByEntranceId(index);
        } else {
            mFaceKeyboardManager.loadItems(mContext);
            mFaceKeyboardManager.clearData();
            if (mViewPagerAdapter != null) {
                mViewPagerAdapter.refreshData2();
            }
            int id = mFaceKeyboardManager.getTabEntranceId();
            index = getIndexByEntranceId(id) != -1 ? id : 1;
            setPageIndexByEntranceId(index);
        }
    }

    public void onEmojiPuzzleInstallOrRemove(String packageName, String action) {
        if (mViewPager != null) {
            mViewPager.setSwipeEnabled(false);
        }
        // Compares against the platform broadcast action for a removed package. Removal rebuilds
        // the data and lands using the position found for entrance 1; any other action refreshes
        // and keeps the current entrance, matched by package.
        if ("android.intent.action.PACKAGE_REMOVED".equals(action)) {
            refreshFaceData();
            setPageIndexByEntranceId(getIndexByEntranceId(1));
        } else {
            refreshFaceTab(packageName, false);
        }
    }

    /**
     * Always refreshes with the package, so a sticker tab (entrance 112) is matched by its cache
     * key.
     */
    public void onStickerInstallOrRemoves(String packageName, String action) {
        if (mViewPager != null) {
            mViewPager.setSwipeEnabled(false);
        }
        refreshFaceTab(packageName, false);
    }

    public void refreshFaceTab(boolean package_added) {
        refreshFaceTab("", package_added);
    }
    
    /**
     * Rebuilds tabs and adapter, then reselects the manager's current entrance; with a package and
     * entrance 112 this selects that package's sticker tab.
     */
    public void refreshFaceTab(String packageName, boolean package_added) {
        refreshFaceData();
        int id = mFaceKeyboardManager.getTabEntranceId();
        if (DEBUG) {
            DebugLog.log(TAG, "onFaceTabSelected install lastEntrance = " + id);
        }
        setPageIndexByEntranceId(packageName, id);
    }
    
    /**
     * Forces a new adapter, then asks it to refresh its data; swipe is turned off first.
     */
    public void refreshFaceData() {
        if (mViewPager != null) {
            mViewPager.setSwipeEnabled(false);
        }
        initAllFaceTab(true);
        if (mViewPagerAdapter != null) {
            mViewPagerAdapter.refreshData2();
        }
    }

    public void onEmojiPluginUpdate() {
        if (mViewPagerAdapter != null) {
            mViewPagerAdapter.refreshData2();
        }
    }

    public void onEmojiSyleChanged() {
        if (mViewPagerAdapter != null) {
            mViewPagerAdapter.refreshData2();
        }
        
    }

    /**
     * Read back by firstUseFacekeyboard when the manager has no entrance.
     */
    public void saveFaceTabSelected(int entrance) {
        AppPreferences.getInstance().setFacekeyboardEntrance(entrance);
    }
    
    /**
     * Refreshes only when moving between packages changes whether they are allowed by the stored
     * list. For example, switching between two allowed apps does nothing and leaves
     * mLastEditorPackageName unchanged. A null current package counts as a change, and a null last
     * package turns this check off.
     */
    public void onEditorInfoChanged() {
        if (mFaceKeyboardManager != null && mLastEditorPackageName != null) {
            String currentPackage = mFaceKeyboardManager.getCurrentPackage();
            if (currentPackage == null || !currentPackage.equals(mLastEditorPackageName)) {
                if(mFaceKeyboardManager == null || mContext == null) {
                    return;
                }
                List<String> storedPackages = mFaceKeyboardManager.loadStoredPackages(mContext.getContentResolver(), mContext);
                // Without a stored list nothing is compared and the last package is left as it
                // was.
                if (storedPackages == null) {
                    return;
                }
                boolean newIn = mFaceKeyboardManager.isPackageAllowed(mContext, currentPackage, storedPackages);
                boolean oldIn = mFaceKeyboardManager.isPackageAllowed(mContext, mLastEditorPackageName, storedPackages);
                boolean changed = oldIn != newIn;
                if (changed) {
                    mLastEditorPackageName = currentPackage;
                    if (mViewPagerAdapter == null) return;
                    mViewPagerAdapter.refreshData2();
                }
            }
        }
    }
    

    /**
     * Removes this view as a clip listener from the manager; safe to call before initCoolKeyboard.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@SuppressLint("ServiceCast")
    public void removeClipListener() {
    	if(mFaceKeyboardManager != null) {
    		mFaceKeyboardManager.unregisterClipListener(this);
    	}
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is ignored: children are measured at exactly the theme height
        // with the parent's width spec, then this view takes the theme width and height.
        KeyboardSize layout = ThemeScale.getKeyboardLayout(getContext());
        int measuredWidth =  layout.width;
        int measuredHeight = layout.height;
        mFacekeyboardHeight = measuredHeight;
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
        this.setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Commits and records the emoji. For entrance 1 usage is recorded a second time and the page
     * is reset. For entrance 0 the recent page of entrance 1 is refreshed. Any other entrance only
     * marks the manager as reloading.
     */
    @Override
    public void onEmojiRowItemLongRelease(FaceDataItem item, int entrance) {
        mFaceKeyboardManager.commitEmoji(item);
        mFaceKeyboardManager.recordItemUsage(mContext, item);
        if (entrance == 1) {
            mFaceKeyboardManager.recordItemUsage(mContext, item);
            mFaceKeyboardManager.resetPage();
        } else {
            if (entrance == 0) {
                mFaceKeyboardManager.refreshViewPager(1);
            } else {
                mFaceKeyboardManager.setReloading(true);
            }
        }
    }

    @SuppressLint("NewApi")
    private void initAllFaceTab(boolean force) {
        mTabList = mFaceKeyboardManager.getTabItems();
        
        if (force || mViewPagerAdapter == null) {
            // Install state is sampled only when a new adapter is built; a reused adapter keeps
            // the flags it was built with.
            boolean hasEmoji = FaceKeyboardManager.hasExtraFaceData(mContext, true);
            boolean hasSticker = FaceKeyboardManager.hasExtraFaceData(mContext, false);

            mViewPagerAdapter = new FaceViewPagerAdapter(mContext, mTabList, hasEmoji, hasSticker, mFaceKeyboardManager, mEmojiSkinController);
        }else {
            mViewPagerAdapter.setTabItems(mTabList);
        }
        
        mViewPager.setOnPageChangeListener(mFaceKeyboardManager);
        mViewPager.setAdapter(mViewPagerAdapter);
        mFaceKeyboardManager.setViewPager(mViewPager, true);
        mFaceKeyboardManager.updateFootTabForContext();
    }
    
    /**
     * Builds the category tabs from the server list and creates or updates the classify adapter
     * with them.
     */
    public void initFaceGitTab(List<GifClassifyBean> list) {
    	mClassifyTabList = mFaceKeyboardManager.buildTabItems(list);
    	instantiateClassifyViewPager();
    }

	private void instantiateClassifyViewPager() {
		// First use wires the adapter, the manager's classify page listener and swiping; later
		// calls only swap in the current tab list.
		if (mFaceGifClassifyAdapter == null) {
			mFaceGifClassifyAdapter = new FaceGifPagerAdapter(mContext,
					mFaceKeyboardManager, mClassifyTabList);
			mClassifyViewPager.setAdapter(mFaceGifClassifyAdapter);
			mClassifyViewPager.setOnPageChangeListener(mFaceKeyboardManager
					.getClassifyListener());
			mClassifyViewPager.setSwipeEnabled(true);
		} else {
			mFaceGifClassifyAdapter.setTabs(mClassifyTabList);
		}
	}

    /**
     * Linear search returning the first position whose tabIndex equals id, or -1. For example,
     * tabs with tabIndex [1, 109, 112] and id 109 give 1.
     */
    public int getIndexByEntranceId(int id) {
        for (int i = 0; i < mTabList.size(); i++) {
            TabItem tabItem = mTabList.get(i);
            if (tabItem.tabIndex == id) {
                return i;
            }
        }
        return -1;
    }

    public int getIndexByEntranceId(String packageName, int entranceId) {
    	int pos = -1;
        // With a package name and entrance 112, only the cache key is matched and there is no
        // fallback to the tabIndex search; any other case is the plain search.
        if(!TextUtils.isEmpty(packageName)) {
        	// 112: sticker tabs are matched by package name
        	if(entranceId == 112) {
        		for(int i = 0; i < mTabList.size(); i ++) {
        			if(TextUtils.equals(mTabList.get(i).cacheKey, packageName)) {
        				return i;
        			}
        		}
        		return -1;
        	}
        }
        pos = getIndexByEntranceId(entranceId);
        return pos;
    }

    /**
     * Refreshes the main adapter's data and releases the category adapter; a later
     * showClassifyPage recreates it.
     */
    public void configurationChanged(Configuration newConfig) {
        if (mViewPagerAdapter != null) {
            mViewPagerAdapter.refreshData2();
        }
        clearClassifyViewPager();
    }
    
    /**
     * Leaves the view unusable: context, pagers and adapters are nulled, so no other method may be
     * called afterwards. Each adapter is detached from its pager before being released.
     */
    public void recycle() {
    	mContext = null;
    	mViewPager.setAdapter(null);
    	if (mViewPagerAdapter != null) {
			mViewPagerAdapter.clearViewCache();
			mViewPagerAdapter.registerDownload();
    	}
    	mViewPagerAdapter = null;
    	mViewPager = null;
    	mClassifyViewPager.setAdapter(null);
    	if(mFaceGifClassifyAdapter != null) {
    		mFaceGifClassifyAdapter.release();
    		mFaceGifClassifyAdapter = null;
    	}
    	mClassifyViewPager = null;

    	removeAllViews();
    	
    }

    /**
     * Requires initAllFaceTab to have built the adapter.
     */
    public void refreshViewPager(int entrance) {
        mViewPagerAdapter.refreshRecentPage(entrance);
    }

    public void setViewPagerTouchEanble(boolean eanble) {
        if(mViewPager != null) {
            mViewPager.setSwipeEnabled(eanble);
        }
    }

    /**
     * 释放ClassifyViewPager资源清除分类表情
     */
	public void clearClassifyViewPager() {
		// Detaching before release keeps the pager from asking a released adapter for pages.
		mClassifyViewPager.setAdapter(null);
		if (mFaceGifClassifyAdapter != null) {
			mFaceGifClassifyAdapter.release();
			mFaceGifClassifyAdapter = null;
		}
	}

  /**
   * Runs once the main pager goes idle. It relies on page views carrying their position as their
   * view id. On the recent-GIF tab it shows the grid or the empty notice depending on whether the
   * recent list has items, then asks the adapter to load trending and collection GIFs for the
   * current tab.
   */
  private void refreshCurrentGifViewIfNeed(){
        
        if(mViewPager == null){
            return;
        }
        
        int current = mViewPager.getCurrentItem();
        View view = mViewPager.findViewById(current);
        
        if(view == null){
            return;
        }
        
        final GridView gridView = (GridView) view.findViewById(R.id.facekeyboard_gridview);
        if(gridView == null){
            return;
        }
        
        if(isGifRecentlyView(current)){
        	final LinearLayout toastLayout = (LinearLayout) view.findViewById(R.id.recently_toast);
			GifList recentList = GifDataManager.getInstance().getRecentList();
            // A null recent list leaves both views as they were.
            if(recentList != null){
                List<GifItem> list = recentList.getItems();
                if(list != null && list.size() > 0){
                   gridView.setVisibility(View.VISIBLE);
                   toastLayout.setVisibility(View.GONE);
                }else{
                    gridView.setVisibility(View.GONE);
                    toastLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        
        final ListAdapter listAdapter = gridView.getAdapter();
        if(listAdapter == null){
            return;
        }
        
        if(listAdapter instanceof GifFaceAdapter){
            GifFaceAdapter gifFaceAdapter = (GifFaceAdapter) listAdapter;
            if(isGifRecentlyView(current)){
                // The recent tab's grid gets the recent items again each time the pager settles,
                // so GIFs used elsewhere show up.
                gifFaceAdapter.setItems(GifDataManager.getInstance().getRecentList().getItems());
            }
        }

        // current must be a valid position in mTabList.
        final TabItem tabItem = mTabList.get(current);
        if(mViewPagerAdapter != null){
        	mViewPagerAdapter.loadTrendingGifs(tabItem, current);
        	mViewPagerAdapter.loadGifCollection(tabItem, current);
        }
    }
    // 109: tab of recently used GIFs
    public boolean isGifRecentlyView(int pos){
        // pos must be a valid index into mTabList.
        return  mTabList.get(pos).tabIndex == 109;
    }


    /**
	 * 刷新当前显示的表情分类面板
	 */
	private void refreshCurrentGifCliassifyViewifNeed() {
		// Returns early when the position is outside the category list, e.g. before any tabs are
		// built, so no load starts.
		if (mClassifyViewPager == null) {
			return;
		}

		int current = mClassifyViewPager.getCurrentItem();
		if (current < 0 || current >= mClassifyTabList.size()) {
			return;
		}
		final TabItem tabItem = mClassifyTabList.get(current);
		if (mFaceGifClassifyAdapter != null) {
			mFaceGifClassifyAdapter.loadPage(tabItem, current);
		}
	}
    
    /**
     * Fills a GIF page once data arrives: the spinner is hidden and items are set unless this was
     * a retry and the grid already has items. For example, try_again with 20 items already shown
     * keeps them, while a first response always replaces them.
     */
    public void onViewPagerDataListner(ArrayList<GifItem> gifItems,
            boolean try_again, int position){
        
        if(mViewPager == null){
            return;
        }
        
        View view = mViewPager.findViewById(position);
        if(view == null){
            return;
        }
        
        GridView gridView = (GridView) view.findViewById(R.id.facekeyboard_gridview);
        ProgressBarCircularIndeterminate loadingview = (ProgressBarCircularIndeterminate) view.findViewById(R.id.LoadingView);
        if(gridView == null || loadingview == null){
            return;
        }
        
        loadingview.setVisibility(View.GONE);
        
        ListAdapter listAdapter = gridView.getAdapter();
        
        if(listAdapter == null){
            return;
        }
        if (listAdapter instanceof GifFaceAdapter) {
            GifFaceAdapter gifFaceAdapter = (GifFaceAdapter) listAdapter;
            ArrayList<GifItem> items = gifFaceAdapter.getItems();
            boolean isListEmpty = (items == null || items.size() == 0) ? true
                    : false;
            if (!try_again || isListEmpty) {
                gifFaceAdapter.setItems(gifItems);
            }
        }
    }
    
    // 表情分类
	public void onViewPagerGifClassifyDataListner(
			ArrayList<GifClassifyBean> gifClassifyItems, boolean try_again,
			int position) {
		if (mViewPager == null) {
			return;
		}

		View view = mViewPager.findViewById(position);
		if (view == null) {
			return;
		}

		GridView gridView = (GridView) view
				.findViewById(R.id.facekeyboard_gridview);
		ProgressBarCircularIndeterminate loadingview = (ProgressBarCircularIndeterminate) view
				.findViewById(R.id.LoadingView);
		if (gridView == null || loadingview == null) {
			return;
		}

		loadingview.setVisibility(View.GONE);

		ListAdapter listAdapter = gridView.getAdapter();

		if (listAdapter == null) {
			return;
		}
		if (listAdapter instanceof ClassifyFaceAdapter) {
			ClassifyFaceAdapter gifFaceAdapter = (ClassifyFaceAdapter) listAdapter;
			ArrayList<GifClassifyBean> items = gifFaceAdapter.getItems();
			boolean isListEmpty = (items == null || items.size() == 0) ? true
					: false;
			if (!try_again || isListEmpty) {
				gifFaceAdapter.setItems(gifClassifyItems);
			}
		}
	}
    
	/**
	 * After one second on the main thread, the page's spinner is hidden and the bad-network view
	 * is shown; the page must still have all three views or nothing is posted.
	 */
	public void onViewPagerErrorResponse(VolleyError error, int position) {
		if (mViewPager == null) {
			return;
		}

		View view = mViewPager.findViewById(position);
		if (view == null) {
			return;
		}

		GridView gridView = (GridView) view
				.findViewById(R.id.facekeyboard_gridview);
		final ProgressBarCircularIndeterminate loadingview = (ProgressBarCircularIndeterminate) view
				.findViewById(R.id.LoadingView);
		final LinearLayout badnetworlView = (LinearLayout) view
				.findViewById(R.id.bad_network_view);
		if (gridView == null || loadingview == null || badnetworlView == null) {
			return;
		}
		MainThreadExecutor.getInstance().postDelayed(new Runnable() {
			public void run() {
				loadingview.setVisibility(View.GONE);
				badnetworlView.setVisibility(View.VISIBLE);
			}
		}, 1000L);
	}
    
	/**
	 * Category-pager twin of onViewPagerDataListner, with the same rule for keeping items on a
	 * retry.
	 */
	public void onClassifyViewPagerDataListner(ArrayList<GifItem> gifItems, boolean try_again, int position) {
		if (mClassifyViewPager == null) {
			return;
		}

		View view = mClassifyViewPager.findViewById(position);
		if (view == null) {
			return;
		}

		GridView gridView = (GridView) view.findViewById(R.id.facekeyboard_gridview);
		ProgressBarCircularIndeterminate loadingview = (ProgressBarCircularIndeterminate) view.findViewById(R.id.LoadingView);
		if (gridView == null || loadingview == null) {
			return;
		}

		loadingview.setVisibility(View.GONE);

		ListAdapter listAdapter = gridView.getAdapter();

		if (listAdapter == null) {
			return;
		}
		if (listAdapter instanceof GifFaceAdapter) {
			GifFaceAdapter gifFaceAdapter = (GifFaceAdapter) listAdapter;
			ArrayList<GifItem> items = gifFaceAdapter.getItems();
			boolean isListEmpty = (items == null || items.size() == 0) ? true
					: false;
			if (!try_again || isListEmpty) {
				gifFaceAdapter.setItems(gifItems);
			}
		}
	}
    
	/**
	 * Category-pager twin of onViewPagerErrorResponse, with the same one-second delay.
	 */
	public void onClassifyViewPagerErrorResponse(VolleyError error, int position) {
		if (mClassifyViewPager == null) {
			return;
		}

		View view = mClassifyViewPager.findViewById(position);
		if (view == null) {
			return;
		}

		GridView gridView = (GridView) view
				.findViewById(R.id.facekeyboard_gridview);
		final ProgressBarCircularIndeterminate loadingview = (ProgressBarCircularIndeterminate) view
				.findViewById(R.id.LoadingView);
		final LinearLayout badnetworlView = (LinearLayout) view
				.findViewById(R.id.bad_network_view);
		if (gridView == null || loadingview == null || badnetworlView == null) {
			return;
		}
		MainThreadExecutor.getInstance().postDelayed(new Runnable() {
			public void run() {
				loadingview.setVisibility(View.GONE);
				badnetworlView.setVisibility(View.VISIBLE);
			}
		}, 1000L);
	}
    
    /**
     * Retry from the bad-network view: after the bounds and view checks it brings the spinner back
     * and reloads trending and collection GIFs for that tab.
     */
    public void onViewPagerGifBadNetworkClicked(int position) {
         if(mViewPager == null || mViewPagerAdapter == null){
             return;
         }
         
         if(position < 0 || position >= mTabList.size()){
             return;
         }
         
         View view = mViewPager.findViewById(position);
         if(view == null){
             return;
         }
         
         final ProgressBarCircularIndeterminate loadingview = (ProgressBarCircularIndeterminate) view.findViewById(R.id.LoadingView);
         final LinearLayout badnetworlView = (LinearLayout) view.findViewById(R.id.bad_network_view);

         badnetworlView.setVisibility(View.GONE);
         loadingview.setVisibility(View.VISIBLE);
         
         TabItem tabItem = mTabList.get(position);
         mViewPagerAdapter.loadTrendingGifs(tabItem, position);
         mViewPagerAdapter.loadGifCollection(tabItem, position);
     }

  /**
   * Category retry: same view swap, then the classify adapter reloads that category page.
   */
  public void onClassifyViewPagerGifBadNetworkClicked(int position) {
        if(mClassifyViewPager == null || mFaceGifClassifyAdapter == null){
            return;
        }
        
        if(position < 0 || position >= mClassifyTabList.size()){
            return;
        }
        
        View view = mClassifyViewPager.findViewById(position);
        if(view == null){
            return;
        }
        
        final ProgressBarCircularIndeterminate loadingview = (ProgressBarCircularIndeterminate) view.findViewById(R.id.LoadingView);
        final LinearLayout badnetworlView = (LinearLayout) view.findViewById(R.id.bad_network_view);

        badnetworlView.setVisibility(View.GONE);
        loadingview.setVisibility(View.VISIBLE);
        
        TabItem tabItem = mClassifyTabList.get(position);
        mFaceGifClassifyAdapter.loadPage(tabItem, position);
    }

  /**
   * The argument is the pager scroll state, not a page. On each change the GIF cache is cut by
   * half while emoji are enabled, and only idle reloads the shown classify page.
   */
  public void onClassifyPageScrollStateChanged(int state) {
		if (mFaceGifClassifyAdapter != null) {
			mFaceGifClassifyAdapter.setPrimaryPosition(state);
		}
		if (mFaceKeyboardManager != null && mFaceKeyboardManager.isEmojiEnabled()) {
			GifDataManager2.getInstance(getContext()).clearCache(GifClearLevel.HALF);
		}
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			refreshCurrentGifCliassifyViewifNeed();
		}
	}
    
    /**
     * The scroll state, not a page, goes to the adapter's onPageSelected. The GIF cache is cut by
     * half on each change while emoji are enabled, and the current page is refreshed at idle
     * unless the manager has a reset pending.
     */
    public void onPageScrollStateChanged(int state) {
    	if (mViewPagerAdapter != null) {
            mViewPagerAdapter.onPageSelected(state);
        }
        boolean isResetPending = false;
        if (mFaceKeyboardManager != null) {
            if (mFaceKeyboardManager.isEmojiEnabled()) {
                GifDataManager2.getInstance(getContext()).clearCache(GifClearLevel.HALF);
            }
            isResetPending = mFaceKeyboardManager.getPendingReset();
        }
        
        
        if(state == ViewPager.SCROLL_STATE_IDLE && !isResetPending){
            refreshCurrentGifViewIfNeed();
        }
    }

    /**
     * Forwards the selected position so the adapter can track the active tab.
     */
    public void onPageSelected(int position) {
        if (mViewPagerAdapter != null) {
            mViewPagerAdapter.notifyTabSelected(position);
        }
    }
    
    /**
     * Records the tag through the shared statistics manager.
     */
    private void functionStatistic(String tag) {
        StatisticsManager2.getInstance().record(tag);
    }
    
    /**
     * Keeps the in-memory flag and the stored preference in step.
     */
    public void setIsFirstUseFaceKeyboard(boolean isFirstUseFaceKeyboard){
        mIsFirstUseFaceKeyboard = isFirstUseFaceKeyboard;
        PreferenceHelper.setFirstUseFaceKeyboard(mContext, isFirstUseFaceKeyboard);
    }
    
    /**
     * Serializable emoji record; serialVersionUID is fixed at 1 so stored forms stay readable
     * while the fields stay the same.
     */
    public static class DataItem implements Serializable {
        private static final long serialVersionUID = 1L;
        public enum EmojiCodeType {
            SOFTBANK,
            UNICODE,
            ALL
        };
        
        public int drawableId;
        public String softbankCode; 
        public String unifiedCode; 
        public String content;
        public EmojiCodeType emojiCodeType;
    }


}
