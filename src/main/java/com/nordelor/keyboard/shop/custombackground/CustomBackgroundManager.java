/*
 * Downloads, caches and applies custom keyboard backgrounds, each made of a portrait image and a
 * landscape image. startDownload queues two Volley FileDownloadRequests per item and records a
 * DownloadState under the item's id. Each success or error callback sets one of the state's two
 * flags. When both are set, tryFinish calls applyBackground, which applies the item from the
 * cached files. If only the landscape file is missing, it builds that file from the portrait image
 * on a handler thread and applies it through handleMessage. The selected id and a weak reference
 * to the active list item view decide which view shows progress and which shows the chosen mark.
 */
package com.nordelor.keyboard.shop.custombackground;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.MainThread;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.avataremoji.BitmapLoader;
import com.nordelor.keyboard.common.util.BitmapUtils;
import com.nordelor.keyboard.common.util.ThreadManager;
import com.nordelor.keyboard.shop.custombackground.bean.BackgroundItem;
import com.nordelor.keyboard.shop.custombackground.download.FileDownloadRequest;
import com.nordelor.keyboard.shop.custombackground.view.BackgroundItemView;
import com.nordelor.keyboard.statistic.ThemeStatistic;
import com.nordelor.keyboard.storeplugin.data.SoundStorePaths;
import com.nordelor.keyboard.storeplugin.data.StoreConfig;
import com.nordelor.keyboard.theme.ThemeLayout;
import com.nordelor.keyboard.ui.ResourceUtils;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.lezhuan.luckykeyboard.R;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Comment: 自主主题管理类
 */
public class CustomBackgroundManager implements Handler.Callback {
    /**
     * A weak reference, so that a recycled or destroyed list item view is not kept alive; every
     * reader must handle null.
     */
    WeakReference<BackgroundItemView> activeView = new WeakReference<>(null);
    /**
     * Holds one DownloadState per item id. Entries are removed by applyIfSelected, or by
     * applyBackground when the file for the portrait URL is missing.
     */
    SparseArray<DownloadState> tasks = new SparseArray<>();
    /**
     * Holds the id of the item the user picked last. Downloads of other items may still finish,
     * but applyIfSelected only applies this one.
     */
    Integer selectedId;
    BackgroundClickListener listener;
    /**
     * Built with this class as its callback, so messages sent through it are handled by
     * handleMessage on the thread that created the manager.
     */
    Handler handler = new Handler(this);
    private static CustomBackgroundManager instance;
    /**
     * File paths are built by string concatenation with this directory, so it must end with a path
     * separator to match the File(dir, name) lookups used by hasPortraitFile and hasLandscapeFile.
     */
    final String cacheDir = SoundStorePaths.Dirs.CUSTOM_BACKGROUND;

    /**
     * The instance is created lazily on first use and is not guarded against concurrent first
     * calls.
     */
    public static CustomBackgroundManager getInstance() {
        if (instance == null) {
            instance = new CustomBackgroundManager();
        }
        return instance;
    }

    public CustomBackgroundManager() {
        // Creates the cache directory up front, so download requests and saveBitmap can write into
        // it.
        File file = new File(cacheDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public void bindView(BackgroundItem item, BackgroundItemView view) {
        // A recycled view showing the selected item with a running download takes over the loading
        // display and becomes the active view.
        if (selectedId != null && item.getId() == selectedId && isTaskReady(item.getId())) {
            view.setCoverVisible(true);
            view.setProgressVisible(true);
            activeView = new WeakReference<>(view);
        }
    }

    public void unbindView(BackgroundItem item, BackgroundItemView view) {
        view.setCoverVisible(false);
        view.setProgressVisible(false);

        // A view leaving the screen loses its progress display. If it showed the selected item, it
        // keeps the chosen mark and is dropped as the active view.
        if (selectedId != null && selectedId == item.getId()) {
            view.setChooseVisible(true);
            activeView = new WeakReference<>(null);
        }
    }

    public void setSelectedId(Integer selectedId) {
        this.selectedId = selectedId;
    }

    /**
     * Tapping a different item clears the previous active view completely. Tapping the same item
     * while its download is still running starts no new requests.
     */
    @MainThread
    public void startDownload(final BackgroundItem item) {
        // 1. check request already exist?
        DownloadState state = tasks.get(item.getId());

        // 2. another item picked -> reset the view of the previous one
        if (selectedId != null && item.getId() != selectedId) {
            BackgroundItemView activeView = this.activeView.get();
            if (activeView != null) {
                activeView.setCoverVisible(false);
                activeView.setProgressVisible(false);
                activeView.setChooseVisible(false);
                this.activeView.clear();
            }

        }
        // selectedId is updated before the early return, so re-tapping an item that is still
        // downloading just keeps it selected.
        selectedId = item.getId();

        // 3. download
        if (state != null && state.isActive()) {
            return;
        }
        String landscapeUrl = item.getLandscapeUrl();
        String portraitUrl = item.getPortraitUrl();
        // setActive(true) also clears both ready flags, so a finished state left for this id is
        // replaced by a fresh one.
        state = new DownloadState(this);
        state.setItem(item);
        state.setActive(true);
        tasks.put(item.getId(), state);

        // Each file is stored under the cache directory, named by hashFileName of its own URL,
        // which is where isCached and generateLandscape look for it.
        FileDownloadRequest landscapeRequest = new FileDownloadRequest(landscapeUrl, cacheDir + hashFileName(landscapeUrl), new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                onFileDownloaded((File) response);
            }

            public void onFileDownloaded(File file) {
                onDownloadSuccess(item, true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onDownloadError(item, true, error);
            }
        });

        FileDownloadRequest portraitRequest = new FileDownloadRequest(portraitUrl, cacheDir + hashFileName(portraitUrl), new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                onFileDownloaded((File) response);
            }

            public void onFileDownloaded(File file) {
                onDownloadSuccess(item, false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onDownloadError(item, false, error);
            }
        });

        if (!DebugLog.isDisabled()) {
            DebugLog.log("CustomBg", String.format("下载背景[横屏]--开始下载图片[%s]", landscapeUrl));
        }
        StoreConfig.getRequestQueue().add(landscapeRequest);

        if (!DebugLog.isDisabled()) {
            DebugLog.log("CustomBg", String.format("下载背景[竖屏]--开始下载图片[%s]", portraitUrl));
        }
        StoreConfig.getRequestQueue().add(portraitRequest);
    }

    /**
     * A landscape download sets the portraitReady flag and a portrait download sets
     * landscapeReady. tryFinish needs both flags, so the pair counts as complete only after each
     * request has reported once.
     */
    private void onDownloadSuccess(BackgroundItem item, boolean isLand) {
        if (!DebugLog.isDisabled()) {
            if(isLand) {
                DebugLog.log("CustomBg", String.format("下载背景[横屏]--下载成功[%s]", item.getLandscapeUrl()));
            } else {
                DebugLog.log("CustomBg", String.format("下载背景[竖屏]--下载成功[%s]", item.getPortraitUrl()));
            }
        }
        DownloadStats.recordSuccess(isLand);
        DownloadState state = tasks.get(item.getId());
        if (isLand) {
            state.setPortraitReady(true);
        } else {
            state.setLandscapeReady(true);
        }
    }

    /**
     * An error sets the same flags as a success, so a failed request still completes the pair;
     * applyBackground then decides what to do from the files actually on disk.
     */
    private void onDownloadError(BackgroundItem item, boolean isLand, VolleyError error) {
        if (!DebugLog.isDisabled()) {
            if(isLand) {
                DebugLog.log("CustomBg", String.format("下载背景[横屏]--下载失败[%s]", item.getLandscapeUrl()));
            } else {
                DebugLog.log("CustomBg", String.format("下载背景[竖屏]--下载失败[%s]", item.getPortraitUrl()));
            }
        }
        DownloadState state = tasks.get(item.getId());
        if (isLand) {
            state.setPortraitReady(true);
        } else {
            state.setLandscapeReady(true);
        }
    }

    /**
     * Returns true only while a DownloadState for the id exists and is still active, that is,
     * while its downloads are running.
     */
    public boolean isTaskReady(int id) {
        DownloadState state = tasks.get(id);
        if (state == null || !state.isActive()) {
            return false;
        }
        return true;
    }

    /**
     * True only when the cached files for both the landscape URL and the portrait URL exist.
     */
    public boolean isCached(BackgroundItem item) {
        if (!hasPortraitFile(item)) {
            return false;
        }
        if (!hasLandscapeFile(item)) {
            return false;
        }
        return true;
    }

    /**
     * Looks up the file named from the landscape URL; an empty URL counts as missing.
     */
    private boolean hasPortraitFile(BackgroundItem item) {
        if (TextUtils.isEmpty(item.getLandscapeUrl())) {
            return false;
        }
        String fileName = hashFileName(item.getLandscapeUrl());
        File file = new File(SoundStorePaths.Dirs.CUSTOM_BACKGROUND, fileName);
        if (!file.exists()) {
            return false;
        }
        return true;
    }

    /**
     * Looks up the file named from the portrait URL; an empty URL counts as missing.
     */
    private boolean hasLandscapeFile(BackgroundItem item) {
        if (TextUtils.isEmpty(item.getPortraitUrl())) {
            return false;
        }
        String fileName = hashFileName(item.getPortraitUrl());
        File file = new File(SoundStorePaths.Dirs.CUSTOM_BACKGROUND, fileName);
        if (!file.exists()) {
            return false;
        }
        return true;
    }

    public void setListener(BackgroundClickListener listener) {
        this.listener = listener;
    }

    /**
     * Hashes each half of the URL separately and joins the results. For example, "abcd" gives
     * "ab".hashCode() 3105 and "cd".hashCode() 3169, so the name is "31053169". A null URL throws
     * a NullPointerException.
     */
    public static String hashFileName(String url) {
        int length = url.length();
        int middle = length / 2;
        return String.valueOf(url.substring(0, middle).hashCode()) + String.valueOf(url.substring(middle).hashCode());
    }

    /**
     * Handles three outcomes. Without the portrait-URL file, the task is dropped, the view is
     * reset and a network-error toast is shown. With both files, the item is applied directly.
     * With only the portrait-URL file, the landscape file is generated first.
     */
    public void applyBackground(final BackgroundItem item) {
        if (!hasLandscapeFile(item)) {
            tasks.remove(item.getId());
            BackgroundItemView itemView = findActiveView(item.getId());
            if (itemView != null) {
                itemView.setProgressVisible(false);
                itemView.setCoverVisible(false);
            }
            Toast.makeText(CoolKeyboardApplication.getAppContext(), R.string.netwrok_error_text, Toast.LENGTH_SHORT).show();
            return;
        }

        if (hasPortraitFile(item)) {
            if (!DebugLog.isDisabled()) {
                DebugLog.log("CustomBg", String.format("应用背景[%d]", item.getId()));
            }
            applyIfSelected(item);
        } else {
            if (!DebugLog.isDisabled()) {
                DebugLog.log("CustomBg", "横屏下载失败，使用竖屏生成横屏背景");
            }
            // Decoding and saving the bitmap runs off the calling thread. Success is posted back
            // through handler as message 1 carrying the item; on failure nothing is posted, and
            // the task entry stays in tasks.
            ThreadManager.postToHandlerThread(new Runnable() {
                @Override
                public void run() {
                    if (generateLandscape(item)) {
                        if (!DebugLog.isDisabled()) {
                            DebugLog.log("CustomBg", "横屏背景生成成功");
                        }
                        handler.obtainMessage(1, item).sendToTarget();
                    }
                }
            });
        }
    }

    /**
     * Decodes the portrait-URL file at lPort's size and renders it to lPort.x by a height taken
     * from lLand's aspect ratio. The result is saved under the landscape URL's file name. Returns
     * false if the source is missing or saveBitmap returns an empty path.
     */
    private boolean generateLandscape(final BackgroundItem item) {
        String portraitUrl = item.getPortraitUrl();
        String portraitFileName = hashFileName(portraitUrl);
        String portraitPath = cacheDir + portraitFileName;
        File file = new File(portraitPath);
        if (!file.exists()) {
            return false;
        }

        Context context = CoolKeyboardApplication.getAppContext();
        Point lPort = ThemeLayout.getPortraitOrLandPoint(context, 1);
        Point lLand = ThemeLayout.getPortraitOrLandPoint(context, 2);

        Bitmap bitmap = BitmapUtils.decodeBitmap(portraitPath, lPort.x, lPort.y);

        // For example, with lPort 1080x1920 and lLand 1920x1080, the height is 1080/1920*1080 +
        // 0.5 = 608 after truncation.
        if (TextUtils.isEmpty(BitmapLoader.saveBitmap(((BitmapDrawable) ResourceUtils.renderDrawable(new BitmapDrawable(context
                .getResources(), bitmap), lPort.x, lPort.y, 0, 0, lPort.x, (int) (((float) lPort.x / lLand.x)
                * lLand.y + 0.5F))).getBitmap(), cacheDir + hashFileName(item.getLandscapeUrl())))) {
            return false;
        }
        return true;
    }

    private void applyIfSelected(BackgroundItem item) {
        if (item == null) {
            return;
        }
        // Applies the item only if it is still the selected one and both files exist. Either way,
        // its task entry is removed afterwards.
        if (selectedId != null && selectedId == item.getId() && isCached(item)) {
            BackgroundUtil.applyBackground(CoolKeyboardApplication.getAppContext(), item);
            ThemeStatistic.sendBackSuccess(item.getName());
            // The view is updated only when a listener is set; without one, the background is
            // applied silently.
            if (listener != null) {
                BackgroundItemView itemView = findActiveView(item.getId());
                if (itemView != null) {
                    itemView.setCoverVisible(false);
                    itemView.setProgressVisible(false);
                    itemView.setChooseVisible(true);
                }

                listener.onBackgroundApplied(item);
            }
        }
        tasks.remove(item.getId());
    }

    @Override
    public boolean handleMessage(Message msg) {
        // A generated landscape is applied only when no download for that item is active. A
        // restart of the same item that is still running leaves the apply to its own tryFinish.
        // Returning false lets Handler continue its normal dispatch.
        if (msg.what == 1 && !isTaskReady(((BackgroundItem) msg.obj).getId())) {
            applyIfSelected((BackgroundItem) msg.obj);
        }
        return false;
    }

    /**
     * Returns the active view only for the selected id, and it may still be null once the weak
     * reference is cleared.
     */
    BackgroundItemView findActiveView(int id) {
        if (selectedId != null && selectedId == id) {
            return activeView.get();
        }
        return null;
    }

    /**
     * Tracks the two downloads of one item and calls back into its manager once both have
     * reported.
     */
    static class DownloadState {
        public DownloadState(CustomBackgroundManager manager) {
            this.manager = manager;
        }

        private BackgroundItem item;

        private CustomBackgroundManager manager;
        private boolean active;
        private boolean portraitReady;
        private boolean landscapeReady;

        /**
         * Activating clears both flags, so results from an earlier run cannot count toward the new
         * one.
         */
        public void setActive(boolean active) {
            this.active = active;
            if (this.active) {
                portraitReady = false;
                landscapeReady = false;
            }
        }

        public void setLandscapeReady(boolean landscapeReady) {
            this.landscapeReady = landscapeReady;
            tryFinish();
        }

        public void setPortraitReady(boolean portraitReady) {
            this.portraitReady = portraitReady;
            tryFinish();
        }

        public boolean isActive() {
            return active;
        }

        // applies the background once both downloads have finished
        void tryFinish() {
            // The isActive check, together with setActive(false) after the call, stops a second
            // apply if a flag is set again.
            if (portraitReady && landscapeReady && manager != null && isActive()) {
                manager.applyBackground(item);
                setActive(false);
            }
        }

        public void setItem(BackgroundItem item) {
            this.item = item;
        }
    }
}
