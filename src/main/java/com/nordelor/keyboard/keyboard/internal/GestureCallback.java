/*
 * Tracks each touch pointer on the keyboard view, with one instance per pointer id made on demand
 * by getTracker and kept in a static table. processMotionEvent sends down, move and up events to
 * the pointer's tracker. The tracker presses and releases keys through the KeyEventListener,
 * starts and cancels long-press timers through the KeyboardDelegate, and sends typed codes, text
 * and batch gesture input to the KeyboardFrame. The listeners, settings and default key detector
 * are static and shared by all trackers, and each call is skipped while its target is null. Once a
 * long press opens a panel, the later moves and the up event go to that panel.
 */
package com.nordelor.keyboard.keyboard.internal;

import android.content.res.TypedArray;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.nordelor.keyboard.input.inputmethod.latin.GestureData;
import com.nordelor.keyboard.keyboard.KeyResult;
import com.nordelor.keyboard.ui.frame.Key2;
import com.nordelor.keyboard.ui.frame.KeyboardFrame;

/**
 * The tracker of one pointer on the main keyboard view. A tap types the key under the finger when
 * the finger is lifted; a key held down opens its more keys after the long-press timeout; a finger
 * that slides over several letter keys draws a gesture, which is typed as one word when lifted.
 * The trackers share the view's listeners, kept in static fields.
 */
public class GestureCallback {
    /**
     * Keyed by pointer id; a tracker is reused for later touches until clearAll.
     */
    private static final SparseArray<GestureCallback> TRACKERS = new SparseArray<GestureCallback>();

    private static KeyboardDelegate delegate;
    private static KeyEventListener listener;
    private static GestureSettings settings;
    private static KeyDetector defaultKeyDetector = new KeyDetector();
    private static KeyboardFrame actionListener;
    private static boolean gestureEnabled = true;
    private static boolean mainDictionaryAvailable;
    private static boolean gestureHandlingEnabled = true;
    /** A gesture starts once the finger has moved this far over letter keys. */
    private static float gestureStartDistance = 40f;

    public final int pointerId;
    /**
     * Takes the default detector that is current when the tracker is made.
     */
    private KeyDetector keyDetector = defaultKeyDetector;
    private Key2 currentKey;
    private int downX;
    private int downY;
    private int lastX;
    private int lastY;
    private boolean tracking;
    private boolean inGesture;
    /**
     * Set once a long press has opened a panel; it stops the key from being typed on release.
     */
    private boolean longPressed;
    private KeyResult moreKeysPanel;
    private final GestureData gestureData = new GestureData();
    /**
     * Gesture point times are counted in ms from this moment.
     */
    private long downTime;

    private GestureCallback(int pointerId) {
        this.pointerId = pointerId;
    }

    // ---- the trackers ----

    public static void init(TypedArray attributes, KeyboardDelegate keyboardDelegate, KeyEventListener keyEventListener,
                            GestureSettings gestureSettings) {
        setCallbacks(keyboardDelegate, keyEventListener);
        setGestureSettings(gestureSettings);
        // The dimension at this attribute index replaces the distance; when the attribute is
        // absent, the current value stays.
        gestureStartDistance = attributes.getDimension(40, gestureStartDistance);
    }

    /**
     * Synchronized, so concurrent callers for a new id get the same tracker.
     */
    public static synchronized GestureCallback getTracker(int pointerId) {
        GestureCallback tracker = TRACKERS.get(pointerId);
        if (tracker == null) {
            tracker = new GestureCallback(pointerId);
            TRACKERS.put(pointerId, tracker);
        }
        return tracker;
    }

    public static void setCallbacks(KeyboardDelegate keyboardDelegate, KeyEventListener keyEventListener) {
        delegate = keyboardDelegate;
        listener = keyEventListener;
    }

    public static void setGestureSettings(GestureSettings gestureSettings) {
        settings = gestureSettings;
    }

    public static void setKeyDetector(KeyDetector keyDetector) {
        // Existing trackers are switched here; trackers made later take the new default through
        // the field initializer.
        defaultKeyDetector = keyDetector;
        for (int i = 0; i < TRACKERS.size(); i++) {
            TRACKERS.valueAt(i).keyDetector = keyDetector;
        }
    }

    public static void setKeyboardActionListener(KeyboardFrame frame) {
        actionListener = frame;
    }

    /** Gestures need the main dictionary; the second flag turns gesture handling on. */
    public static void setFlags(boolean hasMainDictionary, boolean handleGestures) {
        mainDictionaryAvailable = hasMainDictionary;
        gestureHandlingEnabled = handleGestures;
    }

    public static void setGestureEnabled(boolean enabled) {
        gestureEnabled = enabled;
    }

    public static int getActivePointerCount() {
        int count = 0;
        for (int i = 0; i < TRACKERS.size(); i++) {
            // Only pointers between a down and their up or cancel are counted.
            if (TRACKERS.valueAt(i).tracking) {
                count++;
            }
        }
        return count;
    }

    public static boolean isAnyTracking() {
        return getActivePointerCount() > 0;
    }

    public static void cancelAllTracking() {
        for (int i = 0; i < TRACKERS.size(); i++) {
            TRACKERS.valueAt(i).cancelTracking();
        }
    }

    /** Lets go of every key pressed. */
    public static void releaseAll() {
        for (int i = 0; i < TRACKERS.size(); i++) {
            GestureCallback tracker = TRACKERS.valueAt(i);
            // The keys are released without clearing the trackers' tracking flags.
            if (tracker.currentKey != null && listener != null) {
                listener.onKeyReleased(tracker.currentKey, false);
            }
            tracker.currentKey = null;
        }
    }

    public static void resetAll() {
        for (int i = 0; i < TRACKERS.size(); i++) {
            TRACKERS.valueAt(i).reset();
        }
    }

    public static void clearAll() {
        releaseAll();
        // Later getTracker calls build fresh trackers.
        TRACKERS.clear();
    }

    // ---- one pointer ----

    private void reset() {
        // Clears the per-touch flags, the panel and the gesture points, but not the current key or
        // the coordinates; callers release the key themselves.
        tracking = false;
        inGesture = false;
        longPressed = false;
        moreKeysPanel = null;
        gestureData.reset();
    }

    public void cancelTracking() {
        if (currentKey != null && listener != null) {
            listener.onKeyReleased(currentKey, false);
        }
        if (delegate != null) {
            delegate.cancelLongPress(this);
        }
        currentKey = null;
        // A gesture in progress is reported to the frame as a cancelled batch input, not an ended
        // one.
        if (inGesture && actionListener != null) {
            actionListener.onCancelBatchInput();
        }
        reset();
    }

    public boolean isShowingMoreKeys() {
        return moreKeysPanel != null;
    }

    public boolean isInGesture() {
        return inGesture;
    }

    public Key2 getKey() {
        return currentKey;
    }

    public GestureData getGestureData() {
        return gestureData;
    }

    public void getDownCoordinates(int[] out) {
        out[0] = downX;
        out[1] = downY;
    }

    public void getLastCoordinates(int[] out) {
        out[0] = lastX;
        out[1] = lastY;
    }

    /** The fling detector asks whether a swipe may switch the language. */
    public boolean isSwipeEnabled() {
        // No swipe is allowed while a gesture is being drawn.
        return actionListener != null && actionListener.allowsSwipe() && !inGesture;
    }

    public boolean onSwipe(int x, int y) {
        if (actionListener == null) {
            return false;
        }
        boolean inverted = settings != null && settings.isInverted();
        // A move to the right of the down point slides forward, and anything else, even no
        // movement, slides back; the settings flag is passed on to either call.
        return x > downX ? actionListener.slideForward(inverted) : actionListener.slideBack(inverted);
    }

    public void onClear() {
        cancelTracking();
    }

    public void processMotionEvent(MotionEvent me, KeyDetector detector) {
        if (detector != null) {
            // A detector given here is kept for later events too.
            keyDetector = detector;
        }
        int action = me.getActionMasked();
        long eventTime = me.getEventTime();
        if (action == MotionEvent.ACTION_MOVE) {
            // A move event carries every pointer, so this tracker's coordinates are found by its
            // id; if the id is missing, the event is dropped.
            int index = me.findPointerIndex(pointerId);
            if (index >= 0) {
                onMoveEvent((int) me.getX(index), (int) me.getY(index), eventTime);
            }
            return;
        }
        // The other actions concern the single pointer at the action index.
        int index = me.getActionIndex();
        int x = (int) me.getX(index);
        int y = (int) me.getY(index);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                onDownEvent(x, y, eventTime);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                onUpEvent(x, y, eventTime);
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelTracking();
                break;
            default:
                break;
        }
    }

    private boolean isKeyEnabled(Key2 key) {
        // A key with no codes, or any key while no settings are set, counts as enabled; otherwise
        // the settings judge the key's first code.
        return key != null && (settings == null || key.codes == null || key.codes.length == 0
                || settings.isKeyEnabled(key.codes[0]));
    }

    private void onDownEvent(int x, int y, long eventTime) {
        // Clears what the previous touch left behind, such as an open panel or a gesture.
        reset();
        tracking = true;
        downX = lastX = x;
        downY = lastY = y;
        downTime = eventTime;
        currentKey = keyDetector.getKey(x, y);
        if (!isKeyEnabled(currentKey)) {
            // The pointer is still tracked but holds no key, so sliding onto an enabled key can
            // still press that key.
            currentKey = null;
            return;
        }
        // The first gesture point gets time 0.
        gestureData.addPoint(x, y, 0, 0);
        if (listener != null) {
            listener.onKeyPressed(currentKey, true, true);
        }
        if (delegate != null) {
            // 400 ms is used when no settings are set.
            int timeout = settings != null ? settings.getLongPressTimeout() : 400;
            delegate.startLongPress(this, timeout);
        }
    }

    private static boolean isLetterKey(Key2 key) {
        return key != null && key.codes != null && key.codes.length > 0 && Character.isLetter(key.codes[0]);
    }

    private void onMoveEvent(int x, int y, long eventTime) {
        if (!tracking) {
            return;
        }
        if (moreKeysPanel != null) {
            // While a panel is open, moves go to the panel in its own coordinates and do nothing
            // else.
            moreKeysPanel.onMoveEvent(moreKeysPanel.translateX(x), moreKeysPanel.translateY(y), pointerId, eventTime);
            lastX = x;
            lastY = y;
            return;
        }
        gestureData.addPoint(x, y, 0, (int) (eventTime - downTime));
        Key2 key = keyDetector.getKey(x, y);
        float dx = x - downX;
        float dy = y - downY;
        // Squared distances avoid a square root: with the default of 40, a move of 30 by 30 gives
        // 1800 ≥ 1600 and starts a gesture if it reached a different letter key.
        if (!inGesture && gestureEnabled && gestureHandlingEnabled && isLetterKey(currentKey) && isLetterKey(key)
                && key != currentKey && dx * dx + dy * dy >= gestureStartDistance * gestureStartDistance) {
            inGesture = true;
            if (delegate != null) {
                // The long-press timer and the key press are dropped because the touch is now a
                // gesture.
                delegate.cancelLongPress(this);
            }
            if (currentKey != null && listener != null) {
                listener.onKeyReleased(currentKey, false);
            }
            if (actionListener != null) {
                actionListener.onStartBatchInput();
            }
        }
        // Each move during a gesture sends all points so far and redraws the trail.
        if (inGesture) {
            if (actionListener != null) {
                actionListener.onUpdateBatchInput(gestureData);
            }
            if (listener != null) {
                listener.showGestureTrail(this, true);
            }
        } else if (key != currentKey) {
            if (currentKey != null && listener != null) {
                listener.onKeyReleased(currentKey, false);
            }
            if (delegate != null) {
                delegate.cancelLongPress(this);
            }
            currentKey = isKeyEnabled(key) ? key : null;
            if (currentKey != null && listener != null) {
                listener.onKeyPressed(currentKey, true, false);
            }
        }
        lastX = x;
        lastY = y;
    }

    private void onUpEvent(int x, int y, long eventTime) {
        // An up with no tracked down before it, such as one after a cancel, is ignored.
        if (!tracking) {
            return;
        }
        tracking = false;
        if (delegate != null) {
            delegate.cancelLongPress(this);
        }
        lastX = x;
        lastY = y;
        if (moreKeysPanel != null) {
            // The panel gets the up event; the pressed key is released and nothing is typed here.
            moreKeysPanel.onUpEvent(moreKeysPanel.translateX(x), moreKeysPanel.translateY(y), pointerId, eventTime);
            moreKeysPanel = null;
            if (listener != null && currentKey != null) {
                listener.onKeyReleased(currentKey, false);
            }
            currentKey = null;
            return;
        }
        if (inGesture) {
            inGesture = false;
            // The lift point is added to the gesture before the frame ends the batch input.
            gestureData.addPoint(x, y, 0, (int) (eventTime - downTime));
            if (actionListener != null) {
                actionListener.onEndBatchInput(gestureData);
            }
            if (listener != null) {
                listener.showGestureTrail(this, false);
                listener.onPointerUp(this);
            }
            currentKey = null;
            return;
        }
        Key2 key = currentKey;
        currentKey = null;
        // A touch that began on a disabled key and never reached an enabled one ends here.
        if (key == null) {
            return;
        }
        if (listener != null) {
            listener.onKeyReleased(key, false);
            listener.onPointerUp(this);
        }
        // A long-pressed key types nothing, and neither does any key while no frame is set.
        if (longPressed || actionListener == null) {
            return;
        }
        CharSequence text = key.getText();
        // Key text takes precedence over codes; otherwise the alternate code replaces the primary
        // code unless alternate codes are disabled or it still holds the Integer.MIN_VALUE
        // sentinel.
        if (text != null) {
            actionListener.onTextInput(text);
        } else if (key.codes != null && key.codes.length > 0) {
            int code = key.getPrimaryCode();
            if (!actionListener.isAlternateCodeDisabled() && key.alternateCode != Integer.MIN_VALUE) {
                code = key.alternateCode;
            }
            // The nearby key codes are looked up at the lift point.
            actionListener.onCodeInput(code, keyDetector.getKeyCodes(x, y), key.getMainCode(), 0, x, y, key);
        }
    }

    /**
     * The long-press timeout of the key under the finger: its more keys open and take the
     * finger from here on.
     */
    void onLongPress() {
        // The timer may fire after the touch has ended or left every key; such calls do nothing.
        if (!tracking || currentKey == null || listener == null) {
            return;
        }
        KeyResult panel = listener.onLongPress(currentKey, this);
        // When the listener gives no panel, the key stays pressed and is still typed on release.
        if (panel != null) {
            longPressed = true;
            moreKeysPanel = panel;
            // The panel gets a down event at the finger's last position, timed with the current
            // uptime because no motion event is at hand.
            panel.onDownEvent(panel.translateX(lastX), panel.translateY(lastY), pointerId, SystemClock.uptimeMillis());
        }
    }
}
