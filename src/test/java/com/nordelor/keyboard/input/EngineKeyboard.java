package com.nordelor.keyboard.input;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Rect;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

import com.facilems.FtInput.CandidateItemInfo;
import com.facilems.FtInput.FtKeymap;
import com.nordelor.keyboard.CoolKeyboard;
import com.nordelor.keyboard.keyboardmanage.datamanage.LanguagePackContext;
import com.nordelor.keyboard.ui.CandidateView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The keyboard service started on a text field, for the engine tests. */
public final class EngineKeyboard {
    public final Application app = RuntimeEnvironment.getApplication();
    public final CoolKeyboard keyboard;
    public final EditText field;
    private final View inputView;

    public EngineKeyboard() {
        keyboard = Robolectric.buildService(CoolKeyboard.class).create().get();
        field = new EditText(app);
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.packageName = app.getPackageName();
        InputConnection ic = field.onCreateInputConnection(info);
        inputView = keyboard.onCreateInputView();
        keyboard.setInputView(inputView);
        // As the system does when it first shows the keyboard's window.
        keyboard.setCandidatesView(keyboard.onCreateCandidatesView());
        ((InputMethod) keyboard.onCreateInputMethodInterface()).startInput(ic, info);
        keyboard.onStartInputView(info, false);
        settle();
    }

    /** Switches the keyboard to a language pack and keyboard type (KeyboardTypeManager's modes). */
    public void language(String loc, Locale locale, int languageCode, int keyboardType, FtKeymap[] keymaps) {
        LanguagePackContext pack = new LanguagePackContext(app, "", "", "", "udb_" + loc, "", false, loc, locale,
                languageCode, new String[0], null, null, null);
        keyboard.setLanguagePack(pack, pack, keyboardType, keymaps);
        settle();
    }

    /** A key of the layout: its code and, for keys of the key map, its engine code (0xE000 + position). */
    public void key(int code, int keymapCode) {
        keyboard.handleTouch(code, keymapCode, null, 0, 0);
        settle();
    }

    public void type(String keys) {
        for (int i = 0; i < keys.length(); i++) {
            key(keys.charAt(i), -1);
        }
    }

    public void pick(int index) {
        keyboard.setCandidateListener(new CandidateView.CandidateSelection(index, 0));
        settle();
    }

    public String text() {
        return field.getText().toString();
    }

    public List<String> candidates() {
        List<String> out = new ArrayList<>();
        CandidateView view = find(keyboard.getWindow().getWindow().getDecorView());
        if (view != null && view.getCandidates() != null) {
            for (CandidateItemInfo item : view.getCandidates()) {
                out.add(item.canitem);
            }
        }
        return out;
    }

    /**
     * Shows the keyboard's window as the system does once it has given the service its window token:
     * the views get attached and laid out, so lists and pagers fill and taps reach them.
     */
    public void showWindow() {
        if (!keyboard.getWindow().isShowing()) {
            try {
                Method setToken = keyboard.getWindow().getClass().getDeclaredMethod("setToken", IBinder.class);
                setToken.setAccessible(true);
                setToken.invoke(keyboard.getWindow(), new Binder());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            keyboard.showWindow(true);
        }
        settle();
    }

    /** The top menu's face item (KeyboardManager.toggleKeyboard): the emoji, sticker and GIF panel in place of the keys. */
    public void openFacePanel() {
        keyboard.getKeyboardManager().toggleKeyboard();
        showWindow();
    }

    /** The views of a type on screen in the keyboard's window (not popups, not a pager's other pages), in layout order. */
    public <T extends View> List<T> views(Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(keyboard.getWindow().getWindow().getDecorView(), type, out);
        return out;
    }

    /** A finger on the keyboard's window at a view's centre (MotionEvent action), then the clock runs on by millis. */
    public void touch(int action, View at, long millis) {
        int[] xy = new int[2];
        at.getLocationInWindow(xy);
        touch(action, xy[0] + at.getWidth() / 2, xy[1] + at.getHeight() / 2, millis);
    }

    public void touch(int action, int x, int y, long millis) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
        keyboard.getWindow().getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    private long downTime;

    private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
    }

    private static CandidateView find(View v) {
        if (v instanceof CandidateView) {
            return (CandidateView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                CandidateView c = find(((ViewGroup) v).getChildAt(i));
                if (c != null) {
                    return c;
                }
            }
        }
        return null;
    }

    /** Lets the input worker thread and the main looper run what the keys queued, the clock going on as it would. */
    public void settle() {
        for (int i = 0; i < 20; i++) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        }
    }
}
