/*
 * A header strip for the face keyboard that shows one of two modes: a pager of face tabs with a
 * back text, or a single tab name with a back button. Page positions from the paging callbacks are
 * flat across all groups; findGroupIndex maps each position to a group index, and the offset
 * inside that group comes from the group's firstPosition. Both values go to FaceTabViewPager,
 * which hands them to the FaceTabAdapter. initAllFaceTab2 has to run before any paging callback,
 * since it sets the controller, the tab and group lists and the adapter that those callbacks read.
 * Each page selection also records a statistics event built from the group type and the tab index.
 */
package com.nordelor.keyboard.ui.facekeyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.keyboardmanage.controller.KeyboardManager;
import com.nordelor.keyboard.statistics.StatisticsManager2;
import com.nordelor.keyboard.storeplugin.bean.GifClassifyBean;
import com.nordelor.keyboard.theme.ThemeScale;
import com.nordelor.keyboard.ui.ResourceUtils;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.lezhuan.luckykeyboard.R;

import java.util.List;

public class FaceKeyboardTabLayout extends LinearLayout implements
		ViewPager.OnPageChangeListener, View.OnClickListener, FaceTabChangeListener {
	/**
	 * Read once when the class loads; when it is false, every DebugLog call in this class is
	 * skipped.
	 */
	private static final boolean debug = !DebugLog.isDisabled();
	private FaceTabViewPager viewPager;
	private TextView tabNameView;
	private List<TabItem> tabItems;
	private List<TabGroupItem> tabGroups;
	private FaceTabAdapter adapter;
	/**
	 * Set through setKeyboardManager and cleared by release, so every use checks it for null.
	 */
	private KeyboardManager keyboardManager;
	/**
	 * Pixel width for the back area: the foot_tab_back_width dimension scaled by the screen aspect
	 * ratio, filled only by updateTabBackWidth.
	 */
	private int tabBackWidth;
	private FrameLayout backParent;
	private ImageButton backButton;
	private TextView backText;
	private List<TabItem> storeTabItems;
	/**
	 * Candidate strip height in pixels, which onMeasure forces on this view, the back area and the
	 * pager.
	 */
	private int stripHeight;
	private FaceKeyboardManager controller;
	private boolean locked;
	private Context context;

	/**
	 * Unlike the one-argument constructor, this one leaves tabBackWidth at zero until
	 * refreshBackWidth runs.
	 */
	public FaceKeyboardTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = getContext();
		stripHeight = (int) this.context.getResources().getDimension(
				R.dimen.candidate_strip_height);
	}

	public FaceKeyboardTabLayout(Context context) {
		super(context);
		if (debug)
			DebugLog.log("FaceKeyboardTabLayout", "FaceKeyboardTabLayout()");
		updateTabBackWidth();
		this.context = getContext();
		stripHeight = (int) this.context.getResources().getDimension(
				R.dimen.candidate_strip_height);
	}

	/**
	 * Children are measured first, then the result is replaced with the keyboard width and the
	 * strip height; the views used here come from onFinishInflate.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(ThemeScale.keyboardWidth, stripHeight);

		backParent.getLayoutParams().height = stripHeight;
		viewPager.getLayoutParams().height = stripHeight;
	}

	private void setController(FaceKeyboardManager tabController) {
		if (locked) {
			locked = true;
			return;
		}
		this.controller = tabController;
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		backParent = (FrameLayout) findViewById(R.id.face_back_parent);
		backButton = (ImageButton) findViewById(R.id.face_back_btn);
		backButton.setOnClickListener(this);
		backButton.setSoundEffectsEnabled(false);
		if (backButton.getBackground() != null) {
			backButton.getBackground().setAlpha(0);
		}
		backText = (TextView) findViewById(R.id.face_back_tv);
		backText.setOnClickListener(this);
		backText.setSoundEffectsEnabled(false);
		viewPager = (FaceTabViewPager) findViewById(R.id.face_tab_viewpager);

		tabNameView = (TextView) findViewById(R.id.tabName);
		// swallow touches on the tab name
		tabNameView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	/**
	 * Example: a 40 px dimension and an aspect ratio of 1.2 give (int) 48.0 = 48 px; the cast
	 * drops any fraction.
	 */
	private void updateTabBackWidth() {
		tabBackWidth = CoolKeyboardApplication.getAppContext()
				.getResources()
				.getDimensionPixelOffset(R.dimen.foot_tab_back_width);
		tabBackWidth = (int) (tabBackWidth * ResourceUtils
				.getScreenAspectRatio(CoolKeyboardApplication.getAppContext()));
	}

	@SuppressLint("NewApi")
	public List<TabItem> initAllFaceTab2(final FaceKeyboardManager tabController) {
		if (debug)
			DebugLog.log("FaceKeyboardTabLayout", "initAllFaceTab()");
		setController(tabController);
		tabItems = controller.getEmojiTabs(context);
		tabGroups = controller.getTabGroups(context);

		adapter = new FaceTabAdapter(getContext(), tabGroups, controller);
		viewPager.setAdapter(adapter);
		return tabItems;
	}

	@SuppressLint("NewApi")
	public List<TabItem> loadStoreTabs(List<GifClassifyBean> gifBeans) {
		storeTabItems = controller.buildEmojiTabs(context, gifBeans);
		return storeTabItems;
	}

	/**
	 * Returns the tabIndex of the tab at that list position, or -1 when no tabs are loaded or the
	 * position is past the end; with 5 tabs, position 5 gives -1.
	 */
	public int getTabTypeAt(int intType) {
		if (tabItems != null && intType <= tabItems.size() - 1) {
			return tabItems.get(intType).tabIndex;
		} else {
			return -1;
		}
	}

	/**
	 * Walks the groups, subtracting each group's pageCount from a one-based count until the count
	 * fits inside a group. Example: page counts 3, 4, 2 and position 5 give a count of 6; 6 > 3
	 * leaves 3, and 3 <= 4 stops at group 1.
	 */
	public int findGroupIndex(int position) {
		if (tabGroups == null)
			return -1;
		int i = 0;
		int count = position + 1;
		for (i = 0; i < tabGroups.size(); i++) {
			TabGroupItem group = tabGroups.get(i);
			if (count <= group.pageCount) {
				break;
			}
			count -= group.pageCount;
		}
		// The loop ended without a fit, so the position lies past the last page of the last group.
		if (i == tabGroups.size()) {
			return -1;
		}

		return i;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (keyboardManager != null)
			keyboardManager.onPressKey(-1);
		switch (id) {
		case R.id.face_back_btn:
			if (debug)
				DebugLog.log("FaceKeyboardTabLayout", "face_back_btn onClick()");
			if (controller != null) {
				controller.restoreEntrance();
			}
			// Runs even without a controller, so the header always switches back to the tabs.
			showFaceTabs();
			break;
		case R.id.face_back_tv:
			if (debug)
				DebugLog.log("FaceKeyboardTabLayout", "face_back_tv onClick()");
			if (keyboardManager != null)
				keyboardManager.resetToMainKeyboard();

			if (controller != null) {
				controller.closeFaceKeyboard();
			}
			break;
		default:
			break;
		}
	}

	public void setKeyboardManager(KeyboardManager manager) {
		this.keyboardManager = manager;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (viewPager != null)
			viewPager.dispatchPageScrollState(state);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		if (viewPager != null) {
			int groupIndex = findGroupIndex(position);
			if (groupIndex == -1)
				return;
			int itemPosition = position
					- tabGroups.get(groupIndex).firstPosition;
			viewPager.dispatchPageScrolled(groupIndex, itemPosition,
					positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		int groupIndex = findGroupIndex(position);
		if (groupIndex == -1)
			return;
		boolean smoothScroll = true;
		if (controller != null) {
			smoothScroll = controller.getReady();
			controller.setLastTabIndex(groupIndex);
		}
		if (viewPager != null) {
			int itemPosition = position
					- tabGroups.get(groupIndex).firstPosition;
			viewPager.selectPage(groupIndex, itemPosition, smoothScroll);
		}
		if (debug)
			DebugLog.log("FaceKeyboardTabLayout", "大分类:" + groupIndex + " 小分类:"
					+ (position - tabGroups.get(groupIndex).firstPosition));

		// The flat position is passed as the tab index, so it indexes tabItems directly rather
		// than an offset inside the group.
		reportTabStatistics(groupIndex, position);
	}

	/**
	 * Recomputes the width and writes it to backParent's layout params only when the value
	 * changed.
	 */
	public void refreshBackWidth() {
		int w = tabBackWidth;
		updateTabBackWidth();
		if (w != tabBackWidth) {
			backParent.getLayoutParams().width = tabBackWidth;
		}
		if (debug)
			DebugLog.log("FaceKeyboardTabLayout", "check =" + tabBackWidth
					+ "w=" + w);
	}

	@Override
	public void onTabChanged(int oldIndex) {
		if (keyboardManager != null)
			keyboardManager.onPressKey(-1);
		if (controller != null) {
			controller.onTabSelected(oldIndex);
		}
	}

	/**
	 * Clears tabItems in place, so a caller still holding the list returned by initAllFaceTab2
	 * sees it empty as well. Drops the manager and the controller.
	 */
	public void release() {
		if (tabItems != null) {
			tabItems.clear();
		}
		keyboardManager = null;
		controller = null;
	}

	/**
	 * 统计信息--每次到选择新的tab就调用一次
	 */
	private void reportTabStatistics(int groupIndex, int tabIndex) {
		// onPageSelected has already dropped a group index of -1, so only the upper bounds and the
		// loaded lists are checked here.
		if (tabIndex < 0 || tabItems == null || tabIndex >= tabItems.size()
				|| tabGroups == null || groupIndex >= tabGroups.size()) {
			return;
		}
		String event_id = null;
		String label = null;

		TabItem item = tabItems.get(tabIndex);
		TabGroupItem group = tabGroups.get(groupIndex);
		if (item == null || group == null) {
			return;
		}

		// The group type picks the event id. A type with no case leaves it null, and then nothing
		// is sent.
		switch (group.type) {
		case 11:
			event_id = "recents";
			break;
		case 12:
			event_id = "emoji";
			break;
		case 13:
			event_id = "emoctions";
			break;
		case 15:
			event_id = "gif";
			break;
		case 16:
			event_id = "sticker";
			break;
		case 17:
			event_id = "diy";
			break;
		default:
			break;
		}

		// For the emoji tabs, a true value selects the label form with _8.
		boolean isGrid = item.isSelectable();

		switch (item.tabIndex) {
		case 0:
			label = "recent_face";
			break;
		case 1:
			// Tab 1 falls back to the bar label when hasExtraFaceData reports false.
			if (FaceKeyboardManager.hasExtraFaceData(context, true)) {
				label = isGrid ? "emoji_8_smile" : "emoji_smile";
			} else {
				label = "emoji_bar";
			}
			break;
		case 2:
			label = isGrid ? "emoji_8_flower" : "emoji_flower";
			break;
		case 3:
			label = isGrid ? "emoji_8_bell" : "emoji_bell";
			break;
		case 4:
			label = isGrid ? "emoji_8_car" : "emoji_car";
			break;
		case 5:
			label = isGrid ? "emoji_8_num" : "emoji_num";
			break;
		case 6:
			label = "korea_face";
			break;
		case 7:
			label = "yan_face";
			break;
		case 8:
			label = "happy_face";
			break;
		case 9:
			label = "unhappy_face";
			break;
		case 17:
			label = "emoji_8_food";
			break;
		case 18:
			label = "emoji_8_sport";
			break;
		case 19:
			label = "emoji_8_flag";
			break;
		case 101:
			label = "emoji_puzzle";
			break;
		case 102:
			label = "gif_hot";
			break;
		case 109:
			label = "gif_recently";
			break;
		case 111:
			label = "gif_classify";
			break;
		case 113:
			label = "default";
			break;
		default:
			// Any other tab index uses the item's cacheKey as the label.
			label = item.cacheKey;
			break;
		}
		// Both parts are needed. For example, tab 2 inside a group of type 14 builds a label but
		// no event id, so nothing is recorded.
		if (label != null && event_id != null) {
			sendStatistics(event_id, label);
			if (debug)
				DebugLog.log("FaceKeyboardTabLayout", "生成统计--大分类："
						+ event_id + "小分类:" + label);

		}
	}

	/**
	 * Every event from this class, including the one from showTabName, is recorded with the same
	 * fixed third argument.
	 */
	private void sendStatistics(String event_id, String label) {
		StatisticsManager2.getInstance().recordEvent(event_id, label,
				"emoji_h000");
	}

	/**
	 * Exact inverse of showTabName: the pager and back text show, the tab name and back button
	 * hide.
	 */
	public void showFaceTabs() {
		viewPager.setVisibility(View.VISIBLE);
		tabNameView.setVisibility(View.GONE);
		backButton.setVisibility(View.GONE);
		backText.setVisibility(View.VISIBLE);
	}

	/**
	 * Besides switching modes, each call records a gif event with the shown text as its label.
	 */
	public void showTabName(String text) {
		viewPager.setVisibility(View.GONE);
		tabNameView.setVisibility(View.VISIBLE);
		tabNameView.setText(text);

		backButton.setVisibility(View.VISIBLE);
		backText.setVisibility(View.GONE);

		sendStatistics("gif", text);
	}

	public void onPagerChanged(ViewPager oldPager, boolean dataChanged) {
	}

	/**
	 * Reinstalls the existing adapter so the pager rebuilds its pages from it; does nothing before
	 * initAllFaceTab2.
	 */
	public void refreshAdapter() {
		if (viewPager != null && adapter != null) {
			viewPager.setAdapter(adapter);
		}
	}
}
