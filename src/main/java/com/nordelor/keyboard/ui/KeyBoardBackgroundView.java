/*
 * Hosts the keyboard background as either a still drawable or a video, through a
 * KeyboardVideoInstaller child found after inflation. setBackgroundMode switches between the two:
 * mode 1 plays a video from an asset descriptor with a cover drawable, mode 0 puts a drawable on
 * the video view's background. Every mode other than 1 disables video first. The mode and tag of
 * the last call are remembered, so a repeated video request with the same tag does not restart
 * playback. The frame is sized exactly to ThemeScale's keyboard size, or to the header view's
 * measured size once one is set.
 */
package com.nordelor.keyboard.ui;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleRes;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.nordelor.keyboard.theme.KeyboardSize;
import com.nordelor.keyboard.theme.ThemeScale;
import com.lezhuan.luckykeyboard.R;

public class KeyBoardBackgroundView extends FrameLayout implements BackgroundController {

    /**
     * This is assigned in onFinishInflate and dereferenced by nearly every method. The view must
     * therefore be inflated from a layout containing R.id.video_bg_view before use.
     */
    KeyboardVideoInstaller videoInstaller;

    View headerView;

    /**
     * Mode and tag of the previous setBackgroundMode call; playVideo compares its incoming tag
     * against this stored one.
     */
    int mode = 0;
    String tag;

    public KeyBoardBackgroundView(
            @NonNull Context context) {
        this(context, null);
    }

    public KeyBoardBackgroundView(@NonNull Context context,
            @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyBoardBackgroundView(@NonNull Context context, @Nullable AttributeSet attrs,
            @AttrRes int defStyle) {
        super(context, attrs, defStyle);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public KeyBoardBackgroundView(@NonNull Context context, @Nullable AttributeSet attrs,
            @AttrRes int defStyle,
            @StyleRes int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Keyboard size from ThemeScale, used as an exact spec when no header view is set.
        KeyboardSize size = ThemeScale.getKeyboardLayout(getContext());

        int width = MeasureSpec.makeMeasureSpec(size.width, MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(size.height, MeasureSpec.EXACTLY);
        // The header is measured with the parent's specs, and its result then becomes the exact
        // size of the whole frame, replacing the keyboard size.
        if (null != headerView) {
            headerView.measure(widthMeasureSpec, heightMeasureSpec);
             width = MeasureSpec
                    .makeMeasureSpec(headerView.getMeasuredWidth(), MeasureSpec.EXACTLY);
             height = MeasureSpec
                    .makeMeasureSpec(headerView.getMeasuredHeight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(width, height);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        videoInstaller = findViewById(R.id.video_bg_view);
        videoInstaller.init();
    }

    /**
     * data depends on mode. For 1, data[0] is an AssetFileDescriptor and data[1] the cover
     * Drawable. For 0, data[0] is a Drawable. Other modes only disable video and record state.
     * Missing or wrongly typed entries throw.
     */
    @Override
    public void setBackgroundMode(int mode, String tag, Object... data) {
        updateVideoState(mode);
        if (mode == 1) {
            playVideo(tag, data);
        } else if (mode == 0) {
            setImageBackground(data[0]);
        }
        // Stored only after playVideo, because playVideo must compare the new tag against the
        // previous one.
        this.mode = mode;
        this.tag = tag;
    }

    private void setImageBackground(Object data) {
        Drawable lastDrawable = (Drawable) data;
        videoInstaller.setVideoEnabled(false);
        // The image goes on the video view's own background, not on this frame.
        ViewCompat.setBackground(videoInstaller.videoView, lastDrawable);
    }

    private void playVideo(String tag, Object[] data) {
        AssetFileDescriptor fileName = (AssetFileDescriptor) data[0];
        Drawable lastDrawable = (Drawable) data[1];
        // A video already playing with the same tag is not restarted; it is only kept invisible
        // while it is still unprepared.
        if (!videoInstaller.isPlaying() || !TextUtils.equals(tag, this.tag)) {
            videoInstaller.setCoverDrawable(lastDrawable);
            videoInstaller.setVideoEnabled(true);
            videoInstaller.play(fileName);
        } else if (videoInstaller.videoView.getVisibility() != VISIBLE) {
            if (!videoInstaller.isPrepared()) {
                videoInstaller.videoView.setVisibility(INVISIBLE);
            }
        }
    }

    @Override
    public void setHeaderView(View headerView) {
        // A view can have only one parent, so it is detached first; otherwise addView would throw.
        ResourceUtils.removeFromParent(headerView);
        removeView(this.headerView);
        this.headerView = headerView;
        addView(this.headerView);
        // onMeasure sizes the frame from the header, so a new layout pass is needed.
        requestLayout();
    }

    @Override
    public void showVideoView() {
        videoInstaller.videoView.setVisibility(VISIBLE);
    }

    private void updateVideoState(int mode) {
        // Modes other than 1 stop showing video before the new background is applied.
        if (mode != 1) {
            videoInstaller.setVideoEnabled(false);
        }
    }

    @Override
    public void pause() {
        videoInstaller.pause();
    }

    @Override
    public View asView() {
        return this;
    }

}
