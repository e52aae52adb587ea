/*
 * Coordinates the input method's auxiliary views and background imagery around a KeyboardManager:
 * the candidate strip (a CandidateRootView wrapped in a CandidateParent, both inflated lazily),
 * the composing-text popup, a sticker preview popup, keyboard dialogs and a suggestion dialog.
 * Background work funnels into applyBackgroundImage, which picks a custom image, a dynamic
 * background or a theme drawable. It splits the result into a top piece for the candidate strip
 * and a bottom piece for the input view, and keeps blurred copies in fields that
 * setBlurredBackground and updateBlurState later swap in. Orientation tracking and two
 * pending-reload flags let updateBackgroundOnShow rebuild only when needed, while the
 * DynamicBackgroundManager timer forces rebuilds through onIntervalElapsed. The composing popup
 * must exist, via ensureComposingPopup, before showComposingText is called.
 */
package com.nordelor.keyboard.keyboardmanage.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.support.v4.view.ViewCompat;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.gif.GifView;
import com.nordelor.keyboard.keyboardmanage.viewmanage.CandidateParent;
import com.nordelor.keyboard.keyboardmanage.viewmanage.CandidateRootView;
import com.nordelor.keyboard.mode.KeyboardModeUtils;
import com.nordelor.keyboard.theme.DynamicBackgroundManager;
import com.nordelor.keyboard.theme.KeyboardSize;
import com.nordelor.keyboard.theme.ThemeResourceLoader;
import com.nordelor.keyboard.theme.ThemeScale;
import com.nordelor.keyboard.topmenu.TopmenuPopupwindow;
import com.nordelor.keyboard.ui.BackgroundController;
import com.nordelor.keyboard.ui.CandidateView;
import com.nordelor.keyboard.ui.ChooseDialog;
import com.nordelor.keyboard.ui.ResourceUtils;
import com.nordelor.keyboard.ui.TransparentView;
import com.nordelor.keyboard.ui.facekeyboard.FacekeyboardFootTab;
import com.nordelor.keyboard.ui.frame.InputViewBackgroundFrameLayout;
import com.nordelor.keyboard.common.util.BitmapUtils;
import com.nordelor.keyboard.common.util.DeviceUtils;
import com.nordelor.keyboard.common.util.ScreenUtil;
import com.nordelor.keyboard.layout.LayoutModeManager;
import com.nordelor.keyboard.preferences.dialog.ConfirmDialog;
import com.nordelor.keyboard.recording.RecordingPopup;
import com.nordelor.keyboard.shop.custombackground.BackgroundUtil;
import com.lezhuan.luckykeyboard.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Receives two callbacks: refreshes from the candidate root view arrive in onRefresh, and timer
 * ticks from the dynamic background manager arrive in onIntervalElapsed.
 */
public class KeyboardViewController implements CandidateRootView.OnRefreshListener, DynamicBackgroundManager.OnIntervalListener {

    /**
     * Window token that dialogs are attached to; dismissDialog dismisses only while this token's
     * binder is alive.
     */
    private IBinder dialogToken;
    private Dialog dialog;
    private PopupWindow composingPopup;
    private TextView composingTextView;
    private CandidateParent candidateParent;
    private CandidateRootView candidateRootView;
    private View inputView;
    private KeyboardManager keyboardManager;
    private TransparentView transparentView;
    // 录音
    private RecordingPopup recorder;
    private PopupWindow stickerPopup;
    private LinearLayout stickerContainer;
    private Context context;
    private BackgroundController videoBackground;
    private ChooseDialog suggestionDialog;

    /**
     * Composing text that could not be shown because the candidate container had no live window
     * token; restorePendingComposing replays it once.
     */
    private SpannableStringBuilder pendingComposingText;

    /**
     * Blurred versions of the top and bottom pieces; when the theme disables blur they point at
     * the same drawables as topBackground and bottomBackground.
     */
    private Drawable blurredBottomBackground;
    private Drawable blurredTopBackground;
    /**
     * The full scaled background; topBackground and bottomBackground are crops of it, except for
     * themes with a toolbar background, where both come straight from the theme.
     */
    private Drawable backgroundDrawable;
    private Drawable bottomBackground;
    /**
     * Animated theme background, set only when no custom image is in use and the theme supplies
     * the gif stream.
     */
    private GifDrawable gifBackground;
    private Drawable topBackground;

    /**
     * Orientation the background was last built for; used to detect orientation changes.
     */
    private int lastOrientation;
    /**
     * True when the configuration last passed to checkOrientationChanged differs from
     * lastOrientation; cleared each time the background is rebuilt.
     */
    private boolean orientationChanged;

    /**
     * Set when the background for that orientation has to be rebuilt the next time the keyboard is shown.
     */
    private boolean pendingLandscapeReload;
    private boolean pendingPortraitReload;

    /**
     * Drives the dynamic background: it supplies rotating drawables, is disabled while a custom
     * image is shown, and calls back on each interval.
     */
    private DynamicBackgroundManager themeManager;
    LayoutInflater layoutInflater;

    /**
     * The keyboard manager must already have a context; registering as listener means interval
     * ticks can arrive from construction on.
     */
    public KeyboardViewController(KeyboardManager keyboardManager) {
        this.keyboardManager = keyboardManager;
        context = keyboardManager.getContext();

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        themeManager = new DynamicBackgroundManager();
        themeManager.setListener(this);
    }

    /**
     * Builds the composing popup only the first time; showComposingText and showComposingPopup
     * dereference the popup without checking, so this must run before them.
     */
    public void ensureComposingPopup() {
        if (composingPopup == null) {
            createComposingPopup();
        }
    }

    /**
     * The popup is neither touchable nor focusable, so it never takes touches or focus from the
     * keyboard; the text ellipsizes at the start, keeping the most recently typed end visible.
     */
    private void createComposingPopup() {
        composingTextView = new TextView(context);
        composingTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        composingTextView.setSingleLine();
        composingTextView.setGravity(Gravity.CENTER_VERTICAL);
        composingTextView.setEllipsize(TextUtils.TruncateAt.START);
        composingTextView.setTextSize(18);
        composingPopup = new PopupWindow(composingTextView, ViewGroup.LayoutParams.MATCH_PARENT, R.dimen.composing_pop_height);
        composingPopup.setTouchable(false);
        composingPopup.setFocusable(false);
        composingPopup.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.composing_text_popwindow_bg)));
    }

    /**
     * Created and attached to the keyboard service on first request, then reused.
     */
    public TransparentView getTransparentView() {
        if (transparentView == null) {
            transparentView = new TransparentView(context);
            transparentView.attachTo(keyboardManager.getCoolKeyboard());
        }
        return transparentView;
    }

    public View getInputView() {
        return inputView;
    }

    /**
     * Focus is requested at once so the new input view is the one that receives key focus.
     */
    public void setInputView(View inputView) {
        this.inputView = inputView;
        if (inputView != null) {
            inputView.requestFocus();
        }
    }

    /**
     * Both branches return the candidate view of the same root; the null branch goes through
     * getCandidateRootView so the root is inflated on first use.
     */
    public CandidateView getCandidateView() {
        if (candidateRootView == null) {
            return getCandidateRootView().getCandidateView();
        }

        return candidateRootView.getCandidateView();
    }

    public PopupWindow getComposingPopup() {
        return composingPopup;
    }

    public TopmenuPopupwindow getTopmenuPopup() {
        if (candidateRootView == null) {
            return getCandidateRootView().getTopmenuPopupwindow();
        }

        return candidateRootView.getTopmenuPopupwindow();
    }

    /**
     * Only records the pair; showDialog also attaches the window to the token and shows it.
     */
    public void setDialog(Dialog dialog, IBinder dialogToken) {
        this.dialog = dialog;
        this.dialogToken = dialogToken;
    }

    /** Shows a dialog of the keyboard over the window the token belongs to. */
    public void showDialog(Dialog dialog, IBinder dialogToken) {
        // Any earlier dialog is closed first, so only one dialog is tracked at a time.
        dismissDialog();
        setDialog(dialog, dialogToken);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Setting the token with the attached-dialog type makes the dialog a child of the
            // window that owns the token rather than of an activity.
            lp.token = dialogToken;
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            window.setAttributes(lp);
            // This flag flips how the window relates to the input method, so this focusable dialog
            // is treated as not interacting with it.
            window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        dialog.show();
    }

    /** The layout of the candidate strip: 1 in landscape, 0 in portrait. */
    public int getCandidateLayoutState() {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0;
    }

    public RecordingPopup getRecorder() {
        return this.recorder;
    }

    public void setRecorder(RecordingPopup recorder) {
        this.recorder = recorder;
    }

    /**
     * Inflated once with no parent and registered for refresh callbacks; releaseViews drops it, so
     * the next call inflates a fresh one.
     */
    public CandidateRootView getCandidateRootView() {
        if (candidateRootView != null) {
            return candidateRootView;
        }

        candidateRootView = (CandidateRootView) layoutInflater.inflate(R.layout.candidates, null);
        candidateRootView.setCallback(this);

        return candidateRootView;
    }

    /**
     * Calls getCandidateRootView first, so asking for the parent also creates the root, which is
     * added into the newly inflated parent; the two are cached together and cleared together.
     */
    public CandidateParent getCandidateParent() {
        if (candidateParent != null) {
            return candidateParent;
        }

        CandidateRootView rootView = getCandidateRootView();
        candidateParent = (CandidateParent) layoutInflater.inflate(R.layout.candidateparent,
                null);
        candidateParent.addRootView(rootView);

        return candidateParent;
    }

    /**
     * A cancel dismisses the window; otherwise the window stays up and only its text view goes
     * GONE, so showComposingPopup can make it visible again by updating instead of reopening.
     */
    public void hideComposingPopup(boolean canceled) {
        if (getComposingPopup() != null && getComposingPopup().isShowing()) {

            if (canceled) {
                getComposingPopup().dismiss();
            } else {
                if (getComposingPopup().getContentView() != null) {
                    getComposingPopup().getContentView().setVisibility(View.GONE);
                }
            }
        }
    }

    public void dismissTopmenuPopup() {
        if (getTopmenuPopup() != null && getTopmenuPopup().isShowing()) {
            getTopmenuPopup().dismiss(true);
        }
    }

    public void stopRecording() {
        if (recorder != null) {
            recorder.dismissPopup();
        }
    }

    /**
     * The reference is cleared even when the dialog was not dismissed, for instance when the
     * token's binder is dead, so a later call never retries that dialog.
     */
    public void dismissDialog() {
        if (dialog == null) {
            return;
        }

        if (dialog.isShowing() && dialogToken != null && dialogToken.isBinderAlive()) {
            dialog.dismiss();
        }

        dialog = null;
    }

    /**
     * Rebuilds the background for the current orientation first, then re-applies text size and
     * theme to the composing popup, top menu and candidate strip; it returns false on every path.
     */
    public boolean applyTheme(ThemeResourceLoader manager) {
        Resources res = context.getResources();
        String background = BackgroundUtil.getBackgroundPath(context, res.getConfiguration().orientation);

        // The dynamic manager must see the new theme context before applyBackground asks it for a
        // drawable.
        themeManager.setContext(manager.getThemeContext());
        applyBackground(manager, background);

        if (getComposingPopup() != null && getComposingPopup().getContentView() != null) {
            ((TextView) getComposingPopup().getContentView())
                    .setTextSize(LayoutModeManager.getCurrent().getComposingTextSize(context));
            // The open popup is dismissed so it is next shown with the new size.
            hideComposingPopup(true);
        }

        if (getTopmenuPopup() != null) {
            getTopmenuPopup().setThemeLoader(manager);
        }

        if (composingPopup != null && manager != null) {
            // Runs only once the popup has been created; it replaces the plain colour set at
            // creation with the themed drawable.
            composingTextView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.composing_text_popwindow_bg));
        }

        if (candidateRootView != null) {
            candidateRootView.applyTheme(manager);
        }

        return false;
    }

    /**
     * Same composing and candidate-strip refresh as applyTheme, but the background and top menu
     * are left alone; returns false every time.
     */
    public boolean refreshTheme(ThemeResourceLoader manager) {
        if (getComposingPopup() != null && getComposingPopup().getContentView() != null) {
            ((TextView) getComposingPopup().getContentView())
                    .setTextSize(LayoutModeManager.getCurrent().getComposingTextSize(context));
            hideComposingPopup(true);
        }

        if (candidateRootView != null) {
            candidateRootView.applyTheme(manager);
        }

        return false;
    }

    /**
     * Any value other than landscape marks the portrait background; updateBackgroundOnShow acts on
     * the flag for whichever orientation is current when the keyboard is next shown.
     */
    public boolean markReloadPending(int config) {
        if (config == Configuration.ORIENTATION_LANDSCAPE) {
            pendingLandscapeReload = true;
        } else {
            pendingPortraitReload = true;
        }
        return false;
    }

    private String getBackgroundPath(int config) {
        return BackgroundUtil.getBackgroundPath(context, config);
    }

    /**
     * Only a dynamic-background setup is rebuilt here, and without forcing a new image.
     */
    public void refreshCustomBackground() {
        if (themeManager.isDynamicBackgroundEnabled()) {
            reloadBackground(false);
        }
    }

    /**
     * A new interval restarts the timer so the new period takes effect; a change to the dynamic
     * setting rebuilds the background without forcing.
     */
    public void onPreferenceChanged(String key) {
        if (TextUtils.equals("key_dynamic_interval_time", key)) {
            themeManager.cancelTimer();
            themeManager.startTimer();
        } else if (TextUtils.equals("key_dynamic_setting", key)) {
            reloadBackground(false);
        }
    }

    private void applyBackground(ThemeResourceLoader manager, String path) {
        applyBackgroundImage(manager, path, false);
    }

    /**
     * Does nothing without a theme loader. Unlike applyBackgroundForConfig, it passes force
     * through: onIntervalElapsed uses true to get the next dynamic image, while preference changes
     * use false.
     */
    private void reloadBackground(boolean force) {
        ThemeResourceLoader manager = keyboardManager.getThemeManager();
        if (manager == null) {
            return;
        }

        int orientation = context.getResources().getConfiguration().orientation;
        String path = getBackgroundPath(orientation);
        applyBackgroundImage(manager, path, force);
    }

    /**
     * Records the orientation, clears the change and pending flags, then picks the image in this
     * order: the custom file at path, a theme with its own toolbar background, the dynamic
     * background, and the theme drawable for the current orientation.
     */
    private void applyBackgroundImage(ThemeResourceLoader manager, String path, boolean force) {
        Drawable background = null;
        Context appContext = context.getApplicationContext();
        Configuration config = appContext.getResources().getConfiguration();
        // Anything other than landscape is stored as portrait, so checkOrientationChanged compares
        // like with like.
        if (config.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            lastOrientation = Configuration.ORIENTATION_PORTRAIT;
        } else {
            lastOrientation = Configuration.ORIENTATION_LANDSCAPE;
        }

        // Clearing both pending flags here means any rebuild, whatever triggered it, satisfies the
        // reload requests for both orientations.
        orientationChanged = false;
        pendingLandscapeReload = false;
        pendingPortraitReload = false;
        // Worked example: with the point at (1080, 120) and a layout 1080 wide by 700 high, the
        // total height is 820. The image is scaled to 1080×820, the top piece is the 1080×120
        // rectangle at the origin, and the bottom piece is the 1080×700 rectangle starting at y
        // 120.
        Point size = ThemeScale.getKeyboardSize(appContext);
        KeyboardSize kbSize = ThemeScale.getKeyboardLayout(appContext);
        int keyboardHeightWithExtra = size.y + kbSize.height;

        boolean isCustom = false;
        themeManager.setDisabled(false);

        // Throwable is caught, so any failure loading the custom file, memory errors included,
        // leaves isCustom false and the theme path takes over.
        if (!TextUtils.isEmpty(path)) {
            try {
                background = BitmapUtils.loadDrawable(path, kbSize.width, keyboardHeightWithExtra);
                isCustom = true;
            } catch (Throwable e) {
                // fall back to the theme background
            }
        }

        // A custom image switches the dynamic background off; every rebuild first switches it back
        // on, so it stays off only while a custom image keeps loading.
        if (isCustom) {
            themeManager.setDisabled(true);
        }

        // Cleared on each rebuild, so a custom image, or a theme without the gif stream, leaves no
        // stale animation.
        gifBackground = null;
        if (!isCustom) {
            InputStream is = manager.getInputStream("gif_keyboard_background");
            if (is != null) {
                try {
                    gifBackground = new GifDrawable(is);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // when set, the blurred backgrounds are the plain ones
        boolean noBlur = manager != null && manager.isBlurDisabled() && !isCustom;
        Drawable backgroundTop;
        Drawable backgroundBottom;
        // Custom images never take this branch, and because noBlur also requires a non-custom
        // image they always get blurred copies; toolbar themes use both theme pieces as they are,
        // without scaling or cropping.
        if (manager != null && manager.hasToolbarBackground() && !isCustom) {
            backgroundTop = manager.getDrawable("toolbar_background", "toolbar_background", false);
            background = manager.getDrawable("background", "background", false);
            // The bottom piece is the whole theme background here, so backgroundDrawable and
            // bottomBackground are the same drawable.
            backgroundBottom = background;
        } else {
            if (background == null) {
                // Reached only when there is no custom image. A non-null dynamic drawable starts
                // the timer so onIntervalElapsed keeps rotating it; otherwise the theme drawable
                // for the current orientation is used, with "background" as the fallback name.
                background = themeManager.getBackgroundDrawable(null, force);
                if (background == null) {
                    boolean landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                    background = manager.getDrawable(landscape ? "background_landscape" : "background", "background", false);

                } else {
                    themeManager.startTimer();
                }
            }

            if (background != null) {
                // Scales from the drawable's intrinsic size to the full keyboard-plus-top size
                // before cropping; noBlur is passed on to the scale and crop helpers.
                background = ResourceUtils.scaleDrawable(background, background.getIntrinsicWidth(), background.getIntrinsicHeight(), kbSize.width, keyboardHeightWithExtra, noBlur);
            }

            backgroundTop = ResourceUtils.cropDrawable(background, kbSize.width, keyboardHeightWithExtra, 0, 0, size.x, size.y, noBlur);
            backgroundBottom = ResourceUtils.cropDrawable(background, kbSize.width, keyboardHeightWithExtra, 0, size.y, kbSize.width, kbSize.height, noBlur);
        }

        this.backgroundDrawable = background;
        this.bottomBackground = backgroundBottom;
        this.topBackground = backgroundTop;

        // The input view may not have been handed over yet, so it is fetched from the keyboard
        // manager.
        if (inputView == null) {
            inputView = keyboardManager.getInputView();
        }

        if (inputView != null) {
            inputView.setBackgroundDrawable(bottomBackground);

            // Only this frame layout can play the gif; it receives null when no gif was loaded.
            if (inputView instanceof InputViewBackgroundFrameLayout) {
                ((InputViewBackgroundFrameLayout) inputView).setGifDrawable(gifBackground);
            }
        }

        // An existing candidate strip is told to refresh; a strip inflated later is not touched
        // here.
        if (candidateRootView != null) {
            candidateRootView.refreshBackground();
        }

        // Themes that disable blur reuse the plain pieces and skip the bitmap work.
        if (noBlur) {
            this.blurredTopBackground = topBackground;
            this.blurredBottomBackground = bottomBackground;
            return;
        }

        // The background is rendered to a bitmap with a 0.5f factor; if that or the blur fails,
        // the blurred fields keep their previous values.
        Bitmap bitmap = BitmapUtils.toBitmap(background, 0.5f);

        if (bitmap == null) {
            return;
        }

        int blurRadius = 4;
        Bitmap blurred = BitmapUtils.blur(bitmap, blurRadius, true);
        if (blurred == null) {
            if (bitmap != null) {
                bitmap.recycle();
            }
            return;
        } else {
            // The blur can return the same bitmap, so the input is recycled only when a different
            // one came back; otherwise the result itself would be freed.
            if (blurred != bitmap) {
                bitmap.recycle();
            }
            bitmap = blurred;
        }

        // The crops use the same full-size coordinates as the plain pieces; if either crop throws,
        // that side falls back to its unblurred piece.
        BitmapDrawable blurredDrawable = new BitmapDrawable(bitmap);
        try {
            blurredTopBackground = ResourceUtils.cropRegion(blurredDrawable, kbSize.width, keyboardHeightWithExtra, 0, 0, size.x, size.y);
        } catch (Throwable e) {
            blurredTopBackground = topBackground;
        }

        try {
            blurredBottomBackground = ResourceUtils.cropRegion(blurredDrawable, kbSize.width, keyboardHeightWithExtra, 0, size.y, kbSize.width, kbSize.height);
        } catch (Throwable e) {
            blurredBottomBackground = bottomBackground;
        }

        bitmap.recycle();
    }

    /**
     * Expects inputView and candidateRootView to be set. The input view keeps its current
     * background when it is the frame layout and the theme has a video; otherwise it gets the
     * blurred or plain bottom piece. The candidate strip always gets the matching top piece.
     */
    public void setBlurredBackground(boolean applyBlur) {
        if (applyBlur) {
            if (!(inputView instanceof InputViewBackgroundFrameLayout) || !hasVideoBackground()) {
                inputView.setBackgroundDrawable(blurredBottomBackground);
            }
            candidateRootView.setBackgroundDrawable(blurredTopBackground);
        } else {
            if (!(inputView instanceof InputViewBackgroundFrameLayout) || !hasVideoBackground()) {
                inputView.setBackgroundDrawable(bottomBackground);
            }
            candidateRootView.setBackgroundDrawable(topBackground);
        }
    }

    public Drawable getBlurredBottomBackground() {
        return blurredBottomBackground;
    }

    public Drawable getBlurredTopBackground() {
        return blurredTopBackground;
    }

    public Drawable getBackgroundDrawable() {
        return backgroundDrawable;
    }

    public Drawable getBottomBackground() {
        return bottomBackground;
    }

    public GifDrawable getGifBackground() {
        return gifBackground;
    }

    public Drawable getTopBackground() {
        return topBackground;
    }

    /**
     * The orientation change is flagged first; then the candidate strip adapts, and a showing
     * ConfirmDialog gets the screen size refreshed before its layout is redone.
     */
    public void onConfigurationChanged(Configuration configuration) {
        checkOrientationChanged(configuration);
        if (candidateRootView != null) {
            candidateRootView.handleConfigurationChanged(configuration);
        }
        if (dialog != null && (dialog instanceof ConfirmDialog) && dialog.isShowing()) {
            ScreenUtil.updateScreenSize(context);
            ((ConfirmDialog) dialog).refreshLayout();
        }
    }

    /**
     * A null configuration leaves the flag as it was. For example, with lastOrientation portrait a
     * landscape configuration sets the flag, and rotating back before the keyboard is shown clears
     * it again.
     */
    public void checkOrientationChanged(Configuration configuration) {
        if (configuration != null) {
            int orientation = configuration.orientation != Configuration.ORIENTATION_LANDSCAPE ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
            if (orientation != lastOrientation) {
                orientationChanged = true;
            } else {
                orientationChanged = false;
            }
        }
    }

    /**
     * Rebuild checks in priority order: an orientation change, then a custom background whose file
     * for the current orientation no longer exists, then the pending flag for the current
     * orientation. If none holds, the cached drawables stay.
     */
    public void updateBackgroundOnShow() {
        if (orientationChanged) {
            applyBackgroundForConfig(null);
            return;
        }
        Configuration config = CoolKeyboardApplication.getAppContext().getResources().getConfiguration();
        int orientation = config.orientation;
        if (BackgroundUtil.hasCustomBackground(context)) {
            String path = BackgroundUtil.getBackgroundPath(context, orientation);
            if (!new File(path).exists()) {
                applyBackgroundForConfig(null);
                return;
            }
        }

        if (orientation != Configuration.ORIENTATION_LANDSCAPE && pendingPortraitReload) {
            applyBackgroundForConfig(null);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE && pendingLandscapeReload) {
            applyBackgroundForConfig(null);
        }
    }

    /**
     * Called with null here, so it uses the current resources configuration; unlike
     * reloadBackground, it never forces a new dynamic image.
     */
    private void applyBackgroundForConfig(Configuration configuration) {
        ThemeResourceLoader manager = keyboardManager.getThemeManager();
        if (manager == null) {
            return;
        }

        if (configuration == null) {
            configuration = context.getResources().getConfiguration();
        }

        String bgPath = BackgroundUtil.getBackgroundPath(context, configuration.orientation);
        applyBackground(manager, bgPath);
    }

    /**
     * Makes the next show rebuild whatever the orientation is then.
     */
    public void markAllReloadPending() {
        pendingPortraitReload = true;
        pendingLandscapeReload = true;
    }

    /**
     * The plain pieces are used only in normal mode with the top menu closed, no face keyboard and
     * no candidate mode; every other state gets the blurred pieces. getTopmenuPopup inflates the
     * candidate strip if it is missing.
     */
    public void updateBlurState() {
        if (keyboardManager.isNormalMode() && !getTopmenuPopup().isShowing()
                && !keyboardManager.isFaceKeyboardShown() && !keyboardManager.isCandidateMode()) {
            setBlurredBackground(false);
        } else {
            setBlurredBackground(true);
        }
    }

    /**
     * Looks up a raw resource by name in the theme's own package; an id of 0 means the theme has
     * none. Without a theme loader it returns false.
     */
    public boolean hasVideoBackground() {
        ThemeResourceLoader manager = keyboardManager.getThemeManager();
        if (manager == null) {
            return false;
        }

        int resId = manager.getThemeContext().getResources().getIdentifier("video_keyboard_background", "raw",
                manager.getThemePackageName());
        return resId != 0;
    }

    /**
     * The language name is shown in the centre only while the space key is not switched; the root
     * is inflated if missing.
     */
    public void refreshCandidateRoot() {
        if (!keyboardManager.isSpaceSwitched()) {
            getCandidateRootView().setCenterText(keyboardManager.getCurrentLanguageName());
        }
    }

    public void dismissComposingPopup() {
        if (getComposingPopup() != null && getComposingPopup().isShowing()) {
            getComposingPopup().dismiss();
        }
    }

    /**
     * Expects the candidate root to exist already; unlike other getters, this one does not create
     * it.
     */
    public FacekeyboardFootTab getFaceFootTab() {
        return candidateRootView.getFacekeyboardFootTab();
    }

    /**
     * Empty text keeps the popup window up but makes its content invisible. Non-empty text clears
     * any stashed text, then stashes this one if the popup cannot be shown yet.
     */
    public void showComposingText(SpannableStringBuilder composingText) {
        if (composingText.length() == 0) {
            View contentView = getComposingPopup().getContentView();
            contentView.setVisibility(View.INVISIBLE);
        } else {
            pendingComposingText = null;
            if (!showComposingPopup(composingText)) {
                pendingComposingText = composingText;
            }
        }
    }

    /**
     * Returns false and does nothing when the candidate container has no live window; otherwise it
     * shows or updates the popup and returns true.
     */
    public boolean showComposingPopup(SpannableStringBuilder text) {
        View container = keyboardManager.getCandidateContainer();
        IBinder token = container.getWindowToken();
        if (token == null || !token.isBinderAlive()) {
            return false;
        }

        TextView contentView = (TextView) getComposingPopup().getContentView();
        // Width measured before the new text, compared with the screen width further down.
        int oldWidth = contentView.getMeasuredWidth();
        contentView.setTypeface(keyboardManager.getThemeTypeface());
        contentView.setVisibility(View.VISIBLE);
        contentView.requestLayout();

        if (text != null) {
            contentView.setText(text);
        }

        // The width is left unspecified so the text sets it, while the height is forced to the
        // popup dimension.
        final int height = context.getResources().getDimensionPixelSize(R.dimen.composing_pop_height);
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));

        int screenWidth = ResourceUtils.getScreenWidth(context);
        int contentHeight = contentView.getMeasuredHeight();

        int[] containerLoc = new int[2];
        container.getLocationInWindow(containerLoc);

        // The popup's left edge sits at x 0 and its bottom at the container's top: a container at
        // y 900 in its window with a measured height of 96 gives y 804.
        int x = 0;
        int y = containerLoc[1] - contentHeight;

        // A first show places the popup and then sizes it to screen width and measured height;
        // later calls only update position and size.
        if (!getComposingPopup().isShowing()) {
            getComposingPopup().showAtLocation(container, Gravity.NO_GRAVITY, x, y);
            getComposingPopup().update(x, y, screenWidth, contentHeight, true);
        } else {
            int updateWidth = screenWidth;
            // On devices flagged by DeviceUtils, when the old measured width already equals the
            // screen width, the width passed to update is one pixel wider.
            if (DeviceUtils.needsPopupWidthFix() && oldWidth == screenWidth) {
                updateWidth = updateWidth + 1;
            }
            getComposingPopup().update(x, y, updateWidth, contentHeight, true);
        }
        return true;
    }

    /**
     * Replays text stashed by showComposingText once; the stash is cleared even if this attempt
     * fails again.
     */
    public void restorePendingComposing() {
        if (pendingComposingText != null) {
            showComposingPopup(pendingComposingText);
            pendingComposingText = null;
        }
    }

    /**
     * Root and parent are dropped together because the parent wraps the root. The composing
     * content view is cleared before its popup is dismissed and dropped, so ensureComposingPopup
     * later builds a new one.
     */
    public void releaseViews() {
        if (candidateRootView != null) {
            candidateRootView.recycle();
            candidateRootView = null;
            candidateParent = null;
        }

        if (composingPopup != null) {
            composingPopup.setContentView(null);
            composingPopup.dismiss();
            composingPopup = null;
        }

        dismissSuggestionDialog();
        stopRecording();
    }

    /**
     * Beyond releaseViews, this releases the dynamic background manager and drops the input view
     * and the background drawables.
     */
    public void destroy() {
        releaseViews();
        themeManager.release();
        inputView = null;
        blurredBottomBackground = null;
        blurredTopBackground = null;
        backgroundDrawable = null;
        bottomBackground = null;
        topBackground = null;
    }

    @Override
    public void onRefresh() {
        // Acts only in fullscreen mode while the popup shows visible content; passing null re-lays
        // it out with its current text.
        if (getComposingPopup() == null) {
            return;
        }

        if (getComposingPopup().isShowing()) {
            if (getComposingPopup().getContentView() == null) {
                return;
            }
            int state = getComposingPopup().getContentView().getVisibility();
            if (keyboardManager.isFullscreenMode()) {
                if (state == View.VISIBLE) {
                    showComposingPopup((SpannableStringBuilder) null);
                }
            }
        }
    }

    /**
     * Every side gets the same padding dimension, with the bottom doubled: 8 px gives 8, 8, 8 and
     * 16.
     */
    private void createStickerPopup(int width, int height) {
        stickerContainer = new LinearLayout(context);
        stickerContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        stickerContainer.setOrientation(LinearLayout.HORIZONTAL);
        stickerContainer.setGravity(Gravity.CENTER);
        int paddingBottom = context.getResources().getDimensionPixelSize(R.dimen.sticker_pop_padding_bottom);
        stickerContainer.setPadding(paddingBottom, paddingBottom, paddingBottom, paddingBottom * 2);
        stickerPopup = new PopupWindow(stickerContainer, width, height);
        Drawable bgsticker = context.getResources().getDrawable(R.drawable.facekeyboard_sticker_pop_bg);
        stickerPopup.setBackgroundDrawable(bgsticker);
        stickerPopup.setTouchable(false);
        stickerPopup.setFocusable(false);

    }

    /**
     * Reuses one popup, closing any shown one and replacing its content with either a square
     * animated GifView or a static image; resid is resolved against the passed context.
     */
    public void showSticker(View v, Context context, int resid, boolean isGif) {

        final int width = this.context.getResources().getDimensionPixelSize(R.dimen.sticker_pop_width);
        final int height = this.context.getResources().getDimensionPixelSize(R.dimen.sticker_pop_height);
        final int bottom = this.context.getResources().getDimensionPixelSize(R.dimen.sticker_facekeyboard_ver_spacing);
        final int gifSize = this.context.getResources().getDimensionPixelSize(R.dimen.sticker_contentview_height);
        if (stickerPopup == null) {
            createStickerPopup(width, height);
        }

        if (stickerPopup.isShowing()) {
            stickerPopup.dismiss();
        }

        stickerContainer.removeAllViews();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        if (isGif) {
            GifView layout = new GifView(this.context);
            layout.setViewWidth((gifSize));
            layout.setViewHeight((gifSize));
            layout.setScaleType(ImageView.ScaleType.FIT_XY);
            layout.setVisibility(View.VISIBLE);
            layout.setGifResource(context, resid);
            layout.play();
            stickerContainer.addView(layout, params);
        } else {
            ImageView layout = new ImageView(this.context);
            layout.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            layout.setVisibility(View.VISIBLE);
            layout.setImageDrawable(context.getResources().getDrawable(resid));
            stickerContainer.addView(layout, params);
        }

        // Centred over the view: a popup width of 200 and a view width of 120 at x 300 give
        // cutValue 80 and a left edge of 260. The content is replaced before the token check, so
        // with a dead window it stays unshown.
        int[] locations = new int[2];
        v.getLocationInWindow(locations);
        int cutValue = width - v.getWidth();
        IBinder winToken = v.getWindowToken();
        if (winToken == null || !winToken.isBinderAlive()) {
            return;
        }
        stickerPopup.showAtLocation(v, Gravity.NO_GRAVITY, locations[0] - cutValue / 2,
                locations[1] - height + bottom);
    }

    /**
     * Dismisses only while the content view is attached to a live window.
     */
    public void dismissStickerPopup() {
        if (stickerPopup != null) {
            IBinder tktn = stickerPopup.getContentView().getWindowToken();
            if (tktn != null && tktn.isBinderAlive()) {
                stickerPopup.dismiss();
            }
        }
    }

    /**
     * The video controller is re-laid out first. Unless animated backgrounds are disabled, the
     * frame then shows the theme's video, its gif, or the static background, in that order; with
     * them disabled it always gets the static background and no gif.
     */
    public void refreshBackgroundView() {
        if (videoBackground != null) {
            videoBackground.asView().requestLayout();
        }
        ThemeResourceLoader manager = keyboardManager.getThemeManager();
        boolean applyBlur = shouldShowBlurred();
        if (inputView == null) {
            inputView = keyboardManager.getInputView();
        }
        if (!(inputView instanceof InputViewBackgroundFrameLayout)) {
            return;
        }

        InputViewBackgroundFrameLayout background = (InputViewBackgroundFrameLayout) inputView;
        Drawable normalBg = keyboardManager.getKeyboardBackground(false);
        if (!applyBlur) {
            // The view background is cleared so the video shows through; the controller receives
            // the theme package, the asset descriptor, mode 1 and the static drawable.
            if (isVideoBackground() && videoBackground != null) {
                ViewCompat.setBackground(background, null);
                AssetFileDescriptor fd = manager.getAssetFileDescriptor("video_keyboard_background");
                videoBackground.setBackgroundMode(1, manager.getThemePackageName(), fd, normalBg);
                background.setGifDrawable(null);
            } else if (hasGifBackground()) {
                // A new GifDrawable is decoded from the theme stream on each call; an IO failure
                // leaves gifBackground null and the frame's current gif unchanged.
                gifBackground = null;
                InputStream is = manager.getInputStream("gif_keyboard_background");
                try {
                    gifBackground = new GifDrawable(is);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (gifBackground != null) {
                    background.setGifDrawable(gifBackground);
                }
            } else {
                background.setGifDrawable(null);
                background.setBackgroundDrawable(normalBg);
            }
        } else {
            background.setGifDrawable(null);
            background.setBackgroundDrawable(normalBg);
        }
    }

    public boolean isVideoBackground() {
        return hasVideoBackground();
    }

    private boolean hasGifBackground() {
        ThemeResourceLoader manager = keyboardManager.getThemeManager();
        if (manager == null) {
            return false;
        }

        int resId = manager.getThemeContext().getResources().getIdentifier("gif_keyboard_background", "raw",
                manager.getThemePackageName());
        return resId != 0;
    }

    /**
     * True when animated backgrounds are disabled; refreshBackgroundView then uses only the static
     * background.
     */
    private boolean shouldShowBlurred() {
        return KeyboardModeUtils.isAnimatedBackgroundDisabled(context);
    }

    public void pauseVideoBackground() {
        if (videoBackground != null) {
            videoBackground.pause();
        }
    }

    /**
     * Each interval forces a rebuild so the dynamic manager can supply its next drawable.
     */
    @Override
    public void onIntervalElapsed() {
        reloadBackground(true);
    }

    public BackgroundController getVideoBackground() {
        return videoBackground;
    }

    public void setVideoBackground(BackgroundController videoBackground) {
        this.videoBackground = videoBackground;
    }

    /**
     * Nothing is shown until the candidate strip exists; each call replaces the stored dialog,
     * which is anchored to the strip.
     */
    public void showSuggestionDialog(Context context, ArrayList<String> items, int orientation,
                                     ChooseDialog.ItemChosenListener listener, DialogInterface.OnDismissListener onDismissListener) {
        if (candidateRootView != null) {
            suggestionDialog = new ChooseDialog(context, items, orientation, listener);
            suggestionDialog.showAtView(candidateRootView, onDismissListener);
        }
    }

    /**
     * Dismisses only while the dialog is showing and its window is still active.
     */
    public void dismissSuggestionDialog() {
        if (suggestionDialog != null && suggestionDialog.isShowing()) {
            if (suggestionDialog.getWindow().isActive()) {
                suggestionDialog.dismiss();
            }
        }
    }

    public void onDetach() {
    }



}
