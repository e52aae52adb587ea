/*
 * Connects the local theme list view (MineView) to ThemeListManager. It sorts and shows the local
 * themes. It applies a theme on item click and opens a share/delete dialog on long click. It also
 * fills the "guess you like" section from an online theme response. The selected package, view and
 * position are set by onItemAction and checked later by applyTheme and onThemeChanged, so an item
 * click must come before a theme is applied that way. When the hardware keyboard is hidden, theme
 * changes are forwarded to the outer listener.
 */
package com.nordelor.keyboard.shop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.VolleyError;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.download.DownloadManager;
import com.nordelor.keyboard.shop.sticker.ShareDeleteDialog;
import com.nordelor.keyboard.statistic.ThemeStatistic;
import com.nordelor.keyboard.statistics.StatisticsReporter;
import com.nordelor.keyboard.store.KeyboardThemeBean;
import com.nordelor.keyboard.store.LocalAppDetailActivity;
import com.nordelor.keyboard.storeplugin.StorePluginManager;
import com.nordelor.keyboard.storeplugin.bean.BaseThemeBean;
import com.nordelor.keyboard.storeplugin.bean.StoreItemBean;
import com.nordelor.keyboard.storeplugin.bean.ThemeListBean;
import com.nordelor.keyboard.storeplugin.data.ThemeResponseListener;
import com.nordelor.keyboard.storeplugin.view.MineView;
import com.nordelor.keyboard.theme.ThemeManager2;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.List;

public class ThemeShopPresenter implements ThemeListManager.ThemeChangeListener, ThemeResponseListener<ThemeListBean>,
        MineView.ActionListener {

    private List<BaseThemeBean> themeBeans = new ArrayList<BaseThemeBean>();
    private ThemeListManager themeManager;
    private Context context;
    private int selectedPosition = -1;
    private String selectedPackage;
    private View selectedView;
    private MineView mineView;
    private ThemeListManager.ThemeChangeListener listener;
    private ShareDeleteDialog dialog;
    private boolean guessLikeShown;

    /**
     * Registers itself as the view's action listener at once; detach removes that link again.
     */
    public ThemeShopPresenter(Context context, MineView view, ThemeListManager.ThemeChangeListener l) {
        this.context = context;
        mineView = view;
        mineView.setActionListener(this);
        this.listener = l;

        themeManager = new ThemeListManager(context);
    }

    /**
     * Redraws with the themes kept from the last update and no store source id.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        mineView.updateThemes(themeBeans, null, themeManager);
    }

    /**
     * Null or empty input is ignored, so the earlier list stays shown. sortThemes sorts in place
     * and returns the same list, so the view receives the sorted order.
     */
    public void updateThemes(List<BaseThemeBean> themeBeans, String palyStoreSourceId) {
        if (null == themeBeans || themeBeans.isEmpty()) {
            return;
        }

        this.themeBeans = themeManager.sortThemes(themeBeans);
        mineView.updateThemes(themeBeans, palyStoreSourceId, themeManager);
    }

    public void reset() {

    }

    public void refresh() {
        mineView.refreshAdapter();
    }

    public void setThemeNew(String packageName, boolean b) {
        themeManager.setNewTheme(packageName, b);
    }

    public List<BaseThemeBean> getThemes(boolean refresh) {
        return themeManager.getThemeBeans(refresh);
    }

    /** Whether the online part of the page ("guess you like") has not come since this was made. */
    public boolean needsRefresh() {
        return !guessLikeShown;
    }

    /** Starts the page's online part again. */
    public void refreshOnline() {
        reset();
    }

    /** Scrolls the list to this theme. */
    public void locateTheme(String packageName) {
        mineView.scrollToPackage(packageName);
    }

    public void detach() {
        mineView.setActionListener(null);
    }

    @Override
    public void onThemeChanged(String packageName) {

        // The value 2 is Configuration.HARDKEYBOARDHIDDEN_YES, so the outer listener is told only
        // while no hardware keyboard is exposed.
        int configuration = context.getResources().getConfiguration().hardKeyboardHidden;
        if (configuration == 2) {
            listener.onThemeChanged(packageName);
        }

        // Only the selected item is redrawn, and only when the changed theme is the one the user
        // picked.
        if (TextUtils.equals(selectedPackage, packageName)) {
            mineView.updateItemView(selectedView, selectedPosition);
        }

        /**
         * 统计用
         */
        ThemeStatistic.sendThemeActive(1, packageName);
    }

    /**
     * Ignored unless the package matches the one picked in onItemAction. A stat of 2 makes the
     * save report carry "2" in its last field, and any other value carries "1". The theme is
     * stored as current for "theme_phone" before it is loaded, so loadTheme reads the new choice.
     */
    public void applyTheme(final int stat, final String packageName) {
        if (!TextUtils.equals(packageName, selectedPackage)) {
            return;
        }

        this.themeManager.reportThemeSave(packageName, (stat == 2));

        ThemeManager2.getInstance().setCurrentTheme(CoolKeyboardApplication.getInstance(), packageName, "theme_phone");
        ThemeManager2.getInstance().loadTheme(null, CoolKeyboardApplication.getAppContext());

        onThemeChanged(packageName);
    }

    /**
     * Unlike applyTheme, this needs no prior selection. It sets the selection afterwards and
     * refreshes the whole adapter rather than one item.
     */
    public void saveTheme(String packageName) {
        StatisticsReporter.report("i000_save", packageName, "27", 1, "-1", "3");
        ThemeManager2.getInstance().setCurrentTheme(CoolKeyboardApplication.getInstance(), packageName, "theme_phone");
        ThemeManager2.getInstance().loadTheme(null, CoolKeyboardApplication.getAppContext());

        if (context.getResources().getConfiguration().hardKeyboardHidden == 2) {
            listener.onThemeChanged(packageName);
        }
        selectedPackage = packageName;
        if (mineView != null){
            mineView.refreshAdapter();
        }
    }

    @Override
    public void onItemAction(View view, int position) {
        // Positions beyond the list are ignored, since the view can report a click after the list
        // has changed size.
        if (position >= themeBeans.size()){
            return;
        }
        BaseThemeBean themeBean = themeBeans.get(position);
        if (themeBean == null || context == null || !(context instanceof LocalAppDetailActivity)) {
            return;
        }

        themeManager.clearNewMark(themeBean.getPackageName(), view);
        // The selection has to be stored before applyTheme, which returns early unless its package
        // equals selectedPackage.
        this.selectedView = view;
        this.selectedPosition = position;
        selectedPackage = themeBean.getPackageName();
        //apply
        if (!ThemeManager2.getInstance().isCurrentTheme(context, themeBean.getPackageName())) {
            themeManager.reportThemeClick(themeBean.getPackageName(), false);

            applyTheme(-1, themeBean.getPackageName());
        } else {
            // If the clicked theme is already current, nothing is applied, and the change is only
            // announced when the hardware keyboard is hidden.
            int configuration = context.getResources().getConfiguration().hardKeyboardHidden;
            if (configuration == 2) {
                onThemeChanged(selectedPackage);
            }
        }
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        if (position >= themeBeans.size()){
            return false;
        }
        BaseThemeBean themeBean = themeBeans.get(position);
        if (themeBean == null) {
            return false;
        }
        // Assumes every bean is a KeyboardThemeBean, as ThemeListManager builds them.
        final String title = ((KeyboardThemeBean) themeBean).getTitle();
        final String packageName = themeBean.getPackageName();
        if (null != themeBean) {
            themeManager.clearNewMark(themeBean.getPackageName(), view);
        }
        // Both listeners read the dialog field to dismiss it, so it must be assigned before either
        // button can be tapped.
        dialog = ShareDeleteDialog.newInstance(new View.OnClickListener() {

            @SuppressLint("StringFormatInvalid")
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                themeManager.shareTheme(context, title, //
                        packageName, //
                        context.getString(R.string.play_keyboard_share_title_theme, title, packageName), //
                        context.getString(R.string.play_keyboard_share_context_theme, title), //
                        context.getString(R.string.Dlg_Share_Title));

                StorePluginManager.getInstance().reportEventWithExtra("local_share", packageName, "27", "1");
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                themeManager.removeZipPackage(context, packageName, false);
                DownloadManager.getInstance(context).notifyZipDelete(packageName);

                StorePluginManager.getInstance().reportEvent("local_del", packageName, "27");
            }
        });
        // The built-in theme and the theme in use cannot be deleted, so their delete button is
        // hidden.
        if (themeBean.isInternalTheme() || ThemeManager2.getInstance().isCurrentTheme(context, themeBean.getPackageName())) {
            dialog.hideDeleteButton();
        }
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                .add(dialog, "ListDialogFragement")
                .commitAllowingStateLoss();

        StorePluginManager.getInstance().reportEvent("local_long_cli", packageName, "27");

        // 已处理LongClick
        return true;
    }

    @Override
    public void onUpdateRequested() {
        reset();

        StorePluginManager.getInstance().reportEvent("yml_btn", "-1", "27");
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (null == mineView) {
            return;
        }
        // On a failed request the section is still shown, with an empty list, and guessLikeShown
        // stays false, so needsRefresh keeps returning true.
        List<StoreItemBean> beanList = new ArrayList<StoreItemBean>();
        mineView.showGuessLike(beanList);
    }

    @Override
    public void onResponse(ThemeListBean response) {
        if (null == mineView) {
            return;
        }
        // buildBeanList returns the items to display and keeps the rest in its cache.
        mineView.showGuessLike(themeManager.buildBeanList(response));
        guessLikeShown = true;
    }

    public boolean isMineEmpty() {

        return mineView.getFooterAdded();
    }
}
