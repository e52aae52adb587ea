/*
 * Hosts the main keyboard surface: it routes touches to per-pointer gesture trackers, draws key
 * previews and gesture trails in a DrawingPreviewPlacerView added to the window's content view,
 * and opens long-press panels. GestureCallback keeps static state shared by all trackers, so
 * setKeyboard rebinds its callbacks, settings and key detector to this view and destroy unbinds
 * them. A long press gives either a MoreKeysKeyboardView, cached per key, or a
 * MoreCircleEffectView. The open panel is held in keyboard2 until onDismissMoreKeysPanel removes
 * it. Without distinct multitouch, events go through MultitouchHelper; otherwise processTouchEvent
 * hands each event to the tracker for its pointer.
 */
package com.nordelor.keyboard.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.nordelor.keyboard.common.util.DeviceUtils;
import com.nordelor.keyboard.input.BaseInputHandler;
import com.nordelor.keyboard.keyboard.KeyResult;
import com.nordelor.keyboard.keyboard.internal.DrawingPreviewPlacerView;
import com.nordelor.keyboard.keyboard.internal.GestureCallback;
import com.nordelor.keyboard.keyboard.internal.GestureSettings;
import com.nordelor.keyboard.keyboard.internal.KeyEventListener;
import com.nordelor.keyboard.keyboard.internal.KeyPreviewController;
import com.nordelor.keyboard.keyboard.internal.KeyPreviewParams;
import com.nordelor.keyboard.keyboard.internal.KeyboardDelegate;
import com.nordelor.keyboard.keyboard.internal.KeyboardUtils;
import com.nordelor.keyboard.keyboard.internal.MultitouchHelper;
import com.nordelor.keyboard.keyboard.internal.TrailsHandler;
import com.nordelor.keyboard.res.StyleableIds.StyleableAttrs;
import com.nordelor.keyboard.theme.ThemeResourceLoader;
import com.nordelor.keyboard.theme.ThemeScale;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.nordelor.keyboard.ui.frame.DrawingContext;
import com.nordelor.keyboard.ui.frame.Key2;
import com.nordelor.keyboard.ui.frame.KeyboardFrame;
import com.nordelor.keyboard.ui.frame.KeyboardView;
import com.lezhuan.luckykeyboard.R;

import java.util.WeakHashMap;

public class MainKeyboardView extends KeyboardView implements
        KeyResult.MoreKeysController, KeyEventListener, GestureSettings {
    /**
     * Gates the geometry log in updateLocation and the warnings in attachPreviewPlacer.
     */
    private static final boolean DEBUG = !DebugLog.isVerboseEnabled();
    private static final String TAG = MainKeyboardView.class.getSimpleName();
    /** Labels of at most this many characters are drawn on one line of a key. */
    public static final int maxLabelLength = 4;

    private final KeyboardDelegate keyboardDelegate;
    private final com.nordelor.keyboard.keyboard.internal.KeyDetector keyboardGeometry;
    private final MultitouchHelper multitouchHelper;
    private final KeyPreviewController gestureHandler;
    private final KeyPreviewParams touchState;
    private final TrailsHandler trailsHandler;
    private final int[] location = KeyboardUtils.newCoordinates();
    /**
     * More-keys panels cached by parent key, so the inflate and layout work in onLongPress runs
     * once per key; weak keys let an entry go once its key is unreferenced, and setKeyboard,
     * destroy and releaseBuffers empty the map.
     */
    private final WeakHashMap<Key2, MoreKeysKeyboardView> moreKeysViews = new WeakHashMap<Key2, MoreKeysKeyboardView>();
    /**
     * Read by key in getCircleEffectView; setTheme and releaseBuffers empty it.
     */
    private final WeakHashMap<Key2, MoreCircleEffectView> circleEffectViews = new WeakHashMap<Key2, MoreCircleEffectView>();
    private final DrawingPreviewPlacerView previewPlacer;
    /**
     * The panel currently attached to previewPlacer, or null; set by onShowMoreKeysPanel, cleared
     * by onDismissMoreKeysPanel, and read by hasMoreKeysKeyboard.
     */
    private KeyResult keyboard2;
    private MoreKeysKeyboardView.MoreKeysVisibilityListener moreKeysListener;
    /**
     * When true, getLocationInWindow reports positions relative to previewPlacer instead of the
     * window.
     */
    private boolean offsetForPreview = false;

    public MainKeyboardView(final Context context, final AttributeSet attrs,
                            final int defStyle) {
        super(context, attrs, defStyle);
        // Attributes are read by index and the same array is handed to GestureCallback,
        // KeyPreviewParams and TrailsHandler, so it is recycled only after the last of them has
        // read it.
        final TypedArray mainViewAttr = context.obtainStyledAttributes(attrs,
                StyleableAttrs.MAIN_KEYBOARD_VIEW, defStyle, R.style.MainKeyboardView);
        final int moreKeysKeyboardLayoutId = mainViewAttr.getInt(26, 0);
        final int moreKeysKeyboardAshraeId = mainViewAttr.getInt(64, 0);
        keyboardDelegate = new KeyboardDelegate(this, moreKeysKeyboardLayoutId,
                moreKeysKeyboardAshraeId);

        final float keyHysteresisDistance = mainViewAttr.getDimension(14, 0);
        final float keyHysteresisDistanceForSlidingModifier = mainViewAttr
                .getDimension(15, 0);
        keyboardGeometry = new com.nordelor.keyboard.keyboard.internal.KeyDetector(
                keyHysteresisDistance, keyHysteresisDistanceForSlidingModifier);
        GestureCallback.init(mainViewAttr, keyboardDelegate, this, this);

        // Distinct multitouch is assumed only when the device check is supported, the system
        // reports the feature and the preference does not turn it off; in every other case a
        // MultitouchHelper is created and onTouchEvent routes through it.
        final boolean hasDistinctMultitouch;
        if (DeviceUtils.isMultitouchCheckSupported()) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            hasDistinctMultitouch = context.getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT) && !prefs.getBoolean("force_non_distinct_multitouc", false);
        } else {
            hasDistinctMultitouch = false;
        }
        multitouchHelper = hasDistinctMultitouch ? null : new MultitouchHelper();
        touchState = new KeyPreviewParams(context, mainViewAttr);
        gestureHandler = new KeyPreviewController(touchState);
        // The placer is created here but joins the window only in onAttachedToWindow, since the
        // root view is not known yet.
        final DrawingPreviewPlacerView placer = new DrawingPreviewPlacerView(context, attrs);
        trailsHandler = new TrailsHandler(mainViewAttr);
        trailsHandler.setPreviewPlacer(placer);
        mainViewAttr.recycle();
        previewPlacer = placer;
    }

    public MainKeyboardView(final Context context, final AttributeSet attrs) {
        this(context, attrs, R.attr.keyboardViewStyle);
    }

    public void setKeyStyle(final int alpha, final float shadowRadius,
                  final int shadowColor) {
        // alpha is a percentage converted by ThemeScale; markAllDirty makes every key redraw with
        // the new alpha and shadow.
        setKeyAlpha(ThemeScale.alphaFromPercent(alpha));
        setShadow(shadowRadius, shadowColor);
        markAllDirty();
    }

    @Override
    public void setKeyboard(final DrawingContext keyboard) {
        // Each new keyboard resets the shared tracker flags and trackers and rebinds them to this
        // view, so no tracker keeps geometry from the previous layout.
        super.setKeyboard(keyboard);
        moreKeysViews.clear();

        moreKeysViews.clear();
        GestureCallback.setFlags(false, true);
        GestureCallback.clearAll();
        GestureCallback.setCallbacks(keyboardDelegate, this);
        GestureCallback.setGestureSettings(this);
        // The negative padding and the vertical correction shift raw touch coordinates into key
        // coordinates.
        keyboardGeometry.setKeyboard(keyboard, -getPaddingLeft(),
                -getPaddingTop() + getVerticalCorrection());
        GestureCallback.setKeyDetector(keyboardGeometry);
    }

    @Override
    public void setKeyboardActionListener(final KeyboardFrame listener) {
        super.setKeyboardActionListener(listener);
        GestureCallback.setKeyboardActionListener(listener);
        // Trails are visible only while the listener reports its candidate view shown; a null
        // listener hides them.
        updateTrailsVisibility(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // Returning false refuses the touch when no keyboard is set, the view is not visible, or
        // destroy has run.
        if (getKeyboard() == null || getVisibility() != View.VISIBLE
                || destroyed) {
            return false;
        }
        if (multitouchHelper != null) {
            // With a second pointer down, pending delegate work is cancelled before
            // MultitouchHelper handles the event.
            if (me.getPointerCount() > 1 && keyboardDelegate.isPending()) {
                keyboardDelegate.cancelPending();
            }
            multitouchHelper.processMotionEvent(me, keyboardGeometry);
            return true;
        }
        return processTouchEvent(me);
    }

    @SuppressLint("NewApi")
    public boolean processTouchEvent(final MotionEvent me) {
        // The tracker is chosen by the pointer id at the action index, so each finger keeps its
        // own tracker across events.
        GestureCallback tracker = GestureCallback.getTracker(me
                .getPointerId(me.getActionIndex()));
        // While a more-keys panel is open, a lone pointer that is not on it is ignored
        if (hasMoreKeysKeyboard() && !tracker.isShowingMoreKeys()  && GestureCallback.getActivePointerCount() == 1) {
            return true;
        }

        tracker.processMotionEvent(me, keyboardGeometry);
        return true;
    }

    public boolean hasMoreKeysKeyboard() {
        // A panel counts as open only while it is still attached to a parent.
        return keyboard2 != null && keyboard2.isShowingInParent();
    }

    public boolean isInGesture() {
        // Reports whether a key preview is showing.
        return gestureHandler.isPreviewShowing();
    }

    @Override
    public void onKeyPressed(final Key2 key, final boolean withPreview,
                  final boolean lastKeyTime) {
        key.press();
        // On a key's last time, the listener is told of the press.
        if (lastKeyTime && keyboardActionListener != null) {
            keyboardActionListener.onPressKey(key.getPrimaryCode());
        }
        invalidateKey(key);
        // A preview needs all four: the tracker asking for it, a key that allows previews, a
        // visible view and a feedback resource in the theme.
        if (withPreview && key.isPreviewEnabled() && isVisible() && touchState.hasFeedbackResource()) {
            showKeyPreview(key);
        }
    }

    @SuppressLint("NewApi")
    private void showKeyPreview(final Key2 releasedKey) {
        // Preview placement needs the current window location, so updateLocation runs before
        // showPreview; hardware acceleration is passed as false where the device check says it is
        // unsupported.
        final DrawingContext keyboard = getKeyboard();
        if (keyboard == null) {
            return;
        }
        // A key whose primary code is -124 and that has no preview gets none.
        if (releasedKey != null && releasedKey.getPrimaryCode() == -124
                && releasedKey.preview == null) {
            return;
        }
        updateLocation();
        final boolean hardwareAccelerated;
        if (DeviceUtils.isHardwareAccelerationSupported()) {
            hardwareAccelerated = isHardwareAccelerated();
        } else {
            hardwareAccelerated = false;
        }
        gestureHandler.showPreview(keyboard, releasedKey, getWidth(), location,
                previewPlacer, hardwareAccelerated, locale);
    }

    /**
     * The key always returns to its released state, but it is redrawn here only when repeatable;
     * the preview is dismissed only while one is showing.
     */
    @Override
    public void onKeyReleased(final Key2 key, final boolean repeatable) {
        key.release(true);
        if (repeatable) {
            invalidateKey(key);
        }
        if (key.isPreviewEnabled() && isInGesture()) {
            dismissKeyPreview(key, repeatable);
        }
    }

    private void dismissKeyPreview(final Key2 key,
                          final boolean withAnimation) {
        gestureHandler.dismissPreview(key, false);
        if (withAnimation) {
            invalidateKey(key);
        }
    }

    /**
     * Returns null when the key cannot show more keys or no theme is loaded, otherwise the panel
     * it opened.
     */
    @Override
    public KeyResult onLongPress(final Key2 parentKey, final GestureCallback tracker) {
        if (!parentKey
                .canShowMoreKeys(isProximityCorrectionEnabled()) || theme == null) {
            return null;
        }
        // Short hint texts (and key code -2) use the circular effect plate instead of a more-keys keyboard
        if (isProximityCorrectionActive()
                && parentKey.hintText != null && (parentKey.hintText == null || parentKey
                .hintText.length() <= 5)  || parentKey.codes[0] == -2) {
            // Inside this branch a key with code -2 still gets no panel, and so does a key with
            // neither hint text nor popup spec; for example, hint "abcd" with proximity correction
            // active opens the circle plate.
            if (parentKey.hintText != null
                    || parentKey.popupSpec != null ) {
                if(parentKey.codes[0] == -2) return null;
                MoreCircleEffectView keyboard = getCircleEffectView(parentKey, true);
                return keyboard;
            }
            return null;
        }
        // Without a popup layout resource no more-keys keyboard can be built.
        if (parentKey.popupResId == 0) {
            return null;
        }
        MoreKeysKeyboardView moreKeysKeyboardView = moreKeysViews
                .get(parentKey);
        if (moreKeysKeyboardView == null) {
            // The panel is inflated and configured only on this key's first long press; later
            // presses reuse it from moreKeysViews.
            moreKeysKeyboardView = (MoreKeysKeyboardView) inflater.inflate(popupLayoutId, null);
            final int paddingH = getPaddingLeft() + getPaddingRight()
                    + moreKeysKeyboardView.getHorizontalPadding();
            DrawingContext moreKeysKeyboard;
            // The layout source is chosen in order: hint text, popup labels, then the popup
            // resource alone. Only the hint-text form gets the preview's shown and hidden offsets,
            // and popup labels pass the panel's key text size only for hidden keys.
            if (parentKey.hintText != null) {
                moreKeysKeyboard = new DrawingContext(theme, getKeyboard().context,
                        parentKey.popupResId, parentKey.hintText, -1, paddingH, touchState.getShownOffset(),
                        touchState.getHiddenOffset(), parentKey);
            } else if (parentKey.popupLabels != null) {
                moreKeysKeyboard = new DrawingContext(theme, getKeyboard().context,
                        parentKey.popupResId, parentKey.popupLabels, -1, paddingH, parentKey.hidden ? moreKeysKeyboardView.getKeyTextSize() : 0);
            } else {
                moreKeysKeyboard = new DrawingContext(theme, getKeyboard().context,
                        parentKey.popupResId, true);
            }
            moreKeysKeyboardView.setKeyboard(moreKeysKeyboard);
            moreKeysKeyboardView.setTheme(theme);
            moreKeysKeyboardView.applyPreviewBackground(theme, parentKey);
            moreKeysKeyboardView.setOffsetY(touchState.yOffset);
            moreKeysKeyboardView.setShadow(shadowRadius, shadowColor);
            moreKeysKeyboardView.setLocale(locale);
            // Measured at most the smaller screen dimension wide and the larger one tall, so the
            // panel has a size before it is shown.
            moreKeysKeyboardView.measure(View.MeasureSpec.makeMeasureSpec(ResourceUtils.getMinScreenSize(getContext()),
                            View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(ResourceUtils.getMaxScreenSize(getContext()),
                            View.MeasureSpec.AT_MOST));
            moreKeysViews.put(parentKey, moreKeysKeyboardView);
        }
        // The shift state is copied on every show, so a cached panel follows the main keyboard's
        // current shift.
        moreKeysKeyboardView.getKeyboard().setShiftStateValue(getKeyboard().getShiftState());
        final int[] lastCoords = com.nordelor.keyboard.keyboard.internal.KeyboardUtils.newCoordinates();
        tracker.getLastCoordinates(lastCoords);
        // The panel opens at the tracker's last pointer position, with this view passed as both
        // content view and controller.
        moreKeysKeyboardView.showMoreKeys(parentKey, this, this, lastCoords[0], lastCoords[1], keyboardActionListener);
        return moreKeysKeyboardView;
    }

    /**
     * With isFallBack true, this view is passed as the anchor, so the plate positions itself above
     * it and asks this view to show it. With false, as in onKeyFlick, the plate only binds the key
     * and resets its selection without being attached.
     */
    private MoreCircleEffectView getCircleEffectView(Key2 parentKey, boolean isFallBack) {
        MoreCircleEffectView view = circleEffectViews.get(parentKey);
        if (null == view) {
            view = (MoreCircleEffectView) inflater.inflate(
                    R.layout.circ_effect_view, null);
            view.setup(theme, getContext(),
                    keyboardActionListener);
            view.measure(
                    View.MeasureSpec.makeMeasureSpec(view.getPlateWidth(),
                            View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(view.getPlateHeight(),
                            View.MeasureSpec.EXACTLY));
        }
        // Labels are rebound on every call, in uppercase when the keyboard is shifted; binding
        // also picks the 4- or 5-sector plate.
        view.bindKey(parentKey, isShifted());
        view.showMoreKeys(
                parentKey,
                isFallBack ? this
                        : null, this, 0,
                0, keyboardActionListener);
        return view;
    }

    @Override
    public void showGestureTrail(final GestureCallback tracker, final boolean withSliding) {
        // The location is refreshed first so the trail lines up with where the view currently
        // sits.
        updateLocation();
        trailsHandler.drawTrail(tracker);
    }

    private void updateTrailsVisibility(final KeyboardFrame listener) {
        trailsHandler.setTrailsVisible(listener == null ? false : listener.isCandidateViewShown());
    }

    /**
     * Any open panel is dismissed first, so at most one is attached. Gestures stay disabled until
     * resetTouchState re-enables them. The visibility listener hears true here and false in
     * onDismissMoreKeysPanel.
     */
    @Override
    public void onShowMoreKeysPanel(final KeyResult keyboard) {
        updateLocation();
        onDismissMoreKeysPanel();
        GestureCallback.setGestureEnabled(false);
        keyboard.showInParent(previewPlacer);
        keyboard2 = keyboard;
        if (moreKeysListener != null) {
            moreKeysListener.onMoreKeysVisibilityChanged(true);
        }
    }

    @Override
    public void onDismissMoreKeysPanel() {
        // Does nothing when no panel is attached, so a second call does not notify the listener
        // again.
        if (hasMoreKeysKeyboard()) {
            keyboard2.removeFromParent();
            keyboard2 = null;
            if (moreKeysListener != null) {
                moreKeysListener.onMoreKeysVisibilityChanged(false);
            }
        }
    }

    @Override
    public void onCancelTracking() {
        GestureCallback.cancelAllTracking();
    }

    @Override
    public void onInputCanceled() {

    }

    private void updateLocation() {
        // This calls the override below, so with offsetForPreview the placer receives a location
        // relative to itself.
        getLocationInWindow(location);
        previewPlacer.setKeyboardViewGeometry(location, getWidth(), getHeight());
        if (DEBUG) {
            DebugLog.logVerbose(TAG, "x = " + location[0] + " y = " + location[1]
                    + " width = " + getWidth() + " height = " + getHeight()
                    + " mWidth = " + getMeasuredWidth() + " mHeight = " + getMeasuredHeight());
        }
    }

    /**
     * The view's own layer changes only where the device supports hardware layers, but the placer
     * always receives the flag.
     */
    @Override
    public void setHardwareLayer(final boolean forceHardware) {
        if (!DeviceUtils.isHardwareLayerUnsupported()) {
            super.setHardwareLayer(forceHardware);
        }
        previewPlacer.setHardwareAcceleration(forceHardware);
    }

    /**
     * Unbinds the shared static tracker state from this view before the superclass teardown, so
     * trackers no longer call into it; clearing the listener also hides trails.
     */
    @Override
    public void destroy() {
        previewPlacer.release();
        GestureCallback.releaseAll();
        moreKeysViews.clear();
        moreKeysViews.clear();
        GestureCallback.clearAll();
        GestureCallback.setGestureSettings(null);
        GestureCallback.setCallbacks(null, null);
        setKeyboardActionListener(null);
        super.destroy();
    }

    /**
     * Adds the placer to the window's android.R.id.content view. It returns quietly when the root
     * or content view is missing or the placer already has a parent, so repeated attaches add it
     * once.
     */
    private void attachPreviewPlacer() {
        final View rootView = getRootView();
        if (rootView == null) {
            if (DEBUG) {
                DebugLog.logWarning(TAG, "Cannot find root view");
            }
            return;
        }
        final ViewGroup windowContentView = (ViewGroup) rootView.findViewById(android.R.id.content);
        if (windowContentView == null) {
            if (DEBUG) {
                DebugLog.logWarning(TAG, "Cannot find android.R.id.content view to add DrawingPreviewPlacerView");
            }
            return;
        }
        if (previewPlacer.getParent() != null) {
            return;
        }
        windowContentView.addView(previewPlacer);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachPreviewPlacer();
    }

    /**
     * The preview is released and the placer's children removed, but the placer itself stays in
     * the content view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        gestureHandler.releasePreview();
        previewPlacer.removeAllViews();
    }

    /**
     * Trail colour and preview drawables follow the new theme, and the circle-plate map is
     * emptied.
     */
    @Override
    public void setTheme(final ThemeResourceLoader loader) {
        super.setTheme(loader);
        trailsHandler.setTrailColor(loader.getInt("Trails_Color", "Trails_Color", false));
        gestureHandler.applyTheme(loader);
        circleEffectViews.clear();
    }

    public boolean isTracking() {
        return GestureCallback.isAnyTracking();
    }

    @Override
    public boolean shouldDrawKeys() {
        return shouldDraw;
    }

    @Override
    public boolean isPopupEnabled() {
        return popupEnabled;
    }

    @Override
    public boolean isFullRedraw() {
        return fullRedraw;
    }

    /**
     * Delegates to the superclass flag, the same flag onLongPress checks before its circle-plate
     * branch.
     */
    @Override
    public boolean isProximityCorrectionEnabled() {
        return super.isProximityCorrectionActive();
    }

    /**
     * Any open panel is closed even when the flick is not handled. Only a key with hint text and a
     * non-null tracker is handled: that tracker's tracking is cancelled, and its down point
     * becomes the plate's centre.
     */
    @Override
    public boolean onKeyFlick(GestureCallback gesture, Key2 key, int x, int y) {
        onDismissMoreKeysPanel();
        if (key != null && key.hintText != null && null != gesture) {
            int[] coord = KeyboardUtils.newCoordinates();
            gesture.getDownCoordinates(coord);
            gesture.cancelTracking();

            // Replays the gesture on the circle plate so the flicked label gets committed
            MoreCircleEffectView effectView = getCircleEffectView(key, false);

            // The plate ignores pointer id and time. For example, a down at (100, 100) and an up
            // at (100, 60) are 40 px apart; at density 2 the centre radius is 28 px, so a sector
            // is picked by angle and committed.
            effectView.onDownEvent(coord[0], coord[1], -1, -1);
            effectView.onMoveEvent(x, y, -1, -1);
            effectView.onUpEvent(x, y, -1, -1);
            return true;
        }
        return false;
    }

    @Override
    public void onKeyCode(int code) {}

    @Override
    public void onPointerUp(GestureCallback tracker) {}

    /**
     * Clears delayed delegate messages, re-enables gestures that onShowMoreKeysPanel disabled, and
     * cancels and resets every tracker.
     */
    public void resetTouchState() {
        keyboardDelegate.cancelAllMessages();
        GestureCallback.setGestureEnabled(true);
        GestureCallback.cancelAllTracking();
        GestureCallback.resetAll();
    }

    @Override
    public void releaseBuffers() {
        resetTouchState();
        if (moreKeysViews != null) {
            moreKeysViews.clear();
        }
        if (circleEffectViews != null) {
            circleEffectViews.clear();
        }
    }

    @Override
    public int getLongPressTimeout() {
        return getLongPressDelay();
    }

    /**
     * Key code -122 is always enabled. Other codes take isKeyboardDisabled's result: false with no
     * listener, true when the listener has no input handler, otherwise the handler's commit flag.
     */
    @Override
    public boolean isKeyEnabled(int keyCode) {
        if (keyCode == -122) {
            return true;
        }

        return  isKeyboardDisabled();
    }

    private boolean isKeyboardDisabled() {
        if (keyboardActionListener == null) {
            return false;
        }

        final BaseInputHandler localInputController = keyboardActionListener.getInputHandler();
        if (localInputController == null) {
            return true;
        }

        return localInputController.isCommitEnabled();
    }

    /**
     * Changes the preview's vertical offset; panels inflated later also read touchState.yOffset.
     */
    public void setYOffset(Integer yOffset) {
        touchState.updateYOffset(yOffset);
    }

    @Override
    public void getLocationInWindow(int[] location) {
        super.getLocationInWindow(location);

        // The placer's own window position is subtracted; for example, the view at (0, 800) and
        // the placer at (0, 200) give (0, 600).
        if (previewPlacer != null && offsetForPreview) {
            int[] previewLocation = new int[2];
            previewPlacer.getLocationInWindow(previewLocation);
            location[0] -= previewLocation[0];
            location[1] -= previewLocation[1];
        }
    }

    public void setOffsetForPreview(boolean value) {
        offsetForPreview = value;
    }

    @Override
    public boolean isDrawingTrail() {
        return trailsHandler.isDrawing();
    }

    public void setOnMoreKeysVisibilityListener(MoreKeysKeyboardView.MoreKeysVisibilityListener moreKeysVisibilityListener) {
        moreKeysListener = moreKeysVisibilityListener;
    }
}
