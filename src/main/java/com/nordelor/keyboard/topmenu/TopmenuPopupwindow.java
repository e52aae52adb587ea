/*
 * Shows a popup menu of up to ten buttons below the keyboard's candidate area, binds a list of
 * menu items to those buttons, and runs a keyboard action for each button clicked. The view takes
 * its buttons in onFinishInflate and gets its manager, theme loader and items through setters.
 * show then lays out and binds the buttons and opens a PopupWindow; dismiss, or the window's own
 * dismiss listener, undoes this. While the menu shows, suggestions are off in KeyboardStateManager
 * and the logo button shows a store logo; on dismiss both are restored and the item list, id map
 * and button icons are cleared, so the items must be set again before the next show.
 */
package com.nordelor.keyboard.topmenu;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nordelor.keyboard.accessibility_send.AccessibilitySendHelper;
import com.nordelor.keyboard.common.util.AppUtil;
import com.nordelor.keyboard.sylario.SylarioController;
import com.nordelor.keyboard.sylario.SylarioStatistics;
import com.nordelor.keyboard.sylario.source.SylarioRepository;
import com.nordelor.keyboard.frame.AppPreferences;
import com.nordelor.keyboard.keyboardmanage.controller.KeyboardManager;
import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardStateManager;
import com.nordelor.keyboard.keyboardmanage.viewmanage.CandidateRootView;
import com.nordelor.keyboard.netprofit.typetask.TypeTaskController;
import com.nordelor.keyboard.statistic.GeneralStatistic;
import com.nordelor.keyboard.statistic.ThemeStatistic;
import com.nordelor.keyboard.statistics.StatisticsManager2;
import com.nordelor.keyboard.statistics.StatisticsReporter;
import com.nordelor.keyboard.store.logo.StoreLogoProvider;
import com.nordelor.keyboard.theme.ThemeResourceLoader;
import com.nordelor.keyboard.topmenu.data.TopmenuAnimations;
import com.nordelor.keyboard.topmenu.data.TopmenuDataType;
import com.nordelor.keyboard.topmenu.data.TopmenuItem;
import com.nordelor.keyboard.ui.RedPointController;
import com.nordelor.keyboard.ui.ResourceUtils;
import com.nordelor.keyboard.ui.frame.TopMenuButton;
import com.nordelor.keyboard.xiaomiguide.PermissionGuideHelper;
import com.sylario.coolkeyboard.base.utils.ToastUtil;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A ConstraintLayout that is itself the PopupWindow's content view and the click listener for
 * every menu button; onClick finds the item for a button through itemMap.
 */
public class TopmenuPopupwindow extends ConstraintLayout implements
        View.OnClickListener {
    private KeyboardManager keyboardManager;
    /**
     * Passed to keyboardManager.setCandidatesEnabled by the dismiss listener. dismiss(boolean)
     * sets it before closing, so a dismissal the window makes by itself reuses the last value,
     * which starts as true.
     */
    private boolean candidatesEnabled = true;
    /**
     * Copied from the theme loader; when true, isLandscapeLayout reports landscape whatever the
     * device orientation is.
     */
    private boolean padLayout = false;

    /**
     * Time of the last show in milliseconds; dismiss reports the time since then with the quit
     * stat.
     */
    private long showTime = 0;
    private Context context;
    private PopupWindow popupWindow;
    /**
     * Items in display order: item i is bound to the button at position i of buttons.
     */
    private List<TopmenuItem> menuItems = new ArrayList<>(10);
    /**
     * Maps a button's view id to its bound item. bindItem fills it, and only for visible items;
     * onClick reads it.
     */
    private SparseArray<TopmenuItem> itemMap = new SparseArray<>(10);
    private LinearLayout topmenuLayout;
    /**
     * Keyed by button resource id. SparseArray keeps keys sorted, so position i is the button with
     * the i-th smallest id, not the i-th put in onFinishInflate.
     */
    private SparseArray<TopMenuButton> buttons = new SparseArray<>(10);
    private ThemeResourceLoader themeLoader;
    /**
     * Animations cached by type, created lazily by loadAnimation and cancelled on dismiss.
     */
    private SparseArray<Animation> animations;
    private ImageButton logoButton;
    private Drawable logoDrawable;
    private Typeface typeface;
    /**
     * Horizontal padding last set by updatePadding; layoutButtons subtracts it twice from the
     * width before splitting the rest across the buttons.
     */
    private int padding;
    /**
     * Holds only the most recently posted animation starter, and that one is the only one
     * onDetachedFromWindow removes.
     */
    private Runnable pendingRunnable;
    private View guideLayout;

    public TopmenuPopupwindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The popup is not focusable and does not need the input method, so showing it does not
        // take focus from the keyboard or the editor it serves.
        popupWindow = new PopupWindow(this);
        popupWindow.setFocusable(false);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popupWindow.setAnimationStyle(R.style.topmenu_popupwindow_animation);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // logoButton stays null until the first show takes it from the root view. Here the
                // non-highlighted store logo is restored, and the theme's topmenu_logo is used
                // when the store provides none.
                if (null != logoButton) {
                    Drawable logoDrawable = StoreLogoProvider.getLogoDrawable(1, false);
                    if (null == logoDrawable) {
                        logoDrawable = themeLoader.getDrawable("topmenu_logo",
                                "topmenu_logo", false);
                    }
                    logoButton.setImageDrawable(logoDrawable);
                }
                // Candidates follow the value stored by dismiss, and suggestions are re-enabled
                // because show turned them off.
                keyboardManager.setCandidatesEnabled(candidatesEnabled);
                KeyboardStateManager.getInstance(context.getApplicationContext()).setSuggestionEnabled(true);
                // Pairs with setEnabled(true) in show.
                setEnabled(false);
                cancelAnimations();

                // This empties the same list object that was passed to setMenuItems.
                if (null != menuItems) {
                    menuItems.clear();
                }

                if (null != itemMap) {
                    itemMap.clear();
                }

                // Clears every button's icon; layoutButtons sets icons again on the next show.
                for (int i = 0; i < buttons.size(); i++) {
                    int key = buttons.keyAt(i);
                    TopMenuButton btn = buttons.get(key);
                    if (null != btn) {
                        btn.setIcon((Drawable) null);
                    }
                }
            }
        });
        try
        {
            // A condensed sans-serif face is used for button text, with the default typeface if
            // creating it throws.
            typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            typeface = Typeface.DEFAULT;
        }


    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending delayed animation so it does not run on a detached view.
        removeCallbacks(pendingRunnable);
        super.onDetachedFromWindow();
    }

    public void setThemeLoader(ThemeResourceLoader loader) {
        if (null == loader)
            return;

        this.themeLoader = loader;

        // The pad flag is read only here, so a later change in the loader needs another call.
        this.padLayout = themeLoader.isPadLayout();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each of the ten buttons gets this view as click listener and is stored by its id; a
        // missing id in the layout would throw here.
        topmenuLayout = (LinearLayout) this.findViewById(R.id.topmenu_layout);
        TopMenuButton btn = (TopMenuButton) this
                .findViewById(R.id.Button1);
        btn.setOnClickListener(this);
        buttons.put(R.id.Button1, btn);
        btn = (TopMenuButton) this
                .findViewById(R.id.Button2);
        btn.setOnClickListener(this);
        buttons.put(R.id.Button2, btn);
        btn = (TopMenuButton) this
                .findViewById(R.id.Button3);
        btn.setOnClickListener(this);
        buttons.put(R.id.Button3, btn);
        btn = (TopMenuButton) this
                .findViewById(R.id.Button4);
        btn.setOnClickListener(this);
        buttons.put(R.id.Button4, btn);
        btn = (TopMenuButton) this
                .findViewById(R.id.Button9);
        btn.setOnClickListener(this);
        buttons.put(R.id.Button9, btn);
        btn = (TopMenuButton) this
                .findViewById(R.id.Button5);
        btn.setOnClickListener(this);
        buttons.put(R.id.Button5, btn);
        btn = (TopMenuButton) this
                .findViewById(R.id.Button6);
        btn.setOnClickListener(this);
        buttons.put(R.id.Button6, btn);
        btn = (TopMenuButton) this
                .findViewById(R.id.Button7);
        btn.setOnClickListener(this);
        buttons.put(R.id.Button7, btn);
        btn = (TopMenuButton) this
                .findViewById(R.id.Button8);
        btn.setOnClickListener(this);
        buttons.put(R.id.Button8, btn);
        btn = (TopMenuButton) this
                .findViewById(R.id.Button10);
        btn.setOnClickListener(this);
        buttons.put(R.id.Button10, btn);
        // Sound effects are turned off and the condensed typeface is applied to each stored
        // button.
        for (int i = 0; i < buttons.size(); i++) {
            int key = buttons.keyAt(i);

            TopMenuButton button = buttons.get(key);
            if (null != button) {
                button.setSoundEffectsEnabled(false);
                button.setTypeface(typeface);
            }
        }
        TopmenuPopupwindow popupwindow = this;
        guideLayout = findViewById(R.id.access_guide_layout);
        // Clicking the guide opens accessibility settings; the close button hides it only until
        // the next show, where updateAccessGuide sets visibility again.
        guideLayout.setOnClickListener(popupwindow::onGuideClick);
        findViewById(R.id.access_close).setOnClickListener(popupwindow::onCloseClick);

    }

    private void onGuideClick(View v) {
        AccessibilitySendHelper.openAccessibilitySettings(getContext());
        SylarioStatistics.sendGuideActionStat("2");
    }

    private void onCloseClick(View v) {
        guideLayout.setVisibility(View.GONE);
    }

    /**
     * Scales design values to the smaller screen side and the parent height. Portrait with width
     * 1080 and height 660 gives padding 60 and vPadding 69; width 720 gives padding 40. Landscape
     * with width 1080 gives 60*1080/1920 = 33 after integer division, and height 552 gives 39.
     */
    public void updatePadding(int parentHeight) {
        int padding, vPadding;
        int width = ResourceUtils.getMinScreenSize(getContext());

        if (isLandscapeLayout()) {
            padding = 60 * width / 1920;
            vPadding = 39 * parentHeight / 552;
        } else {
            padding = 60 * width / 1080;
            vPadding = 69 * parentHeight / 660;
        }
        topmenuLayout.setPadding(padding, vPadding, padding, vPadding);
        this.padding = padding;
    }

    public void show(CandidateRootView rootView, View parent) {
        IBinder windowToken = rootView.getWindowToken();
        // Without a live window token the popup cannot be attached, so suggestions are left on and
        // nothing is shown.
        if(windowToken == null || !windowToken.isBinderAlive()) {
            KeyboardStateManager.getInstance(context.getApplicationContext()).setSuggestionEnabled(true);
            return;
        }
        // Suggestions stay off while the menu is open; the dismiss listener turns them back on.
        KeyboardStateManager.getInstance(context.getApplicationContext()).setSuggestionEnabled(false);
        showTime = System.currentTimeMillis();
        setBackgroundDrawable(keyboardManager.getPopupBackground(true));
        setEnabled(true);
        // Buttons are sized and bound before the content view is set, which also fills itemMap for
        // onClick.
        layoutButtons(parent.getHeight());
        if (null == logoButton) {
            logoButton = rootView.getLogoButton();
        }
        // The highlighted store logo replaces the current logo only when the store provides one.
        logoDrawable = StoreLogoProvider.getLogoDrawable(1, true);
        if (null != logoDrawable) {
            logoButton.setImageDrawable(logoDrawable);
        }

        // The popup is sized like parent and placed at the root view's window position, moved down
        // by the root view's height so it sits just below it.
        final int[] windowPos = new int[2];
        rootView.getLocationInWindow(windowPos);
        updateAccessGuide();
        popupWindow.setContentView(this);
        popupWindow.setWidth(parent.getWidth());
        popupWindow.setHeight(parent.getHeight());
        // The token is checked again right before showAtLocation; if it has died, suggestions are
        // turned back on.
        IBinder token = rootView.getWindowToken();
        if (token != null && token.isBinderAlive()) {
            try {
                popupWindow.showAtLocation(rootView, Gravity.NO_GRAVITY, windowPos[0], windowPos[1] + rootView.getHeight());
            } catch (Exception e) {
                return;
            }
        } else {
            KeyboardStateManager.getInstance(context.getApplicationContext()).setSuggestionEnabled(true);
        }

        keyboardManager.getUiManager().refresh();
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Does nothing unless the popup is showing. The flag is stored before popupWindow.dismiss
     * because that call runs the dismiss listener, which applies it.
     */
    public void dismiss(boolean candidatesEnabled) {
        if (isShowing()) {
            StatisticsReporter.report("store_quit",
                    Integer.valueOf("9"), "9", System.currentTimeMillis()
                            - showTime);
            this.candidatesEnabled = candidatesEnabled;
            popupWindow.dismiss();
            keyboardManager.getUiManager().refresh();
        }
    }

    @Override
    public void onClick(View view) {
        // Any candidate selection is reset before the click is handled.
        if (null != keyboardManager && keyboardManager.hasCoolKeyboard()) {
            keyboardManager.setCandidateIndex(-1);
        }
        int id = view.getId();
        boolean dismiss = true;
        boolean enableCandidates = false;
        // With an empty itemMap no item is looked up, so dismiss stays true and the menu closes
        // with candidates off.
        if (null != itemMap && itemMap.size() > 0) {
            TopmenuItem item = itemMap.get(id);
            // A button with no bound item is ignored and the menu stays open.
            if (item == null) {
                return;
            }
            // Items of type NO_CLOSED keep the menu open; the two toggle items below also keep it
            // open by resetting dismiss.
            dismiss = item.getType() != TopmenuDataType.NO_CLOSED;
            long itemId = item.getId();
            String position = String.valueOf(itemId);
            // The red point is cleared on the item and the button. It is stored as seen by item id
            // for NOMAL items, and by ad position for ADV_CM items.
            if (item.hasRedPoint()) {
                item.setRedPoint(false);
                if (view instanceof TopMenuButton) {
                    ((TopMenuButton) view).setRedPointVisibility(View.GONE);
                }
                if (item.getType() == TopmenuDataType.NOMAL) {
                    RedPointController.setRedPointShown(itemId, false);
                } else if (item.getType() == TopmenuDataType.ADV_CM) {
                    position = "topmenu_ad_position_prefix_" + item.getPosition();
                    RedPointController.setAdRedPointShown(false, item.getPosition());
                }

                if (null != keyboardManager) {
                    keyboardManager.showFloatingPanel();
                }
            }
            // Item ids are fixed: 1 themes, 2 face keyboard, 4 edit, 6 settings, 13 clipboard, 10
            // greetings, 12 URL, 14 sylario toggle, and 15 typing-task toggle.
            if (itemId == 1L) {
                // A permission guide for item 1 comes first: if PermissionGuideHelper returns a
                // dialog and a view manager exists, the dialog is shown and the method returns
                // with the menu still open.
                if (keyboardManager.getCandidateManager() != null) {
                    IBinder windowToken = keyboardManager.getCandidateManager().getWindowToken();
                    Dialog dialog = PermissionGuideHelper.show(context, windowToken, 1);
                    if (dialog != null) {
                        if (keyboardManager.getViewManager() != null) {
                            keyboardManager.getViewManager().showDialog(dialog, windowToken);
                            return;
                        }
                    }
                }
                // The theme red point is cleared, then the flag matching its type (local or
                // server) is cleared and reported.
                RedPointController.clearThemeRedPoint(getContext());

                RedPointController.RedPointType t = RedPointController.getThemeRedPointType();
                if (t == RedPointController.RedPointType.LOCAL) {
                    AppPreferences.getInstance().setBooleanSafe("key_topmenu_theme_new_flag_local", false);
                    RedPointController.reportLocal("1", "click", String.valueOf(6));
                } else if (t == RedPointController.RedPointType.SERVER) {
                    RedPointController.clearThemeRedPoint(context);
                    RedPointController.reportServer("1", "click", String.valueOf(5));
                }
                keyboardManager.switchMode(1, 4);
                ThemeStatistic.sendThemeEnter(3);
                GeneralStatistic.sendMenuAction(0);
            } else if (itemId == 2L) {
                RedPointController.RedPointType t = RedPointController.getFaceRedPointType();
                if (t == RedPointController.RedPointType.LOCAL) {
                    AppPreferences.getInstance().setBooleanSafe("KEY_FACEKEYOBARD_ADD_MORE", false);
                    RedPointController.reportLocal("2", "click", String.valueOf(6));
                } else if (t == RedPointController.RedPointType.SERVER) {
                    RedPointController.reportServer("2", "click", String.valueOf(6));
                }

                // Toggles the keyboard and asks dismiss to re-enable candidates.
                keyboardManager.toggleKeyboard();
                enableCandidates = true;
                GeneralStatistic.sendEmojiAction(2);
                GeneralStatistic.sendMenuAction(1);
            } else if (itemId == 4L) {
                // Closes the panel and sends the enter action; candidates are re-enabled on
                // dismiss.
                keyboardManager.switchPanel(false);
                keyboardManager.sendEnterAction();
                enableCandidates = true;
                logStat("edit");
                GeneralStatistic.sendMenuAction(2);
            } else if (itemId == 6L) {
                // Same permission-guide step as item 1, with guide type 6; if no dialog is shown,
                // the settings panel opens.
                if (keyboardManager.getInputView() != null) {
                    IBinder windowToken = keyboardManager.getCandidateManager().getWindowToken();
                    Dialog dialog = PermissionGuideHelper.show(context, windowToken, 6);
                    if (dialog != null) {
                        if (keyboardManager.getViewManager() != null) {
                            keyboardManager.getViewManager().showDialog(dialog, windowToken);
                            return;
                        }
                    }
                }
                keyboardManager.switchPanel(2);
                logStat("more");
                ThemeStatistic.sendEnterSettings(2);
                GeneralStatistic.sendMenuAction(4);
            } else if (itemId == 13L) {
                // The face panel is closed before the clipboard is shown, and the clipboard's red
                // point is stored as seen.
                keyboardManager.closeFacePanel();
                keyboardManager.showClipboard();
                RedPointController.setRedPointShown(itemId, false);
                logStat("clipboard_click");
                GeneralStatistic.sendMenuAction(3);
            } else if (itemId == 10L) {
                keyboardManager.showGreetings();
                logStat("msg_ent_click");
            } else if (itemId == 9L) {
                // do nothing
            } else if (itemId == 12L) {
                AppUtil.openUrl(context, item.getUrl());
                StatisticsManager2.getInstance().sendStat("theme_recommend", "-1", item.getTag(), "-1");
            } else if (itemId == 14L) {
                // The toggle changes only when getSylarioManager().isQqApp() is true; otherwise a
                // toast explains where it works. In both cases the menu stays open.
                if (!keyboardManager.getSylarioManager().isQqApp()) {
                    ToastUtil.show(context.getString(R.string.sylario_target_app_tips));
                } else {
                    boolean isOn = !item.isOn();
                    item.setOn(isOn);
                    if (view.getParent() != null && view.getParent().getParent() != null) {
                        // The switcher state is set on the ancestor three levels above the clicked
                        // view, and only if that ancestor is a TopMenuButton.
                        ViewParent parent = view.getParent().getParent().getParent();
                        if (parent instanceof TopMenuButton) {
                            ((TopMenuButton) parent).setSwitcherSelected(item.isOn());
                        }
                    }
                    // Turning sylario off also hides a bar that is already visible.
                    if (!item.isOn() && keyboardManager.getSylarioManager().isBarShown()) {
                        keyboardManager.getSylarioManager().hideBar();
                    }
                    // The new state is saved through SylarioRepository, which updateAccessGuide
                    // reads on the next show.
                    SylarioRepository.setSylarioEnabled(item.isOn());
                }
                GeneralStatistic.sendMenuAction(5);
                dismiss = false;
            } else if (itemId == 15L) {
                // Flips the typing-task state, shows or hides the type bar to match, and saves it
                // in TypeTaskController; the menu stays open.
                boolean isOn = !item.isOn();
                item.setOn(isOn);
                if (view.getParent() != null && view.getParent().getParent() != null) {
                    ViewParent parent = view.getParent().getParent().getParent();
                    if (parent instanceof TopMenuButton) {
                        ((TopMenuButton) parent).setSwitcherSelected(item.isOn());
                    }
                }
                if (item.isOn()) {
                    keyboardManager.getNetProfitTask().showTypeBar();
                } else {
                    keyboardManager.getNetProfitTask().hideTypeBar();
                }
                TypeTaskController.Companion.setTypeFunctionOpen(item.isOn());
                dismiss = false;
            }
        }
        // Only items 2 and 4 set enableCandidates, so every other closing click dismisses with
        // candidates off.
        if (dismiss) {
            dismiss(enableCandidates);
        }
    }

    /**
     * Splits the width left after padding among the buttons of a row: half the buttons per row in
     * landscape, one fewer in portrait. With ten buttons, portrait, width 1080 and padding 60,
     * each button is (1080-120)/4 = 240 wide. In landscape with padding 33 it is (1080-66)/5 =
     * 202.
     */
    private void layoutButtons(int parentHeight) {
        updatePadding(parentHeight);
        int key;
        int count = buttons.size();
        int btnWidth;
        int width;
        int minWidth;

        width = ResourceUtils.getMinScreenSize(getContext());

        if (isLandscapeLayout())
            minWidth = count / 2;
        else
            minWidth = count / 2 - 1;

        btnWidth = (width - padding * 2) / minWidth;
        int validItems = menuItems.size();
        // The loop runs only when there are no more items than buttons; with more items, no button
        // is resized or bound.
        for (int i = 0; i < count && validItems <= count; i++) {
            key = buttons.keyAt(i);
            TopMenuButton btn = buttons.get(key);
            if (btn != null) {
                btn.resize(btnWidth);
                // The first validItems buttons get items and the remaining ones are hidden.
                if (i < validItems) {
                    bindItem(btn, i);
                } else {
                    hideItem(btn, i, validItems);
                }
            }
        }
    }

    public void setKeyboardManager(KeyboardManager keyboardManager) {
        this.keyboardManager = keyboardManager;
    }

    /**
     * Stores the list as given and clears the old id map; the map is filled again at the next
     * show.
     */
    public void setMenuItems(List<TopmenuItem> items) {
        menuItems = items;
        itemMap.clear();
    }

    public boolean isLandscapeLayout() {
        Resources resources = context.getResources();
        return padLayout || Configuration.ORIENTATION_LANDSCAPE == resources.getConfiguration().orientation;
    }

    private void logStat(String id) {
        StatisticsManager2.getInstance().sendStat(id);
    }

    /**
     * Starts the animation for type 2, 3 or 4 on the button at index, creating it once and then
     * reusing the cached instance; other types start nothing. An index past the button count is
     * ignored.
     */
    private void loadAnimation(int index, int aniType) {
        if (index < buttons.size()) {
            Animation ani = null;
            if (null != animations)
                ani = animations.get(aniType);

            if (null == ani) {
                if (aniType == 2) {
                    ani = TopmenuAnimations.createAnimation2();
                } else if (aniType == 3) {
                    ani = TopmenuAnimations.createAnimation3();
                } else if (aniType == 4) {
                    ani = TopmenuAnimations.createAnimation4();
                }
                if (null != ani) {
                    if (null == animations)
                        animations = new SparseArray<>(3);

                    animations.put(aniType, ani);

                    int key = buttons.keyAt(index);
                    TopMenuButton btn = buttons.get(key);
                    if (null != btn)
                        btn.startAnim(ani);
                }
            } else {
                int key = buttons.keyAt(index);
                TopMenuButton btn = buttons.get(key);
                if (null != btn)
                    btn.startAnim(ani);
            }
        }
    }

    /**
     * Binds item index to btn only when the item is visible; an invisible item's button is set
     * GONE and kept out of itemMap, so clicks on it are ignored.
     */
    private void bindItem(TopMenuButton btn, int index) {
        final int position = index;
        final TopmenuItem item = menuItems.get(position);
        if (item.isVisible()) {
            itemMap.put(btn.getId(), item);
            btn.setIcon(item.getIcon());
            // A non-empty label is shown with the icon; otherwise the label icon is used instead
            // of the text.
            if (!TextUtils.isEmpty(item.getLabel())) {
                btn.setLabelAndIcon(item.getLabel());
            } else {
                btn.setIcon(item.getLabelIcon());
            }
            btn.setEnabled(true);
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(this);
            long itemId = item.getId();
            if (itemId == 10L) {
                logStat("msg_ent_f000");
            }
            if (itemId == 12L) {
                btn.applyThemeSize();
            }
            // A red point on the theme item (1) or face item (2) also reports a show event
            // matching its red point type.
            if (item.hasRedPoint()) {
                btn.setRedPointVisibility(View.VISIBLE);
                if (itemId == 1L || itemId == 2L) {
                    if (itemId == 1L) {
                        RedPointController.RedPointType t = RedPointController.getThemeRedPointType();
                        if (t == RedPointController.RedPointType.LOCAL) {
                            RedPointController.reportLocal("1", "show", String.valueOf(6));
                        } else if (t == RedPointController.RedPointType.SERVER) {
                            RedPointController.reportServer("1", "show", String.valueOf(5));
                        }
                    } else if (itemId == 2L) {
                        RedPointController.RedPointType t = RedPointController.getFaceRedPointType();
                        if (t == RedPointController.RedPointType.LOCAL) {
                            RedPointController.reportLocal("2", "show", String.valueOf(6));
                        } else if (t == RedPointController.RedPointType.SERVER) {
                            RedPointController.reportServer("2", "show", String.valueOf(6));
                        }
                    }
                }
            }
            // Toggle items show their switcher set to the item's current state, which onClick
            // later flips.
            if (item.hasSwitcher()) {
                btn.setSwitcherVisibility(VISIBLE);
                btn.setSwitcherSelected(item.isOn());
            }
            if (item.hasNotFold()) {
                btn.setNotFoldVisibility(View.VISIBLE);
            }

            // An animation type of -1 means no animation.
            if (item.getAnimationType() == -1)
                return;

            // Each bound item with an animation replaces pendingRunnable, and its animation starts
            // 250 ms later.
            pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    loadAnimation(position, item.getAnimationType());
                }
            };

            postDelayed(pendingRunnable, 250);

        } else {
            btn.setVisibility(View.GONE);
        }
    }

    /**
     * In landscape every unused button keeps its space, empty and disabled. In portrait only the
     * slot right after the last item is GONE: with 7 items, button 7 is GONE and buttons 8 and 9
     * are INVISIBLE.
     */
    private void hideItem(TopMenuButton btn, int index, int validItems) {
        if (isLandscapeLayout() || index != validItems) {
            btn.setText("");
            btn.setIcon((Drawable) null);
            btn.setEnabled(false);
            btn.setVisibility(View.INVISIBLE);
        } else {
            btn.setVisibility(View.GONE);
        }
    }

    /**
     * Cancels every cached animation; the cache stays for reuse on the next show.
     */
    @SuppressLint("NewApi")
    private void cancelAnimations() {
        if (null == animations)
            return;

        if (Build.VERSION.SDK_INT >= 8) {
            Animation ani;
            for (int i = 0; i < animations.size(); i++) {
                ani = animations.valueAt(i);
                if (null != ani)
                    ani.cancel();
            }
        }
    }

    /**
     * The guide shows only when sylario is enabled, the current editor is a chat editor, and
     * accessibility sending is off. The fail stat is sent each time it is shown.
     */
    private void updateAccessGuide() {
        boolean pkgSylarioEnabled = SylarioRepository.isSylarioEnabled();
        boolean show = pkgSylarioEnabled && SylarioController.getInstance().isChatEditor()
                && !AccessibilitySendHelper.isAccessibilityEnabled(getContext());
        guideLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        // The guide texts are set again on each show, whether or not the guide is visible.
        TextView tv = guideLayout.findViewById(R.id.access_describe);
        tv.setText(R.string.access_guide_text);
        tv = guideLayout.findViewById(R.id.access_go);
        tv.setText(R.string.access_guide_confirm);

        if (show) { // 斗图引导内容展示
            SylarioStatistics.sendGuideFailStat("2");
        }
    }
}
