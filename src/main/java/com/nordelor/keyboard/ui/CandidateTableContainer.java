/*
 * Full candidate table shown in a PopupWindow whose content is this layout. The table is a
 * ListView of candidates fed by CandidateTableAdapter, beside a left menu filled from recent
 * strings or the LeftMenuController's cached items. setController must run first, because it
 * creates the popup, finds the child views and builds the adapter; applyTheme, setCandidates or
 * updateCandidates, and setRootView (which shows the popup) follow. A candidate click commits
 * through the controller and resets the menu selection, and dismiss or closeTableMenu hide the
 * popup. The menu selection is shared through static fields here and in LeftMenuAdapter.
 */
package com.nordelor.keyboard.ui;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.nordelor.keyboard.keyboardmanage.controller.CandidateController;
import com.nordelor.keyboard.theme.ThemeResourceLoader;
import com.nordelor.keyboard.theme.ThemeScale;
import com.facilems.FtInput.CandidateItemInfo;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CandidateTableContainer extends LinearLayout implements View.OnClickListener {
    private View tableLayout;
    private PopupWindow popupWindow;
    private ListView listView;
    private CandidateTableMenuContainer menuContainer;
    private CandidateTableAdapter adapter;

    /**
     * Holds a copy made in setCandidates, not the caller's list; onClick checks click positions
     * against it.
     */
    private List<CandidateItemInfo> candidates = null;

    private CandidateController controller;
    private ThemeResourceLoader theme;
    private ArrayList<CandidateItemInfo> menuItems = new ArrayList<CandidateItemInfo>();

    /**
     * Set when a candidate is committed and cleared by the next setCandidates.
     */
    private boolean committed = false;
    /**
     * Static, so every instance sees the idle flag captured by the most recent setController;
     * updateCandidates reads it.
     */
    static boolean idle;
    /**
     * Menu selection kept by closeTableMenu and reset to -1 when a candidate is committed.
     */
    public static int savedSelection = -1;
    private CandidateTableMenuView menuView = null;

    private boolean specialInputType = false;
    /**
     * Starts at 26, is replaced by the font dimension in setController, and then by the scaled key
     * height in setCandidates.
     */
    private int textSize = 26;

    public CandidateTableContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Scrolls the candidate table to the given row. */
    public void setSelection(int index) {
        if (listView != null) {
            listView.setSelection(index);
        }
    }

    public void setController(CandidateController controller) {
        this.controller = controller;

        // The popup's content is this view itself, and it starts without a background drawable.
        popupWindow = new PopupWindow(this.controller.getContext());
        popupWindow.setBackgroundDrawable(null);

        tableLayout = findViewById(R.id.candidate_table_layout);
        // The table stays hidden until setCandidates or updateCandidates makes it visible.
        tableLayout.setVisibility(View.INVISIBLE);

        listView = (ListView) findViewById(R.id.candidate_list_view);

        menuContainer = (CandidateTableMenuContainer) findViewById(R.id.candidate_table_menu_content);
        menuContainer.bind(this.controller, this);

        menuView = (CandidateTableMenuView) menuContainer
                .findViewById(R.id.candidateTableMenuView);
        menuView.setController(this.controller);

        popupWindow.setContentView(this);

        textSize = this.controller.getContext().getResources()
                .getDimensionPixelOffset(R.dimen.candidate_table_font_size);

        candidates = new ArrayList<CandidateItemInfo>();

        adapter = new CandidateTableAdapter(this.controller.getContext());
        adapter.setOnCandidateClickListener(this);
        listView.setAdapter(adapter);

        // Both flags are captured once here, so updateCandidates does not see later changes in the
        // controller until setController runs again.
        specialInputType = this.controller.isSpecialInputType();
        idle = this.controller.isIdle();
    }

    public void applyTheme(ThemeResourceLoader theme) {
        this.theme = theme;
        // Uses the controller's background rather than the theme argument; the theme goes to the
        // menu container and the adapter.
        Drawable backgroundDrawable = this.getBackgroundDrawable();
        tableLayout.setBackgroundDrawable(backgroundDrawable);

        menuContainer.initViews();
        menuContainer.applyTheme(theme);

        adapter.setTheme(theme);
    }

    public Drawable getBackgroundDrawable() {
        return controller.getBackgroundDrawable();
    }

    public void setCandidates(ArrayList<CandidateItemInfo> candidateInfo,
                               ArrayList<String> recent) {
        if (menuItems != null) {
            menuItems.clear();
        }

        LeftMenuController menuController = controller.getMenu();
        if (menuController != null) {
            // A non-empty recent list wins; otherwise the menu adapter's cached items are shown.
            // Each string becomes a CandidateItemInfo with flags 4096.
            ArrayList<String> items = (recent != null && recent.size() > 0) ? recent
                    : menuController.getMenuAdapter().getCachedItems();

            int menuSelection = menuController.getMenuAdapter().selection;

            Iterator<String> itr = items.iterator();
            while (itr.hasNext()) {
                String item = itr.next();
                CandidateItemInfo ciu = new CandidateItemInfo();
                ciu.canitem = item;
                ciu.flags = 4096;
                menuItems.add(ciu);
            }

            // Both branches copy the menu adapter's selection, -1 included.
            if (menuSelection != -1) {
                this.menuView.selectedIndex = menuSelection;
            } else {
                this.menuView.selectedIndex = -1;
            }

            this.menuView.scrolled = true;
        }

        this.menuView.setContainer(this.menuContainer);
        this.menuView.setItems(menuItems, false, false, false);

        if (committed) {
            committed = false;
        }

        // The adapter's font size comes from the scaled key height, replacing the value set in
        // setController.
        textSize = ThemeScale.getScaledKeyHeight(controller.getContext());

        // ArrayList.clone makes a shallow copy, so the table keeps its own list while sharing the
        // item objects. A null or empty input clears the current list instead.
        if (candidateInfo != null && candidateInfo.size() > 0) {
            this.candidates = (ArrayList<CandidateItemInfo>) candidateInfo.clone();
        } else if (candidates != null) {
            candidates.clear();
        }

        adapter.setCandidates(this.candidates, textSize);
        listView.setSelection(0);
        tableLayout.setVisibility(View.VISIBLE);
    }

    public void updateCandidates(ArrayList<String> recent) {
        // With a special input type and the idle flag captured in setController, nothing is
        // updated.
        if (specialInputType && idle) {
            return;
        }
        LeftMenuController menuController = controller.getMenu();
        if (menuController != null) {
            // A pending shared selection is applied once and then cleared to -1.
            if (LeftMenuAdapter.sharedSelection != -1) {
                this.menuView.selectedIndex = LeftMenuAdapter.sharedSelection;
                this.menuView.scrolled = true;
                LeftMenuAdapter.sharedSelection = -1;
            }

            // A non-null recent list rebuilds the menu from it, and null empties the menu. The
            // candidate list itself is left as is; the adapter is only invalidated so it redraws.
            if (recent != null) {
                if (menuItems != null) {
                    if (menuItems.size() > 0) {
                        menuItems.clear();
                    }
                    Iterator<String> itr = recent.iterator();
                    while (itr.hasNext()) {
                        String item = itr.next();
                        CandidateItemInfo ciu = new CandidateItemInfo();
                        ciu.canitem = item;
                        ciu.flags = 4096;
                        menuItems.add(ciu);
                    }
                    this.menuView.setContainer(this.menuContainer);
                    this.menuView.setItems(menuItems, false, false, false);
                }
            } else {
                if (menuItems != null && menuItems.size() > 0) {
                    menuItems.clear();
                }
                this.menuView.setContainer(this.menuContainer);
                this.menuView.setItems(menuItems, false, false, false);
            }
        }

        ThemeScale.getScaledKeyHeight(controller.getContext());
        tableLayout.setVisibility(View.VISIBLE);
        adapter.notifyDataSetInvalidated();
    }

    public void setRootView(View view) {
        // Anchor position within its window. The popup is shown at that point with no gravity, as
        // wide as the anchor and as tall as the window.
        int[] yx = new int[2];
        view.getLocationInWindow(yx);

        Point size = ThemeScale.getWindowSize(controller.getContext());
        popupWindow.setWidth(view.getWidth());

        popupWindow.setHeight(size.y);
        adapter.setAvailableWidth(view.getWidth(), size.y);

        // ensure that anchor view has window token
        IBinder iBinder = view.getWindowToken();
        // Without a live window token the popup is not shown, but the adapter is still notified.
        // An exception while showing returns without notifying.
        if (iBinder != null && iBinder.isBinderAlive()) {
            try {
                popupWindow.showAtLocation(view, 0, yx[0], yx[1]);
            } catch (Throwable e) {
                return;
            }
        }

        adapter.notifyDataSetChanged();
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    @Override
    public void onClick(View viewClicked) {
        viewClicked.getId();
        // The clicked view's tag must be the adapter's ButtonTag. Its position indexes candidates,
        // and an out-of-range position skips the commit.
        CandidateTableAdapter.ButtonTag buttonTag = (CandidateTableAdapter.ButtonTag) viewClicked.getTag();
        int pos = buttonTag.position;
        if (pos >= 0 && pos < candidates.size()) {
            if (candidates.get(pos) != null) {
                CandidateView.CandidateSelection selection = new CandidateView.CandidateSelection(pos, 0);
                String text = candidates.get(pos).canitem;
                controller.selectCandidate(selection, text);
                committed = true;

                LeftMenuController menuController = controller.getMenu();
                if (menuController != null) {
                    // All three stores of the menu selection are reset, so the next table opens
                    // with nothing selected.
                    menuController.getMenuAdapter().selection = -1;
                }
                LeftMenuAdapter.sharedSelection = -1;
                CandidateTableContainer.savedSelection = -1;


                menuView.clearItemWidths();
                menuContainer.setSelectedIndex(-1);
            }
        }

        // Runs whether or not a candidate was committed.
        controller.setMode(-1);
    }

    public void dismiss() {
        // Does nothing when the popup is not showing, so both lists are kept in that case.
        if (!popupWindow.isShowing()) {
            return;
        }
        if (candidates != null) {
            candidates.clear();
        }
        tableLayout.setVisibility(View.INVISIBLE);
        if (menuView.items != null) {
            menuView.items.clear();
        }
        popupWindow.dismiss();
        if (this.adapter != null) {
            this.adapter.clearCache();
            this.adapter.notifyDataSetChanged();
        }
    }

    public void release() {
        // Detaches the background, the menu and the click listener; the popup is not dismissed
        // here.
        if (tableLayout != null) {
            tableLayout.setBackgroundDrawable(null);
        }
        if (menuContainer != null) {
            menuContainer.release();
        }
        if (adapter != null) {
            adapter.setOnCandidateClickListener(null);
        }
    }

    public void setMenuMode(int mode) {
        if (menuContainer != null) {
            menuContainer.setMenuMode(mode);
        }
    }

    public void refresh() {
        if (menuContainer != null) {
            menuContainer.updateMoreVisibility();
        }
    }

    public void updateLayout() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void closeTableMenu() {
        // 关闭候选面板并重置输入，保留左侧菜单的选中位置
        controller.resetInput();
        // The input is reset before the popup is dismissed. savedSelection is read after dismiss
        // from the menu view's index, which dismiss does not change.
        dismiss();
        if (menuItems != null) {
            menuItems.clear();
        }

        CandidateTableContainer.savedSelection =
                this.menuView.selectedIndex;

        final LeftMenuController menuController = controller
                .getMenu();
        if (menuController != null) {
            final ListView menuListView = menuController.getMenuListView();
            // Posting defers setSelection until the menu list has handled its pending work, so the
            // restored position is applied after the current layout changes.
            menuListView.post(new Runnable() {
                @Override
                public void run() {
                    if (menuController.getMenuAdapter() != null) {
                        menuListView
                                .setSelection(menuController.getMenuAdapter().selection);
                    }
                }
            });
        }
    }
}
