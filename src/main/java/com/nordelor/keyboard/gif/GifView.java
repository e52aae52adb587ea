/*
 * An ImageView that decodes a GIF raw resource into a Movie and draws its frames itself.
 * setGifResource loads the movie, play starts a loop clocked by uptime, and stop freezes the view
 * on the first frame. Once a movie exists, the size set through setViewWidth and setViewHeight is
 * used for measuring. Without a decoded movie, the view falls back to plain ImageView drawing.
 */
package com.nordelor.keyboard.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Plays a GIF raw resource of a (sticker plugin's) context with android.graphics.Movie, scaled to
 * the size set on it.
 */
public class GifView extends ImageView {

    private Movie movie;
    private long startTime;
    private boolean playing;
    private int viewWidth;
    private int viewHeight;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewWidth(int width) {
        viewWidth = width;
    }

    public void setViewHeight(int height) {
        viewHeight = height;
    }

    public void setGifResource(Context context, int resId) {
        // The old movie is cleared first, so a failed decode leaves nothing stale on screen;
        // decodeStream can also return null.
        movie = null;
        try (InputStream in = context.getResources().openRawResource(resId)) {
            movie = Movie.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestLayout();
        invalidate();
    }

    public void play() {
        playing = true;
        // Zero makes the next onDraw take its own time as the start, so each play restarts from
        // the first frame.
        startTime = 0;
        invalidate();
    }

    public void stop() {
        playing = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sizes must be positive; otherwise the normal ImageView measurement applies.
        if (movie != null && viewWidth > 0 && viewHeight > 0) {
            setMeasuredDimension(viewWidth, viewHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            super.onDraw(canvas);
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (startTime == 0) {
            startTime = now;
        }
        // A duration of zero, e.g. from a single-frame GIF, is replaced by 1000 ms so the modulo
        // below never divides by zero.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        // Elapsed time wraps at the duration: 2500 ms into a 1000 ms GIF shows the frame at 500
        // ms. A stopped view shows frame 0.
        movie.setTime(playing ? (int) ((now - startTime) % duration) : 0);
        canvas.save();
        // Scales the movie's own size to the view's size; a 100x50 movie in a 200x200 view is
        // stretched 2x wide and 4x tall, so the aspect ratio is not kept.
        canvas.scale((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        movie.draw(canvas, 0, 0);
        canvas.restore();
        if (playing) {
            // Asks for the next frame at once, which keeps the animation running until stop().
            invalidate();
        }
    }
}
