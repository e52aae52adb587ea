/*
 * The root of the face keyboard's bottom bar. It forwards ViewPager page events to its
 * PlayTabContainer and manages a delete key and an add-more button beside it. For tab state 1 the
 * delete key is shown; pressing it deletes once, and holding it repeats deletes through a Handler
 * until the finger lifts. For state 2 the add-more button appears when a portrait avatar name is
 * stored. setKeyboardHost must be called first: it supplies the KeyboardManager that delete
 * presses use and the listener for tab taps.
 */
package com.nordelor.keyboard.ui.facekeyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.frame.GeneralPreferences;
import com.nordelor.keyboard.input.helper.InputConnectionUtils;
import com.nordelor.keyboard.keyboardmanage.controller.KeyboardManager;
import com.nordelor.keyboard.new_store.ui.personal.PersonalActivity;
import com.nordelor.keyboard.preferences.view.RippleImageView;
import com.nordelor.keyboard.ui.ResourceUtils;
import com.lezhuan.luckykeyboard.R;

import java.util.List;

/**
 * 负责切换左边本身tab，右边切换view的根容器
 */
public class PlayTabContainerRootView extends LinearLayout 
	implements ViewPager.OnPageChangeListener, View.OnClickListener, View.OnTouchListener{

	private PlayTabContainer tabContainer;
	private FrameLayout deleteParent;
	private ImageButton deleteButton;
	/**
	 * Created in onFinishInflate; until then the touch handler skips scheduling repeats.
	 */
	private Handler handler;
	/**
	 * Null until setKeyboardHost runs. In that case a held delete sends nothing, but the repeater
	 * still reposts itself until release.
	 */
	private KeyboardManager keyboardManager;
	private LinearLayout rightSeparator;
	
	private RelativeLayout addMoreParent;//添加更多按钮的父布局
	private RippleImageView addMoreButton;
	private final Context context;
	
	//删除键的宽度
	private int deleteWidth;
	public PlayTabContainerRootView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		tabContainer = (PlayTabContainer) findViewById(R.id.facekeyboard_tab_container);
		deleteButton = (ImageButton) findViewById(R.id.face_delete_btn);
		deleteButton.setOnTouchListener(this);
		deleteButton.setSoundEffectsEnabled(false);
		deleteButton.setImageResource(ResourceUtils.getDrawableId(getContext(), "facekeyboard_delete"));
		deleteButton.getBackground().setAlpha(0);//背景全透明
		rightSeparator = (LinearLayout) findViewById(R.id.right_separator);
		deleteParent = (FrameLayout) findViewById(R.id.face_delete_parent);
		addMoreParent = (RelativeLayout) findViewById(R.id.facekeyboard_addmore_parent);
		// The first call sees an old width of 0, so any non-zero width gets applied to the delete
		// container.
		refreshDeleteWidth();
		handler = new Handler();
	}
	
	private void computeDeleteWidth(){
		// The dimension is scaled by the screen aspect ratio and truncated. For example, 150 × 0.9
		// gives 135.
		deleteWidth=CoolKeyboardApplication.getAppContext().getResources().getDimensionPixelOffset(R.dimen.foot_tab_delete_width);
		deleteWidth=(int)(deleteWidth*ResourceUtils.getScreenAspectRatio(CoolKeyboardApplication.getAppContext()));
	}
	
	public void refreshDeleteWidth(){
		int oldWidth = deleteWidth;
		computeDeleteWidth();
		// The layout params are only written when the computed width changes. This runs again on
		// every page selection.
		if(oldWidth != deleteWidth){
			deleteParent.getLayoutParams().width = deleteWidth;
		}
	}
	
	
    /**
     * 根据当前tab的状态设置相应的item的状态
     * @param mCurTabType
     */
	public void setTabState(int mCurTabType) {
		// State 1 shows the delete key. Any other value hides it, and 2 also decides whether
		// add-more is shown.
		if(mCurTabType == 1) {
			showDelete();
		} else {
			hideDelete();
			if(mCurTabType == 2) {
				updateAddMore();
			}
		}
	}

	/**
	 * 更新添加更多按钮是否可见
	 */
	private void updateAddMore() {
		// An empty name hides both add-more and the right separator. Otherwise the click listener
		// is attached again on each call, which simply replaces the previous one.
		if(TextUtils.isEmpty(GeneralPreferences.getInstance().getPortraitAvatarName())){
			rightSeparator.setVisibility(View.GONE);
			addMoreParent.setVisibility(View.GONE);
		}else{
			rightSeparator.setVisibility(View.VISIBLE);
			addMoreParent.setVisibility(View.VISIBLE);
			addMoreButton = (RippleImageView) findViewById(R.id.facekeyboard_addmore);
			addMoreButton.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.facekeyboard_addmore) {
			PersonalActivity.Companion.startAtPage(context, 1, 2);
		}
	}
	
	private void hideDelete() {
		rightSeparator.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);
		deleteParent.setVisibility(View.GONE);
	}
	
	private void showDelete() {
		rightSeparator.setVisibility(View.VISIBLE);
		deleteButton.setVisibility(View.VISIBLE);
		deleteParent.setVisibility(View.VISIBLE);
	}
	
	// 按住删除键时连续删除
	Runnable deleteRepeater = new Runnable() {
		@Override
		public void run() {
			if (keyboardManager != null) {
				InputConnectionUtils.sendKeyPress(keyboardManager.getInputConnectionWrapper(), KeyEvent.KEYCODE_DEL);
			}
			if (handler != null) {
				// Reposts itself every 120 ms, so a long hold keeps deleting until ACTION_UP or
				// ACTION_CANCEL removes the callback.
				handler.postDelayed(this, 120);
			}
		}
	};
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int id = v.getId();
		// The raw action is used without masking, so pointer actions from multi-touch fall to
		// default and neither start nor stop the repeater.
		int action = event.getAction();
		switch (id) {
		case R.id.face_delete_btn:
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				if (keyboardManager != null) {
					// The first delete goes through sendKeyCode, and the repeats go through the
					// input connection. The repeater starts only after the key repeat timeout, so
					// a short press deletes once.
					keyboardManager.sendKeyCode(Keyboard.KEYCODE_DELETE);
				}
				if (handler != null) {
					handler.postDelayed(deleteRepeater, ViewConfiguration.getKeyRepeatTimeout());
				}
				break;
			case MotionEvent.ACTION_UP :
			case MotionEvent.ACTION_CANCEL :
				if (handler != null) {
					handler.removeCallbacks(deleteRepeater);
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		// Returning false lets the button's own touch handling still run, such as its pressed
		// state.
		return false;
	}
	
	@Override
	public void onPageSelected(int position) {
		refreshDeleteWidth();
		tabContainer.onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		tabContainer.onPageScrollStateChanged(state);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		tabContainer.onPageScrolled(position, positionOffset,positionOffsetPixels);
	}

	/**
	 * The host is both the source of the KeyboardManager and the tab tap listener passed to the
	 * container.
	 */
	public void setKeyboardHost(FaceKeyboardManager keyboardHost) {
		this.keyboardManager = keyboardHost.getKeyboardManager();
		tabContainer.setOnTabClickListener(keyboardHost);
	}

	
	public void setTabItems(List<TabItem> mTabList) {
		tabContainer.setTabList(mTabList);
	}
	
	/**
	 * 设置tab点击回调时加上的基础下标
	 * @param index
	 */
	public void setBaseIndex(int index){
		tabContainer.setBaseIndex(index);
	}
	
	public void setBackgroundAlpha(int alpha){
		// Requires the tab bar to have a background drawable. The alpha is the Drawable range 0 to
		// 255.
		tabContainer.getBackground().setAlpha(alpha);
	}
	
}
