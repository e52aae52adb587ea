/*
 * Gathers font packs from two sources and hands them to FontManager: the font assets of the listed
 * packages and the .ttf files under /system/fonts. It reads no cache and rescans everything each
 * time, then writes allPacks to the same cache file, and the count to the same TypeFontCount key,
 * that FontPackLoadTask uses. After both scans, loadPacks calls the inherited startLoad and waits
 * until isLoadDone reports true or the task is cancelled. Progress and completion run on the UI
 * thread and push installedPacks into FontManager under the shared lock.
 */
package com.nordelor.keyboard.preferences.font;

import android.content.Context;

import com.nordelor.keyboard.common.util.FileUtil;
import com.nordelor.keyboard.frame.zip.ZipManager;
import com.nordelor.keyboard.frame.zip.ZipPackageManager;
import com.nordelor.keyboard.preferences.view.TTFPack;
import com.nordelor.keyboard.theme.ThemeSettings;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class SystemFontLoadTask extends BaseFontLoadTask {

    /**
     * Guards installedPacks and allPacks, which the worker fills while progress callbacks read
     * them on the UI thread.
     */
    private Object lock = new Object();
    private ZipPackageManager packSource;
    private Context context;
    private FontLoadListener listener;
    private List<TTFPack> installedPacks;
    private List<TTFPack> allPacks;

    public SystemFontLoadTask(Context context) {
        this.context = context;
        installedPacks = new LinkedList<TTFPack>();
        allPacks = new LinkedList<TTFPack>();
        packSource = ZipManager.getInstance().getPackageManager(3);
    }

    public void setListener(FontLoadListener listener) {
        this.listener = listener;
    }

    /**
     * Runs on the UI thread and initializes FontManager before any pack is checked against the
     * current font.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        FontManager.getInstance().init(context);

        synchronized (lock) {
            installedPacks.clear();
            allPacks.clear();
        }

        if (listener != null) {
            listener.onLoadStart();
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return loadPacks(params);
    }

    @Override
    protected void onCancelled(Boolean aBoolean) {
        onLoadCancelled(aBoolean);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        onLoadFinished(aBoolean);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        onLoadProgress(values);
    }

    /**
     * 正在加载中的操作
     */
    protected Boolean loadPacks(Void... params) {

        // 核心部分，遍历并统计出真正的安装包信息
        // 1.所有asserts下字体文件;
        scanAssetPacks();

        // 2.默认字体
        List<TTFPack> defaultPacks = FontManager.getInstance().getBuiltinFonts(true);
        // Built-ins go into installedPacks only, so they reach FontManager but are neither cached
        // nor counted.
        synchronized (lock) {
            installedPacks.addAll(defaultPacks);
        }
        // 更新 Font类型
        publishProgress();

        // 3.遍历“/system/fonts”字体
        scanSystemFonts();

        // The empty loop holds the worker thread until isLoadDone reports true or the task is
        // cancelled.
        startLoad();

        while (!isLoadDone() && !isCancelled()) {

        }

        // Final publish so the UI sees packs added after the last throttled update.
        publishProgress();

        // Five plus the pack count, e.g. 3 asset fonts and 40 system fonts give 48. The cache is
        // rewritten on every non-empty run; when nothing was found it is left alone and the count
        // is 5.
        int fontCount = 5;
        if (!allPacks.isEmpty()) {
            fontCount += allPacks.size();
            FileUtil.saveObject("ttf_packs_2.19", context, allPacks);
        }

        ThemeSettings.putInt(context.getApplicationContext(), "TypeFontCount", fontCount);

        return true;
    }

    /**
     * Package names are refreshed first so newly added packages are scanned. Cancellation is
     * checked before each package and again before its packs are added.
     */
    private void scanAssetPacks() {
        // 刷新packageNames
        packSource.refreshPackageNames();
        List<String> packageNames = packSource.getPackageNames();

        if (packageNames == null || packageNames.isEmpty()) {
            return;
        }

        long lastNotifyPackTime = System.currentTimeMillis();
        for (String packageNaem : packageNames) {
            if (isCancelled()) {
                return;
            }

            // 获取Context
            Context packContext = packSource.createContext(context, packageNaem);
            if (packContext == null) {
                continue;
            }

            List<TTFPack> packs = FontManager.scanAssetFonts(
                    packContext.getAssets(),
                    packageNaem,
                    "fonts/",
                    0);

            if (packs == null || packs.isEmpty()) {
                continue;
            }

            synchronized (lock) {
                if (!isCancelled()) {
                    for (TTFPack pack : packs) {
                        synchronized (lock) {
                            FontManager fontManager = FontManager.getInstance();

                            if (!fontManager.isCurrentFont(pack)) {
                                installedPacks.add(pack);
                            }
                            allPacks.add(pack);
                        }
                    }
                }
            }

            // 每>=10ms通知一次，避免过于频繁
            if (System.currentTimeMillis() - lastNotifyPackTime >= 10) {
                // Worker-side publishes are limited to one per 10 ms of scanning; onLoadProgress
                // adds no further throttle.
                lastNotifyPackTime = System.currentTimeMillis();
                // 更新 Font类型
                publishProgress();
            }

        }

        // 更新 Font类型
        publishProgress();
    }

    private void scanSystemFonts() {
        // File.list returns null for a missing or unreadable directory, which skips the scan and
        // its final publish.
        File fontsDir = new File("/system/fonts/");
        String[] fonts = fontsDir.list();
        long lastNotifyPackTime = System.currentTimeMillis();
        if (fonts != null && fonts.length > 0) {
            for (String ttf : fonts) {
                if (isCancelled()) {
                    return;
                }

                String fontPath = "/system/fonts/" + ttf;
                File file = new File(fontPath);

                // Only regular files whose path ends in lower-case .ttf pass, e.g.
                // Roboto-Regular.ttf is kept while a .otf or .TTF file is skipped.
                if (!file.isFile() || !fontPath.endsWith(".ttf")) {
                    continue;
                }

                // Each file becomes a pack built from "system" and its full path, and is kept only
                // if FontManager reports it installed.
                TTFPack ttfPack = new TTFPack("system", fontPath);
                if (FontManager.isPackInstalled(context, ttfPack)) {
                    synchronized (lock) {
                        FontManager fontManager = FontManager.getInstance();

                        if (!fontManager.isCurrentFont(ttfPack)) {
                            installedPacks.add(ttfPack);
                        }
                        allPacks.add(ttfPack);
                    }
                }

                // 刷新时间，每个>10ms，需要唤醒通知一次
                if (System.currentTimeMillis() - lastNotifyPackTime >= 10) {
                    lastNotifyPackTime = System.currentTimeMillis();
                    // 更新 Font类型
                    publishProgress();
                }

            }

            publishProgress();
        }
    }

    /**
     * 加载结束操作
     */
    protected void onLoadFinished(Boolean bSuccess) {
        // Runs after an uncancelled load and pushes the complete list, even an empty one.
        super.onPostExecute(bSuccess);

        synchronized (lock) {
            FontManager fontManager = FontManager.getInstance();

            fontManager.addFonts(installedPacks);
        }

        if (listener != null) {
            listener.onPacksChanged();
        }

        if (listener != null) {
            listener.onLoadDone();
        }
    }

    /**
     * 正在加载中进度的操作
     */
    protected void onLoadProgress(String... values) {
        super.onProgressUpdate(values);

        synchronized (lock) {
            // An empty list skips both FontManager and the listener, so onPacksChanged does not
            // fire before any pack is found.
            if (installedPacks == null || installedPacks.isEmpty()) {
                return;
            }

            FontManager fontManager = FontManager.getInstance();
            fontManager.addFonts(installedPacks);
        }

        if (listener != null) {
            listener.onPacksChanged();
        }
    }

    /**
     * 被取消时执行
     */
    protected void onLoadCancelled(Boolean bSuccess) {
        // Cancellation replaces onLoadFinished, so FontManager gets no final list and the listener
        // gets onLoadAborted.
        super.onCancelled(bSuccess);
        if (listener != null) {
            listener.onLoadAborted();
        }
    }

    /**
     * Callbacks arrive on the UI thread: onLoadStart once, onPacksChanged on progress and at the
     * end, then onLoadDone or onLoadAborted.
     */
    public interface FontLoadListener {

        void onLoadStart();

        void onPacksChanged();

        void onLoadAborted();

        void onLoadDone();
    }

}
