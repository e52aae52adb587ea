package com.nordelor.keyboard.new_store.ui.setting.child.font;

import android.os.AsyncTask;

import com.android.volley.VolleyError;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.preferences.font.FontManager;
import com.nordelor.keyboard.preferences.font.FontPackLoadTask;
import com.nordelor.keyboard.preferences.font.SystemFontLoadTask;
import com.nordelor.keyboard.preferences.view.FontListAdapter;
import com.nordelor.keyboard.storeplugin.StorePluginManager;
import com.nordelor.keyboard.storeplugin.bean.PluginPackageList;
import com.nordelor.keyboard.storeplugin.data.ThemeResponseListener;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.sylario.coolkeyboard.base.mvp.BasePresenter;

/**
 * Runs the font screen's two loads, the fonts on this phone (SystemFontLoadTask) and the font
 * packs (FontPackLoadTask), one at a time, and fetches the store's online fonts, which it hands to
 * the view once no load is running.
 */
public class FontListFragmentPresenter extends BasePresenter<Object, FontListContract.ListView2> {

    /** The store page of online fonts (the smaller one on small screens), as the font shop asks. */
    private final int fontType = DebugLog.isSmallScreen() ? 108 : 332;

    private SystemFontLoadTask systemFontTask;
    private FontPackLoadTask fontPackTask;
    private FontListAdapter adapter;

    /** Keeps the list's adapter and asks the store for its online fonts. */
    public void attachAdapter(FontListAdapter adapter) {
        this.adapter = adapter;
        StorePluginManager.getInstance().init(CoolKeyboardApplication.getAppContext());
        StorePluginManager.getInstance().loadPageData(fontType, 1, 1, new ThemeResponseListener<PluginPackageList>() {
            @Override
            public void onResponse(PluginPackageList response) {
                FontManager.getInstance().loadOnlineFonts(response);
                if (getView() != null && !isRunning(systemFontTask) && !isRunning(fontPackTask)) {
                    getView().showFontList(FontManager.getInstance().getAllFonts(true));
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, 6);
    }

    public void loadSystemFonts(SystemFontLoadTask.FontLoadListener listener) {
        stopFontPackLoad();
        stopSystemFontLoad();
        systemFontTask = new SystemFontLoadTask(CoolKeyboardApplication.getAppContext());
        systemFontTask.setListener(listener);
        systemFontTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void loadFontPacks(FontPackLoadTask.FontLoadListener listener) {
        stopFontPackLoad();
        stopSystemFontLoad();
        fontPackTask = new FontPackLoadTask(CoolKeyboardApplication.getAppContext());
        fontPackTask.setListener(listener);
        fontPackTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Stops a running system font load; true when one was running. */
    public boolean stopSystemFontLoad() {
        if (!isRunning(systemFontTask)) {
            return false;
        }
        systemFontTask.cancel(true);
        systemFontTask = null;
        return true;
    }

    /** Stops a running font pack load; true when one was running. */
    public boolean stopFontPackLoad() {
        if (!isRunning(fontPackTask)) {
            return false;
        }
        fontPackTask.cancel(true);
        fontPackTask = null;
        return true;
    }

    public boolean isSystemFontLoadStopped() {
        return systemFontTask == null || systemFontTask.isCancelled();
    }

    public boolean isFontPackLoadStopped() {
        return fontPackTask == null || fontPackTask.isCancelled();
    }

    public boolean isFontPackLoadFinished() {
        return fontPackTask != null && fontPackTask.getStatus() == AsyncTask.Status.FINISHED;
    }

    private static boolean isRunning(AsyncTask<?, ?, ?> task) {
        return task != null && task.getStatus() != AsyncTask.Status.FINISHED && !task.isCancelled();
    }
}
