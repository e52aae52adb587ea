/*
 * A popup for choosing the font size. A 0–100 seek bar sets a percentage, and the candidate strip
 * previews that percentage live. show builds a keyboard preview, loads the saved percentage into
 * the bar, and shows the popup at the bottom of the parent's window. Each bar change is turned
 * into a size by ThemeScale and passed to the candidate view. Done saves the percentage, dismisses
 * the popup and notifies the resize listener; reset only moves the bar to 60. onLayout places the
 * candidate strip bottomOffset above the bottom edge and the seek bar 26 px below the strip.
 */
package com.nordelor.keyboard.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.nordelor.keyboard.frame.AppPreferences;
import com.nordelor.keyboard.preferences.KeyboardPreview;
import com.nordelor.keyboard.preferences.view.PreferenceHelper;
import com.nordelor.keyboard.preferences.view.RippleView;
import com.nordelor.keyboard.theme.ThemeScale;
import com.lezhuan.luckykeyboard.R;

public class FontResizePopupView extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private PopupWindow popupWindow;
    /**
     * The distance from this view's bottom to the top of the candidate strip. show sets it from
     * bottomY, which is also the preview's height.
     */
    private int bottomOffset;
    /**
     * Fixed at creation from ResourceUtils.getMinScreenSize and used as the popup width on every
     * show.
     */
    private int popupWidth;
    private View previewView;
    private KeyboardResizePopupViewGroup.ResizeListener resizeListener;
    private Context context;
    private FrameLayout previewContainer;
    private RippleView doneButton;
    private RippleView resetButton;
    private FontResizeCandidateViewContainer candidatesContainer;
    private FontResizeCandidateView candidateView;
    private KeyboardPreview preferenceHandler;
    private RelativeLayout seekBarContainer;
    private SeekBar seekBar;
    /**
     * The last scaled size sent to the candidate view, so a bar change that maps to the same size
     * does not resend it.
     */
    private int currentSize;
    private int savedProgress;

    public FontResizePopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initPopup(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.previewContainer = (FrameLayout) this.findViewById(R.id.preview_keyboard);
        this.doneButton = (RippleView) this.findViewById(R.id.done);
        this.doneButton.setOnClickListener(this);
        this.resetButton = (RippleView) this.findViewById(R.id.reset);
        this.resetButton.setOnClickListener(this);
        this.candidatesContainer = (FontResizeCandidateViewContainer) this.findViewById(R.id.candidates_container);
        this.candidateView = (FontResizeCandidateView) this.findViewById(R.id.font_candidates);
        this.seekBarContainer = (RelativeLayout) this.findViewById(R.id.seekbar);
        this.seekBar = (SeekBar) this.findViewById(R.id.seekbar_progressbar);
        // The progress range matches the 0–100 percentage that is saved and read back.
        this.seekBar.setMax(100);
        this.seekBar.setOnSeekBarChangeListener(this);
        this.seekBar.setEnabled(true);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Example: bottom 800, bottomOffset 300 and a strip height of 50 place the strip from 500
        // to 550, and the seek bar starts at 576.
        this.candidatesContainer.layout(left, bottom - this.bottomOffset, right, bottom - this.bottomOffset + this.candidatesContainer.getHeight());
        this.seekBarContainer.layout(left, bottom - this.bottomOffset + this.candidatesContainer.getHeight() + 26, right, bottom - this.bottomOffset + this.candidatesContainer.getHeight() + 26 + this.seekBarContainer.getHeight());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reset:
                this.resetToDefault();
                break;
            case R.id.done:
                this.confirm();
        }

    }

    private void initPopup(Context context) {
        this.context = context;
        this.popupWindow = new PopupWindow(this);
        // The popup is not focusable, so it does not take input focus away from the window below.
        // The transparent background lets outside touches dismiss it.
        this.popupWindow.setFocusable(false);
        this.popupWindow.setTouchable(true);
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        this.popupWidth = ResourceUtils.getMinScreenSize(this.context);
    }

    public void show(View parentView, int i, int bottomY, int popupHeight, int keyHeight, KeyboardPreview tipKeyboard) {
        this.preferenceHandler = tipKeyboard;
        // Clearing the container each time keeps repeated shows from stacking several previews.
        this.previewContainer.removeAllViews();
        this.previewView = null;
        this.preferenceHandler.updateKeyHeight();
        // This is always true because previewView was just cleared, so a new preview is built on
        // every show.
        if (this.previewView == null) {
            this.previewView = this.preferenceHandler.createPreview(keyHeight);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, bottomY);
            params.gravity = Gravity.BOTTOM;
            this.previewContainer.addView(this.previewView, params);
        }

        this.savedProgress = PreferenceHelper.getFrontSizePercent(this.context);
        // If this value differs from the bar's current progress, onProgressChanged runs and
        // updates the candidate font size right away.
        this.seekBar.setProgress(this.savedProgress);
        this.bottomOffset = bottomY;
        int[] loc = new int[2];
        parentView.getLocationInWindow(loc);
        this.popupWindow.setContentView(this);
        this.popupWindow.setWidth(this.popupWidth);
        this.popupWindow.setHeight(popupHeight);
        IBinder token = parentView.getWindowToken();
        // Showing is skipped when the parent has no live window token; the steps after this still
        // run.
        if (token != null && token.isBinderAlive()) {
            this.popupWindow.showAtLocation(parentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }

        this.preferenceHandler.hideTopMenuButtons();
        this.candidatesContainer.refreshView();
    }

    private void resetToDefault() {
        // Only the bar moves; nothing is saved until done is pressed.
        this.seekBar.setProgress(60);
    }

    private void confirm() {
        int progress = this.seekBar.getProgress();
        // Stores the size for the saved percentage so it matches what is kept.
        this.currentSize = ThemeScale.getScaledKeyHeightFor(this.context, progress);
        // Saved under the key that PreferenceHelper.getFrontSizePercent reads.
        AppPreferences.getInstance().setIntSafe("FrontSizePercent", progress);
        this.dismiss();
        if (this.resizeListener != null) {
            // The listener is told only after the popup has been dismissed.
            this.resizeListener.onResizeConfirmed();
        }

    }

    public void setResizeListener(KeyboardResizePopupViewGroup.ResizeListener listener) {
        this.resizeListener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The parameter is reused: from here on it holds the scaled size, not the bar percentage.
        progress = ThemeScale.getScaledKeyHeightFor(this.context, progress);
        if (this.currentSize != progress) {
            this.currentSize = progress;
            this.candidateView.setFontSize(this.currentSize);
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public void dismiss() {
        if (this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
            // The preview reference is dropped only when the popup was actually showing.
            this.previewView = null;
        }

    }

    public boolean isShowing() {
        return this.popupWindow != null ? this.popupWindow.isShowing() : false;
    }
}
