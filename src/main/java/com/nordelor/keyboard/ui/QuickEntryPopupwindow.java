/*
 * Runs a vertical popup of three quick-entry buttons that opens when an anchor button is held, and
 * stores which entry the user slides to for that button's side. The owner forwards the anchor's
 * touches to onTouch: a down posts show after 200 ms, moves map the finger's y to a button through
 * selectButton, and an up or cancel while the popup is showing commits the choice to
 * SharedPreferences, the anchor icon and the listener. show rotates the display order so the
 * side's saved entry comes first, styles each button from the theme through drawableCache, and
 * places the PopupWindow over the anchor. setTheme, setController and an anchor from onTouch must
 * all be in place before show runs.
 */
package com.nordelor.keyboard.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.nordelor.keyboard.keyboardmanage.controller.CandidateController;
import com.nordelor.keyboard.statistics.StatisticsManager2;
import com.nordelor.keyboard.theme.ThemeResourceLoader;
import com.nordelor.keyboard.theme.ThemeScale;
import com.nordelor.keyboard.topmenu.TopmenuPopupwindow;
import com.lezhuan.luckykeyboard.R;

import java.util.HashMap;
import java.util.Map;

public class QuickEntryPopupwindow extends LinearLayout {

    /**
     * Number of buttons shown; the name arrays below are indexed by entry numbers 0 to 2.
     */
    public static int entryCount = 3;
    /**
     * Identity order; rotateOrder returns this same array for a start entry of 0, so callers share
     * it.
     */
    public static final int[] defaultOrder = new int[]{0, 1, 2};
    public static final String[] normalIconNames =
            new String[] {"topmenu_edit", "quickentry_face", "quickentry_theme"};
    public static final String[] highIconNames =
            new String[] {"topmenu_edit_high", "quickentry_face_high", "quickentry_theme_high"};
    public static final String[] selectorNames =
            new String[] {"quickentry_edit_selector", "quickentry_face_selector",
                    "quickentry_theme_selector"};

    /**
     * Button whose touches opened the popup; set in onTouch and used by show and commitSelection.
     */
    public ImageButton anchorButton;
    ThemeResourceLoader theme;

    /**
     * 0 selects the left side's stored entry, any other value the right side's.
     */
    public int currentSide;//当前按键的左右边
    /**
     * Drawables keyed by resource name; cleared by setTheme so the next lookup loads from the new
     * theme.
     */
    public Map<String, Drawable> drawableCache = new HashMap<String, Drawable>();
    /**
     * currentOrder[i] is the entry number shown in button i.
     */
    public int[] currentOrder = defaultOrder;//当前的Display order
    private android.content.Context context;
    private int leftEntry = 2;//左边默认的快捷按键item
    private int rightEntry = 1;//右边默认的快捷按键

    private QuickEntryListener listener;
    private CandidateController controller;

    private ImageButton editButton;
    private ImageButton faceButton;
    private ImageButton themeButton;
    private ImageButton extraButton;
    private PopupWindow popupWindow;
    private ImageButton[] buttons;

    /**
     * Index into buttons of the highlighted one, -1 before any selection.
     */
    private int selectedIndex = -1;

    public float density;//手机dpi比率
    /**
     * 5 dp, converted to pixels in the constructor.
     */
    public float cornerRadius = 5;

    public QuickEntryPopupwindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Transparent, non-focusable popup wrapping this layout; when it is dismissed, the
        // controller refreshes the candidate view.
        popupWindow = new PopupWindow(this);
        popupWindow.setWindowLayoutMode(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(false);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popupWindow.setAnimationStyle(R.style.QuickEntryAnimation);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (controller != null)
                    controller.updateCandidateView(false, 0);
            }
        });

        density = getResources().getDisplayMetrics().density;//手机dpi比率;
        cornerRadius *= density;

        // Read from preferences, with 2 for the left side and 1 for the right as defaults.
        leftEntry = getLeftEntryIndex(context);
        rightEntry = getRightEntryIndex(context);
    }

    public void setTheme(ThemeResourceLoader theme) {
        this.theme = theme;
        if (drawableCache != null)
            drawableCache.clear();
    }

    public void setListener(QuickEntryListener listener) {
        this.listener = listener;
    }

    public void setController(CandidateController controller) {
        this.controller = controller;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        editButton = (ImageButton)findViewById(R.id.imageButton1);
        faceButton = (ImageButton)findViewById(R.id.imageButton2);
        themeButton = (ImageButton)findViewById(R.id.imageButton3);
        // buttons[i] follows the layout order; show and selectButton use only the first entryCount
        // slots.
        buttons = new ImageButton[] {editButton, faceButton, themeButton, extraButton};
    }

    /**
     * Needs a prior selectButton call, as selectedIndex -1 is no valid array index; saves the
     * chosen entry for currentSide, updates the anchor's icon and tells the listener.
     */
    public void commitSelection() {
        saveEntry(context, currentSide, currentOrder[selectedIndex]);
        updateButtonIcon(anchorButton, currentOrder[selectedIndex]);
        if (listener != null)
            listener.onEntrySelected(anchorButton.getId(), currentOrder[selectedIndex]);
    }

    /**
     * Rotates order right so that the entry numbered leftEntry lands at index 0. With 3 entries
     * and leftEntry 2, start is 1 and {0,1,2} becomes {2,0,1}; leftEntry 1 gives {1,2,0}. A
     * negative value uses its magnitude as the start.
     */
    public int[] rotateOrder(int[] order, int leftEntry)
    {
        if (leftEntry == 0)
            return defaultOrder;

        int[] newOrder = new int[entryCount];

        int start = leftEntry < 0 ? 0 - leftEntry : entryCount - (leftEntry - 0);
        for (int i = 0; i < entryCount; i++) {
            int next = i + start;
            if (next >= entryCount)
                next -= entryCount;
            newOrder[next] = order[i];
        }
        return newOrder;
    }

    public void selectButton(int index) {
        // Out-of-range indexes, such as those from a finger past the last button, are ignored and
        // keep the current selection.
        if (index < 0 || index > entryCount - 1)
            return;

        // Returns the previously selected button to its enabled background state and normal icon
        // before the new one is highlighted.
        if (selectedIndex != -1 && index != selectedIndex) {
            buttons[selectedIndex].getBackground().setState(View.ENABLED_STATE_SET);
            String name = normalIconNames[currentOrder[selectedIndex]];
            Drawable drawable = drawableCache.get(name);
            if (drawable == null) {
                drawable = theme.getDrawable(name, name, false);
                drawableCache.put(name, drawable);
            }
            buttons[selectedIndex].setImageDrawable(drawable);
        }

        buttons[index].getBackground().setState(View.SELECTED_STATE_SET);
        String name = highIconNames[currentOrder[index]];
        Drawable drawable = drawableCache.get(name);
        if (drawable == null) {
            // The highlighted icon is requested with the normal icon name as the second argument.
            drawable = theme.getDrawable(name,
                    normalIconNames[currentOrder[index]], true);
            drawableCache.put(name, drawable);
        }
        buttons[index].setImageDrawable(drawable);

        // Only a real change of selection while the popup is visible reloads the keyboard.
        if (isPopupShowing() && selectedIndex != index)
            controller.reloadKeyboard();

        // Updated last so the checks above compare against the previous selection.
        selectedIndex = index;
    }

    public int touchedIndex; // 触摸的是左侧按钮还是右侧按钮;

    public void show(int side) {
        if (anchorButton == null)
            return;

        //快捷按键展现时隐藏顶部菜单;
        dismissTopmenu();

        currentSide = side;

        // Starting from the side's saved entry puts it in the first button, which selectButton(0)
        // then highlights.
        int startEntry = currentSide == 0 ? getLeftEntryIndex(context) : getRightEntryIndex(context);
        currentOrder = rotateOrder(defaultOrder, startEntry);

        // Each button is the anchor height less the corner radius plus one; e.g. 120 px at density
        // 3, a radius of 15, gives 106.
        int desHeight = (int) (anchorButton.getHeight() - cornerRadius + 1);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(anchorButton.getWidth(), desHeight);
        for (int i = 0; i < entryCount; i++) {

            String name = normalIconNames[currentOrder[i]];
            Drawable drawable = drawableCache.get(name);
            if (drawable == null) {
                drawable = theme.getDrawable(name, name, false);
                drawableCache.put(name, drawable);
            }
            buttons[i].setImageDrawable(drawable);
            buttons[i].setScaleType(ImageView.ScaleType.CENTER);

            // The last button gets corner backgrounds and the others plain ones; both switch
            // between the enabled and selected states that selectButton sets.
            if (i == entryCount - 1) {
                Drawable normalCornerDrawable = theme.getDrawable(
                        "quickentry_normal_cornerbtn", "quickentry_normal_cornerbtn", false);
                Drawable lightCornerDrawable = theme.getDrawable(
                        "quickentry_light_cornerbtn", "quickentry_light_cornerbtn", false);
                StateListDrawable cornerDrawable = new StateListDrawable(); // 默认底色
                cornerDrawable.addState(View.ENABLED_STATE_SET, normalCornerDrawable);
                cornerDrawable.addState(View.SELECTED_STATE_SET, lightCornerDrawable);
                buttons[i].setBackgroundDrawable(cornerDrawable);
            } else {
                Drawable normalDrawable = theme.getDrawable(
                        "quickentry_normal_btn", "quickentry_normal_btn", false);
                Drawable lightDrawable = theme.getDrawable(
                        "quickentry_light_btn", "quickentry_light_btn", false);
                StateListDrawable sdrawable = new StateListDrawable(); // 默认底色
                sdrawable.addState(View.ENABLED_STATE_SET, normalDrawable);
                sdrawable.addState(View.SELECTED_STATE_SET, lightDrawable);
                buttons[i].setBackgroundDrawable(sdrawable);
            }
            // Tags each button with the entry number it shows.
            buttons[i].setTag(defaultOrder[currentOrder[i]]);
            updateViewLayout(buttons[i], params);
        }

        startLayoutAnimation();

        int[] location = new int[2];
        anchorButton.getLocationInWindow(location);

        popupWindow.setContentView(this);
        popupWindow.setWidth(anchorButton.getWidth());
        popupWindow.setHeight(entryCount * desHeight); // 一个item的高度*数量
        IBinder windowToken = anchorButton.getWindowToken();

        //超过了窗口高度时,弹出窗口上移
        final Point rect = ThemeScale.getWindowSize(controller.getContext());
        // Dismissed first so showAtLocation is never called on a popup that is already showing;
        // the popup is shown only while the anchor's window token is alive.
        popupWindow.dismiss();
        if (windowToken != null && windowToken.isBinderAlive()) {
            // When the total height is not below the window height, the popup is raised by the
            // excess; e.g. 3 × 106 = 318 in a 300 px window raises it by 18.
            if (rect.y > entryCount * desHeight)
                popupWindow.showAtLocation(anchorButton, Gravity.NO_GRAVITY,
                        location[0], (int) (location[1] + cornerRadius / 2));
            else
                popupWindow.showAtLocation(anchorButton, Gravity.NO_GRAVITY,
                        location[0], (int) (location[1] + cornerRadius / 2) - (desHeight * entryCount - rect.y));
        }

        // Highlights the first button now and again 10 ms later through delayHandler.
        selectButton(0);
        updateViewLayout(buttons[0], params);

        delayHandler.sendEmptyMessageDelayed(1, 10);
    }

    Handler delayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 is the delayed re-selection posted by show.
            if (msg != null && msg.what == 1) {
                selectButton(0);
            }
        }
    };

    public boolean isPopupShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Hides the top menu so it and this popup are not on screen together.
     */
    private void dismissTopmenu() {
        if (controller != null) {
            TopmenuPopupwindow popup = controller.getTopMenuPopup();
            if (popup != null)
                popup.dismiss(true);
        }
    }

    public void dismiss() {
        if (isPopupShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Dismisses and drops the popup, then clears the cache, context and child views; afterward
     * isPopupShowing returns false.
     */
    public void release() {
        if (popupWindow != null) {
            popupWindow.setContentView(null);
            if (popupWindow.isShowing())
                popupWindow.dismiss();
            popupWindow = null;
        }

        if (drawableCache != null)
            drawableCache.clear();
        context = null;
        removeAllViews();
    }

    /**
     * Entry numbers are stored per side, the left defaulting to 2 and the right to 1; the save
     * methods use commit, which writes synchronously.
     */
    public static int getLeftEntryIndex(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt("key_left_quickentery_new", 2);
    }

    public static void saveLeftEntryIndex(Context context,int index) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putInt("key_left_quickentery_new", index). commit();
    }

    public static int getRightEntryIndex(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt("key_right_quickentery_new", 1);
    }

    public static void saveRightEntryIndex(Context context,int index) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putInt("key_right_quickentery_new", index). commit();
    }

    /**
     * Side 0 writes the left preference and field, any other side the right ones.
     */
    public void saveEntry(Context context, int side, int entry)
    {
        if (side == 0)
        {
            QuickEntryPopupwindow.saveLeftEntryIndex(context, entry);
            setLeftEntry(entry);
        }
        else
        {
            QuickEntryPopupwindow.saveRightEntryIndex(context, entry);
            setRightEntry(entry);
        }
    }

    /**
     * Sets the anchor's icon to the selector drawable of entry index, cached under the selector
     * name.
     */
    public void updateButtonIcon(ImageButton imageButton, int index)
    {
        if (imageButton != null)
        {
            String selectorName = selectorNames[index];
            Drawable drawable = drawableCache.get(selectorName);
            if (drawable == null) {
                drawable = theme.getDrawable(selectorName, normalIconNames[index], true);
                drawableCache.put(selectorName, drawable);
            }
            imageButton.setImageDrawable(drawable);
        }
    }

    public int getLeftEntry() {
        // Falls back to the default 2 when the stored value lies outside the entry range.
        return leftEntry >= 0 && leftEntry < selectorNames.length ? leftEntry : 2;
    }

    public void setLeftEntry(int leftEntry) {
        this.leftEntry = leftEntry;
    }

    public int getRightEntry() {
        return rightEntry >= 0 && rightEntry < selectorNames.length ? rightEntry : 1;
    }

    public void setRightEntry(int rightEntry) {
        this.rightEntry = rightEntry;
    }


    private Handler longPressHandler = new Handler();
    /**
     * Opens the popup for the side in touchedIndex; posted on down and removed on up or cancel, so
     * a press shorter than 200 ms never opens it.
     */
    Runnable longPressTask = new Runnable() {
        @Override
        public void run() {
            QuickEntryPopupwindow.this.show(touchedIndex);
        }
    };

    /**
     * Returns true only when an up or cancel ends a visible popup, consuming it; in every other
     * case the button keeps its normal handling.
     */
    public boolean onTouch(MotionEvent event, View v, int index) {
        anchorButton = (ImageButton)v;
        touchedIndex = index;

        final Point rect = ThemeScale.getWindowSize(controller.getContext());
        double len = (double)v.getHeight() * 6.5;
        // When the window is shorter than 6.5 button heights, each slot counts as 0.8 of a button
        // height, so a shorter slide reaches later entries.
        double w = rect.y < len ? 0.8 : 1.0;

        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                longPressHandler.postDelayed(longPressTask, 200);
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: // cancel操作也算上行,但前不接收后续的move/down操作
                longPressHandler.removeCallbacks(longPressTask);
                if (isPopupShowing()) {
                    logLongPress();
                    // A synthetic cancel is sent to the button so the release is not handled as a
                    // click.
                    v.onTouchEvent(MotionEvent.obtain(event.getDownTime(),
                            event.getEventTime(),
                            MotionEvent.ACTION_CANCEL, event.getX(), event.getY(), event.getMetaState()));//防止后续的move/down
                    commitSelection();
                    dismiss();
                    return true;
                } else { // not showing, let button handle click.
                    return false;
                }
            case MotionEvent.ACTION_MOVE:
                // The index is the offset from the view's top divided by the slot height,
                // truncated toward zero; e.g. height 100, w 1.0 and offset 250 give 2, while w 0.8
                // gives 3, which selectButton ignores.
                selectButton((int)((double)(y - v.getTop()) / ((double)v.getHeight() * w)));
                break;
        }
        return false;
    }

    private void logLongPress()
    {
        // Statistics are recorded only for sides 0 and 1.
        if (touchedIndex == 0)
            StatisticsManager2.getInstance().record("long_left");
        else if (touchedIndex == 1)
            StatisticsManager2.getInstance().record("long_right");
    }

    public int getTouchedIndex() {
        return touchedIndex;
    }

    public interface QuickEntryListener {
        void onEntrySelected(int id, int index);
    }
}
