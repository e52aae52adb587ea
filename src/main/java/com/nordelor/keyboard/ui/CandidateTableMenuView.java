/*
 * Draws candidate items as one horizontally scrolling row and turns taps into selections. setItems
 * copies the list, caps the count at the width arrays' size, measures each item's width and
 * offset, and asks the container to refresh its arrows. It also queues a message that resets the
 * scroll and brings the selected item into view. onDraw remeasures and draws only items near the
 * visible range, with the selector behind selectedIndex. Drags scroll through a GestureDetector,
 * while a release is matched to an item and passed to the controller and container via
 * clickHandler.
 */
package com.nordelor.keyboard.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.nordelor.keyboard.keyboardmanage.controller.CandidateController;
import com.nordelor.keyboard.layout.LayoutModeManager;
import com.nordelor.keyboard.theme.ThemeResourceLoader;
import com.nordelor.keyboard.theme.ThemeScale;
import com.facilems.FtInput.CandidateItemInfo;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressLint("WrongCall")
public class CandidateTableMenuView extends View {

	/**
	 * Starts at scroll x 0 with scroll bars off and horizontal fading edges on; scrolling moves
	 * this view's own scrollX.
	 */
	public CandidateTableMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setHorizontalFadingEdgeEnabled(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		scrollTo(0, getScrollY());
		setBackgroundResource(R.drawable.keyboard_suggest_strip);

		scrollStep = getResources().getDimensionPixelOffset(
				R.dimen.candidate_scroll_pixels);
	}

	private CandidateController controller;

	public void setController(CandidateController controller) {
		this.controller = controller;
	}

	/**
	 * Shared starting list, so items is non-null before the first setItems.
	 */
	private static final List<CandidateItemInfo> emptyItems = new ArrayList<CandidateItemInfo>();
	/**
	 * Horizontal padding on each side of an item text; stays 10 until applyTheme reads the
	 * layout's value. onScroll also uses it as the drag threshold.
	 */
	private int itemPadding = 10;
	List<CandidateItemInfo> items = emptyItems;
	/**
	 * The fixed capacity caps the number of items measured and drawn at 410.
	 */
	private int[] itemWidths = new int[410];
	/**
	 * Parallel to itemWidths: item i spans itemOffsets[i] to itemOffsets[i] + itemWidths[i] in
	 * content coordinates.
	 */
	private int[] itemOffsets = new int[410];
	protected int contentWidth;
	/**
	 * Set by findItemAt on ACTION_UP and read by clickHandler; -1 when the release hit no item.
	 */
	private int touchedIndex;
	int selectedIndex = -1;
	private boolean hasHighlight;
	private boolean highlightFirst;
	private boolean highlightEnabled;
	/**
	 * 0 or 1 when highlighted, -1 for none.
	 */
	private int highlightIndex = -1;
	private Paint paint = new Paint();
	private Rect paddingRect;
	private int textSize;
	private Drawable selectorDrawable;
	private int normalColor;
	private int recommendedColor;
	private int otherColor;
	private int shadowColor;
	private int highlightShadowColor;
	private Typeface highlightTypeface;
	private int viewHeight;
	private int itemCount;
	private int textBaseline;
	private int stripBottom;

	/**
	 * 49 dp in pixels: short items are widened to it, and drawItems uses it to skip items left of
	 * the view.
	 */
	private int minItemWidth = (int) (getResources().getDisplayMetrics().density * 49.0F);
	private GestureDetector gestureDetector = new GestureDetector(getContext(),
			new GestureDetector.SimpleOnGestureListener() {
				// distanceX is positive when the finger moves left, which scrolls the content
				// right. Until this gesture has scrolled, moves under itemPadding px are ignored,
				// so a small jitter still counts as a tap. The target stays 0 when scrollX + dx
				// would go negative. A rightward step that would push the right edge past
				// contentWidth is undone: width 800, content 1500, scrollX 690, distanceX 20 gives
				// 1510 > 1500, so scrollX stays 690.
				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2,
						float distanceX, float distanceY) {
					float absX = Math.abs(distanceX);
					double angle = Math.toDegrees(Math.atan2(
							Math.abs(distanceY), absX));
					int target = 0;
					if (!scrolled && absX < itemPadding) {
						invalidate();
						return false;
					}
					int width = getWidth();
					int scrollX = getScrollX();
					// ignore a mostly vertical or tiny pull past the start
					if (scrollX == 0 && distanceX < 0.0F
							&& (absX < itemPadding * 2 || angle > 60.0)) {
						return false;
					}
					// Stays true until the next ACTION_DOWN and makes clickHandler drop the
					// pending tap.
					scrolled = true;
					int dx = (int) distanceX;
					int next = scrollX + dx;
					if (next >= 0) {
						target = next;
					}
					if (distanceX > 0.0F && width + target > contentWidth) {
						target -= dx;
					}
					scrollTarget = target;
					scrollTo(target, getScrollY());
					requestLayout();
					invalidate();
					return true;
				}

				@Override
				public void onLongPress(MotionEvent e) {
				}
			});
	private int scrollStep;
	private CandidateTableMenuContainer container;

	/**
	 * Finds the first item straddling the left edge (starts before scrollX, ends at or after
	 * scrollX - 1) and scrolls so its right end meets the right edge, at least 0; with no such
	 * item it uses item 0. Example: items 300 wide, scrollX 650, width 800: item 2 (600..900)
	 * matches, so x becomes 100.
	 */
	public void scrollToEnd(boolean smoothly) {
		int i;
		int next = 0;
		for (i = 0; i < itemCount; i++) {
			if (itemOffsets[i] >= getScrollX()
					|| (itemOffsets[i] + itemWidths[i] < getScrollX() - 1)) {
				continue;
			}
			break;
		}
		if (i >= itemCount) {
			i = 0;
		}
		next = itemOffsets[i] + itemWidths[i] - getWidth();
		next = (next < 0) ? 0 : next;
		scrollToX(next, smoothly);

	}

	/**
	 * Finds the first item that reaches the current right edge and scrolls so it starts at the
	 * left edge, capped at contentWidth - width; if every item ends before the edge, the position
	 * is kept. Example: scrollX 0, width 800, items 300 wide: item 2 (600..900) is first, giving
	 * 600, or 400 if content is 1200.
	 */
	public void scrollToStart(boolean smoothly) {
		int rightEdge = getScrollX() + getWidth();
		int lastX = getScrollX();
		for (int i = 0; i < itemCount; i++) {
			if (itemOffsets[i] < rightEdge
					&& itemOffsets[i] + itemWidths[i] < rightEdge) {
				continue;
			}
			lastX = itemOffsets[i];
			lastX = (lastX > contentWidth - getWidth()) ? contentWidth
					- getWidth() : lastX;
			break;
		}
		scrollToX(lastX, smoothly);
	}

	/**
	 * The container compares this with its free width to decide arrows and overflow.
	 */
	@Override
	public int computeHorizontalScrollRange() {

		return contentWidth;
	}

	/**
	 * Also requests a layout, which reaches the container's override and updates its arrows.
	 */
	public boolean isNotScrolled() {
		boolean notScrolled = !scrolled;
		this.requestLayout();
		return notScrolled;
	}

	/**
	 * Does nothing when already at x. With smoothly false it jumps at once; otherwise it only
	 * records scrollTarget. The layout request passes up to the container, which recomputes its
	 * arrows.
	 */
	private void scrollToX(int x, boolean smoothly) {
		if (x != getScrollX()) {
			scrollTarget = x;
			if (!smoothly) {
				scrollTo(scrollTarget, getScrollY());
			}
			this.requestLayout();
			invalidate();
			scrolled = true;
		}
	}

	/**
	 * Loads colors, selector and bold typeface, and sets the shared paint to centered antialiased
	 * text with a 5 px shadow. The controller must be set, since the padding lookup reads its
	 * context.
	 */
	public void applyTheme(ThemeResourceLoader vp) {

		normalColor = vp
				.getInt("candidate_normal", "candidate_normal", false);
		recommendedColor = vp.getInt("candidate_recommended",
				"candidate_recommended", false);
		otherColor = vp.getInt("candidate_other", "candidate_other", false);
		shadowColor = vp.getInt("candidate_text_shadow_color",
				"candidate_text_shadow_color", false);
		highlightShadowColor = vp.getInt("candidate_highlight_text_shadow_color",
				"candidate_highlight_text_shadow_color", false);
		selectorDrawable = vp.getDrawable("list_selector_background_pressed",
				"list_selector_background_pressed", false);

		paint.setColor(normalColor);
		paint.setAntiAlias(true);
		paint.setShadowLayer(5F, 0, 0, shadowColor);
		updateTextSize();

		paint.setStrokeWidth(0);
		paint.setTextAlign(Paint.Align.CENTER);
		highlightTypeface = vp.getBoldTypeface();

		itemPadding = LayoutModeManager.getCurrent().getCandidatePadding(
				controller.getContext());
		setBackgroundDrawable(vp.getDrawable("keyboard_suggest_strip",
				"keyboard_suggest_strip", true));
	}

	/**
	 * Widths change only at the next measureItems, which every onDraw runs.
	 */
	public void updateTextSize() {
		textSize = ThemeScale.getScaledKeyHeight(getContext());
		paint.setTextSize(textSize);
	}

	/**
	 * Lays items end to end from 0; each is text width plus padding on both sides, at least
	 * minItemWidth, so 60 px text with padding 10 gives max(minItemWidth, 80). Null texts keep
	 * their old slots and add nothing to contentWidth. An empty list returns early, leaving
	 * earlier widths. The baseline centres the text: height 120, size 40, descent 8 gives (120 +
	 * 40 - 8) / 2 = 76.
	 */
	private void measureItems() {
		if (this.items == null || this.items.size() == 0) {
			return;
		}
		// Read once and cached; only its top is used, as the selector's top bound.
		if (paddingRect == null) {
			paddingRect = new Rect(0, 0, 0, 0);
			if (getBackground() != null) {
				getBackground().getPadding(paddingRect);
			}
		}
		int descent = (int) paint.descent();
		textBaseline = (viewHeight + textSize - descent) / 2;
		stripBottom = viewHeight - 1;

		Paint paint = this.paint;
		int x = 0;
		for (int i = 0; i < itemCount; i++) {
			CandidateItemInfo itemInfo = this.items.get(i);
			CharSequence tem = itemInfo.canitem;
			if (tem == null) {
				continue;
			}
			float len = paint.measureText(tem, 0, tem.length());
			int w = Math.max(minItemWidth, ((int) len) + itemPadding * 2);

			itemWidths[i] = w;
			itemOffsets[i] = x;
			x += w;
		}
		contentWidth = x;
	}

	/**
	 * The framework has already shifted the canvas by scrollX, so offsets are drawn unchanged and
	 * scrollx only skips items. An item is skipped when its offset plus minItemWidth still lies
	 * left of the view, or when it starts past the right edge.
	 */
	private void drawItems(Canvas canvas) {
		if (items == null || items.size() == 0) {
			return;
		}
		final int scrollx = getScrollX();
		for (int i = 0; i < itemCount; i++) {
			CandidateItemInfo itemInfo = this.items.get(i);
			CharSequence tem = itemInfo.canitem;
			if (tem == null) {
				continue;
			}
			Paint paint = this.paint;
			applyItemPaint(paint, i);

			int x = itemOffsets[i];
			if (x + minItemWidth - scrollx < 0) {
				continue;
			}
			if (x - scrollx > getWidth()) {
				continue;
			}
			// The translate lets the selector bounds start at 0 and is undone before the text is
			// drawn.
			if (selectedIndex == i) {
				canvas.translate(x, 0);
				final Drawable drawable = selectorDrawable;
				Rect padding = paddingRect;
				drawable.setBounds(0, padding.top, itemWidths[i], stripBottom);
				drawable.draw(canvas);
				canvas.translate(-x, 0);
			}

			canvas.drawText(tem, 0, tem.length(), x + itemWidths[i] / 2,
					textBaseline, paint);
		}

	}

	/**
	 * Adds scrollX to turn a view x into a content x, then returns the item containing it and
	 * stores it in touchedIndex.
	 */
	private int findItemAt(int x) {
		int scrollx = getScrollX();
		final int count = this.itemCount;
		for (int i = 0; i < count; i++) {
			int offset = itemOffsets[i];
			int width = itemWidths[i];
			if (x + scrollx >= offset && x + scrollx < offset + width) {
				touchedIndex = i;
				return i;
			}
		}
		touchedIndex = -1;
		return touchedIndex;
	}


	/**
	 * One Paint is shared by every item, so each call sets typeface, color and shadow anew.
	 * Besides the highlight, item 0 uses normalColor and the rest otherColor.
	 */
	private void applyItemPaint(Paint paint, int index) {
		if (index == highlightIndex) {
			paint.setTypeface(highlightTypeface);
			paint.setColor(recommendedColor);
			paint.setShadowLayer(5F, 0, 0, highlightShadowColor);
		} else {
			paint.setTypeface(Typeface.DEFAULT);
			paint.setColor(index == 0 ? normalColor : otherColor);
			paint.setShadowLayer(5F, 0, 0, shadowColor);
		}
	}

	/**
	 * Measuring on every frame lets text size and height changes show without extra calls.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		measureItems();
		drawItems(canvas);
	}


	/**
	 * A list equal to the current one is ignored, which keeps scroll and highlight. A new list is
	 * copied with a shallow clone, so later changes to the caller's list don't reach this view.
	 * null clears items without a redraw. The scroll reset runs later through the handler, after
	 * this call returns.
	 */
	public void setItems(ArrayList<CandidateItemInfo> items, boolean hasHighlight, boolean highlightFirstItem, boolean recoHighlightEnabled) {

		if (items != null && !items.equals(this.items)) {
			this.items = (List<CandidateItemInfo>) items.clone();
			itemCount = Math.min(this.items.size(), itemWidths.length);
			measureItems();
			container.refresh();
			this.hasHighlight = hasHighlight;

			this.highlightFirst = highlightFirstItem;
			this.highlightEnabled = recoHighlightEnabled;

			updateHighlightIndex();
			scrollHandler.sendEmptyMessageDelayed(
					MSG_INVALIDATE_AND_SCROLL_TO_SELECTED,
					0
			);
		} else if (items == null) {
			this.items = null;
		}
	}

	protected int scrollTarget;
	/**
	 * Resets to scroll 0 before bringing the selected item into view, so each new list starts at
	 * the beginning.
	 */
	Handler scrollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_INVALIDATE_AND_SCROLL_TO_SELECTED) {
				scrollTo(0, getScrollY());
				scrollToSelected();
				requestLayout();
				invalidate();
			}
		}
	};

	/**
	 * Sets scrolled, which drops any pending tap, and posts the scroll to run later on the UI
	 * thread.
	 */
	private void scrollToSelected() {
		if (selectedIndex == -1) {
			return;
		}
		scrolled = true;
		post(new Runnable() {
			public void run() {
				scrollBy(getScrollOffsetForSelected(), 0);
				container.refresh();
			}
		});
	}

	/**
	 * Sums widths up to and including selectedIndex. If that fits, no scroll is needed; otherwise
	 * the item ends one scroll-button width inside the right edge, capped at contentWidth - width.
	 * Example: widths 300, index 3, view 800, button 100 gives 1200 - 800 + 100 = 500. It runs
	 * after a scrollTo(0), so this offset is the final position.
	 */
	private int getScrollOffsetForSelected() {
		int viewWidth = getWidth();
		int sum = 0;
		for (int i = 0; i <= selectedIndex; i++) {
			sum += itemWidths[i];
		}
		if (sum <= viewWidth)
			return 0;
		int scrollOffset = sum - viewWidth
				+ LayoutModeManager.getCurrent().getScrollButtonWidth(getContext());
		scrollOffset = Math.min(scrollOffset, contentWidth - viewWidth);
		return scrollOffset;
	}

	/**
	 * Zeros widths only; offsets and contentWidth remain until the next measureItems.
	 */
	public void clearItemWidths() {
		Arrays.fill(itemWidths, 0);
	}

	private static final int MSG_INVALIDATE_AND_SCROLL_TO_SELECTED = 0x3;
	private static final int MSG_CLICK = 999;

	/**
	 * Both flags must be set for a highlight; highlightFirst then picks item 0, otherwise item 1.
	 */
	void updateHighlightIndex() {
		if (highlightEnabled && hasHighlight) {
			if (highlightFirst) {
				highlightIndex = 0;
			} else {
				highlightIndex = 1;
			}
		} else {
			highlightIndex = -1;
		}
	}

	/**
	 * Called from the container's onMeasure; remeasuring moves the baseline and strip bottom to
	 * the new height.
	 */
	public void setViewHeight(int viewHeight) {
		this.viewHeight = viewHeight;
		measureItems();
	}

	protected boolean scrolled;
	/**
	 * A tap counts only when nothing scrolled since ACTION_DOWN and the index lies within the
	 * list. It then selects and redraws, sets the controller flag, and lets the container flip its
	 * mode.
	 */
	Handler clickHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg == null)
				return;
			if (msg.what == MSG_CLICK) {
				if (isNotScrolled() && touchedIndex >= 0 && items != null
						&& touchedIndex < items.size()) {
					selectedIndex = touchedIndex;
					invalidate();
					controller.setStateFlag(selectedIndex);
					container.selectItem(selectedIndex);
				}
			}
		}
	};

	/**
	 * The gesture detector sees each event first, and an event it consumes by scrolling skips the
	 * switch. ACTION_DOWN resets scrolled; ACTION_UP hit-tests and queues the click. Always
	 * returns true so the rest of the gesture keeps arriving.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		if (gestureDetector.onTouchEvent(me)) {
			return true;
		}

		int action = me.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			scrolled = false;
			break;
		case MotionEvent.ACTION_UP:

			findItemAt((int) me.getX());
			clickHandler.sendEmptyMessage(MSG_CLICK);
			break;

		}

		return true;
	}

	public void setContainer(CandidateTableMenuContainer pagerContainer) {
		container = pagerContainer;

	}

	/**
	 * Empties the current list in place, which after setItems is this view's own copy.
	 */
	public void release() {
		if (items != null) {
			items.clear();
		}

		selectorDrawable = null;
	}

}
