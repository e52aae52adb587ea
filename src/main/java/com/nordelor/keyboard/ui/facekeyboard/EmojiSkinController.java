/*
 * Runs the long-press skin picker for one emoji. onItemLongClick stores the emoji and its views,
 * opens a PopupWindow of six skin buttons over the row, and posts a task that records each
 * button's screen position. The caller then passes touch events to dealWithTouchEvent. A move
 * beyond the slop picks the button under the finger, and a move too far vertically hides the
 * popup. On release the choice is saved under the emoji's base code, written into the item and its
 * view, and reported. The state is then cleared, so every release must follow a long click.
 */
package com.nordelor.keyboard.ui.facekeyboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.common.util.BitmapUtils;
import com.nordelor.keyboard.frame.GeneralPreferences;
import com.nordelor.keyboard.layout.LayoutModeManager;
import com.nordelor.keyboard.preferences.view.PreferenceHelper;
import com.nordelor.keyboard.statistics.StatisticsManager2;
import com.nordelor.keyboard.ui.ResourceUtils;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;

/**
 * Emoji表情的肤色设置
 */
public class EmojiSkinController implements ItemLongClickListener {
	private static final boolean DEBUG_ENABLED = !DebugLog.isLogDisabled();
	/**
	 * Six buttons: the base code at index 0 and the five skin variants from the item's skin list.
	 */
	private static final int[] KEY_BUTTON_IDS = new int[] { R.id.facekeyboard_button1, R.id.facekeyboard_button2,
			R.id.facekeyboard_button3, R.id.facekeyboard_button4, R.id.facekeyboard_button5,
			R.id.facekeyboard_button6 };
	private static final int[] FILL_IDS = new int[] { R.id.facekeyboard_fill1, R.id.facekeyboard_fill2,
			R.id.facekeyboard_fill3, R.id.facekeyboard_fill4, R.id.facekeyboard_fill5, R.id.facekeyboard_fill6 };
	private Context context;
	private PopupWindow popupWindow;
	private FaceItemView[] skinViews = new FaceItemView[KEY_BUTTON_IDS.length];
	private View[] fillViews = new View[FILL_IDS.length];
	private EmojiRowListener listener;
	private int position;
	private View emojiView;
	private FaceItemView itemView;
	/**
	 * A zero downX means no reference point is recorded yet; the first move event after a long
	 * click sets it.
	 */
	private int downX;
	private int downY;
	/**
	 * Screen x and y of each skin button, filled by the task that postSkinRectUpdate posts; they
	 * stay zero until that task runs.
	 */
	private int[][] skinRects = new int[][] { { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } };
	private String selectedSkin;
	private int moveSlop;
	private int hideSlop;
	private Point touchPoint = new Point();
	private FaceDataItem item;
	private int strokeHeight;
	private int contentHeight;
	private int margin;
	private boolean moved;
	/**
	 * Holds the item's base code, so the statistic compares the final choice against the unskinned
	 * emoji.
	 */
	private String originalSkin;

	public EmojiSkinController(Context context) {
		this.context = context;
		strokeHeight = context.getResources().getDimensionPixelOffset(R.dimen.emoji_skin_content_stroke_height);
		contentHeight = context.getResources().getDimensionPixelOffset(R.dimen.emoji_skin_content_height);
		margin = context.getResources().getDimensionPixelOffset(R.dimen.emoji_skin_margin);
		moveSlop = context.getResources().getDimensionPixelOffset(R.dimen.emoji_skin_move_slop);
		hideSlop = context.getResources().getDimensionPixelOffset(R.dimen.emoji_skin_hide_slop);
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setListener(EmojiRowListener listener) {
		this.listener = listener;
	}

	@Override
	public void onItemLongClick(int position, FaceDataItem item, View emojiView, FaceItemView itemView) {
		if (DEBUG_ENABLED) {
			DebugLog.log("EmojiSkinController", "onItemLongClick=" + "index=" + position);
		}
		this.emojiView = emojiView;
		this.itemView = itemView;
		this.item = item;
		showSkinPopup(position, item, emojiView);
		// Rows are treated as seven cells over six buttons, so the marked fill cell is the touched
		// column mapped by adjustSkinIndex, capped at the last one.
		int skinIndex = adjustSkinIndex(position);
		fillViews[Math.min(skinIndex, fillViews.length - 1)].setBackgroundResource(R.drawable.emoji_skin_fill_bg);
		// Posted so the positions are read after the new popup has been laid out; reading them at
		// once would give positions from before layout.
		postSkinRectUpdate();
	}

	/**
	 * The popup spans six button cells plus a margin on each side, and it is as tall as the emoji
	 * row plus the stroke strip above it. The cell width assumes seven emoji per row.
	 */
	private void showSkinPopup(int position, FaceDataItem item, View emojiView) {
		selectedSkin = getSkinSetting(item.originUnifiedCode, item.originUnifiedCode);
		originalSkin = item.originUnifiedCode;
		int emojiHeight = emojiView.getHeight();
		int emojiWidth = emojiView.getWidth() / 7;
		int popupHeight = strokeHeight + emojiHeight;
		int popupWidth = contentHeight * 6 + margin * 2;

		View contentView = createSkinView(context, item, contentHeight, emojiHeight);
		popupWindow = new PopupWindow(contentView, popupWidth, popupHeight);
		emojiView.getLocationInWindow(new int[2]);

		computePopupPosition(emojiView, touchPoint, position, emojiWidth, contentHeight);
		popupWindow.showAtLocation(emojiView, 0, touchPoint.x, touchPoint.y);
	}

	/**
	 * Aligns the matching button with the touched cell. For example, touchPos 2, cell width 100,
	 * button size 60 and margin 10 give x = 250 - 150 - 10 = 90. y is the row's top minus the
	 * stroke height.
	 */
	private Point computePopupPosition(View emojiView, Point out, int touchPos, int faceViewWidth, int pointLeft) {
		int currentX = (int) ((touchPos + 0.5) * faceViewWidth);
		int pointX = (int) ((adjustSkinIndex(touchPos) + 0.5) * pointLeft);
		out.x = currentX - pointX - margin;
		int[] emojiLocation = new int[2];
		emojiView.getLocationInWindow(emojiLocation);
		out.y = emojiLocation[1] - strokeHeight;
		return out;
	}

	private View createSkinView(Context context, FaceDataItem item, int contentHeight, int skinHeight) {
		View view = LayoutInflater.from(context).inflate(R.layout.facekeyboard_emoji_moreskin_layout, null);
		boolean isSystemStyle = isSystemStyle();
		bindSkinItems(view, item, contentHeight, isSystemStyle);
		bindFillViews(view, contentHeight, skinHeight);
		return view;
	}

	private boolean isSystemStyle() {
		final boolean isSystemStyle = "style_system".equals(PreferenceHelper.getEmojiStyle(context, "style_normal"));
		return isSystemStyle;
	}

	/**
	 * Requires item.skinColor to hold six codes. A failure while loading the image, such as a
	 * missing resource or null name, falls back to showing the emoji as text. The image is sized
	 * to 80% of the drawable's own size.
	 */
	private void bindSkinItems(View layout, FaceDataItem item, int contentHeight, boolean isSystemStyle) {
		for (int index = 0; index < KEY_BUTTON_IDS.length; ++index) {
			skinViews[index] = (FaceItemView) layout.findViewById(KEY_BUTTON_IDS[index]);
			boolean result = false;
			if (!isSystemStyle) {
				skinViews[index].setViewType(FaceItemView.ViewType.IMAGE_VIEW);
				try {
					String skinString = toSkinResourceName(item.skinColor.get(index));
					Drawable drawable = context.getResources().getDrawable(ResourceUtils.getResourceIdByType(context, skinString, 1));
					skinViews[index].setFaceDrawable(drawable);
					skinViews[index].setGravity(Gravity.CENTER);
					skinViews[index].imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					ViewGroup.LayoutParams imgLayoutParams = skinViews[index].imageView.getLayoutParams();
					imgLayoutParams.height = (int) (0.8 * drawable.getIntrinsicHeight());
					imgLayoutParams = skinViews[index].imageView.getLayoutParams();
					imgLayoutParams.width = (int) (0.8 * drawable.getIntrinsicWidth());
					result = true;
				} catch (Exception e) {
					// fall back to text below
				}
			}

			if (!result) {
				skinViews[index].setViewType(FaceItemView.ViewType.TEXT_VIEW);
				skinViews[index].setFaceText(EmojiResourceLoader.toEmojiString(item.skinColor.get(index)));
			}

			// The button whose code equals the saved skin starts pressed, so the current choice is
			// marked when the popup opens.
			if (TextUtils.equals(item.skinColor.get(index), selectedSkin)) {
				skinViews[index].setPressed(true);
			} else {
				skinViews[index].setPressed(false);
			}
			skinViews[index].setSoundEffectsEnabled(false);
			skinViews[index].getLayoutParams().width = contentHeight;
			skinViews[index].getLayoutParams().height = contentHeight;
			skinViews[index].setFaceTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			skinViews[index].setBackgroundResource(R.drawable.emoji_skin_selector);
		}
	}

	private void bindFillViews(View layout, int contentHeight, int skinHeight) {
		for (int index = 0; index < FILL_IDS.length; ++index) {
			fillViews[index] = layout.findViewById(FILL_IDS[index]);
			fillViews[index].getLayoutParams().width = contentHeight;
			fillViews[index].getLayoutParams().height = skinHeight;
		}
	}

	private void postSkinRectUpdate() {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < skinViews.length; ++i) {
					skinViews[i].getLocationOnScreen(skinRects[i]);
				}
			}
		});
	}

	public boolean isPopupShowing() {
		if (popupWindow == null) {
			return false;
		} else {
			return popupWindow.isShowing();
		}
	}
    
    /**
     * Returns whether the popup is still showing, so the caller can tell whether to keep routing
     * events here. Moves inside the slop are ignored until one leaves it, and after that every
     * move updates the choice.
     */
    public boolean dealWithTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
        case MotionEvent.ACTION_MOVE: {
            if (DEBUG_ENABLED) {
                DebugLog.log("EmojiSkinController", "dealWithTouchEvent==" + "move");
            }
            if (!moved) {
                if (!isOutOfRange(event)) {
                    if (DEBUG_ENABLED) {
                        DebugLog.log("EmojiSkinController", "没超过范围");
                    }
                    break;
                }
                moved = true;
            }
            updateSelection(event);
            checkDismissOnMove(event);
            break;
        }
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL: {
            if (DEBUG_ENABLED) {
                DebugLog.log("EmojiSkinController", "dealWithTouchEvent==" + "up");
            }
            // Order matters: commit and refresh need item, itemView and selectedSkin, and
            // resetState clears them last.
            dismissPopup();
            commitSelection();
            refreshSelectedSkinIcon();
            reportSkinStatistics();
            resetState();
            break;
        }
        default:
            break;
        }
        return isPopupShowing();
    }

    /**
     * Reports "1" when the final skin differs from the base code and "0" otherwise.
     */
    private void reportSkinStatistics() {
		String isChanged = "0";
		if(!TextUtils.equals(originalSkin, selectedSkin)){
			isChanged = "1";
		}

		StatisticsManager2.getInstance().uploadStatistic("emoji_skin",
				"-1",
				isChanged,
				"-1",
				"-1");
	}

    private void refreshSelectedSkinIcon() {
		if (itemView != null) {
			boolean isDrawableSet = false;
			// Outside system style a bitmap of the skin drawable is decoded, scaled when the
			// layout's emoji scale is not 1. A missing drawable or a decode failure falls back to
			// setting the text.
			if (!isSystemStyle()) {
				try {
					String skinString = toSkinResourceName(selectedSkin);
					float scale = LayoutModeManager.getCurrent().getEmojiScale(CoolKeyboardApplication.getAppContext());
					Bitmap bitmap = (scale == 1f) ? BitmapFactory.decodeResource(context.getResources(),
							ResourceUtils.getResourceIdByType(context, skinString, 1)) :
							BitmapUtils.decodeScaledResource(context.getResources(),
							ResourceUtils.getResourceIdByType(context, skinString, 1), scale);
					if (bitmap != null) {
						itemView.setFaceBitmap(bitmap);
						isDrawableSet = true;
					}
				} catch (Exception e) {
					// fall back to text below
				}
			}

			if (!isDrawableSet) {
				itemView.textView.setText(EmojiResourceLoader.toEmojiString(selectedSkin));
			}
		} else {
			// With no item view, the whole emoji view is redrawn so it picks up the changed item.
			emojiView.invalidate();
		}
	}

	/**
	 * Nothing is saved or changed unless a listener is set. Otherwise the item is changed in place
	 * to the chosen code, text and, when a resource exists, drawable.
	 */
	private void commitSelection() {
		if (listener != null) {
			saveSkinSetting(item.originUnifiedCode, selectedSkin);
			item.unifiedCode = selectedSkin;
			item.content = EmojiResourceLoader.toEmojiString(selectedSkin);
			String skin = toSkinResourceName(selectedSkin);
			if (!TextUtils.isEmpty(skin)) {
				int id = ResourceUtils.getResourceIdByType(context, skin, 1);
				if (id != 0) {
					item.drawableId = id;
				}
			}
			listener.onEmojiRowItemLongRelease(item, position);
		}
	}

    private void resetState() {
		downX = 0;
		moved = false;
		emojiView = null;
		itemView = null;
		item = null;
		popupWindow = null;
	}

	/**
	 * The first call records the reference point, so it never returns true. For example, with
	 * moveSlop 10 and a reference x of 100, a move to x 111 leaves the range.
	 */
	private boolean isOutOfRange(MotionEvent event) {
		int currentX = (int) event.getRawX();
		int currentY = (int) event.getRawY();
		if (downX == 0) {
			downX = currentX;
			downY = currentY;
		}

		int diffX = Math.abs(currentX - downX);
		int diffY = Math.abs(currentY - downY);

		if (diffX > moveSlop) {
			return true;
		} else if (diffY > moveSlop) {
			return true;
		}
		return false;
	}

	private void dismissPopup() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	private void checkDismissOnMove(MotionEvent event) {
		// Measured against the top of the first button. Hiding here does not cancel the choice,
		// because the release still commits the last selected skin.
		int diffY = (int) (event.getRawY() - skinRects[0][1]);
		if (Math.abs(diffY) > hideSlop) {
			dismissPopup();
		}
	}

	/**
	 * Only x is used; each boundary is a button's left edge. With edges 0, 60, 120, 180, 240 and
	 * 300, a raw x of 130 gives index 2. Before the positions are recorded every edge is 0, so any
	 * x of 0 or more gives 5.
	 */
	private int getSkinIndex(MotionEvent event) {
		float rawX = event.getRawX();
		int result = 0;
		if (rawX < skinRects[1][0]) {
			result = 0;
		} else if (rawX < skinRects[2][0]) {
			result = 1;
		} else if (rawX < skinRects[3][0]) {
			result = 2;
		} else if (rawX < skinRects[4][0]) {
			result = 3;
		} else if (rawX < skinRects[5][0]) {
			result = 4;
		} else {
			result = 5;
		}
		return result;
	}

	/**
	 * Clears the pressed state of every button before pressing the one under the finger, so
	 * exactly one button shows as selected.
	 */
	public void updateSelection(MotionEvent event) {
		int selectionIndex = getSkinIndex(event);
		for (int index = 0; index < skinViews.length; ++index) {
			skinViews[index].setPressed(false);
		}
		skinViews[selectionIndex].setPressed(true);
		selectedSkin = item.skinColor.get(selectionIndex);
	}

	/**
	 * Lowercases the code and turns each "+" into "_"; for example "U+0041_U+0042" becomes
	 * "u_0041_u_0042". Returns null for an empty code or one without "U+".
	 */
	public static String toSkinResourceName(String skinName) {
		if (TextUtils.isEmpty(skinName)) {
			return null;
		}
		if(skinName.contains("U+")){
			return skinName.toLowerCase().replace("+", "_");
		}
		return null;
	}

	/**
	 * Splits on commas and accepts exactly five entries, one fewer than the buttons because the
	 * base code is added later; any other count returns null. Empty parts between commas are kept
	 * and counted.
	 */
	public static ArrayList<String> parseSkinColors(String skinColor) {
		if (TextUtils.isEmpty(skinColor)) {
			return null;
		}
		ArrayList<String> skinColors = new ArrayList<>();
		String[] skins = skinColor.split("\\,");
		for (String skin : skins) {
			skinColors.add(skin);
		}

		boolean flag = skinColors.size() != KEY_BUTTON_IDS.length - 1;
		if (flag) {
			if (DEBUG_ENABLED) {
				DebugLog.log("EmojiSkinController", "parseSkinColorUnicode, 因为肤色不等于5个，故去除==" + skinColor);
			}
			return null;
		}
		return skinColors;
	}

	/**
	 * Preferences are keyed by the emoji's base code, and value is returned when nothing is saved.
	 */
	public static String getSkinSetting(String key, String value) {
		return GeneralPreferences.getInstance().getStringRaw(key, value);
	}

	public static void saveSkinSetting(String key, String value) {
		GeneralPreferences.getInstance().setStringSafe(key, value);
	}

	/**
	 * Maps a seven-column position onto six cells: 0 to 3 stay as they are and 4 or more drop by
	 * one, so 6 becomes 5.
	 */
	private int adjustSkinIndex(int index) {
		return index >= 4 ? index - 1 : index;
	}

}
