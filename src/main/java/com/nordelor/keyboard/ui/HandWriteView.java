/*
 * Draws handwriting strokes as smoothed paths and records every touch position as a pair of short
 * values. When a finger lifts, it adds a (-1, 0) separator and waits delayMillis through a Handler
 * message with what = 1. If no new stroke starts in that time, commitStroke adds a (-1, -1)
 * terminator, sends all recorded strokes to the callback as one short array, and clears the
 * drawing. A new touch down cancels the pending commit, so strokes drawn close together arrive in
 * one array. flushPending forces a pending commit straight away.
 */
package com.nordelor.keyboard.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.nordelor.keyboard.common.util.DeviceUtils;
import com.nordelor.keyboard.preferences.view.PreferenceHelper;
import com.nordelor.keyboard.theme.ThemeScale;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;

public class HandWriteView extends View implements Handler.Callback {
    private Paint paint;
    private ArrayList<Point> points;
    private Path path;
    private float strokeWidth;
    private int paintColor = -65536;

    private int delayMillis;
    /**
     * A flat list of x, y pairs with stroke markers, copied into the array passed to
     * onStrokeCommitted.
     */
    private ArrayList<Short> pointData;
    private float lastX;
    private float lastY;
    private Callback callback;
    private Handler handler;

    /**
     * The host supplies the stroke width and delay, is told when a commit is waiting, and receives
     * each committed array.
     */
    interface Callback {
        float getStrokeWidth();

        void setWaiting(boolean waiting);

        void onStrokeCommitted(short[] stroke);

        int getDelayMillis();
    }

    public HandWriteView(Context context, AttributeSet attrs) {
        super(context, attrs);

        try {
            // The resource color replaces the field default; if reading it fails, the default
            // stays.
            this.paintColor = context.getResources().getColor(R.color.handwrit_paint);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // These values apply only until setCallback replaces them with the callback's values.
        this.strokeWidth = 3.0f;
        this.delayMillis = 300;
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
        this.paint.setColor(this.paintColor);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setStrokeWidth(this.strokeWidth);
        this.path = new Path();
        this.pointData = new ArrayList();
        this.points = new ArrayList();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
        // The callback must not be null here, because its width and delay are read right away; the
        // color comes from preferences instead.
        setPaintColor(PreferenceHelper.getStrokeColour(getContext()));
        setStrokeWidth(this.callback.getStrokeWidth());
        setDelayMillis(this.callback.getDelayMillis());
    }

    public void setPaintColor(int color) {
        this.paintColor = color;
        this.paint.setColor(color);
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        this.paint.setStrokeWidth(strokeWidth);
    }

    public void setDelayMillis(int millis) {
        this.delayMillis = millis;
    }

    public void commitStroke() {
        // A (-1, -1) pair ends the recorded point data
        this.pointData.add(Short.valueOf((short) -1));
        this.pointData.add(Short.valueOf((short) -1));
        // Example: a tap at (10, 20) that lifts in place gives [10, 20, 10, 20, -1, 0, -1, -1].
        short[] result = new short[this.pointData.size()];
        for (int i = 0; i < this.pointData.size(); i++) {
            result[i] = this.pointData.get(i).shortValue();
        }

        this.pointData.clear();
        // Clearing both lists starts the next character empty; the path is reset after the
        // callback has run.
        this.points.clear();

        if (this.callback != null) {
            this.callback.onStrokeCommitted(result);
        }
        Log.i("test", String.valueOf(this.delayMillis));
        this.path.reset();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The list holds only stroke start points. Drawing them as dots makes a tap with no
        // movement still visible.
        for (int i = 0; i < this.points.size(); i++) {
            Point p = this.points.get(i);
            canvas.drawPoint(p.x, p.y, this.paint);
        }
        canvas.drawPath(this.path, this.paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // On non-tablets, the height is forced to the keyboard layout height before the normal
        // measure runs.
        if (!DeviceUtils.isTablet()) {
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params != null) {
                params.height = ThemeScale.getKeyboardLayout(getContext()).height;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void beginStroke(float x, float y) {
        this.path.moveTo(x, y);
        this.lastX = x;
        this.lastY = y;
        this.points.add(new Point(x, y));
        if (this.handler != null) {
            // Starting a stroke cancels a pending commit, so a stroke begun within delayMillis
            // joins the same array.
            this.handler.removeMessages(1);
        }
    }

    private void extendStroke(float x, float y) {
        float dx = Math.abs(x - this.lastX);
        float dy = Math.abs(y - this.lastY);
        // Moves under 4 px on both axes do not extend the path, but onTouchEvent still records
        // them. Example: last point (0, 0), new point (10, 2) curves to (5, 1) with (0, 0) as the
        // control point.
        if (dx >= 4.0f || dy >= 4.0f) {
            this.path.quadTo(this.lastX, this.lastY, (this.lastX + x) / 2.0f, (this.lastY + y) / 2.0f);
            this.lastX = x;
            this.lastY = y;
        }
    }

    private void scheduleCommit() {
        if (this.callback != null) {
            this.callback.setWaiting(true);
        }
        // A (-1, 0) pair separates strokes
        this.pointData.add(Short.valueOf((short) -1));
        this.pointData.add(Short.valueOf((short) 0));
        if (this.handler == null) {
            // The handler is created on first use and bound to the looper of the thread that calls
            // it, which is the thread handling touches.
            this.handler = new Handler(this);
        }
        this.handler.sendEmptyMessageDelayed(1, (long) this.delayMillis);
    }

    public boolean flushPending() {
        // Returns whether a commit was waiting; if one was, it is sent now instead of after the
        // delay.
        boolean hasPending = this.handler != null && this.handler.hasMessages(1);
        if (hasPending) {
            this.handler.removeMessages(1);
            commitStroke();
        }
        return hasPending;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Positions are cut to int and then to short, so coordinates above 32767 wrap around to
        // negative values.
        short x = (short) ((int) event.getX());
        short y = (short) ((int) event.getY());
        switch (event.getAction()) {
            // 0 is down, 2 is move, 1 is up and 3 is cancel. Any other action, including
            // secondary-pointer actions, is ignored.
            case 0:
                beginStroke((float) x, (float) y);
                this.pointData.add(Short.valueOf(x));
                this.pointData.add(Short.valueOf(y));
                invalidate();
                break;
            case 1:
            case 3:
                this.pointData.add(Short.valueOf(x));
                this.pointData.add(Short.valueOf(y));
                scheduleCommit();
                invalidate();
                break;
            case 2:
                extendStroke((float) x, (float) y);
                this.pointData.add(Short.valueOf(x));
                this.pointData.add(Short.valueOf(y));
                invalidate();
                break;
        }
        // Every event is consumed so the view keeps receiving the rest of the gesture.
        return true;
    }

    public void setShadow(float radius, float dx, float dy, int color) {
        if (this.paint != null) {
            this.paint.setShadowLayer(radius, dx, dy, color);
        }
    }

    public void clearCallback() {
        this.callback = null;
        // Dropping the callback means later commits go nowhere; the background is removed as well.
        setBackgroundDrawable(null);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            commitStroke();
        }
        // Only message 1 triggers a commit; returning false leaves the message open to other
        // handling.
        return false;
    }

    /**
     * A float position stored for drawing a stroke's starting dot.
     */
    public static class Point {
        public float x;
        public float y;

        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }
}
