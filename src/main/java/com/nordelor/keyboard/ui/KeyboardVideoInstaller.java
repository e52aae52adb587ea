/*
 * Plays a looping, muted video in a TextureView over a cover background. Playback needs init to
 * have made the TextureView, video to be enabled, a descriptor from play and a surface from the
 * TextureView. Whichever of play or onSurfaceTextureAvailable comes last calls start. Each start
 * releases the old MediaPlayer and prepares a new one asynchronously, and the prepared callback
 * shows the view and starts the video.
 */
package com.nordelor.keyboard.ui;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * The video background of a theme: the video plays muted in a loop behind the keys, with its cover
 * picture shown until the first frame is ready.
 */
public class KeyboardVideoInstaller extends FrameLayout implements TextureView.SurfaceTextureListener {
    /** The view the video (or the cover picture) is drawn in. */
    public TextureView videoView;
    private MediaPlayer player;
    private Surface surface;
    /**
     * Kept after use, so a recreated surface starts the same video again.
     */
    private AssetFileDescriptor pending;
    private boolean prepared;
    private boolean enabled;

    public KeyboardVideoInstaller(Context context) {
        this(context, null);
    }

    public KeyboardVideoInstaller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must run before setVideoEnabled, which uses videoView; calling it again adds no second view.
     */
    public void init() {
        if (videoView == null) {
            videoView = new TextureView(getContext());
            videoView.setSurfaceTextureListener(this);
            addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setVideoEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            // Disabling frees the player at once. Enabling only sets visibility, and playback
            // waits for the next play call or a new surface.
            release();
        }
        videoView.setVisibility(enabled ? VISIBLE : INVISIBLE);
    }

    public void setCoverDrawable(Drawable cover) {
        ViewCompat.setBackground(this, cover);
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public boolean isPrepared() {
        return prepared;
    }

    /** Plays the video as soon as the view has a surface. */
    public void play(AssetFileDescriptor video) {
        pending = video;
        if (surface != null) {
            start();
        }
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
        }
    }

    private void start() {
        if (pending == null || !enabled) {
            return;
        }
        // Each start replaces the player, so calling play again restarts the video from its
        // beginning.
        release();
        player = new MediaPlayer();
        try {
            // The offset and length limit playback to the descriptor's range, which allows a video
            // stored inside a larger file.
            player.setDataSource(pending.getFileDescriptor(), pending.getStartOffset(), pending.getLength());
            player.setSurface(surface);
            player.setLooping(true);
            player.setVolume(0f, 0f);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    prepared = true;
                    videoView.setVisibility(VISIBLE);
                    mp.start();
                }
            });
            player.prepareAsync();
        } catch (IOException | IllegalStateException e) {
            // No player is left behind, and pending stays set, so a later surface tries again.
            release();
        }
    }

    private void release() {
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        start();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // The player is released before the surface it draws to.
        release();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
