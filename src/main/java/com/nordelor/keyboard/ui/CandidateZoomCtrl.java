/*
 * Captures touches over the candidate strip, routes them by x position to the left button, the
 * candidate list or the right button, and shows a magnifier popup over the touch point.
 * onFinishInflate creates the popup, magnifier view, scale matrix and gesture detector, and
 * bindViews must come after it because initZoomViews uses them. On each down or move the touch is
 * hit-tested and replayed to the matching child. The root view is then drawn into a small bitmap,
 * scaled by 1.3 and painted into an oval, and ZoomView draws the result inside a PopupWindow that
 * appears 200 ms after the down. Up, cancel or a fast horizontal fling ends the gesture through
 * finishZoom, which reports the last active side to the root view and dismisses the popup.
 */
package com.nordelor.keyboard.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.nordelor.keyboard.keyboardmanage.controller.CandidateController;
import com.nordelor.keyboard.keyboardmanage.viewmanage.CandidateRootView;
import com.nordelor.keyboard.theme.ThemeResourceLoader;
import com.nordelor.keyboard.theme.ThemeScale;
import com.lezhuan.luckykeyboard.R;

public class CandidateZoomCtrl extends View {
    /**
     * Drawable states used to show a button as pressed or released while the finger is over it.
     */
    static final int[] PRESSED_STATE = {android.R.attr.state_pressed};
    static final int[] EMPTY_STATE = new int[0];

    private ShapeDrawable magnifierShape;
    private Drawable zoomDrawable;
    private Drawable shadowDrawable;

    private PopupWindow popupWindow;
    private ZoomView zoomView;

    private View anchorView;
    private CandidateRootView rootView; // 根view，删除的时候置空
    private CandidateView candidateView;
    private ThemeResourceLoader theme;

    private ImageButton leftButton;
    private ImageButton rightButton;

    private Matrix scaleMatrix;
    private Matrix tempMatrix;
    private GestureDetector gestureDetector;
    private CandidateController controller;

    /**
     * Left edge of the magnifier in ZoomView coordinates; it starts at -100, so ZoomView draws
     * left of its origin before the first move.
     */
    private int touchX = -100;
    private int[] windowLocation;
    /**
     * Region under the finger on the previous event, one of the HIT_ constants.
     */
    private int activeSide = -1;

    /**
     * Magnifier size taken from the zoom drawable's intrinsic size.
     */
    int zoomWidth;
    int zoomHeight;
    int dragOffset; // 放大窗移动偏移量
    /**
     * Left x of the hit region, subtracted from x whenever an event is forwarded to the candidate
     * list.
     */
    int hitOffset = 0;
    int zoomYOffset;
    int downY = 0;
    /**
     * Y of the previous down or move, or 0 between gestures; it is used for dragOffset and
     * scrollDelta.
     */
    int currentY = 0;

    Canvas bitmapCanvas;
    Canvas snapshotCanvas;
    Bitmap zoomBitmap;
    int unusedCounter = 0;
    int scrollDelta = 0;
    private Context context;

    public CandidateZoomCtrl(Context context, AttributeSet attrs) {
        super(context, attrs);
        tempMatrix = new Matrix();
        this.context = context;
    }

    /**
     * anchor is the view that holds the candidate list and both buttons; the theme must be stored
     * before initZoomViews reads it.
     */
    public void bindViews(CandidateRootView rootView, ThemeResourceLoader theme,
                          CandidateController controller, View anchor) {
        this.anchorView = anchor;
        this.controller = controller;
        this.rootView = rootView;
        candidateView = (CandidateView) anchorView.findViewById(R.id.candidates);
        this.theme = theme;
        initZoomViews();
    }

    @Override
    protected void onFinishInflate() {
        popupWindow = new PopupWindow(getContext());
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        magnifierShape = new ShapeDrawable(new OvalShape());
        zoomView = new ZoomView(getContext());

        scaleMatrix = new Matrix(); // 放大系数
        scaleMatrix.reset();
        // Same 1.3 factor that captureSnapshot divides by, so the scaled snapshot fills the
        // magnifier: zoomWidth 260 gives a 200 px snapshot, which scales back to 260.
        scaleMatrix.postScale(1.3f, 1.3f);

        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                HitResult e1HitTest = hitTest(e1);
                HitResult e2HitTest = hitTest(e2);

                // Only flings that start or end over the candidate list scroll it.
                if (!(e1HitTest.side == 2 || e2HitTest.side == 2)) {
                    return false;
                }

                float absDistance = Math.abs(velocityX);
                // Above 300 px/s a rightward fling scrolls back if the list is scrolled, and a
                // leftward one scrolls forward. Returning true makes onTouchEvent end the gesture
                // without reporting a button.
                if (absDistance > 300) {
                    if (velocityX > 0) {
                        if (candidateView.getScrollX() <= 0)
                            return false;
                        candidateView.scrollToPrevious(true);
                    } else if (velocityX < 0) {
                        candidateView.scrollToNext(true);
                    }

                    return true;
                }

                return super.onFling(e1, e2, velocityX, velocityY);
            }
        });
    }

    private void initZoomViews() {
        zoomYOffset = (int) theme.getFloat("zoom_in_y_offset");
        // -2 is WRAP_CONTENT, so the popup takes ZoomView's measured size.
        popupWindow.setWindowLayoutMode(-2, -2);
        popupWindow.setContentView(zoomView);
        popupWindow.setBackgroundDrawable(null);

        // Both drawables are bounded to their intrinsic sizes; ZoomView measures its height from
        // the shadow bounds.
        shadowDrawable = theme.getDrawable("zoom_in_shadow", "zoom_in_shadow", false);
        shadowDrawable.setBounds(0, 0, shadowDrawable.getIntrinsicWidth(), shadowDrawable.getIntrinsicHeight());
        zoomDrawable = theme.getDrawable("zoom_in", "zoom_in", false);
        zoomDrawable.setBounds(0, 0, zoomDrawable.getIntrinsicWidth(), zoomDrawable.getIntrinsicHeight());

        zoomWidth = zoomDrawable.getIntrinsicWidth();
        zoomHeight = zoomDrawable.getIntrinsicHeight();

        // Canvas shape需要用到
        magnifierShape.setBounds(0, 0, zoomWidth, zoomHeight);

        leftButton = (ImageButton) anchorView.findViewById(R.id.candidate_left);
        // Button references come from the anchor, which is also the view that hitTest measures.
        rightButton = (ImageButton) anchorView.findViewById(R.id.candidate_right);
    }

    /**
     * 锁定候选框
     */
    public void setCandidateLocked(boolean locked) {
        // Locking turns off the list's own gestures.
        candidateView.setGestureEnabled(!locked);
    }

    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs 200 ms after a down and records the anchor's window position, which later popup
            // updates reuse. The popup is shown only while the anchor's window token is alive.
            controller.setMode(-1);

            windowLocation = new int[2];
            anchorView.getLocationInWindow(windowLocation);
            if (anchorView.getWindowToken() != null && anchorView.getWindowToken().isBinderAlive()) {
                popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.LEFT,
                        windowLocation[0], windowLocation[1] + zoomYOffset);
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Active only while the root view reports the candidates visible; otherwise the pending
        // show is cancelled, the popup closed and the event goes to View.
        if (rootView != null && rootView.isCandidateVisible()) {
            Point keyboardSize = ThemeScale.getKeyboardSize(context);

            // The gesture detector sees every event first, and a recognized fling ends the gesture
            // at once.
            if (gestureDetector.onTouchEvent(event)) {
                finishZoom(event, true, true);
                return true;
            }

            int touchX = (int) event.getX();
            int touchY = (int) event.getY();

            // While the touch is inside the keyboard height, dragOffset is the change from the
            // previous y, with the previous y clamped to that height. Example: previous 100, now
            // 130 gives 30, and makeMagnifiedBitmap shifts the shader up by 30.
            if (touchY < keyboardSize.y && touchY > 0) {
                if (currentY != 0) {
                    if (currentY > keyboardSize.y) {
                        currentY = keyboardSize.y;
                    } else if (currentY < 0) {
                        currentY = 0;
                    }
                    dragOffset = touchY - currentY;
                } else {
                    dragOffset = 0;
                }
            } else {
                dragOffset = 0;
            }

            switch (event.getAction()) {
                // No break: a down also runs the move handling, so the magnifier content is ready
                // when the popup appears.
                case MotionEvent.ACTION_DOWN:
                    postDelayed(showRunnable, 200);
                    downY = (int) event.getY();
                case MotionEvent.ACTION_MOVE:
                    currentY = (int) event.getY();
                    handleZoomTouch(event);

                    // Converts the finger x to the magnifier's left edge. Example: shadow 300,
                    // zoom 260, x 500 gives 500 - (40 + 130) = 330, so the bitmap is drawn at 330
                    // and the shadow at 290.
                    this.touchX = (touchX - (shadowDrawable.getIntrinsicWidth() - zoomDrawable
                            .getIntrinsicWidth() + zoomDrawable.getIntrinsicWidth() / 2));

                    // Snapshot, scale and oval steps each recycle their input bitmap, so only the
                    // last one is kept for ZoomView.
                    zoomBitmap = captureSnapshot(this.touchX);
                    zoomBitmap = scaleBitmap(zoomBitmap);
                    zoomBitmap = makeMagnifiedBitmap(zoomBitmap);

                    zoomView.invalidate();
                    if (touchY < keyboardSize.y && touchY > 0) {
                        // The popup follows half of the vertical drag since the down, updated only
                        // while inside the keyboard height.
                        scrollDelta = (currentY - downY) / 2;
                    }

                    if (popupWindow.isShowing()) {
                        popupWindow.update(windowLocation[0],
                                windowLocation[1] + zoomYOffset + scrollDelta, -2, -2, true);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                // Up and cancel reset the drag state and fall through; any other action also ends
                // the gesture.
                case MotionEvent.ACTION_UP:
                    currentY = 0;
                    scrollDelta = 0;
                    tempMatrix.reset();
                default:
                    finishZoom(event, false, false);
                    break;
            }
            // Every event is consumed while the candidates are visible.
            return true;
        }

        removeCallbacks(showRunnable);
        dismissPopup();
        return super.onTouchEvent(event);
    }

    /**
     * Regions run left to right: left button when visible, then the list up to its width, then the
     * right button when visible. Example: left 120 and list 860 give x=50 LEFT, x=500 CANDIDATE
     * with offset 120, and x=1000 RIGHT with offset 980.
     */
    HitResult hitTest(MotionEvent event) {
        int x = (int) event.getX();
        int offset = 0;
        if (leftButton.getVisibility() == View.VISIBLE) {
            if (x < leftButton.getWidth()) {
                return new HitResult(HIT_LEFT, 0);
            }
            offset = leftButton.getWidth();
        }
        if (x <= candidateView.getWidth() + offset) {
            return new HitResult(HIT_CANDIDATE, offset);
        }
        offset += candidateView.getWidth();
        if (rightButton.getVisibility() == View.VISIBLE) {
            return new HitResult(HIT_RIGHT, offset);
        }
        return new HitResult(HIT_NONE, offset);
    }

    static final int HIT_NONE = -1;
    static final int HIT_LEFT = 0;
    static final int HIT_RIGHT = 1;
    static final int HIT_CANDIDATE = 2;

    /**
     * Marks the button under the finger as pressed and clears the list selection when the finger
     * leaves the list.
     */
    boolean handleZoomTouch(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        HitResult hitResult = hitTest(event);
        hitOffset = hitResult.offset;

        switch (hitResult.side) {
            case HIT_LEFT:
                leftButton.getBackground().setState(PRESSED_STATE);
                if (activeSide == HIT_CANDIDATE) {
                    candidateView.clearSelection();
                }

                activeSide = HIT_LEFT;
                return true;
            case HIT_RIGHT:
                leftButton.getBackground().setState(EMPTY_STATE);
                rightButton.getBackground().setState(PRESSED_STATE);
                if (activeSide == HIT_CANDIDATE) {
                    candidateView.clearSelection();
                }

                activeSide = HIT_RIGHT;
                return true;
            case HIT_CANDIDATE:
                leftButton.getBackground().setState(EMPTY_STATE);
                rightButton.getBackground().setState(EMPTY_STATE);

                // On entering the list a synthetic down is sent first, so the list sees a full
                // gesture in its own coordinates, followed by a move on each event.
                if (activeSide != HIT_CANDIDATE) {
                    candidateView.onTouchEvent(MotionEvent.obtain(event.getDownTime(), event
                            .getDownTime(), MotionEvent.ACTION_DOWN, x - hitResult.offset, y, 0));
                }
                candidateView.onTouchEvent(MotionEvent.obtain(event.getDownTime(), event
                        .getEventTime(), MotionEvent.ACTION_MOVE, x - hitResult.offset, y, 0));
                activeSide = HIT_CANDIDATE;
                return true;
            default:
                rightButton.getBackground().setState(EMPTY_STATE);
                activeSide = HIT_NONE;
                hitOffset = 0;
                return false;
        }
    }

    /**
     * Reports the active side to the root view and then always tidies up. The list gets a cancel,
     * button states are reset, the popup is dismissed and a pending show is removed.
     * slideTransition clears the side first, so a fling reports nothing.
     */
    private void finishZoom(MotionEvent event, boolean slideTransition, boolean isUp) {
        candidateView.clearSelection();
        if (slideTransition) {
            activeSide = HIT_NONE;
        }

        switch (activeSide) {
            case HIT_LEFT:
                // Left also marks the controller ready; right also clears the list's pending text.
                controller.setReady(true);
                rootView.setCandidateMode(leftButton.getId(), isUp);
                break;
            case HIT_RIGHT:
                rootView.setCandidateMode(rightButton.getId(), isUp);
                candidateView.clearPendingText();
                break;
            case HIT_CANDIDATE:
                rootView.setCandidateMode(candidateView.getId(), isUp);
                break;
        }

        candidateView.onTouchEvent(MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                MotionEvent.ACTION_CANCEL, event.getX() - hitOffset, event.getY(), 0));
        leftButton.getBackground().setState(EMPTY_STATE);
        rightButton.getBackground().setState(EMPTY_STATE);
        activeSide = HIT_NONE;
        popupWindow.dismiss();
        removeCallbacks(showRunnable);
    }

    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    Bitmap captureSnapshot(int touchX) {
        // Bitmap is the magnifier size divided by 1.3. Example: zoomWidth 260 gives 200, and
        // touchX 330 shifts the drawing left by 330 + 40 = 370.
        Bitmap b = Bitmap.createBitmap((int) (zoomWidth / 1.3f), (int) (zoomHeight / 1.3f),
                Bitmap.Config.ARGB_8888);
        if (snapshotCanvas == null) {
            snapshotCanvas = new Canvas();
        }

        snapshotCanvas.setBitmap(b);
        snapshotCanvas.save();

        int offset = (int) (-touchX - (zoomWidth / 1.3f) / 5f);

        // Vertically centers the list's scaled height within the magnifier height before the whole
        // root view is drawn.
        snapshotCanvas.translate(offset, (zoomHeight - candidateView.getHeight() * 1.3f) / 2f);

        rootView.draw(snapshotCanvas);
        snapshotCanvas.restore();
        return b;
    }

    Bitmap scaleBitmap(Bitmap bitmap) {
        // Filtered scale by scaleMatrix; the unscaled input is recycled.
        Bitmap scaleBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap
                .getHeight(), scaleMatrix, true); // 放大
        bitmap.recycle();
        return scaleBitmap;
    }

    Bitmap makeMagnifiedBitmap(Bitmap source) {
        BitmapShader bitmapShader = new BitmapShader(source,
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        magnifierShape.getPaint().setShader(bitmapShader);
        // tempMatrix accumulates every drag shift and is reset only on up or cancel.
        tempMatrix.postTranslate(0, -dragOffset);

        float[] values = new float[9];
        tempMatrix.getValues(values);

        Point keyboardSize = ThemeScale.getKeyboardSize(context);

        // Accumulated shift above 20 px, or the finger above the view, snaps to 14 dp. Below -40
        // px, or below the keyboard height, it snaps to -26 dp. Example: density 2 gives 28 px and
        // -52 px.
        if (values[Matrix.MTRANS_Y] > 0 && values[Matrix.MTRANS_Y] > 20 || currentY < 0) {
            values[Matrix.MTRANS_Y] = 14 * context.getResources().getDisplayMetrics().density;
            tempMatrix.setValues(values);
        } else if (values[Matrix.MTRANS_Y] < 0 && values[Matrix.MTRANS_Y] < -40
                || currentY > keyboardSize.y) {
            values[Matrix.MTRANS_Y] = -26 * context.getResources().getDisplayMetrics().density;
            tempMatrix.setValues(values);
        }
        magnifierShape.getPaint().getShader().setLocalMatrix(tempMatrix);

        Bitmap magnified = Bitmap.createBitmap(zoomWidth, zoomHeight, Bitmap.Config.ARGB_8888);
        if (bitmapCanvas == null) {
            bitmapCanvas = new Canvas();
        }
        bitmapCanvas.setBitmap(magnified);

        // Render the shape filled 3px inside from the edges of the buffer
        magnifierShape.setBounds(3, 3, zoomWidth - 3, zoomHeight - 3);
        magnifierShape.draw(bitmapCanvas);

        // The scaled source is recycled once it has been drawn into the oval.
        source.recycle();
        return magnified;
    }

    /**
     * 释放所有资源
     */
    public void releaseViews() {
        // Drops all references; afterwards onTouchEvent sees no root view and only removes
        // callbacks and calls dismissPopup, which checks for a null popup.
        removeCallbacks(showRunnable);
        rootView = null;

        if (gestureDetector != null) {
            gestureDetector.setOnDoubleTapListener(null);
        }
        gestureDetector = null;

        if (popupWindow != null) {
            popupWindow.setContentView(null);
        }
        popupWindow = null;

        anchorView = null;
        zoomView = null;
        candidateView = null;
        leftButton = null;
        rightButton = null;
        zoomDrawable = null;
        zoomBitmap = null;
        theme = null;
    }

    public void clearPosition() {
        // showRunnable allocates a new array on the next show.
        windowLocation = null;
    }

    class ZoomView extends View {
        private Paint paint = new Paint();

        public ZoomView(Context context) {
            super(context);

            paint.setAntiAlias(true);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            if (shadowDrawable == null || zoomDrawable == null)
                return;

            canvas.save();
            // Shadow is drawn left of the magnifier by the width difference between the shadow and
            // zoom drawables, then the bitmap and its frame are drawn at touchX.
            canvas.translate(touchX - (shadowDrawable.getIntrinsicWidth() - zoomDrawable
                    .getIntrinsicWidth()), 0);
            shadowDrawable.draw(canvas);
            canvas.restore();

            canvas.save();
            canvas.translate(touchX, 0);
            canvas.drawBitmap(zoomBitmap, 0, 0, paint);
            zoomDrawable.draw(canvas);
            canvas.restore();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Full screen width, with height from the shadow bounds, or 300 px when there is no
            // shadow.
            if (shadowDrawable != null && shadowDrawable.getBounds() != null) {
                setMeasuredDimension(getResources().getDisplayMetrics().widthPixels, shadowDrawable
                        .getBounds().height());
            } else {
                setMeasuredDimension(getResources().getDisplayMetrics().widthPixels, 300);
            }
        }
    }

    public boolean isPopupShowing() {
        // False once releaseViews has dropped the popup.
        if (popupWindow != null)
            return popupWindow.isShowing();

        return false;
    }

    /**
     * side is one of the HIT_ constants, and offset is the left x of that region.
     */
    class HitResult {
        int side;
        int offset;

        public HitResult(int s, int o) {
            side = s;
            offset = o;
        }
    }
}
