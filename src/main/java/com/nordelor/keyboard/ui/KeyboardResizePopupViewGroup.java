/*
 * A popup panel for changing keyboard height by dragging an arrow over a live keyboard preview.
 * showPopup sets the limits, builds the preview, backs up the current height percent and shows the
 * PopupWindow. Dragging changes dragOffset, which onLayout turns into the dashed line and arrow
 * position. Release clamps the offset, stores the new percent for the orientation and rebuilds the
 * preview. Every dismissal writes the backed-up percent, so the height reverts unless Done first
 * replaced the backup with the current height. Reset writes the default height from preferences.
 */
package com.nordelor.keyboard.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.nordelor.keyboard.frame.AppPreferences;
import com.nordelor.keyboard.preferences.KeyboardPreview;
import com.nordelor.keyboard.preferences.view.RippleView;
import com.nordelor.keyboard.theme.ThemeLayout;
import com.nordelor.keyboard.theme.ThemeScale;
import com.lezhuan.luckykeyboard.R;

/**
 * 键盘缩放对话框
 * 
 */

public class KeyboardResizePopupViewGroup extends FrameLayout implements
		View.OnClickListener, View.OnTouchListener {

	/**
	 * 上下文
	 */
	private Context context;

	/**
	 * 弹出窗口
	 */
	private PopupWindow popupWindow;

	/** 在高度调整区域显示的虚线View */
	private KeyboardResizePopupView resizeView;

	/** 在虚线中央显示的向上向下的箭头提示View */
	private ArrowPair arrowPair;

	/** Button view */
	private RippleView doneButton;
	private RippleView resetButton;

	/** 拖拽的开始Y坐标 */
	private int touchDownY;
	/** 拖拽的下一个Y */
	private int touchMoveY;
	/**
	 * Pixels the finger has moved down since touch-down. Because the previewed height is
	 * keyboardHeight - dragOffset, a positive value shrinks the keyboard.
	 */
	private int dragOffset;

	/** 窗口的宽度 */
	private int popupWidth;

	/** 键盘的高度 */
	private int keyboardHeight;

	/** 没按done之前的原高度的备份 */
	private int savedHeight;
	/** 没按done之前的按键高度成比例的备份 */
	private float savedPercent;

	/** 虚线方框的坐标 */
	private int left;
	private int top;
	private int right;
	private int bottom;

	/** 键盘按键显示的frame */
	private FrameLayout previewContainer;

	/** 键值预览的View*/
	private View previewView;
	/** 键值预览的设置 */
	private KeyboardPreview preferences;

	/** 保存高度比例的存储 */
	private AppPreferences frameManager;

	/**
	 * Configuration orientation value. It selects between the portrait and landscape preference
	 * keys.
	 */
	private int orientation;

	/** 键盘MAX */
	private int maxHeight;
	/** 键盘MIN */
	private int minHeight;

	/** 是否拖动 */
	private boolean dragging = false;

	/** 事件监听 */
	private ResizeListener listener;

	/**
	 * Called after Done has stored the backup and dismissed the popup.
	 */
	public static interface ResizeListener {
		void onResizeConfirmed();

	}

	public KeyboardResizePopupViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	/**
	 * 初始化对话框
	 */
	private void initialize(Context context) {
		this.context = context;
		// 初始化对话框
		this.popupWindow = new PopupWindow(this);
		this.popupWindow.setFocusable(false);
		this.popupWindow.setTouchable(true);
		this.popupWindow.setOutsideTouchable(true);
		this.popupWindow.setBackgroundDrawable(new ColorDrawable(this.context
				.getResources().getColor(R.color.keyboard_resize_mask_bg)));
		// This runs on every dismissal, including outside touches. It writes savedPercent with
		// force, drops the preview and clears the drag.
		this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				saveHeightPercent(savedPercent, true);
				previewView = null;
				clearDragOffset();
			}

		});
		// The popup width is the smaller screen dimension.
		this.popupWidth = ResourceUtils.getMinScreenSize(this.context);
		frameManager = AppPreferences.getInstance();
	}

	/**
	 * 使用塞入方式初始化组件
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.previewContainer = (FrameLayout) findViewById(R.id.preview_keyboard);
		this.resizeView = (KeyboardResizePopupView) findViewById(R.id.keyboardResizePopupView);
		this.arrowPair = (ArrowPair) findViewById(R.id.arrow);
		// Only the arrow receives drag touches; the dashed line view consumes its own touches.
		this.arrowPair.setOnTouchListener(this);
		this.doneButton = (RippleView) findViewById(R.id.done);
		this.doneButton.setOnClickListener(this);
		this.resetButton = (RippleView) findViewById(R.id.reset);
		this.resetButton.setOnClickListener(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int)
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The boundary sits height pixels above the bottom. Example: b 1000, keyboardHeight 300,
		// dragOffset 40 give height 260 and a line at y 740. top equals bottom, so the line is
		// horizontal.
		int height = keyboardHeight - dragOffset;
		this.left = l;
		this.right = r;
		this.bottom = b - height;
		this.top = bottom;
		// 设置虚线位置
		resizeView.setLine(left, top, right, bottom);
		// 设置箭头位置
		layoutCentered(arrowPair, (r + l) / 2, top);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.done:
			confirmHeight();
			break;
		case R.id.reset:
			resetHeight();
			break;
		}
	}

	/**
	 * Layout a given view with center point placed at (x, y)
	 */
	private void layoutCentered(View view, int x, int y) {
		if (view == null || view.getWidth() == 0 || view.getHeight() == 0)
			return;
		int height = view.getHeight();
		int width = view.getWidth();
		int hWidth = width / 2;
		int hHeight = height / 2;
		view.layout(x - hWidth, y - hHeight, x + hWidth, y + hHeight);
	}

	/**
	 * 重置高度
	 */
	private void resetHeight() {
		// Reads the stored integer height for the current orientation, falling back to the default
		// integer resource, and turns it into a percent through ThemeScale.computeScale.
		float keyboardHeightPercent = ThemeScale.computeScale(orientation == Configuration.ORIENTATION_PORTRAIT ? ResourceUtils
				.getIntPreference(context, "PortraitKeyboardheight", R.integer.KEY_DEFAULT_Keyboardheight)
				: ResourceUtils.getIntPreference(context,
						"LandKeyboardheight",
						R.integer.KEY_DEFAULT_Keyboardheight));
		boolean isDragging=false;
		saveHeightPercent(keyboardHeightPercent, isDragging);
		this.dragOffset = 0;
		// 更新键盘View
		refreshPreview();
		// 更新箭头和虚线状态
		clampDragOffset(dragOffset);
		requestLayout();
	}

	/**
	 * 确认调整的高度
	 */
	private void confirmHeight() {
		savedHeight = keyboardHeight;
		// savedPercent becomes the adjusted height, so the write that dismissPopup triggers keeps
		// the new height instead of reverting it.
		savedPercent = ThemeScale.getKeyRatioF(getContext(), (float) (savedHeight + 0.01));
		dismissPopup();
		if (listener != null)
			listener.onResizeConfirmed();
	}

	/**
	 * 清除拖拽的数值
	 */
	private void clearDragOffset() {
		dragOffset = 0;
	}

	/**
	 * 拖拽事件
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (view == arrowPair) {
			handleDrag(event);
		}
		return true;
	}

	/**
	 * 调整高度
	 */
	private void handleDrag(MotionEvent event) {
		// Raw Y is screen-based, so it stays comparable while the arrow itself is relaid out
		// during the drag.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.dragging = true;
			this.dragOffset = 0;
			this.touchDownY = (int) event.getRawY();
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// dragging is cleared before clamping so that the clamp shows the released state for
			// the arrow and line.
			this.dragging = false;
			dragOffset = clampDragOffset(dragOffset);
			finishDrag();
			break;
		case MotionEvent.ACTION_MOVE:
			this.touchMoveY = (int) event.getRawY();
			// Example: touch-down at 500 and a move to 460 give -40, which previews a keyboard
			// 40px taller.
			dragOffset = touchMoveY - touchDownY;
			dragOffset = clampDragOffset(dragOffset);
			requestLayout();
			break;
		}
	}

	/**
	 * 在可调范围内调整高度
	 */
	private int clampDragOffset(int offset) {
		// 高度太大，预览到了极限大
		if (keyboardHeight - offset >= maxHeight) {
			if (dragging) {
				arrowPair.setState(1);
				if (resizeView.isAtLimit())
					resizeView.setAtLimit(false);
			} else {
				arrowPair.setState(0);
				if (!resizeView.isAtLimit())
					resizeView.setAtLimit(true);
			}
			offset = keyboardHeight - maxHeight;
		}
		// 高度太小，预览到了极限小
		else if (keyboardHeight - offset <= minHeight) {
			arrowPair.setState(2);
			if (dragging) {
				if (resizeView.isAtLimit())
					resizeView.setAtLimit(false);
			} else {
				arrowPair.setState(0);
				if (!resizeView.isAtLimit())
					resizeView.setAtLimit(true);
			}
			offset = keyboardHeight - minHeight;
		} else {
			arrowPair.setState(0);
			if (!resizeView.isAtLimit())
				resizeView.setAtLimit(true);
		}
		return offset;
	}

	private void saveHeightPercent(float heightPercent, boolean forceSave) {
		String key= orientation == Configuration.ORIENTATION_PORTRAIT ? "PortraitKeyboardheightPercent" : "LandKeyboardheightPercent";
		// forceSave is passed to ThemeScale.setEnabled before the store. Drag, reset and showPopup
		// pass false; dismiss and restore pass true.
		ThemeScale.setEnabled(forceSave);
		frameManager.setFloatSafe(key, heightPercent);
	}

	/**
	 * 完成高度调整，预览到键盘区
	 */
	private void finishDrag() {
		// dragOffset is already clamped here. After saving, refreshPreview sets keyboardHeight
		// from the new layout, so the next drag starts from the new height with a zero offset.
		int height = keyboardHeight - dragOffset;
		float heightPercent = ThemeScale.getKeyRatio(getContext(), height);
		boolean isDragging=false;
		saveHeightPercent(heightPercent, isDragging);
		this.dragOffset = 0;
		// 更新键盘View
		refreshPreview();
	}

	/**
	 * 刷新我们的preview
	 */
	private int refreshPreview() {
		// The height is recomputed for the orientation from ThemeLayout after the stored percent
		// changes. preferences must already be set by showPopup.
		int viewHeight = ThemeLayout.getHeightForOrientation(getContext()
				.getApplicationContext(), orientation);
		if (previewContainer != null) {
			// 删除已经存在的View
			previewContainer.removeAllViews();
			// 更新键盘样式
			ThemeScale.refresh(getContext());
			preferences.refreshPreferences();
			// 重新获得按键View
			previewView =  preferences
					.createPreview(orientation);
			// 添加到preview区域
			FrameLayout.LayoutParams linearParams = new FrameLayout.LayoutParams(
					-1, viewHeight);
			linearParams.gravity = Gravity.BOTTOM;
			previewContainer.addView(previewView, linearParams);
		}
		this.keyboardHeight = viewHeight;
		return this.keyboardHeight;
	}

	/**
	 * 显示高度调整对话框
	 * 
	 * @param height 键盘的高度
	 * @param popupHeight 弹出窗口的高度
	 */
	public void showPopup(View parent, int x, int height, int popupHeight, int orientation, KeyboardPreview preferences) {
		this.preferences = preferences;

		this.maxHeight = ThemeScale.getMaxKeyboardHeight(context, orientation);
		this.minHeight = ThemeScale.getKeyboardHeight(context, orientation);
		this.orientation = orientation;
		// A height above the maximum is capped, and the capped percent is stored without force.
		if (height > maxHeight) {
			height = maxHeight;
			saveHeightPercent(ThemeScale.getKeyRatio(getContext(), maxHeight), false);
		}

		this.dragOffset = 0;
		// 删除已经存在的View
		previewContainer.removeAllViews();
		this.preferences.updateKeyHeight();
		// previewView is null on the first show and after any dismissal, so a fresh preview is
		// created; otherwise the kept view is refreshed and reattached.
		if (previewView == null) {
			// 更新键盘样式
			ThemeScale.refresh(getContext());
			this.preferences.refreshPreferences();
			// 重新获得按键View
			previewView = this.preferences
					.createPreview(orientation);
			// 添加到preview区域
			FrameLayout.LayoutParams linearParams = new FrameLayout.LayoutParams(
					-1, height);
			linearParams.gravity = Gravity.BOTTOM;
			previewContainer.addView(previewView, linearParams);
		} else {
			this.preferences.refreshKeyboardViews();
			FrameLayout.LayoutParams linearParams = new FrameLayout.LayoutParams(
					-1, height);
			linearParams.gravity = Gravity.BOTTOM;
			previewContainer.addView(previewView, linearParams);
		}

		// 设置方向
		this.orientation = orientation;
		this.keyboardHeight = height;

		// 没按done之前，记录当前的高度，在Back时要恢复
		savedHeight = keyboardHeight;
		// This backup is what every dismissal restores unless Done replaces it.
		savedPercent = ThemeScale.getKeyRatioF(getContext(), (float) (savedHeight + 0.01));

		int[] location = new int[2];
		parent.getLocationInWindow(location);
		popupWindow.setContentView(this);
		popupWindow.setWidth(popupWidth);
		popupWindow.setHeight(popupHeight);
		
		// 显示虚线效果
		resizeView.setLine(left, top, right, bottom);
		
		final IBinder token = parent.getWindowToken();
		// The popup is shown only while the parent's window token is alive, but the state above is
		// set either way.
		if (token != null && token.isBinderAlive()) {
			popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
		
		resizeView.setAtLimit(true);
		// 更新箭头和虚线状态
		clampDragOffset(dragOffset);
	}

	/**
	 * 关闭对话框
	 */
	public void dismissPopup() {
		if (popupWindow.isShowing()) {
			// dismiss also fires the OnDismissListener, so savedPercent is written there as well
			// as just below.
			popupWindow.dismiss();
			boolean forceSave=true;
			saveHeightPercent(savedPercent,forceSave );
			previewView = null;
			clearDragOffset();
		}
	}

	/**
	 * 获取是否显示状态
	 */
	public boolean isShowing() {
		if (popupWindow != null) {
			return popupWindow.isShowing();
		}
		return false;
	}

	/**
	 * 设置监听器
	 */
	public void setResizeListener(ResizeListener listener) {
		this.listener = listener;
	}

	/**
	 * 恢复Popup Height到原大小
	 */
	public void restoreHeight() {
		// Writes the backup percent without closing the popup.
		saveHeightPercent(savedPercent, true);
	}
}
