/*
 * Connects the handwriting canvas to the keyboard manager and to the stroke settings. On
 * construction it registers itself as a stroke-settings listener, which keeps the colour, width
 * and delay of the canvas in step with the settings. It also acts as the canvas callback, so
 * committed strokes and waiting state go to the keyboard manager. The show methods switch between
 * the left-menu layout and the handwriting layout by changing the visibility of four sibling
 * views. release detaches the canvas callback and drops references. After that, the settings
 * callbacks do nothing because of their null checks.
 */
package com.nordelor.keyboard.ui;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.nordelor.keyboard.keyboardmanage.controller.KeyboardManager;
import com.nordelor.keyboard.setting.StrokeSettings;
import com.nordelor.keyboard.theme.ThemeResourceLoader;
import com.nordelor.keyboard.theme.ThemeScale;
import com.lezhuan.luckykeyboard.R;

public class HandWritePanel implements StrokeSettings.StrokeListener, HandWriteView.Callback {

    private View leftMenuView;
    private View blankView;
    private View tmpBlankView;
    private KeyboardManager keyboardManager;
    /**
     * Package-visible; release sets it to null, which the stroke-setting callbacks check for.
     */
    HandWriteView handWriteView;
    private StrokeSettings settings;

    public HandWritePanel(View mainView, KeyboardManager keyboardManager) {
        this.keyboardManager = keyboardManager;
        // registerListener returns the settings object, and that object later answers
        // getStrokeWidth and getDelayMillis for the canvas.
        this.settings = keyboardManager.getSoftKeyboardSettings().registerListener(this);
        handWriteView = (HandWriteView) mainView.findViewById(R.id.handwrite);
        handWriteView.setCallback(this);
        leftMenuView = mainView.findViewById(R.id.itu_leftmenu);
        blankView = mainView.findViewById(R.id.itu_blank);
        tmpBlankView = mainView.findViewById(R.id.itu_handwrite_tmp_blank);
    }

    /**
     * Menu mode shows the left menu, keeps the blank slot's space as INVISIBLE and removes the
     * canvas and the temporary blank with GONE.
     */
    public void showMenuMode() {
        leftMenuView.setVisibility(View.VISIBLE);
        tmpBlankView.setVisibility(View.GONE);
        blankView.setVisibility(View.INVISIBLE);
        handWriteView.setVisibility(View.GONE);
    }

    /**
     * The canvas is always made visible; only when s2 is true are the menu and main blank removed
     * and the temporary blank kept as a spacer.
     */
    public void showHandWrite(boolean s2) {
        handWriteView.setVisibility(View.VISIBLE);
        if (s2) {
            leftMenuView.setVisibility(View.GONE);
            tmpBlankView.setVisibility(View.INVISIBLE);
            blankView.setVisibility(View.GONE);
        }

    }

    public void applyTheme(ThemeResourceLoader themeResourceLoader) {

        Drawable drawable = themeResourceLoader.getDrawable("handwrite_background", "handwrite_background", false);
        handWriteView.setBackgroundDrawable(drawable);

    }

    /**
     * Clearing the callback first stops the canvas from calling back into this panel once the
     * manager reference is gone.
     */
    public void release() {
        if (handWriteView != null) {
            handWriteView.clearCallback();
        }
        handWriteView = null;
        keyboardManager = null;
    }


    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        Drawable drawable = handWriteView.getBackground();
        if (drawable != null) {
            // The page position is passed to ThemeScale.alphaFromPercent to set the background alpha.
            drawable.setAlpha(ThemeScale.alphaFromPercent(position));
        }
        // The first page has no shadow; other pages get a shadow whose last argument is the pixel
        // offset of the page scroll.
        if (position == 0) {
            handWriteView.setShadow(0f, 0f, 0f, 0);
        }else {
            handWriteView.setShadow(position / 20, 0f, 0f, positionOffsetPixels);
        }

    }

    @Override
    public void onStrokeColourChanged(int color) {
        // The null check covers settings changes that arrive after release has cleared the canvas.
        if (handWriteView != null) {
            handWriteView.setPaintColor(color);
        }
    }

    @Override
    public void onStrokeWidthChanged(float width) {
        if (handWriteView != null) {
            handWriteView.setStrokeWidth(width);
        }
    }

    @Override
    public void onStrokeTimeChanged(int delayMillis) {
        if (handWriteView != null) {
            handWriteView.setDelayMillis(delayMillis);
        }
    }

    /**
     * Canvas callback: each finished stroke's point data goes straight to the keyboard manager for
     * recognition.
     */
    @Override
    public void onStrokeCommitted(short[] stroke) {
        keyboardManager.onHandWriteStroke(stroke);
    }

    @Override
    public void setWaiting(boolean waiting) {
        keyboardManager.setHandWriteWaiting(waiting);
    }

    @Override
    public float getStrokeWidth() {
        return settings.getStrokeWidth();
    }

    @Override
    public int getDelayMillis() {
        return settings.getStrokeTime();
    }

    /**
     * Reports whatever the canvas's flushPending returns, so any pending-stroke handling happens
     * inside that call.
     */
    public boolean isHandWriting() {
        return handWriteView.flushPending();
    }
}
