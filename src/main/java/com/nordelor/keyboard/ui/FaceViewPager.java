/*
 * A ViewPager that lets the user pull the first or last page past its edge. It moves itself by
 * half of each finger movement and slides back when the finger lifts. An emoji skin controller,
 * once its popup is showing, gets the first claim on touches. onPageScrolled records which edges
 * the pager is resting against. onTouchEvent uses that record, and the bounds saved before a drag,
 * to decide between dragging and normal paging. setAdapter turns swiping off, so
 * setSwipeEnabled(true) must be called after it for any paging or dragging to happen.
 */
package com.nordelor.keyboard.ui;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.TranslateAnimation;

import com.nordelor.keyboard.ui.facekeyboard.EmojiSkinController;

public class FaceViewPager extends ViewPager {
    private final int edgeNone = 0;
    private final int edgeStart = 1;
    private final int edgeEnd = 2;
    private final int edgeBoth = 3;
    private boolean swipeEnabled = true;
    private EmojiSkinController faceListener;
    /**
     * Holds the resting layout bounds while the view is pulled aside. An empty rect means the view
     * is not displaced; animateBack empties it again.
     */
    private Rect originalBounds = new Rect();
    /**
     * On edge pages, every MOVE overwrites this value, so deltaX is the change since the previous
     * event, not since the finger went down.
     */
    private float downX = 0.0F;
    /**
     * Set only on DOWN. Used only to pick the drag direction when there is a single page.
     */
    private float lastX = 0.0F;
    private float touchX;
    private float deltaX;
    /**
     * False while the view sits away from its resting bounds. During that time, MOVE events are
     * consumed instead of paging.
     */
    private boolean restored = true;
    private TranslateAnimation slideAnimation = null;
    private int currentPage;
    /**
     * Set by onPageScrolled: 0 away from an edge, 1 resting on the first page, 2 resting on the
     * last page, 3 for a single page at rest. A pull past the start needs 1 or 3, and a pull past
     * the end needs 2 or 3.
     */
    private int edgeState = 0;

    public FaceViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFaceListener(EmojiSkinController faceListener) {
        this.faceListener = faceListener;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // If layout has not run yet, these values are all zero. That gives an empty rect, which
        // translateBy fills in on the first drag.
        this.originalBounds.set(this.getLeft(), this.getTop(), this.getRight(), this.getBottom());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.currentPage = this.getCurrentItem();
        if (this.swipeEnabled) {
            try {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        this.downX = event.getX();
                        this.lastX = this.downX;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // The popup controller gets the lift before the pager slides back, so
                        // releasing a popup choice and restoring the position both happen.
                        if (faceListener != null && faceListener.isPopupShowing()) {
                            faceListener.dealWithTouchEvent(event);
                        }
                        this.restoreIfMoved();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // When the popup consumes a move, the pager neither drags nor pages for
                        // that event.
                        if (faceListener != null && faceListener.isPopupShowing() && faceListener.dealWithTouchEvent(event)) {
                            return true;
                        } else {
                            PagerAdapter adapter = this.getAdapter();
                            if (adapter == null) {
                                return true;
                            } else {
                                int pageCount = adapter.getCount();
                                // Middle pages never pull past an edge, so any leftover
                                // displacement state is treated as restored.
                                if (this.currentPage != 0 && this.currentPage != pageCount - 1) {
                                    this.restored = true;
                                } else {
                                    this.touchX = event.getX();
                                    this.deltaX = this.touchX - this.downX;
                                    this.downX = this.touchX;
                                    // With several pages, the edge page decides the direction:
                                    // page 0 can only pull toward the start. With one page, the
                                    // finger decides: down at x 100 and now at 130 counts as
                                    // toward the start.
                                    boolean towardStart = pageCount > 1 ? this.currentPage == 0 : this.touchX >= this.lastX;
                                    if (towardStart) {
                                        // A pull starts only on a jump of more than 15 px in one
                                        // event. For example, deltaX 20 on page 0 with edgeState 1
                                        // shifts the view 10 px right.
                                        if (this.deltaX > 15.0F && (edgeState == 1 || edgeState == 3)) {
                                            this.translateBy(this.deltaX);
                                        } else if (!this.restored && this.getLeft() + (int) (this.deltaX * 0.5F) >= this.originalBounds.left) {
                                            this.layout(this.getLeft() + (int) (this.deltaX * 0.5F), this.getTop(), this.getRight() + (int) (this.deltaX * 0.5F), this.getBottom());
                                        }
                                    } else if (this.deltaX < -15.0F && (edgeState == 2 || edgeState == 3)) {
                                        this.translateBy(this.deltaX);
                                    } else if (!this.restored && this.getRight() + (int) (this.deltaX * 0.5F) <= this.originalBounds.right) {
                                        this.layout(this.getLeft() + (int) (this.deltaX * 0.5F), this.getTop(), this.getRight() + (int) (this.deltaX * 0.5F), this.getBottom());
                                    }
                                }

                                // While the view is pulled aside, the event is consumed here so
                                // ViewPager does not also scroll.
                                return !this.restored ? true : super.onTouchEvent(event);
                            }
                        }
                }

                return super.onTouchEvent(event);
            } catch (IllegalArgumentException e) {
                return false;
            }
        } else {
            // While swiping is off, every touch is consumed and ignored, so the pager stays on its
            // page.
            return true;
        }
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // The down position is recorded here too, because a child that takes the DOWN keeps it
            // from reaching onTouchEvent.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                this.downX = ev.getX();
                this.lastX = this.downX;
            }

            if (this.faceListener != null && this.faceListener.isPopupShowing()) {
                // While the popup shows, the pager takes every event, so onTouchEvent can forward
                // it to the controller instead of letting children react.
                return true;
            } else {
                return super.onInterceptTouchEvent(ev);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        if (this.getAdapter() == null) {
            return;
        }
        // A positionOffsetPixels of 0 means the pager rests exactly on that page, not between two
        // pages.
        if (position == 0 && positionOffsetPixels == 0) {
            if (this.getAdapter().getCount() == 1) {
                this.edgeState = 3;
            } else {
                this.edgeState = 1;
            }
        } else if (position == this.getAdapter().getCount() - 1 && positionOffsetPixels == 0) {
            this.edgeState = 2;
        } else {
            this.edgeState = 0;
        }

    }

    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // Every new adapter turns swiping off until setSwipeEnabled(true) is called.
        this.swipeEnabled = false;
    }

    private void translateBy(float offset) {
        // The resting bounds are saved before the first displacement, so the view can be put back
        // later.
        if (this.originalBounds.isEmpty()) {
            this.originalBounds.set(this.getLeft(), this.getTop(), this.getRight(), this.getBottom());
        }

        this.restored = false;
        // The view moves by half the finger movement to give a pulling resistance; an offset of 30
        // moves it 15 px.
        this.layout(this.getLeft() + (int) (offset * 0.5F), this.getTop(), this.getRight() + (int) (offset * 0.5F), this.getBottom());
    }

    private void restoreIfMoved() {
        // The slide back runs only when bounds were saved, that is, after a drag actually moved
        // the view.
        if (!this.originalBounds.isEmpty()) {
            this.animateBack();
        }

    }

    private void animateBack() {
        // The layout snaps to the saved bounds straight away, and the 300 ms translate animation
        // plays on top of that position.
        this.slideAnimation = new TranslateAnimation(this.getLeft(), this.originalBounds.left, 0.0F, 0.0F);
        this.slideAnimation.setDuration(300L);
        this.startAnimation(this.slideAnimation);
        this.layout(this.originalBounds.left, this.originalBounds.top, this.originalBounds.right, this.originalBounds.bottom);
        // Emptying the rect marks the view as back at rest, and lets the next drag save fresh
        // bounds.
        this.originalBounds.setEmpty();
        this.restored = true;
    }
}
