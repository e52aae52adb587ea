package com.nordelor.keyboard.input;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v13.view.inputmethod.EditorInfoCompat;
import android.support.v13.view.inputmethod.InputConnectionCompat;
import android.support.v13.view.inputmethod.InputContentInfoCompat;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.TextView;

import com.facilems.FtInput.CandidateItemInfo;
import com.facilems.FtInput.FtKeymap;
import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.BaseKeyboardController;
import com.nordelor.keyboard.CoolKeyboard;
import com.nordelor.keyboard.input.controller.InputController;
import com.nordelor.keyboard.input.controller.MessageWorker;
import com.nordelor.keyboard.keyboardmanage.datamanage.LanguagePackContext;
import com.nordelor.keyboard.keyboardmanage.viewmanage.KeyboardItemViewLayout;
import com.nordelor.keyboard.keyboardmanage.viewmanage.LanguageSelector;
import com.nordelor.keyboard.ui.CandidateView;
import com.nordelor.keyboard.ui.frame.Key2;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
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
        field = new EditText(app) {
            @Override
            public void setText(CharSequence text, BufferType type) {
                super.setText(text, type);
                restartInput(this);
            }
        };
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

    /**
     * Shows the keyboard's window as the system does when the field asks for the keyboard: with the window token
     * the system gives it (once), then showWindow (which starts the input view again and lays the window out).
     */
    public void show() {
        if (keyboard.getWindow().getWindow().getAttributes().token == null) {
            ReflectionHelpers.callInstanceMethod(keyboard.getWindow(), "setToken",
                    ReflectionHelpers.ClassParameter.from(IBinder.class, new Binder()));
        }
        keyboard.showWindow(true);
        layout();
    }

    /** Lays the shown window out again, as the next frame does after its views changed (a panel opened, a tab tapped). */
    public void layout() {
        settle();
        View root = keyboard.getWindow().getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /**
     * Taps the layout of that label in the language and layout picker, opened first from the candidate bar's centre
     * button when it is not shown (it shows by itself on the first show after install only).
     */
    public void pickLayout(String label) {
        if (view(LanguageSelector.class) == null) {
            View centre = keyboard.getKeyboardController().getCandidateRootView().findViewById(R.id.topmenu_center_btn);
            touch(MotionEvent.ACTION_DOWN, centre, 50);
            touch(MotionEvent.ACTION_UP, centre, 50);
            layout();
        }
        item(view(LanguageSelector.class), label).performClick();
    }

    private static View item(View v, String text) {
        if (v instanceof KeyboardItemViewLayout) {
            TextView label = v.findViewById(R.id.keyboard_tpye_tv);
            if (label != null && text.contentEquals(label.getText())) {
                return v;
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = item(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first view of the given type in the keyboard's window (depth first). */
    public <T extends View> T view(Class<T> type) {
        return view(keyboard.getWindow().getWindow().getDecorView(), type);
    }

    private static <T extends View> T view(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T c = view(((ViewGroup) v).getChildAt(i), type);
            if (c != null) {
                return c;
            }
        }
        return null;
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

    /**
     * Puts the keyboard's window on the screen, laid out, with a window token for its popups (the
     * composing text, the candidate table, the top menu); returns its root view.
     */
    public View showWindow() {
        View decor = keyboard.getWindow().getWindow().getDecorView();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION);
        params.token = new Binder();
        ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).addView(decor, params);
        // As the system does when the window shows the candidates view.
        keyboard.onStartCandidatesView(keyboard.getCurrentInputEditorInfo(), false);
        settle();
        return decor;
    }

    /** Moves to a field of this input type (InputType's class and variation), as when the user taps another field. */
    public void field(int inputType) {
        field.setInputType(inputType);
        EditorInfo info = new EditorInfo();
        info.inputType = inputType;
        info.packageName = app.getPackageName();
        InputConnection ic = field.onCreateInputConnection(info);
        ((InputMethod) keyboard.onCreateInputMethodInterface()).startInput(ic, info);
        keyboard.onStartInputView(info, false);
        settle();
    }

    /**
     * As the system does when the app sets the field's text (TextView.setText asks InputMethodManager to restart
     * the input): the keyboard starts again on the same field, now holding the new text.
     */
    private void restartInput(EditText text) {
        EditorInfo current = keyboard.getCurrentInputEditorInfo();
        if (keyboard.getCurrentInputConnection() == null || current == null) {
            return;
        }
        EditorInfo info = new EditorInfo();
        info.packageName = current.packageName;
        InputConnection ic = text.onCreateInputConnection(info);
        ((InputMethod) keyboard.onCreateInputMethodInterface()).restartInput(ic, info);
        if (!keyboard.isInputViewShown()) {
            // the service starts the input view again itself only while its window is shown
            keyboard.onStartInputView(info, true);
        }
        settle();
    }

    /** Moves to a text field of another app (its package name), as when the user types in that app. */
    public void app(String packageName) {
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.packageName = packageName;
        InputConnection ic = field.onCreateInputConnection(info);
        info.packageName = packageName;
        ((InputMethod) keyboard.onCreateInputMethodInterface()).startInput(ic, info);
        keyboard.onStartInputView(info, false);
        settle();
    }

    /**
     * Moves to a field that takes pictures of these MIME types, as an app's field does that accepts GIFs or images
     * (its EditorInfo given them by EditorInfoCompat, its InputConnection wrapped by InputConnectionCompat); returns
     * what the field receives by commitContent.
     */
    public List<InputContentInfoCompat> contentField(String... mimeTypes) {
        List<InputContentInfoCompat> received = new ArrayList<>();
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.packageName = app.getPackageName();
        InputConnection ic = field.onCreateInputConnection(info);
        EditorInfoCompat.setContentMimeTypes(info, mimeTypes);
        ic = InputConnectionCompat.createWrapper(ic, info, (content, flags, opts) -> received.add(content));
        ((InputMethod) keyboard.onCreateInputMethodInterface()).startInput(ic, info);
        keyboard.onStartInputView(info, false);
        settle();
        return received;
    }

    /** The codes of the keys of the keyboard shown. */
    public List<Integer> keys() {
        List<Integer> out = new ArrayList<>();
        for (Key2 key : keyboard.getKeyboardManager().getKeyboardView().getCurrentKeyboardView().getKeys()) {
            out.add(key.codes[0]);
        }
        return out;
    }

    /** A finger's tap on the key of this code on the keyboard shown: down and up at its centre. */
    public void tap(int code) {
        BaseKeyboardController controller = keyboard.getKeyboardManager().getKeyboardView();
        for (Key2 key : controller.getCurrentKeyboardView().getKeys()) {
            if (key.codes[0] == code) {
                View view = controller.getMainKeyboardView();
                float x = key.x + key.width / 2f + view.getPaddingLeft();
                float y = key.y + key.height / 2f + view.getPaddingTop();
                long t = SystemClock.uptimeMillis();
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                settle();
                return;
            }
        }
        throw new AssertionError("no key " + code + " on the keyboard shown: " + keys());
    }

    /** A finger's swipe over the keyboard shown, through the centres of these keys in turn. */
    public void swipe(String keys) {
        BaseKeyboardController controller = keyboard.getKeyboardManager().getKeyboardView();
        View view = controller.getMainKeyboardView();
        long t = SystemClock.uptimeMillis();
        float lastX = -1;
        float lastY = -1;
        for (int i = 0; i < keys.length(); i++) {
            Key2 key = null;
            for (Key2 k : controller.getCurrentKeyboardView().getKeys()) {
                key = k.codes[0] == keys.charAt(i) ? k : key;
            }
            float x = key.x + key.width / 2f + view.getPaddingLeft();
            float y = key.y + key.height / 2f + view.getPaddingTop();
            for (int step = 1; i > 0 && step <= 10; step++) {
                t += 10;
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE,
                        lastX + (x - lastX) * step / 10, lastY + (y - lastY) * step / 10, 0));
            }
            if (i == 0) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            }
            lastX = x;
            lastY = y;
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, lastX, lastY, 0));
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
    private void showInputWindow() {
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
        showInputWindow();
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
            MessageWorker worker = worker();
            if (worker != null) {
                // the worker hands its results to the main looper; a loaded machine must not outrun it
                worker.waitUntilIdle(10000);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        }
    }

    private MessageWorker worker() {
        InputController controller = keyboard.getKeyboardManager().getInputController2();
        if (controller == null) {
            return null;
        }
        try {
            Field field = InputController.class.getDeclaredField("dispatcher");
            field.setAccessible(true);
            return (MessageWorker) field.get(controller);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
