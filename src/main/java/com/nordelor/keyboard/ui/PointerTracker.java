/*
 * Turns touch events into key input: one tracker exists per pointer id, created on demand and kept
 * in a static list, while listeners and repeat delays are static and shared by all trackers. A
 * down event asks the KeyDetector for the key under the pointer, marks it pressed and starts
 * auto-repeat for repeatable keys; up stops repeat, releases the key and sends its text or codes
 * to the KeyboardFrame; cancel releases without sending. setListeners or initFromAttributes must
 * run before events arrive, since the gesture and key-state listeners are called without null
 * checks.
 */
package com.nordelor.keyboard.ui;

import android.content.res.TypedArray;
import android.view.MotionEvent;

import com.nordelor.keyboard.keyboard.internal.GestureListener;
import com.nordelor.keyboard.keyboard.internal.KeyDetector;
import com.nordelor.keyboard.keyboard.internal.KeyEventListener;
import com.nordelor.keyboard.ui.frame.DrawingContext;
import com.nordelor.keyboard.ui.frame.Key2;
import com.nordelor.keyboard.ui.frame.KeyboardFrame;

import java.util.ArrayList;

/**
 * Monitors a pointer and informs an {@link GestureListener} about gestures detected on
 * each specific key. Each {@link PointerTracker} holds a unique pointer id and will only
 * react to events on this pointer.
 */
public class PointerTracker {
    /**
     * Receives text and code input; while null, sendKey does nothing.
     */
    private static KeyboardFrame uiListener;
    private static GestureListener gestureListener;
    private static KeyEventListener keyboardStateManager;
    /**
     * Delays read by initFromAttributes and passed with each repeat request.
     */
    private static int initialDelay;
    private static int repeatDelay;

    // the keyDetector mapping touch points to keys on the current keyboard
    private KeyDetector keyDetector;

    private DrawingContext currentSection;
    private int pointerId;
    private Key2 currentKey;
    /**
     * Down coordinates; repeats resend the key at these, not at later pointer positions.
     */
    private int downX;
    private int downY;

    private static final ArrayList<PointerTracker> trackers = new ArrayList<PointerTracker>();

    private PointerTracker(int id) {
        keyDetector = new KeyDetector(); // dummy default keyDetector
        pointerId = id;
    }
    
    public static void setUiListener(KeyboardFrame uiListener) {
    	PointerTracker.uiListener = uiListener;
    }

    /**
     * Ids are list indices: with an empty list, id 2 creates trackers 0, 1 and 2, and a negative
     * id makes the lookup throw.
     */
    public static PointerTracker getInstance(int pointerId) {
        // create pointer trackers until we can get 'id+1'-th tracker, if needed.
        for (int i = trackers.size(); i <= pointerId; i++) {
            final PointerTracker tracker = new PointerTracker(i);
            trackers.add(tracker);
        }
        return trackers.get(pointerId);
    }

    public static void initFromAttributes(TypedArray attributes, GestureListener gestureListener,
            KeyEventListener keyboardStateManager) {
        PointerTracker.initialDelay = attributes.getInt(23, 0);
        PointerTracker.repeatDelay = attributes.getInt(24, 0);
        setListeners(gestureListener, keyboardStateManager);
    }

    private void startRepeatIfRepeatable(Key2 key) {
        if (key == null) return;
        if (!key.isRepeatable()) return;
        
        scheduleRepeat(1);
    }

    private void scheduleRepeat(int repeatCount) {
        // Count 1 selects initialDelay and every later count repeatDelay.
        final int code = repeatCount == 1 ? initialDelay : repeatDelay;
        gestureListener.startKeyRepeat(this, repeatCount, code);
    }

    public boolean onTouchEvent(MotionEvent me, KeyDetector keyDetector) {
        final int action = me.getAction() & MotionEvent.ACTION_MASK; // primary and non-primary action
        final long eventTime = me.getEventTime();

        // Only the pointer that changed state is read; for MOVE the action index is 0.
        final int activeIndex = me.getActionIndex();

        // find the coordinates of the active pointer
        final int x = (int) me.getX(activeIndex);
        final int y = (int) me.getY(activeIndex);

        // find the pointer id of the active pointer
        final int pointerId = me.getPointerId(activeIndex);

        switch (action) {
        case MotionEvent.ACTION_CANCEL:
            return onCancelEvent(x, y, eventTime);
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
            return onDownEvent(x, y, pointerId, eventTime, keyDetector);
        case MotionEvent.ACTION_MOVE:
            return onPointerMove(x, y, pointerId, eventTime);
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
            return onUpEvent(x, y, pointerId, eventTime);
        }
        // Other actions are reported as unhandled.
        return false;
    }

    public boolean onDownEvent(final int x, final int y, final int pointerId, long eventTime, KeyDetector keyDetector) {
        // update key detection
        setKeyDetector(keyDetector);

        // The tracker takes the id of the pointer that went down, so its later up event matches
        // it.
        this.pointerId = pointerId;

        currentKey = detectKey(x, y);
        // No key under the pointer: coordinates and repeat stay unchanged.
        if (currentKey == null) return false;

        downX = x;
        downY = y;
        startRepeatIfRepeatable(currentKey);
        return true;
    }

    /**
     * Sets the key detector for the tracker to work with.
     *
     * @param keyDetector key detector passed to the {@link PointerTracker}
     */
    private void setKeyDetector(KeyDetector keyDetector) {
        final DrawingContext currentSection = keyDetector.getDrawingContext();
        // A detector without a drawing context is ignored and the previous one kept.
        if (currentSection == null) return;

        if (keyDetector == this.keyDetector && currentSection == this.currentSection) {
            // if no update is necessary to the keyDetector or the key array, don't do it.
            return;
        }

        // update the internal key detector and the current section
        this.keyDetector = keyDetector;
        this.currentSection = currentSection;
    }

    public boolean onUpEvent(final int x, final int y, final int pointerId, final long eventTime) {
    	// Up events of other pointers are consumed but change nothing.
    	if (this.pointerId != pointerId) {
            return true;
        }
        gestureListener.cancelKeyRepeat(this);

        if (currentKey != null) {
        	// The key is released before its input is sent.
        	releaseKey(currentKey);
        	sendKey(currentKey, x, y);

        	currentKey = null;
        }

        return true;
    }
    
    public boolean onPointerMove(final int x, final int y, final int pointerId, final long eventTime) {
    	// Movement is consumed without re-detecting keys, so the key found on down stays current
    	// until up or cancel.
    	return true;
    }

    private boolean onCancelEvent(int x, int y, long eventTime) {
        gestureListener.cancelKeyRepeat(this);
        if (currentKey != null) releaseKey(currentKey);
        currentKey = null; // ignore any subsequent key presses for this gesture
        return true;
    }

    protected void sendKey(Key2 key, int x, int y) {
    	if (uiListener == null) return;

    	final CharSequence label = key.getText();
    	if (label != null) {
    		uiListener.onTextInput(label);
    	} else { // char key
    		int actionCode = key.getPrimaryCode();
    		// alternateCode replaces the primary code unless the frame disables alternates or it
    		// holds Integer.MIN_VALUE, which marks no alternate.
    		if (!uiListener.isAlternateCodeDisabled() && Integer.MIN_VALUE != key.alternateCode)
    			actionCode = key.alternateCode;
    		// Passes every code the detector offers at the release point, plus a default that is
    		// the layout key's main code for a KeyboardLayout.KeyboardKey and the chosen action
    		// code otherwise.
    		int patterns[] = keyDetector.getKeyCodes(x, y);
    		int defaultPattern = actionCode;
    		if (key instanceof KeyboardLayout.KeyboardKey)
    			defaultPattern = ((KeyboardLayout.KeyboardKey) key).getMainCode();
    		uiListener.onCodeInput(actionCode, patterns, defaultPattern, 0, x, y, key);
    	}
    }
    
    private Key2 detectKey(int x, int y) {
    	Key2 oldKey = currentKey;
    	Key2 newKey = keyDetector.getKey(x, y);
    	// Same key as before: no release or press is sent.
    	if (newKey == oldKey) return newKey;
    	
    	if (oldKey != null) releaseKey(oldKey);
    	if (newKey != null) pressKey(newKey);

        return newKey;
    }
    
    private void releaseKey(Key2 key) {
    	keyboardStateManager.onKeyReleased(key, true);
    }
    
    private void pressKey(Key2 key) {
    	keyboardStateManager.onKeyPressed(key, false, true);
    }

    public void onRepeatTimer(int code, int repeatCount) {
        Key2 key = getCurrentKey();
        // Repeats only while a key is held whose primary code matches; the next repeat is
        // scheduled before this one is sent.
        if (key != null && key.getPrimaryCode() == code) {
            scheduleRepeat(repeatCount + 1);
            sendKey(key, downX, downY);
        }
    }

    public Key2 getCurrentKey() {
        return currentKey;
    }

    public static void setKeyDetectorForAll(KeyDetector keyDetector) {
        DrawingContext s = keyDetector.getDrawingContext();
        // A detector without a drawing context is skipped here, as each tracker would ignore it
        // anyway.
        if (s == null) return;
        for (int i = 0, len = trackers.size(); i < len; i++) {
            PointerTracker pt = trackers.get(i);
            pt.setKeyDetector(keyDetector);
        }
    }

    public static void setListeners(GestureListener gestureListener, KeyEventListener
                                   keyboardStateManager) {
        PointerTracker.gestureListener = gestureListener;
        PointerTracker.keyboardStateManager = keyboardStateManager;
    }

    public static void clearTrackers() {
        // Later getInstance calls build fresh trackers; trackers already handed out no longer get
        // updates from setKeyDetectorForAll.
        trackers.clear();
    }
}
