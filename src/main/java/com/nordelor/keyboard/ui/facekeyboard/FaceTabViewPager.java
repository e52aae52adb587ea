/*
 * A ViewPager that passes scroll state, scroll and selection events on to its adapter when that
 * adapter is a FaceTabAdapter, and that ignores user gestures. It never intercepts touches and
 * consumes each one itself without paging, so the page changes only through selectPage or
 * setCurrentItem.
 */
package com.nordelor.keyboard.ui.facekeyboard;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FaceTabViewPager extends ViewPager {
	public FaceTabViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FaceTabViewPager(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	public void dispatchPageScrollState(int state) {
		if (getAdapter() != null && getAdapter() instanceof FaceTabAdapter) {
			((FaceTabAdapter) getAdapter()).dispatchScrollState(state);
		}
	}

	public void dispatchPageScrolled(int position, int offset,
			float positionOffset, int positionOffsetPixels) {
		if (getAdapter() != null && getAdapter() instanceof FaceTabAdapter) {
			((FaceTabAdapter) getAdapter()).dispatchScrolled(position, offset,
					positionOffset, positionOffsetPixels);
		}
	}

	/**
	 * Moves only when the group page differs, but always notifies the adapter, so selecting
	 * another offset within the current group still reaches it.
	 */
	public void selectPage(int position, int offset, boolean smoothScroll) {
		if (getCurrentItem() != position) {
			setCurrentItem(position, smoothScroll);
		}
		if (getAdapter() != null && getAdapter() instanceof FaceTabAdapter) {
			((FaceTabAdapter) getAdapter()).dispatchPageSelected(position,
					offset);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}
