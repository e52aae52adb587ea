/*
 * Shows a sticker cell that turns a long press into an enlarged preview bubble. A press held for
 * 250 ms without moving past the touch slop shrinks the image and adds two overlay windows through
 * the WindowManager: a full-screen dim layer and a bubble placed above the cell. Releasing or
 * cancelling restores the scale and removes both windows. The bubble first shows a snapshot of the
 * cell's image. On devices that support animated stickers, it then loads the raw resource set by
 * setStickerSource, or else the GIF set by setGifUrl, so these must be set before the press. The
 * down coordinates recorded in onTouchEvent are what showBubble uses to place the bubble.
 */
package com.nordelor.keyboard.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.common.util.DeviceUtils;
import com.nordelor.keyboard.common.util.ScreenUtil;
import com.nordelor.keyboard.gif.GlideHelper;
import com.nordelor.keyboard.gif.datamanager.GifDataManager2;
import com.nordelor.keyboard.storeplugin.imageload.KPNetworkImageView;
import com.nordelor.keyboard.ui.facekeyboard.FaceStickerDataManager;
import com.lezhuan.luckykeyboard.R;

public class StickerImageLayout extends RelativeLayout {
    private KPNetworkImageView stickerImageView;
    private Context layoutContext;
    /**
     * A delayed START_ANIMATION message acts as the long-press timer; the no-argument Handler runs
     * on the looper of the thread that builds the view.
     */
    private Handler longPressHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == START_ANIMATION) {
                onLongPressTimeout();
            }
        }
    };
    private static final int START_ANIMATION = 0x01;
    /**
     * The local and raw down coordinates are paired so showBubble can recover the cell's on-screen
     * origin as raw minus local.
     */
    private float downX;
    private float downY;
    private float downRawX;
    private float downRawY;
    /**
     * True from the long-press timeout until up or cancel; it gates the restore and hide steps so
     * a short tap touches no windows.
     */
    private boolean bubbleShown;
    private WindowManager.LayoutParams bubbleParams;
    private WindowManager.LayoutParams bubbleBackgroundParams;
    private FrameLayout bubbleLayout;

    private WindowManager windowManager;
    private RelativeLayout backgroundLayout;
    private ImageView bubbleImage;
    private int touchSlop;

    public StickerImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutContext = context;


    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        touchSlop = ViewConfiguration.get(CoolKeyboardApplication.getAppContext()).getScaledTouchSlop();
        stickerImageView = (KPNetworkImageView) findViewById(R.id.sticker_detail_item_image);
        ViewGroup.LayoutParams layoutParams = stickerImageView.getLayoutParams();
        // The image is square with sides of 0.148148 of the screen width, so a 1080 px screen
        // gives 159 px after truncation.
        layoutParams.height = layoutParams.width = (int) (ScreenUtil.screenWidth * 0.148148f);
        stickerImageView.setLayoutParams(layoutParams);
        // The drawing cache is what showBubble copies into the bubble as its still snapshot.
        stickerImageView.setDrawingCacheEnabled(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = event.getX();
                downY = event.getY();
                // The bubble appears only if this message survives 250 ms without an up, cancel or
                // large move removing it.
                longPressHandler.sendEmptyMessageDelayed(START_ANIMATION, 250);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Removing the pending message keeps a tap shorter than 250 ms from ever showing
                // the bubble.
                longPressHandler.removeMessages(START_ANIMATION);
                if (bubbleShown) {
                    resetStickerScale();
                    bubbleShown = false;
                    hideBubble();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A move past the slop on either axis, measured from the down point, cancels a
                // pending long press. Once the bubble is shown, moving does not hide it.
                if (Math.abs(event.getRawX() - downRawX) > touchSlop || Math.abs(event.getRawY() - downRawY) > touchSlop) {
                    longPressHandler.removeMessages(START_ANIMATION);
                }
                break;
        }
        // Consuming every event, including the down, is what keeps move, up and cancel events
        // coming to this view.
        return true;
    }

    private void onLongPressTimeout() {
        // The image shrinks to 80% about its centre over 120 ms, and fillAfter holds the shrunken
        // size while the bubble is up.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(120);
        scaleAnimation.setFillAfter(true);
        stickerImageView.startAnimation(scaleAnimation);
        bubbleShown = true;
        showBubble();
    }

    private void resetStickerScale() {
        // This mirrors the shrink from 80% back to full size, again keeping the end state.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(120);
        scaleAnimation.setFillAfter(true);
        stickerImageView.startAnimation(scaleAnimation);
    }

    private void showBubble() {
        if (windowManager == null) {
            // The window manager is looked up once and reused; "window" is the
            // Context.WINDOW_SERVICE name.
            windowManager = (WindowManager) layoutContext.getSystemService("window");
        }

        bubbleBackgroundParams = new WindowManager.LayoutParams();
        bubbleBackgroundParams.gravity = Gravity.LEFT | Gravity.TOP;
        bubbleBackgroundParams.height = ScreenUtil.screenHeight;
        bubbleBackgroundParams.width = ScreenUtil.screenWidth;
        // Neither overlay takes focus or touches, so the press stays with this view and its
        // release still arrives here.
        bubbleBackgroundParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        bubbleBackgroundParams.format = PixelFormat.TRANSLUCENT;
        backgroundLayout = new RelativeLayout(layoutContext);
        backgroundLayout.setPadding(0, 0, 0, 0);
        // A black layer at alpha 0x33 (about 20%) dims the screen behind the bubble.
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#33000000"));
        backgroundLayout.setBackgroundDrawable(colorDrawable);

        int margin = layoutContext.getResources().getDimensionPixelSize(R.dimen.sticker_bubble_item_margin_bottom);
        // The bubble has sides of 0.27778 of the screen width, so a 1080 px screen gives 300 px.
        int bubbleSize = (int) (ScreenUtil.screenWidth * 0.27778f);


        bubbleParams = new WindowManager.LayoutParams();
        // Centres the bubble over the cell by subtracting half the size difference. For example, a
        // cell at screen x 100 with width 160 and a 300 px bubble gives 100 - 70 = 30. The result
        // is then clamped into 0..screenWidth - bubbleSize.
        bubbleParams.x = (int) (downRawX - downX - (bubbleSize - getWidth()) / 2);
        if (bubbleParams.x + bubbleSize > ScreenUtil.screenWidth) {
            bubbleParams.x = ScreenUtil.screenWidth - bubbleSize;
        }
        if (bubbleParams.x < 0) {
            bubbleParams.x = 0;
        }

        // The bubble's top is the cell's top moved up by the cell height plus the margin; y is not
        // clamped.
        bubbleParams.y = (int) (downRawY - downY - getHeight() - margin);
        bubbleParams.gravity = Gravity.LEFT | Gravity.TOP;


        bubbleParams.height = bubbleSize;
        bubbleParams.width = bubbleSize;
        bubbleParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        bubbleParams.format = PixelFormat.TRANSLUCENT;


        // Inflating with a null parent drops the root's own layout params, so the window size
        // comes only from bubbleParams.
        bubbleLayout = (FrameLayout) LayoutInflater.from(layoutContext).inflate(R.layout.sticker_detail_bubble_layout, null);
        bubbleLayout.setBackgroundResource(R.drawable.sticker_pop);
        bubbleImage = (ImageView) bubbleLayout.findViewById(R.id.sticker_detail_bubble_image);

        bubbleImage.setImageBitmap(stickerImageView.getDrawingCache());
        if (DeviceUtils.supportsAnimatedStickers()) {
            Context context = CoolKeyboardApplication.getAppContext();
            // A raw sticker resource wins over the GIF URL; it needs a non-null context and a
            // non-zero id.
            if (stickerContext != null && stickerId != 0) {
                byte[] bytes = FaceStickerDataManager.readRawResource(stickerContext, stickerId);
                if (bytes != null) {
                    GlideHelper.withContext(context)
                            .load(bytes)
                            .into(bubbleImage);
                }
            } else if (gifUrl != null) {
                GifDataManager2.getInstance(context).displayGif(gifUrl, bubbleImage);
            }
        }
        ViewGroup.LayoutParams layoutParams = bubbleImage.getLayoutParams();
        // The inner image is 0.166667 of the screen width, so a 1080 px screen gives 180 px.
        layoutParams.height = layoutParams.width = (int) (ScreenUtil.screenWidth * 0.166667);
        bubbleImage.setLayoutParams(layoutParams);

        try {
            // The background is added first so the bubble window stacks above it; any failure from
            // either add is swallowed.
            windowManager.addView(backgroundLayout, bubbleBackgroundParams);
            windowManager.addView(bubbleLayout, bubbleParams);
        } catch (Throwable throwable) {
        }

    }

    /**
     * Animated sources for the bubble: a context plus raw resource id, where 0 means none, or a
     * GIF URL.
     */
    private Context stickerContext;
    private String gifUrl;
    private int stickerId;

    public void setStickerSource(Context context, int id) {
        this.stickerContext = context;
        this.stickerId = id;
    }

    private void hideBubble() {
        try {
            // The bubble is removed before the background; removing a view that was never added
            // throws, and that exception is ignored here.
            windowManager.removeView(bubbleLayout);
            windowManager.removeView(backgroundLayout);
        } catch (Exception ignored) {
        }
    }

    public void setGifUrl(String gifUrl) {
        this.gifUrl = gifUrl;
    }
}
