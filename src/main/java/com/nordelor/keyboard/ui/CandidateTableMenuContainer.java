/*
 * Lays out a one-row candidate menu strip: a scrollable CandidateTableMenuView with left and right
 * scroll arrows, a mode ("more") button and a return button. bind stores the controller and table
 * container and then initViews finds the children, so it must run before applyTheme, which reads
 * the controller's context for sizes and themes every child. requestLayout derives leftVisible and
 * rightVisible from the menu view's scroll position and content width. onMeasure then reserves
 * width for the visible buttons and the return button, and gives the menu view what remains.
 * menuMode is shared by the more-button icon logic, touch handling and layout.
 */
package com.nordelor.keyboard.ui;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.nordelor.keyboard.common.util.DeviceUtils;
import com.nordelor.keyboard.keyboardmanage.controller.CandidateController;
import com.nordelor.keyboard.layout.DefaultLayoutDimens;
import com.nordelor.keyboard.layout.LayoutModeManager;
import com.nordelor.keyboard.theme.ThemeResourceLoader;
import com.nordelor.keyboard.theme.ThemeScale;
import com.lezhuan.luckykeyboard.R;

/**
 * Serves as the touch listener for the arrow and more buttons and as the click listener for the
 * return button.
 */
public class CandidateTableMenuContainer extends LinearLayout implements
		View.OnClickListener, View.OnTouchListener {
	private ImageButton leftButton;
	private ImageButton rightButton;
	private ImageButton moreButton;
	private ImageButton returnButton;

	private CandidateTableMenuView menuView;
	private CandidateController keyboardController;
	private CandidateTableContainer tableContainer;
	private Drawable ciArrowDrawable;
	private Drawable ziArrowDrawable;
	private int moreWidth;
	private ThemeResourceLoader theme;
	/**
	 * Set by requestLayout once the content is narrower than the menu width and never cleared
	 * here; while true, onMeasure stops widening the menu view over the right arrow's slot.
	 */
	private boolean overflowChecked = false;
	private static final int SEARCH_MODE = 1;
	private static final int STATUS = 2;
	/**
	 * 0 hides the more button (see updateMoreVisibility); SEARCH_MODE and STATUS pick the arrow
	 * icon and are flipped by updateMoreIcon.
	 */
	private int menuMode = 0;
	private int buttonWidth;

	/**
	 * Cached keyboard size; 0 means not read yet, and it is filled lazily from ThemeScale in
	 * onMeasure or requestLayout.
	 */
	private int containerWidth = 0;

	private int containerHeight = 0;

	public CandidateTableMenuContainer(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	/**
	 * Requires bind to have run, since it dereferences the children found by initViews and the
	 * controller's context. The widths read here reach onMeasure through refresh. Always returns
	 * false.
	 */
	public boolean applyTheme(ThemeResourceLoader theme) {
		this.theme = theme;

		this.setBackgroundDrawable(this.theme.getDrawable(
				"keyboard_suggest_strip", "keyboard_suggest_strip", false));

		leftButton
				.setImageDrawable(this.theme.getDrawable(
						"ic_suggest_strip_scroll_left_arrow",
						"ic_suggest_strip_scroll_left_arrow", false));

		rightButton
				.setImageDrawable(this.theme.getDrawable(
						"ic_suggest_strip_scroll_right_arrow",
						"ic_suggest_strip_scroll_right_arrow", false));

		leftButton.setBackgroundDrawable(this.theme
				.getDrawable("ic_suggest_scroll_background",
						"ic_suggest_scroll_background", false));

		rightButton.setBackgroundDrawable(this.theme
				.getDrawable("ic_suggest_scroll_background",
						"ic_suggest_scroll_background", false));

		returnButton.setBackgroundDrawable(this.theme
				.getDrawable("ic_suggest_scroll_background",
						"ic_suggest_scroll_background", false));
		returnButton.setImageDrawable(this.theme.getDrawable(
				"candidate_table_return", "candidate_table_return", false));

		// Re-registers the arrow touch listeners, which release removes through clearButton.
		leftButton.setOnTouchListener(this);
		rightButton.setOnTouchListener(this);

		menuView.applyTheme(this.theme);
		// Back reference so the menu view's item changes and taps reach refresh and selectItem
		// here.
		menuView.setContainer(this);

		ciArrowDrawable = this.theme.getDrawable("candidate_left_arrow_ci",
				"candidate_left_arrow_ci", false);
		ziArrowDrawable = this.theme.getDrawable("candidate_left_arrow_zi",
				"candidate_left_arrow_zi", false);

		String more = "";
		if (menuMode == SEARCH_MODE) {
			more = "candidate_left_arrow_ci";
		} else {
			more = "candidate_left_arrow_zi";
		}

		moreButton.setImageDrawable(this.theme.getDrawable(more, more, true));

		DefaultLayoutDimens current = LayoutModeManager.getCurrent();
		// buttonWidth sizes the more button and both arrows; moreWidth sizes the return button,
		// whose space onMeasure always reserves.
		buttonWidth = current.getScrollButtonWidth(keyboardController.getContext());
		Context context = keyboardController.getContext();
		moreWidth = context.getResources().getDimensionPixelSize(
				R.dimen.candiate_more_width);

		refresh();
		return false;
	}

	/**
	 * Overrides the measured size with the keyboard size and measures every child with EXACTLY
	 * specs. leftWidths adds buttonWidth for the more button when menuMode isn't 0 and for each
	 * visible arrow, plus moreWidth for the return button. Example: width 1080, buttonWidth 100,
	 * moreWidth 120, more and left arrow shown, right arrow hidden: 1080 - 320 = 760 left for the
	 * menu.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (containerWidth == 0 || containerHeight == 0) {
			Point size = ThemeScale.getKeyboardSize(getContext());
			containerWidth = size.x;
			containerHeight = size.y;
		}

		this.setMeasuredDimension(containerWidth, containerHeight);
		int leftWidths = 0;

		if (moreButton != null && menuMode != 0) {
			// Skips remeasuring when the button already has the target size.
			if (buttonWidth != moreButton.getMeasuredWidth()
					|| containerHeight != moreButton.getMeasuredHeight()) {
				moreButton.measure(
						MeasureSpec.makeMeasureSpec(buttonWidth,
								MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(containerHeight,
								MeasureSpec.EXACTLY));
			}
			leftWidths += buttonWidth;
		}
		if (leftButton != null && leftVisible) {
			if (buttonWidth != leftButton.getMeasuredWidth()
					|| containerHeight != leftButton.getMeasuredHeight()) {
				leftButton.measure(
						MeasureSpec.makeMeasureSpec(buttonWidth,
								MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(containerHeight,
								MeasureSpec.EXACTLY));
			}
			leftWidths += buttonWidth;
		}
		if (rightButton != null && rightVisible) {
			rightButton.measure(
					MeasureSpec
							.makeMeasureSpec(buttonWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(containerHeight,
							MeasureSpec.EXACTLY));
			leftWidths += buttonWidth;
		}
		if (returnButton != null) {
			returnButton.measure(
					MeasureSpec.makeMeasureSpec(moreWidth,
							MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(containerHeight,
							MeasureSpec.EXACTLY));
		}
		leftWidths += moreWidth;
		int mewLeft = this.containerWidth - leftWidths;

		if (menuView != null) {
			menuView.setViewHeight(containerHeight);
			// When the content fits and no overflow was recorded, the menu also takes the right
			// arrow's slot (mewLeft + buttonWidth), and that arrow is hidden as GONE or INVISIBLE
			// depending on DeviceUtils.shouldCollapseHiddenViews.
			if (menuView.computeHorizontalScrollRange() < mewLeft && !overflowChecked) {
				menuView.measure(
						MeasureSpec.makeMeasureSpec(mewLeft + buttonWidth,
								MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(containerHeight,
								MeasureSpec.EXACTLY));
				rightButton.setVisibility(DeviceUtils.shouldCollapseHiddenViews() ? View.GONE
						: View.INVISIBLE);
			} else {
				menuView.measure(
						MeasureSpec
								.makeMeasureSpec(mewLeft, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(containerHeight,
								MeasureSpec.EXACTLY));
			}
		}
	}

	/**
	 * Written by requestLayout and read by the next onMeasure to decide whether the arrows take
	 * width.
	 */
	private boolean leftVisible;
	private boolean rightVisible;

	/**
	 * Runs on each layout request, including those passed up from the menu view, before the
	 * framework's own. Before the menu view is laid out (width 0), its width is estimated as
	 * keyboard width minus moreWidth, and minus buttonWidth while the more button is in use. The
	 * left arrow shows once scrolled past 0; the right arrow shows while more than 5 px lie past
	 * the right edge. Example: content 1500, scroll 600, width 800 leaves 100, so it shows.
	 */
	@Override
	public void requestLayout() {

		if (menuView != null) {
			int menuWidth = menuView.getWidth();
			if (menuWidth == 0) {
				if (containerWidth == 0 || containerHeight == 0) {
					Point size = ThemeScale.getKeyboardSize(getContext());
					containerWidth = size.x;
					containerHeight = size.y;
				}
				menuWidth = containerWidth - moreWidth;
				if (moreButton != null && menuMode != 0) {
					menuWidth -= buttonWidth;
				}
			}

			int mwidth = menuView.computeHorizontalScrollRange();
			int mScrollx = menuView.getScrollX();

			leftVisible = mScrollx > 0;
			rightVisible = mwidth - (mScrollx + menuWidth) > 5;

			int leftResult = leftVisible ? View.VISIBLE : View.GONE;
			if (leftButton != null && leftResult != leftButton.getVisibility()) {
				leftButton.setVisibility(leftResult);
			}
			int rightRessult = rightVisible ? View.VISIBLE : View.GONE;
			if (rightButton != null) {
				rightButton.setVisibility(rightRessult);
			}
			// onMeasure reads this flag.
			if (mwidth < menuWidth) {
				overflowChecked = true;
			}
		}
		super.requestLayout();
	}

	public void refresh() {
		requestLayout();

	}

	/**
	 * Runs its body only on the first call, with a null menuView as the guard. keyboardController
	 * must already be set, because updateMoreVisibility reads its input state.
	 */
	public void initViews() {
		if (menuView == null) {
			leftButton = (ImageButton) findViewById(R.id.candidate_table_left);
			leftButton.setOnTouchListener(this);
			rightButton = (ImageButton) findViewById(R.id.candidate_table_right);
			rightButton.setOnTouchListener(this);

			menuView = (CandidateTableMenuView) findViewById(R.id.candidateTableMenuView);

			returnButton = (ImageButton) findViewById(R.id.candidate_table_return);
			returnButton.setOnClickListener(this);

			// Makes the container's own background fully transparent; a background must exist
			// here.
			getBackground().setAlpha(0);

			moreButton = (ImageButton) findViewById(R.id.candidate_table_left_zc);
			moreButton.setOnTouchListener(this);
			updateMoreVisibility();
		}
	}

	public void updateMoreVisibility() {
		// The controller's input state becomes menuMode as is, so 0 hides the more button and any
		// other value shows it.
		menuMode = keyboardController.getInputState();
		if (menuMode == 0) {
			moreButton.setVisibility(View.GONE);
		} else {
			moreButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Stores the controller and the container that the return button closes, then finds the child
	 * views.
	 */
	public void bind(CandidateController keyboardController,
			CandidateTableContainer cache) {
		this.keyboardController = keyboardController;
		tableContainer = cache;
		initViews();

	}

	/**
	 * Without a controller the menu view and arrows are shown. With one, they are hidden as
	 * INVISIBLE, keeping their space, only when the composing length equals 12288 and the input
	 * type isn't 256; otherwise nothing changes.
	 */
	public void updateVisibility() {
		if (this.keyboardController != null) {
			if (this.keyboardController.getComposingLength() != 12288
					|| this.keyboardController.getInputType() == 256) {
				return;
			}
			if (this.menuView != null) {
				this.menuView.setVisibility(View.INVISIBLE);
			}
			if (this.rightButton != null) {
				this.rightButton.setVisibility(View.INVISIBLE);
			}
			if (this.leftButton != null) {
				this.leftButton.setVisibility(View.INVISIBLE);
			}
		} else {
			if (this.menuView != null) {
				this.menuView.setVisibility(View.VISIBLE);
			}
			if (this.rightButton != null) {
				this.rightButton.setVisibility(View.VISIBLE);
			}
			if (this.leftButton != null) {
				this.leftButton.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Last index given to selectItem or setSelectedIndex; -1 means none, so the first selection
	 * always counts as a change.
	 */
	private int selectedIndex = -1;

	public void setSelectedIndex(int sel) {
		selectedIndex = sel;
	}

	/**
	 * Acts on ACTION_DOWN only and returns false, so the buttons still run their own touch
	 * handling. The left arrow calls scrollToEnd and the right arrow scrollToStart, each followed
	 * by setMode(-1). The more button clears the controller flag for the current menuMode and then
	 * flips mode and icon.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			switch (v.getId()) {
			case R.id.candidate_table_left:
				menuView.scrollToEnd(false);
				keyboardController.setMode(-1);
				break;
			case R.id.candidate_table_right:
				menuView.scrollToStart(false);
				keyboardController.setMode(-1);
				break;
			case R.id.candidate_table_left_zc:
				keyboardController.clearStateFlag(menuMode);
				updateMoreIcon(true);
				break;
			}
		}
		return false;
	}

	/**
	 * Called after a tap in the menu view. A new index forces menuMode to STATUS before the flip,
	 * so it always ends as SEARCH_MODE with the ci arrow; tapping the same index again only flips.
	 */
	public void selectItem(int index) {
		if (index != selectedIndex) {
			menuMode = 2;
			updateMoreIcon(true);
		} else {
			updateMoreIcon(true);
		}

		selectedIndex = index;

	}

	/**
	 * Sets the icon for the mode it flips to: from SEARCH_MODE the zi arrow, otherwise the ci
	 * arrow. With reSet, menuMode toggles between SEARCH_MODE and STATUS, and a mode of 0 becomes
	 * SEARCH_MODE.
	 */
	private void updateMoreIcon(boolean reSet) {
		if (menuMode == SEARCH_MODE) {
			moreButton.setImageDrawable(ziArrowDrawable);
			if (reSet) {
				menuMode = STATUS;
			}
		} else {
			moreButton.setImageDrawable(ciArrowDrawable);
			if (reSet) {
				menuMode = SEARCH_MODE;
			}
		}

	}

	/**
	 * Applies only 1 and 2, each with its matching arrow; the current mode and any other value are
	 * ignored.
	 */
	public void setMenuMode(int mode) {
		if (mode == menuMode) {
			return;
		}
		switch (mode) {
		case 1:
			moreButton.setImageDrawable(ciArrowDrawable);
			menuMode = mode;
			break;
		case 2:
			moreButton.setImageDrawable(ziArrowDrawable);
			menuMode = mode;
			break;
		default:
			break;

		}
	}

	/**
	 * The return button's click listener is removed separately because clearButton removes only
	 * touch listeners.
	 */
	public void release() {
		ciArrowDrawable = null;
		ziArrowDrawable = null;
		clearButton(leftButton);
		clearButton(rightButton);
		clearButton(moreButton);
		clearButton(returnButton);

		if (menuView != null) {
			menuView.release();
		}
		if (returnButton != null) {
			returnButton.setOnClickListener(null);
		}
	}

	private void clearButton(ImageButton button)

	{
		if (button != null) {

			button.setBackgroundDrawable(null);
			button.setImageDrawable(null);
			button.setOnTouchListener(null);
		}
	}

	/**
	 * Only the return button registers for clicks; it closes the table menu when a container was
	 * bound.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.candidate_table_return) {
			if (tableContainer != null) {
				tableContainer.closeTableMenu();
			}
		}
	}
}
