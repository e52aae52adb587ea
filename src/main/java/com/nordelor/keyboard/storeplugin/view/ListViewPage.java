/*
 * A list view that handles its own scroll events and passes each one on to a listener given
 * through setOnScrollListener, which it stores rather than installs. On attach it registers itself
 * as the real scroll listener, and on detach it removes itself. When scrolling stops with the last
 * row in view, it calls the scroll callback's onReset once and turns loading off until enableLoad
 * runs; callbackEnabled gates both that call and the per-scroll value reports. Exceptions from
 * touch handling and layout are swallowed.
 */
package com.nordelor.keyboard.storeplugin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;

public class ListViewPage extends NestedScrollingListView implements AbsListView.OnScrollListener {

	public ListViewPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ListViewPage(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

    @Override
    protected void onDetachedFromWindow() {
        try {
            // This goes through super because the overridden setOnScrollListener only stores the
            // outside listener and would not unregister this view.
            super.setOnScrollListener(null);
            super.onDetachedFromWindow();
        } catch (Exception e) {
    		//do nothing
    	}

    }

    @Override
    protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // This installs this view as the framework listener; outside listeners are reached
            // only through the forwarding in the two scroll methods.
            super.setOnScrollListener(this);
    }
   
    public void disableLoad(){
    	loadEnabled = false;
    }
    
    public void enableLoad(){
    	loadEnabled = true;
    }

	/**
	 * Cleared just before onReset fires, so further idle stops at the bottom do nothing until
	 * enableLoad sets it again.
	 */
	private boolean loadEnabled = true;
	
	/**
	 * When false, neither onReset nor onValuesChanged is called, but forwarding to the outside
	 * listener still runs.
	 */
	private boolean callbackEnabled = true;
	
	private ThemeActionListener scrollCallback = null;

	//标记位判断是否应该lock住
    private boolean flagLocked = false;

    private boolean paused = false;

	public void setScrollCallback(ThemeActionListener scrollCallback) {
		this.scrollCallback = scrollCallback;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The bottom check runs only once scrolling has come to rest, not on every frame.
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if(callbackEnabled) {
				// The check counts whatever getCount reports, so any header or footer rows are
				// included; for example, with a count of 20, a last visible position of 19 passes
				// because 19 >= 19.
				if(view.getLastVisiblePosition() >= view.getCount() - 1) {
					if(loadEnabled && scrollCallback != null) {
						//防止重复加载
						loadEnabled = false;
						scrollCallback.onReset();
					}
				}
			}
			
		}
		// Forwarded for every state, after the bottom check, so the outside listener sees idle
		// events that triggered a load too.
		if(userScrollListener != null) {
			userScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// Reports the raw visible range on every scroll frame when both the callback is set and
		// callbacks are enabled.
		if(scrollCallback != null) {
			if(callbackEnabled) {
				scrollCallback.onValuesChanged(firstVisibleItem, visibleItemCount, totalItemCount);
			}
		}
		if(userScrollListener != null) {
			userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	public void setCallbackEnabled(boolean callbackEnabled) {
		this.callbackEnabled = callbackEnabled;
	}

	public boolean getLoadEnabled() {
		return loadEnabled;
	}

	@Override
	protected void layoutChildren() {

	    try {
	    	// An IllegalStateException from the base layout is dropped, so that layout pass simply
	    	// leaves the children as they were.
	    	super.layoutChildren();
	    } catch (IllegalStateException e) {
	    	// ignore
	    }


		
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

        //吞掉触摸处理中的异常，避免崩溃
        try {
            // Any exception during touch handling is reported as an unhandled event (false)
            // instead of propagating.
            return super.onTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
	}

    private AbsListView.OnScrollListener userScrollListener;
    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        // The listener is only kept here; the framework listener stays this view, so calling this
        // before or after attach gives the same result.
        this.userScrollListener = listener;
    }

    /**
     * 设置标记位锁定
     * @param locked
     */
    public void setFlagLocked(boolean locked){
        flagLocked = locked;
    }

    /**
     * 设置暂停标记
     * @param paused
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean getPaused() {
        return paused;
    }
}
