/*
 * A bottom bar for the face keyboard with one equal-width tab per group and an add-more button
 * that carries a red point, hidden when stickers are not supported. setTabGroups sizes the
 * add-more area, then inflates one tab per group; a click on a tab passes that group's first
 * position and type to the listener. Red points come from preferences and a sticker red point
 * manager; selectTab and the add-more click clear them, and both record show and click events
 * through RedPointController. The bar forces its own size to the keyboard width and the keyboard
 * height from ThemeScale.
 */
package com.nordelor.keyboard.ui.facekeyboard;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nordelor.keyboard.CoolKeyboard;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.frame.AppPreferences;
import com.nordelor.keyboard.keyboardmanage.controller.KeyboardViewController;
import com.nordelor.keyboard.new_store.ui.personal.PersonalActivity;
import com.nordelor.keyboard.preferences.view.PreferenceHelper;
import com.nordelor.keyboard.preferences.view.RippleImageView;
import com.nordelor.keyboard.statistic.ThemeStatistic;
import com.nordelor.keyboard.store.util.ClickThrottle;
import com.nordelor.keyboard.theme.ThemeScale;
import com.nordelor.keyboard.ui.RedPointController;
import com.nordelor.keyboard.ui.ResourceUtils;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.nordelor.keyboard.xiaomiguide.PermissionGuideHelper;
import com.lezhuan.luckykeyboard.R;

import java.util.List;

public class FacekeyboardFootTab extends LinearLayout implements
		android.view.View.OnClickListener {
	private static final boolean debug = !DebugLog.isDisabled();
	private LinearLayout container;
	private OnTabClickListener listener;
	private List<TabGroupItem> tabGroups;
	private RelativeLayout addMoreParent;
	private RippleImageView addMoreButton;

	/**
	 * Scaled width of the add-more area; updateTabWidth compares the old and new values to decide
	 * whether to change its layout params.
	 */
	private int addMoreWidth;
	private int tabWidth;
	/**
	 * Holds the y of ThemeScale's keyboard size, which becomes this bar's height.
	 */
	private int candidateHeight;
	private ImageView redPoint;
	private LinearLayout rightSeparator;

	private Context context;

	/** 是否有红点 */
	private boolean hasRedPoint = false;
	/**
	 * Kind of red point on the add-more button: LOCAL, SERVER, or null for none. It decides which
	 * flag the add-more click clears and which report is sent.
	 */
	private RedPointController.RedPointType redPointType;

	public FacekeyboardFootTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		candidateHeight = ThemeScale.getKeyboardSize(this.context).y;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		container = (LinearLayout) findViewById(R.id.foot_tab_container);
		addMoreButton = (RippleImageView) findViewById(R.id.facekeyboard_addmore);
		addMoreParent = (RelativeLayout) findViewById(R.id.facekeyboard_addmore_parent);

		redPoint = (ImageView) findViewById(R.id.facekeyboard_red_point);
		rightSeparator = (LinearLayout) findViewById(R.id.right_separator);
		addMoreButton.setOnClickListener(this);

		if (!FaceStickerDataManager.isStickerSupported()) {
			redPoint.setVisibility(View.GONE);
			addMoreButton.setVisibility(View.GONE);
			rightSeparator.setVisibility(View.GONE);
		}

		RedPointController.RedPointType type = checkRedPointType();
		if (type != null) {
			if (FaceStickerDataManager.isStickerSupported()) {
				redPoint.setVisibility(View.VISIBLE);
				setRedPointType(type);
			}
		} else {
			redPoint.setVisibility(View.GONE);
		}

		// The height is set only if layout params already exist at this point.
		if (getLayoutParams() != null) {
			getLayoutParams().height = candidateHeight;
		}
	}

	/**
	 * The width has to be computed before refreshTabs, which gives every new tab tabWidth. The
	 * list itself is stored, so release later clears the caller's list.
	 */
	public void setTabGroups(List<TabGroupItem> cache) {
		tabGroups = cache;
		updateTabWidth();
		refreshTabs();
	}

	/**
	 * Example: if addMoreWidth is still 120 px after recalculating, the add-more layout params are
	 * left alone.
	 */
	private void updateTabWidth() {
		int w = addMoreWidth;
		calculateTabWidth();
		if (w != addMoreWidth) {
			addMoreParent.getLayoutParams().width = addMoreWidth;
		}
	}

	/**
	 * 更新组
	 */
	private void refreshTabs() {
		// Rebuilds every tab view, and a null or empty list leaves the bar without tabs. All tabs
		// share one ClickThrottle, so fast clicks are judged across the whole bar rather than per
		// tab.
		container.removeAllViews();
		if (tabGroups == null || tabGroups.isEmpty())
			return;
		LayoutInflater inflater = LayoutInflater.from(getContext());

		ClickThrottle throttle = new ClickThrottle(150L);
		for (int i = 0; i < tabGroups.size(); i++) {
			RelativeLayout tabView = (RelativeLayout) inflater.inflate(
					R.layout.facekeyboard_bottom_tab_item, container, false);
			tabView.setLayoutParams(new LinearLayout.LayoutParams(tabWidth,
					LinearLayout.LayoutParams.MATCH_PARENT));
			ImageView imageView = (ImageView) tabView
					.findViewById(R.id.tab_group_item_imageview);
			ImageView pointView = (ImageView) tabView
					.findViewById(R.id.facekeyboard_red_point);
			pointView.setVisibility(View.GONE);
			TabGroupItem group = tabGroups.get(i);
			final int groupPosition = group.firstPosition;
			final int iconResId = group.iconResId;
			final TabGroupItem.TabGroupType groupType = group.tabGroupType;

			if (i <= tabGroups.size() - 1) {
				ViewCompat.setBackground(imageView, getResources()
						.getDrawable(iconResId));
				imageView.setSoundEffectsEnabled(false);
			}

			// Type 16, which the statistics report as sticker, gets a dot when the manager or the
			// preference asks for one. hasRedPoint then stays true until selectTab clears it.
			if (group.type == 16) {
				boolean isNewResource = StickerRedPointManager.getInstance()
						.hasRedPoint();
				boolean k2Notification = AppPreferences.getInstance()
						.isNeedToShowStickerRedpoint();

				if (isNewResource || k2Notification) {

					pointView.setVisibility(View.VISIBLE);
					hasRedPoint = true;
				}
			}

			// The click uses the first position and type captured when the tab was built, not the
			// tab's index in the bar.
			tabView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (throttle.isFastClick()) {
						return;
					}

					if (listener != null)
						listener.onTabGroupSelected(groupPosition, groupType);
				}
			});

			container.addView(tabView);
		}
	}

	/**
	 * 上报红点展示统计
	 */
	public void updateRedPoint() {
		// Only reports and changes no views: a sticker-tab show when that dot was set, and an
		// add-more show of the stored type while the button is visible.
		if (hasRedPoint) {
			RedPointController.reportLocal("23", "show", "7");
		}

		if (addMoreButton.getVisibility() == View.VISIBLE) {
			RedPointController.RedPointType type = getRedPointType();
			if (type == RedPointController.RedPointType.LOCAL) {
				RedPointController.reportLocal("24", "show", "6");
			} else if (type == RedPointController.RedPointType.SERVER) {
				RedPointController.reportServer("24", "show", "6");
			}
		}
	}

	/**
	 * The local flag wins. It defaults to true when never stored, but counts only if
	 * isT9CountSynced holds. Otherwise the server flag, which defaults to false, gives SERVER;
	 * with neither flag, null is returned.
	 */
	public RedPointController.RedPointType checkRedPointType() {
		boolean isNewLocalFlagExist = AppPreferences.getInstance()
				.getBooleanOrDefault("key_sticker_new_flag_local", true);
		if (isNewLocalFlagExist && PreferenceHelper.isT9CountSynced(context)) {
			return RedPointController.RedPointType.LOCAL;
		}

		boolean isServerFlagExist = AppPreferences.getInstance()
				.getBooleanOrDefault("key_sticker_new_flag", false);

		if (isServerFlagExist) {
			return RedPointController.RedPointType.SERVER;
		}

		return null;
	}

	public void setListener(OnTabClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Marks only the child at selectedIndex as selected, so an index outside the children selects
	 * none. selectedIndex also indexes tabGroups, so children and groups must stay in the order
	 * refreshTabs builds them.
	 */
	public void selectTab(int selectedIndex) {
		int n = container.getChildCount();

		for (int i = 0; i < n; i++) {
			if (i == selectedIndex) {
				View v = container.getChildAt(i);
				v.setSelected(true);
				TabGroupItem groupItem = tabGroups.get(selectedIndex);
				// Each selection of this group clears the manager's red point and the preference
				// flag. A click is reported and the dot hidden only if the dot was showing.
				if (groupItem.type == 16) {
					StickerRedPointManager.getInstance().clearRedPoint();
					StickerRedPointManager.getInstance().attachContext(context);
					ImageView pointView = (ImageView) v
							.findViewById(R.id.facekeyboard_red_point);

					if (pointView.getVisibility() == View.VISIBLE) {
						RedPointController.reportLocal("23", "click", "7");
						pointView.setVisibility(View.GONE);
						hasRedPoint = false;
						setRedPointType(null);
					}
					AppPreferences.getInstance().clearNeedToShowStickerRedpoint();
				}
			} else {
				View v = container.getChildAt(i);
				v.setSelected(false);
			}
		}
	}

	/**
	 * Example: a 1080 px minimum screen side, a 150 px add-more area and a 2 px line give
	 * ceil((1080 - 150 - 4) / 6) = ceil(154.33) = 155 px. Rounding up can overrun the space by
	 * under a pixel per tab.
	 */
	private void calculateTabWidth() {
		final int rightSeparatorWidth = CoolKeyboardApplication.getAppContext()
				.getResources()
				.getDimensionPixelOffset(R.dimen.foot_tab_line_width);

		addMoreWidth = CoolKeyboardApplication
				.getAppContext()
				.getResources()
				.getDimensionPixelOffset(R.dimen.candidate_addmore_width);
		addMoreWidth = (int) (addMoreWidth * ResourceUtils
				.getScreenAspectRatio(CoolKeyboardApplication.getAppContext()));

		int displayW = ResourceUtils.getMinScreenSize(context);

		// six tabs share the width left of the add-more button
		tabWidth = (int) Math
				.ceil((1.0f * displayW - addMoreWidth - rightSeparatorWidth * 2)
						/ 6.0F);
	}

	/**
	 * Re-reads the keyboard height and writes it only when it differs; this needs layout params to
	 * exist, since both the log and the check read them.
	 */
	public void checkCandidateHeight() {
		candidateHeight = ThemeScale.getKeyboardSize(context).y;
		if (debug) {
			DebugLog.log("FacekeyboardFootTab",
					"checkCandidateHeight mCandidateHeight="
							+ candidateHeight
							+ " curHeight="
							+ this.getLayoutParams().height);
		}
		if (this.getLayoutParams().height != candidateHeight) {
			this.getLayoutParams().height = candidateHeight;
		}
	}

	/**
	 * Clears the list passed to setTabGroups in place and drops the listener, so tab clicks are no
	 * longer delivered.
	 */
	public void release() {
		if (tabGroups != null) {
			tabGroups.clear();
		}
		listener = null;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.facekeyboard_addmore) {
			redPoint.setVisibility(View.GONE);
			RedPointController.RedPointType type = getRedPointType();
			if (type == RedPointController.RedPointType.LOCAL) {
				AppPreferences.getInstance().setBooleanSafe(
						"key_sticker_new_flag_local", false);
				RedPointController.reportLocal("24", "click", "6");
			} else if (type == RedPointController.RedPointType.SERVER) {
				RedPointController.reportServer("24", "click", "6");
				AppPreferences.getInstance().setBooleanSafe(
						"key_sticker_new_flag", false);
			}
			setRedPointType(null);

			Dialog dialog = PermissionGuideHelper.show(getContext(), getWindowToken(), 3);
			if (dialog != null) {
				CoolKeyboardApplication instance = CoolKeyboardApplication.getInstance();
				if (instance != null) {
					CoolKeyboard coolKeyboard = instance.getCoolKeyboard();
					if (coolKeyboard != null) {
						KeyboardViewController keyboardController = coolKeyboard.getKeyboardController();
						if (keyboardController != null) {
							keyboardController.setDialog(dialog, getWindowToken());
						}
					}
				}
				return;
			}

			PersonalActivity.Companion.startAtPage(context, 1, 4);

			ThemeStatistic.sendStickerEnter(2);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(ThemeScale.keyboardWidth, candidateHeight);
	}

	public RedPointController.RedPointType getRedPointType() {
		return redPointType;
	}

	public void setRedPointType(RedPointController.RedPointType redPointType) {
		this.redPointType = redPointType;
	}
}
