/*
 * Controls the keyboard's left-side menu list. It wires a ListView to LeftMenuAdapter and appends
 * a themed add-button footer that opens the left-column customization screen. Touches on the list
 * go to a gesture detector that turns horizontal flings into KeyboardFrame fling calls. Drawables
 * loaded in applyTheme are shared by the adapter and the add button's press feedback, and
 * applyAlpha later changes their transparency. Callers refresh content through setAdapterDirty and
 * updateItems, toggle the footer with updateFooterVisibility, and call destroy last, since several
 * methods then dereference cleared fields.
 */
package com.nordelor.keyboard.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.keyboardmanage.controller.KeyboardManager;
import com.nordelor.keyboard.preferences.KeyboardSettingCustomizeLeftColumnActivity;
import com.nordelor.keyboard.preferences.view.PreferenceHelper;
import com.nordelor.keyboard.theme.ThemeResourceLoader;
import com.nordelor.keyboard.theme.ThemeScale;
import com.nordelor.keyboard.ui.frame.KeyboardFrame;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 左边菜单的控制器
 */
public class LeftMenuController implements View.OnTouchListener {

    /**
     * The application context taken from the root view in the constructor; used for sizing and for
     * opening the settings activity.
     */
    private Context context;

    private View rootView;

    private KeyboardManager keyboardManager;

    private GestureDetector gestureDetector;

    private LeftMenuAdapter menuAdapter;

    private ListView listView;

    /**
     * Unpressed-state theme drawable, given to the adapter and restored on the add button after a
     * release or cancel; null until applyTheme runs.
     */
    private Drawable normalDrawable;

    /**
     * Shown on the add button while it is pressed and given to the adapter as its selected
     * background; null until applyTheme runs.
     */
    private Drawable pressedDrawable;

    private ImageButton addButton;

    private FrameLayout footerView;

    /**
     * Set through setAdapterDirty; the next updateItems call consumes it by detaching and
     * re-attaching the adapter before setting items.
     */
    private boolean adapterDirty = false;

    /**
     * Layout names for which the add footer may appear; updateFooterVisibility matches the current
     * layout name against this list by exact string equality.
     */
    private List<String> layoutNames = new ArrayList<String>();

    /**
     * @param rootView left menu's root view
     * @param keyboardManager the keyboard manager
     */
    public LeftMenuController(View rootView, KeyboardManager keyboardManager) {
        layoutNames.add("kblc_itubihua_zh");
        layoutNames.add("kblc_itupinyin_zh_cn");
        layoutNames.add("kblc_itujiandanbihua_zh");
        layoutNames.add("kblc_ituhandwrite_zh");
        layoutNames.add("kblc_itu_en");
        layoutNames.add("pad_kblc_itubihua_zh");
        layoutNames.add("pad_kblc_itupinyin_zh_cn");
        layoutNames.add("pad_kblc_itujiandanbihua_zh");
        layoutNames.add("pad_kblc_ituhandwrite_zh");
        layoutNames.add("pad_kblc_itu_en");
        layoutNames.add("pad_kblc_itubihua_zh_portrait");
        layoutNames.add("pad_kblc_itupinyin_zh_cn_portrait");
        layoutNames.add("pad_kblc_itujiandanbihua_zh_portrait");
        layoutNames.add("pad_kblc_ituhandwrite_zh_portrait");
        layoutNames.add("pad_kblc_itu_en_portrait");

        this.keyboardManager = keyboardManager;
        this.context = rootView.getContext().getApplicationContext();
        this.rootView = rootView;
        menuAdapter = new LeftMenuAdapter(context, this);
        listView = (ListView)this.rootView.findViewById(R.id.itu_leftmenu);
        // The footer is added before setAdapter is called, because on older Android versions
        // ListView rejects addFooterView once an adapter is set.
        initAddButton();
        listView.setAdapter(menuAdapter);
        initGestureDetector();
        // List touches go to onTouch, which feeds the gesture detector but never consumes the
        // event.
        listView.setOnTouchListener(this);
        this.rootView.findViewById(R.id.itu_input_view);
    }

    /**
     * 初始化 添加按钮
     */
    public void initAddButton(){
        LayoutInflater inflater = (LayoutInflater)CoolKeyboardApplication.getAppContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the footer has no layout params until they are set
        // explicitly below.
        footerView=(FrameLayout)inflater.inflate(R.layout.leftmenu_list_add_item, null);
        addButton = (ImageButton)footerView.findViewById(R.id.left_add_button);

        AbsListView.LayoutParams lp=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
        // Clears cached sizes and recomputes them from the context so the footer matches the
        // current menu width and key height.
        ThemeScale.resetCache();
        ThemeScale.initSizes(context);
        lp.width=ThemeScale.leftMenuWidth;
        lp.height= ThemeScale.leftMenuKeyHeight;
        footerView.setLayoutParams(lp);
        addButton.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Masking the action strips the pointer-index bits so multi-touch variants still
                // match these cases.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        if(addButton != null){
                            addButton.setBackgroundDrawable(pressedDrawable);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        keyboardManager.recordStatistic("kb_en_left_cli_add");
                        keyboardManager.setEntranceType(0);
                        String code = keyboardManager.getCurrentLayoutName();
                        PreferenceHelper.openActivity(LeftMenuController.this.context, KeyboardSettingCustomizeLeftColumnActivity.class.getCanonicalName(),
                                !code.contains("en"));
                        if(addButton != null){
                            addButton.setBackgroundDrawable(normalDrawable);
                        }
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        if(addButton != null){
                            addButton.setBackgroundDrawable(normalDrawable);
                        }
                        break;
                    default:
                        break;
                }
                // Returning false lets the button's own touch handling still run after the
                // background swap.
                return false;
            }});
        listView.addFooterView(footerView);
    }

    /**
     * 当前布局在列表中且布局模式为0或3时显示添加按钮,否则移除
     */
    public void updateFooterVisibility() {
        // Example: layout "kblc_itu_en" in mode 0 keeps or adds the footer, while the same layout
        // in mode 1, or any name not in layoutNames, removes it.
        String spelling = keyboardManager.getCurrentLayoutName();
        boolean isPinyinLang = keyboardManager.getLayoutMode() == 0;
        boolean isHandwritingLang = keyboardManager.getLayoutMode() == 3;
        if (!layoutNames.contains(spelling)  || !(isPinyinLang || isHandwritingLang)) {
                listView.removeFooterView(footerView);
        } else if (listView.getFooterViewsCount() == 0) {
            listView.addFooterView(footerView);
            listView.setAdapter(menuAdapter);
        }
    }

    public ListView getListView(){
        return listView;
    }

    /**
     * Loads key drawables, text colour, typeface and two text sizes from the theme and pushes them
     * to the adapter and footer; normalDrawable only receives alpha from applyAlpha once this has
     * run.
     */
    public void applyTheme(ThemeResourceLoader themeLoader){
        //ITU
        normalDrawable = themeLoader.getDrawable("itu_btn_keyboard_key_normal", "itu_btn_keyboard_key_normal", false);
        pressedDrawable = themeLoader.getDrawable("itu_btn_keyboard_key_pressed", "itu_btn_keyboard_key_pressed", false);
        menuAdapter.setNormalBackground(normalDrawable);
        menuAdapter.setSelectedBackground(pressedDrawable);

        //ADD Btn Background
        Drawable bg = themeLoader.getDrawable("key_zone", "key_zone", false);
        // The key_zone drawable serves as both the adapter's item background and the footer
        // background.
        menuAdapter.setTextColor(themeLoader.getInt("keyTextColor", "keyTextColor", false));
        menuAdapter.setItemBackground(bg);
        menuAdapter.setTypeface(themeLoader.getTypeface());
        float normalSize = themeLoader.getDimension("leftmenu_key_min_text_size");
        float maxSize = themeLoader.getDimension("leftmenu_key_max_text_size");
        menuAdapter.setShortTextSize(normalSize);
        menuAdapter.setLongTextSize(maxSize);
        footerView.setBackgroundDrawable(bg);
        addButton.setImageDrawable(themeLoader.getDrawable("left_add", "left_add", false));
        // The add button starts with this background, but its first touch replaces it with
        // pressedDrawable and later normalDrawable.
        addButton.setBackgroundDrawable(themeLoader.getDrawable("itu_btn_keyboard_key", "itu_btn_keyboard_key", false));
    }

    private void initGestureDetector() {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // This return value only changes what the detector's onTouchEvent reports, which
                // onTouch ignores.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                KeyboardFrame frame = getKeyboardFrame();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(velocityY);
                // A fling counts as horizontal only when x speed exceeds 500 pixels per second and
                // beats y speed; for instance vx=600, vy=200 calls flingRight, while vx=-300 falls
                // through.
                if(velocityX > 500 && absVelocityY < absVelocityX) {
                    return frame.flingRight(false);
                } else if(velocityX < -500 && absVelocityY < absVelocityX) {
                    return frame.flingLeft(false);
                }

                // Other fast flings above 800 on either axis report handled without any action;
                // for example vx=300, vy=900 returns true.
                return absVelocityX > 800 || absVelocityY > 800;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector's result is discarded and false returned so the ListView still scrolls and
        // handles item clicks itself.
        gestureDetector.onTouchEvent(event);
        return false;
    }

    /**
     * The keyboard manager doubles as the KeyboardFrame that receives the fling calls.
     */
    KeyboardFrame getKeyboardFrame() {
        return this.keyboardManager;
    }

    public KeyboardManager getKeyboardManager() {
        return keyboardManager;
    }

    /**
     * 设置列表显示透明度
     * @param alpha
     * @param leftMenuScale
     * @param color_pressed_bg
     */
    public void applyAlpha(int alpha,float leftMenuScale,int color_pressed_bg) {
        // The setting is converted once by ThemeScale.alphaFromPercent and the same value applied to the
        // button, footer and normal drawable backgrounds.
        int alphaValue = ThemeScale.alphaFromPercent(alpha);
        // The button and footer backgrounds may be absent, so each is checked before its alpha is
        // changed.
        if(addButton != null && addButton.getBackground() != null){
            addButton.getBackground().setAlpha(alphaValue);
        }
        if(footerView != null && footerView.getBackground() != null){
            footerView.getBackground().setAlpha(alphaValue);
        }
        // The adapter receives the raw percentage setting, not the converted alpha value.
        menuAdapter.setShadowStyle(alpha,leftMenuScale,color_pressed_bg);
        if (normalDrawable != null) {
            this.normalDrawable.setAlpha(alphaValue);
        }
        // Rebinds visible rows so the new shadow style and alpha show immediately.
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Detaches listeners and the adapter, destroys the adapter and clears each reference; calls
     * such as setVisible, refreshAdapter or updateItems, which use listView unchecked, must not
     * follow.
     */
    public void destroy() {
        if(listView != null) {
            listView.setOnTouchListener(null);
            listView.setOnItemClickListener(null);
            listView.setAdapter(null);
            listView.setBackgroundDrawable(null);
            listView = null;
        }
        if(menuAdapter != null) {
            menuAdapter.destroy();
            menuAdapter = null;
        }

        rootView = null;
        keyboardManager = null;
        context = null;
        normalDrawable = null;
        pressedDrawable = null;
        addButton = null;
        footerView = null;
    }


    /**
     * GONE rather than INVISIBLE, so a hidden menu takes no layout space.
     */
    public void setVisible(boolean b) {
        listView.setVisibility(b ?View.VISIBLE:View.GONE);
    }

    public void resetSelection() {
        if(listView!=null){
            listView.setSelection(0);
        }
        if(menuAdapter!=null){
            menuAdapter.clearSelection();
        }
        // Also resets the static selection kept in CandidateTableContainer to -1.
        CandidateTableContainer.savedSelection=-1;
    }

    public ListView getMenuListView() {
        return listView;
    }

    public LeftMenuAdapter getMenuAdapter(){
        return menuAdapter;
    }

    public boolean isKeyboardShown() {
        // True when either the main keyboard or a popup keyboard is showing.
        return keyboardManager.isMainKeyboardShown() || keyboardManager.isPopupKeyboardShown();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Re-setting the adapter makes the list rebuild its rows for the new configuration.
        listView.setAdapter(menuAdapter);
        if(footerView!=null){
            // The footer's existing params object is resized in place with sizes recomputed from
            // the context.
            ViewGroup.LayoutParams lp=footerView.getLayoutParams();
            if(lp!=null){
                ThemeScale.initSizes(context);
                lp.width=ThemeScale.leftMenuWidth;
                lp.height= ThemeScale.leftMenuKeyHeight;
            }
        }
    }

    public void refreshAdapter() {
        listView.setAdapter(menuAdapter);
    }

    public void updateItems(ArrayList<String> items) {
        // When marked dirty, the adapter is detached and re-attached once before the new items are
        // set, and the flag is cleared so later calls only pass the items along.
        if (adapterDirty){
            adapterDirty = false;
            listView.setAdapter(null);
            if (menuAdapter != null) {
                listView.setAdapter(menuAdapter);
                menuAdapter.setItems(items);
            }
        } else {
            if (menuAdapter != null) {
                menuAdapter.setItems(items);
            }
        }
    }

    public void setAdapterDirty(boolean dirty){
        adapterDirty = dirty;
    }
}
