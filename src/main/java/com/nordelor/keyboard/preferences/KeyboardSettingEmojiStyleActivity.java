/*
 * Lets the user pick the keyboard's emoji style from four tiles: the built-in default, a system
 * style, and two downloadable zip plugin packages (twemoji and emojione). onCreate wires the
 * views, gets the plugin package manager, and registers this activity as the download listener for
 * both task keys. It also starts a FileObserver on the zip directory and may start a twemoji
 * download on Wi-Fi. Download callbacks, observer events, cancel, uninstall and onResume all lead
 * to refreshEmojiStates, which redraws each plugin tile from install state and download task info.
 * The chosen style lives in currentStyle, is drawn by showStyle, and is saved as a style string in
 * onPause.
 */
package com.nordelor.keyboard.preferences;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.os.FileObserver;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordelor.keyboard.ActivateController;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.common.util.ScreenUtil;
import com.nordelor.keyboard.download.DownloadManager;
import com.nordelor.keyboard.download.data.DownloadInfo;
import com.nordelor.keyboard.download.listener.DownloadListener;
import com.nordelor.keyboard.frame.GeneralPreferences;
import com.nordelor.keyboard.frame.zip.ZipManager;
import com.nordelor.keyboard.frame.zip.ZipPackageManager;
import com.nordelor.keyboard.preferences.view.PreferenceHelper;
import com.nordelor.keyboard.shop.sticker.ShareDeleteDialog;
import com.nordelor.keyboard.statistics.StatisticsManager2;
import com.nordelor.keyboard.store.AnimationFactory;
import com.nordelor.keyboard.store.util.NetworkUtils;
import com.nordelor.keyboard.ui.HorizontalDownloadIndicator;
import com.nordelor.keyboard.ui.MarskRelativeLayout;
import com.nordelor.keyboard.ui.facekeyboard.FaceDataManager;
import com.lezhuan.luckykeyboard.R;

/**
 * Acts as click, long-click and download listener at once, so every tile tap and every task event
 * for either key arrives here.
 */
public class KeyboardSettingEmojiStyleActivity extends PreferenceNewActivity
        implements View.OnClickListener, View.OnLongClickListener, DownloadListener {

    private MarskRelativeLayout androidEmojiLayout;
    private MarskRelativeLayout twitterEmojiLayout;
    private MarskRelativeLayout emojiOneLayout;
    private MarskRelativeLayout systemEmojiLayout;
    private ImageView androidEmojiBg;
    private ImageView twitterEmojiBg;
    private ImageView emojiOneBg;
    private ImageView systemEmojiBg;
    private ImageView twitterLockIcon;
    private ImageView emojiOneLockIcon;
    private ImageView twitterDownloadOperator;
    private ImageView emojiOneDownloadOperator;
    private HorizontalDownloadIndicator emojiOneProgress;
    private HorizontalDownloadIndicator twitterProgress;
    /**
     * Makes the saved style apply only on the first refreshEmojiStates, which comes from onResume.
     * Later refreshes from download events then keep what the user picked.
     */
    private boolean firstRun = true;
    /**
     * Shared by the activity and EmojiDirObserver for install checks, removal, the download
     * directory and the file suffix. Its package list is only current after refreshPackageNames.
     */
    private ZipPackageManager pluginManager;


    private RelativeLayout androidUseLayout;
    private RelativeLayout twitterUseLayout;
    private RelativeLayout emojiOneUseLayout;
    private RelativeLayout systemUseLayout;

    private ImageView androidSelectedIcon;
    private ImageView twitterSelectedIcon;
    private ImageView emojiOneSelectedIcon;
    private ImageView systemSelectedIcon;

    private TextView androidName;
    private TextView twitterName;
    private TextView systemName;
    private TextView emojiOneName;

    private TextView systemCopyright;
    private TextView emojiOneCopyright;
    private TextView twitterCopyright;
    private DownloadManager downloadManager;
    private EmojiDirObserver emojiDirObserver;
    private ShareDeleteDialog shopDialog;

    /**
     * Default download addresses. Their hash codes, not the address serverUrl builds, form the
     * task keys, so a task keeps the same key when the server setting changes.
     */
    private static final String TWEMOJI_URL =
            "http://resource.example/soft/repository/app/10/zip/20180315/v0thWAkf.coolemoji";
    private static final String EMOJIONE_URL =
            "http://resource.example/soft/repository/app/10/zip/20180315/zRpV87KD.coolemoji";

    /** Setting that points the emoji style downloads at another server. */
    public static final String EMOJI_SERVER_KEY = "emoji_style_server_url";

    /**
     * The download manager keys tasks and listeners by these strings, and onComplete tells the two
     * plugins apart by comparing the task id against them.
     */
    private static final String TWEMOJI_TASK_KEY = String.valueOf(TWEMOJI_URL.hashCode());
    private static final String EMOJIONE_TASK_KEY = String.valueOf(EMOJIONE_URL.hashCode());

    /**
     * 1：Android，2：Twitter，3：EmojiOne，4：系统自带
     */
    private int currentStyle = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preference_display_emoji_layout);
        initViews();
        // Views exist before any download callback can touch them, and the manager must be set
        // before autoDownloadEmojiIfNeeded queries installed packages.
        pluginManager = ZipManager.getInstance().getPackageManager(4);
        downloadManager = DownloadManager.getInstance(CoolKeyboardApplication.getAppContext());
        emojiDirObserver = new EmojiDirObserver();
        // Watching starts before any download, so a finished zip moved into the directory triggers
        // a redraw.
        emojiDirObserver.startWatching();
        downloadManager.setListener(EMOJIONE_TASK_KEY, this);
        downloadManager.setListener(TWEMOJI_TASK_KEY, this);
        // Runs after both listeners are set, so the start and progress callbacks of an automatic
        // download reach this screen.
        autoDownloadEmojiIfNeeded();
    }

    private void autoDownloadEmojiIfNeeded() {
        // Reloads package names first so the install check sees what is on disk now.
        pluginManager.refreshPackageNames();
        // Needs three things: twemoji missing, Wi-Fi up, and the flag still true (default true).
        // Cancel and uninstall set the flag to false. Because startEmojiDownload toggles, a
        // twemoji task already downloading at this point is paused instead.
        if (!isTwemojiInstalled()
                && isWifiConnected()
                && GeneralPreferences.getInstance().getBooleanRaw("should_auto_download_emoji", true)) {
            // 只下载twemoji
            startEmojiDownload("com.coolkeyboard.plugin.twemoji");
        }
    }

    private boolean isWifiConnected() {
        // getNetworkInfo can return null when the device has no such network; that counts as not
        // connected.
        NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    private void initViews() {
        androidEmojiLayout = (MarskRelativeLayout) findViewById(R.id.android_emoji);
        twitterEmojiLayout = (MarskRelativeLayout) findViewById(R.id.twitter_emoji);
        systemEmojiLayout = (MarskRelativeLayout) findViewById(R.id.system_emoji);
        emojiOneLayout = (MarskRelativeLayout) findViewById(R.id.emoji_one);
        // The system tile is only hidden; its child views are still looked up and updated below.
        if (!FaceDataManager.isFaceEnabled()) {
            systemEmojiLayout.setVisibility(View.GONE);
        }

        androidEmojiBg = (ImageView) androidEmojiLayout.findViewById(R.id.emoji_setting_item_bg);
        twitterEmojiBg = (ImageView) twitterEmojiLayout.findViewById(R.id.emoji_setting_item_bg);
        systemEmojiBg = (ImageView) systemEmojiLayout.findViewById(R.id.emoji_setting_item_bg);
        emojiOneBg = (ImageView) emojiOneLayout.findViewById(R.id.emoji_setting_item_bg);
        androidEmojiBg.setImageResource(R.drawable.emoji_style_setting_android);
        twitterEmojiBg.setImageResource(R.drawable.emoji_style_setting_twitter);
        systemEmojiBg.setImageResource(R.drawable.emoji_style_setting_system);
        emojiOneBg.setImageResource(R.drawable.emoji_style_setting_emojione);

        androidName = (TextView) androidEmojiLayout.findViewById(R.id.emoji_setting_name);
        twitterName = (TextView) twitterEmojiLayout.findViewById(R.id.emoji_setting_name);
        systemName = (TextView) systemEmojiLayout.findViewById(R.id.emoji_setting_name);
        emojiOneName = (TextView) emojiOneLayout.findViewById(R.id.emoji_setting_name);
        androidName.setText(R.string.emoji_android_name);
        twitterName.setText(R.string.emoji_twitter_name);
        systemName.setText(R.string.emoji_system_name);
        emojiOneName.setText(R.string.emoji_emojione_name);

        twitterLockIcon = (ImageView) twitterEmojiLayout.findViewById(R.id.emoji_setting_lock);
        emojiOneLockIcon = (ImageView) emojiOneLayout.findViewById(R.id.emoji_setting_lock);

        twitterDownloadOperator = (ImageView) twitterEmojiLayout.findViewById(R.id.emoji_download_operator);
        // Clears the auto-download flag so reopening the screen on Wi-Fi does not start twemoji
        // again, then redraws from whatever task info the manager keeps after cancelling.
        twitterDownloadOperator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsManager2.getInstance().reportOperation("-1", "-1", "emoji_cancel",
                        "com.coolkeyboard.plugin.twemoji", 2);
                GeneralPreferences.getInstance().setBooleanSafe("should_auto_download_emoji", false);
                downloadManager.cancelTask(TWEMOJI_TASK_KEY);
                refreshEmojiStates();
            }
        });
        emojiOneDownloadOperator = (ImageView) emojiOneLayout.findViewById(R.id.emoji_download_operator);
        // Leaves the auto-download flag alone, since that flag only drives twemoji.
        emojiOneDownloadOperator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsManager2.getInstance().reportOperation(
                        "-1", "-1", "emoji_cancel", "com.coolkeyboard.plugin.emojione", 2);
                downloadManager.cancelTask(EMOJIONE_TASK_KEY);
                refreshEmojiStates();
            }
        });
        emojiOneProgress = (HorizontalDownloadIndicator) emojiOneLayout.findViewById(R.id.download_indicator);
        twitterProgress = (HorizontalDownloadIndicator) twitterEmojiLayout.findViewById(R.id.download_indicator);
        androidUseLayout = (RelativeLayout) androidEmojiLayout.findViewById(R.id.list_item_emoji_use_layout);
        twitterUseLayout = (RelativeLayout) twitterEmojiLayout.findViewById(R.id.list_item_emoji_use_layout);
        systemUseLayout = (RelativeLayout) systemEmojiLayout.findViewById(R.id.list_item_emoji_use_layout);
        emojiOneUseLayout = (RelativeLayout) emojiOneLayout.findViewById(R.id.list_item_emoji_use_layout);
        androidSelectedIcon = (ImageView) androidEmojiLayout.findViewById(R.id.emoji_item_selected_icon);
        twitterSelectedIcon = (ImageView) twitterEmojiLayout.findViewById(R.id.emoji_item_selected_icon);
        systemSelectedIcon = (ImageView) systemEmojiLayout.findViewById(R.id.emoji_item_selected_icon);
        emojiOneSelectedIcon = (ImageView) emojiOneLayout.findViewById(R.id.emoji_item_selected_icon);

        systemCopyright = (TextView) systemEmojiLayout.findViewById(R.id.emoji_setting_copyright);
        twitterCopyright = (TextView) twitterEmojiLayout.findViewById(R.id.emoji_setting_copyright);
        emojiOneCopyright = (TextView) emojiOneLayout.findViewById(R.id.emoji_setting_copyright);

        systemCopyright.setVisibility(View.VISIBLE);
        systemCopyright.setText(R.string.emoji_system_copyright);
        twitterCopyright.setVisibility(View.VISIBLE);
        twitterCopyright.setText(R.string.emoji_twitter_copyright);
        emojiOneCopyright.setVisibility(View.VISIBLE);
        emojiOneCopyright.setText(R.string.emoji_emojione_copyright);

        // Every tile takes taps, but only the two plugin tiles take long presses, because only
        // plugins can be removed.
        androidEmojiLayout.setOnClickListener(this);
        twitterEmojiLayout.setOnClickListener(this);
        systemEmojiLayout.setOnClickListener(this);
        emojiOneLayout.setOnClickListener(this);
        twitterEmojiLayout.setOnLongClickListener(this);
        emojiOneLayout.setOnLongClickListener(this);
    }

    /**
     * For each plugin one of three states applies. Installed hides lock, progress and cancel
     * control. A task showing progress has a pause or start icon. No task shows the lock image,
     * with progress and cancel INVISIBLE so the tile keeps its layout.
     */
    private void refreshEmojiStates() {
        if (isTwemojiInstalled()) {
            twitterDownloadOperator.setVisibility(View.GONE);
            twitterProgress.setVisibility(View.GONE);
            twitterLockIcon.setVisibility(View.GONE);
        } else {
            twitterLockIcon.setVisibility(View.VISIBLE);
            DownloadInfo taskInfo = downloadManager.getTaskInfo(TWEMOJI_TASK_KEY);
            if (taskInfo != null) {
                // Float division keeps small fractions from truncating to 0. For example,
                // 3,000,000 of 4,000,000 bytes gives 0.75 × 100 = 75.
                int progress = (int) (((float) taskInfo.getDownloadedSize() / taskInfo.getTotalSize()) * 100);
                twitterDownloadOperator.setVisibility(View.VISIBLE);
                if (taskInfo.isDownloading()) {
                    // The icon shows what a tap will do: pause while downloading, start (resume)
                    // otherwise, since tapping the tile calls startEmojiDownload, which toggles.
                    twitterLockIcon.setImageResource(R.drawable.emoji_download_pause);
                    twitterProgress.setVisibility(View.VISIBLE);
                    twitterProgress.setProgress(progress);
                } else {
                    twitterProgress.setProgress(progress);
                    twitterProgress.setVisibility(View.VISIBLE);
                    twitterLockIcon.setImageResource(R.drawable.emoji_download_start);
                }
            } else {
                twitterDownloadOperator.setVisibility(View.INVISIBLE);
                twitterProgress.setVisibility(View.INVISIBLE);
                twitterLockIcon.setImageResource(R.drawable.emoji_style_setting_lock);
            }
        }
        if (isEmojiOneInstalled()) {
            emojiOneDownloadOperator.setVisibility(View.GONE);
            emojiOneProgress.setVisibility(View.GONE);
            emojiOneLockIcon.setVisibility(View.GONE);
        } else {
            emojiOneLockIcon.setVisibility(View.VISIBLE);
            DownloadInfo taskInfo = downloadManager.getTaskInfo(EMOJIONE_TASK_KEY);
            if (taskInfo != null) {
                int progress = (int) (((float) taskInfo.getDownloadedSize() / taskInfo.getTotalSize()) * 100);
                emojiOneDownloadOperator.setVisibility(View.VISIBLE);
                if (taskInfo.isDownloading()) {
                    emojiOneLockIcon.setImageResource(R.drawable.emoji_download_pause);
                    emojiOneProgress.setVisibility(View.VISIBLE);
                    emojiOneProgress.setProgress(progress);
                } else {
                    emojiOneProgress.setProgress(progress);
                    emojiOneProgress.setVisibility(View.VISIBLE);
                    emojiOneLockIcon.setImageResource(R.drawable.emoji_download_start);
                }
            } else {
                emojiOneDownloadOperator.setVisibility(View.INVISIBLE);
                emojiOneProgress.setVisibility(View.INVISIBLE);
                emojiOneLockIcon.setImageResource(R.drawable.emoji_style_setting_lock);
            }
        }


        if (firstRun) {
            firstRun = false;
            // Falls back to "style_normal" when no style was saved. selectStyle further falls back
            // if the saved plugin is no longer installed.
            String emojiStyle = PreferenceHelper.getEmojiStyle(getApplicationContext(), "style_normal");
            selectStyle(emojiStyle);
        }

    }

    @Override
    public void onClick(View v) {
        // A true result swallows the tap before any statistics or selection.
        if (ActivateController.shouldIntercept()) {
            return;
        }
        switch (v.getId()) {
            case R.id.android_emoji:
                trackEvent("set_emoji_android");
                selectStyle("style_normal");
                break;
            case R.id.system_emoji:
                trackEvent("set_emoji_system");
                selectStyle("style_system");
                break;
            case R.id.emoji_one:
                // A tap on a plugin that is not installed starts or pauses its download instead of
                // selecting it; selection follows in onComplete.
                if (isEmojiOneInstalled()) {
                    trackEvent("set_emoji_emojione");
                    selectStyle("style_emojione");
                } else {
                    uploadStatistic("set_emoji_a000", 1, "-1", "-1", "com.coolkeyboard.plugin.emojione");
                    startEmojiDownload("com.coolkeyboard.plugin.emojione");
                }
                break;
            case R.id.twitter_emoji:
                if (isTwemojiInstalled()) {
                    trackEvent("set_emoji_twemoji");
                    selectStyle("style_twitter");
                } else {
                    uploadStatistic("set_emoji_a000", 1, "-1", "-1", "com.coolkeyboard.plugin.twemoji");
                    startEmojiDownload("com.coolkeyboard.plugin.twemoji");
                }
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {

        int id = v.getId();
        // Requires the plugin to be installed. Otherwise false is returned, the press is not
        // consumed, and no dialog appears.
        final boolean long_click = (id == R.id.twitter_emoji && pluginManager.isPackageAvailable("com.coolkeyboard.plugin.twemoji"))
                || (id == R.id.emoji_one && pluginManager.isPackageAvailable("com.coolkeyboard.plugin.emojione"));

        if (long_click) {
            StatisticsManager2.getInstance().reportEvent("emoji_long_click");
            shopDialog = ShareDeleteDialog.newInstance(null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsManager2.getInstance().reportEvent("emoji_long_del");
                    shopDialog.dismiss();
                    // If the plugin being removed is the current style, the default is selected
                    // and stored first, so the saved preference never names a removed package.
                    if (id == R.id.twitter_emoji) {
                        //卸载的是twemoji
                        if (currentStyle == 2) {
                            resetToDefaultStyle();
                        }
                        // Clearing the flag stops an uninstalled twemoji from being fetched again
                        // the next time the screen opens on Wi-Fi.
                        GeneralPreferences.getInstance().setBooleanSafe("should_auto_download_emoji", false);
                        pluginManager.removePackage("com.coolkeyboard.plugin.twemoji");
                    } else if (id == R.id.emoji_one) {
                        if (currentStyle == 3) {
                            resetToDefaultStyle();
                        }
                        pluginManager.removePackage("com.coolkeyboard.plugin.emojione");
                    }
                    // Reloads names after removal so the tile redraws as not installed.
                    pluginManager.refreshPackageNames();
                    refreshEmojiStates();
                }
            });
            shopDialog.hideShareButton();
            // Allows adding the dialog even after the activity's state is saved, at the cost of it
            // not being restored.
            getSupportFragmentManager().beginTransaction().add(
                    shopDialog, "ListDialogFragement").commitAllowingStateLoss();
        }

        return long_click;
    }

    private void resetToDefaultStyle() {
        // Stored at once rather than waiting for onPause, so the removal that follows never leaves
        // a dangling style.
        PreferenceHelper.setEmojiStyle(getApplicationContext(), "style_normal");
        selectStyle("style_normal");
    }


    /**
     * Maps a style string to a tile code. Plugin styles count only when installed, and any
     * unmatched string gives 1. For example, "style_twitter" with twemoji missing shows style 1.
     */
    public void selectStyle(String style) {
        if (style.equals("style_normal")) {
            showStyle(1);
        } else if (style.equals("style_twitter") && isTwemojiInstalled()) {
            showStyle(2);
        } else if (style.equals("style_system")) {
            showStyle(4);
        } else if (style.equals("style_emojione") && isEmojiOneInstalled()) {
            showStyle(3);
        } else {
            showStyle(1);
        }
    }

    private void startEmojiDownload(String packageName) {
        // With no network, shows a toast and returns without touching any task.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.theme_network_disconnet_tips, Toast.LENGTH_SHORT).show();
            return;
        }

        if ("com.coolkeyboard.plugin.twemoji".equals(packageName)) {
            DownloadInfo taskInfo = downloadManager.getTaskInfo(TWEMOJI_TASK_KEY);
            // Acts as a toggle: a running task is paused, while a paused or missing task is
            // started or resumed under the same key. The file is named packageName + "." + suffix
            // in the plugin directory. Other package names do nothing.
            if (taskInfo != null && taskInfo.isDownloading()) {
                downloadManager.pauseTask(TWEMOJI_TASK_KEY);
            } else {
                downloadManager.startTask(TWEMOJI_TASK_KEY, serverUrl(TWEMOJI_URL),
                        pluginManager.getDirectoryPath(), packageName
                                + "." + pluginManager.getSuffix(), this);
            }
        } else if ("com.coolkeyboard.plugin.emojione".equals(packageName)) {
            DownloadInfo taskInfo = downloadManager.getTaskInfo(EMOJIONE_TASK_KEY);
            if (taskInfo != null && taskInfo.isDownloading()) {
                downloadManager.pauseTask(EMOJIONE_TASK_KEY);
            } else {
                downloadManager.startTask(EMOJIONE_TASK_KEY, serverUrl(EMOJIONE_URL),
                        pluginManager.getDirectoryPath(), packageName
                                + "." + pluginManager.getSuffix(), this);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets ScreenUtil recompute its stored screen configuration when rotation or size changes.
        ScreenUtil.refreshScreenConfig(this);
    }

    private void showStyle(int style) {
        // Hides all four "in use" markers first so exactly one is visible after the switch. An
        // unknown code leaves none visible.
        androidUseLayout.setVisibility(View.GONE);
        twitterUseLayout.setVisibility(View.GONE);
        systemUseLayout.setVisibility(View.GONE);
        emojiOneUseLayout.setVisibility(View.GONE);
        // Compared before assignment, so re-selecting the current style does not replay the
        // selected-icon animation.
        boolean animate = (currentStyle != style);
        currentStyle = style;
        switch (style) {
            case 1:
                androidUseLayout.setVisibility(View.VISIBLE);
                if (animate) {
                    androidSelectedIcon.clearAnimation();
                    androidSelectedIcon.startAnimation(AnimationFactory.createSelectedAnimation());
                }
                break;
            case 2:
                twitterUseLayout.setVisibility(View.VISIBLE);
                if (animate) {
                    twitterSelectedIcon.clearAnimation();
                    twitterSelectedIcon.startAnimation(AnimationFactory.createSelectedAnimation());
                }
                break;
            case 3:
                emojiOneUseLayout.setVisibility(View.VISIBLE);
                if (animate) {
                    emojiOneSelectedIcon.clearAnimation();
                    emojiOneSelectedIcon.startAnimation(AnimationFactory.createSelectedAnimation());
                }
                break;
            case 4:
                systemUseLayout.setVisibility(View.VISIBLE);
                if (animate) {
                    systemSelectedIcon.clearAnimation();
                    systemSelectedIcon.startAnimation(AnimationFactory.createSelectedAnimation());
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Plugins may have been installed or removed while the screen was away. The first refresh
        // here also applies the saved style through firstRun.
        pluginManager.refreshPackageNames();
        refreshEmojiStates();
    }

    @Override
    protected void onPause() {
        super.onPause();
        String savedStyle;
        // Saved on every pause. An unknown code is stored as "style_normal".
        switch (currentStyle) {
            case 1:
                savedStyle = "style_normal";
                break;
            case 2:
                savedStyle = "style_twitter";
                break;
            case 3:
                savedStyle = "style_emojione";
                break;
            case 4:
                savedStyle = "style_system";
                break;
            default:
                savedStyle = "style_normal";
        }
        PreferenceHelper.setEmojiStyle(getApplicationContext(), savedStyle);
    }

    @Override
    protected void onDestroy() {
        // Stopping the observer and clearing both listeners keeps file and download events from
        // reaching this activity after it is destroyed.
        emojiDirObserver.stopWatching();
        downloadManager.setListener(EMOJIONE_TASK_KEY, null);
        downloadManager.setListener(TWEMOJI_TASK_KEY, null);
        super.onDestroy();
    }

    /**
     * Watches ZipManager.ZIP_DIR only for MOVED_TO, the event raised when a file is moved into the
     * directory.
     */
    class EmojiDirObserver extends FileObserver {

        public EmojiDirObserver() {
            super(ZipManager.ZIP_DIR, FileObserver.MOVED_TO);
        }

        @Override
        public void onEvent(int event, final String path) {
            String fileName = null;
            if (!TextUtils.isEmpty(path)) {
                // Strips the ".coolemoji" suffix and skips names then ending in "temp".
                // "xtemp.coolemoji" becomes "xtemp" and is ignored, while "x.coolemoji" becomes
                // "x" and triggers a refresh.
                fileName = path.replace(".coolemoji", "");
            }
            if (fileName != null && !fileName.endsWith("temp")) {
                switch (event) {
                    case FileObserver.MOVED_TO:
                        // FileObserver calls onEvent on its own background thread, so view updates
                        // are posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (null != pluginManager) {
                                    pluginManager.refreshPackageNames();
                                    refreshEmojiStates();
                                }
                            }
                        });
                        break;
                }
            }
        }
    }

    private boolean isTwemojiInstalled() {
        return pluginManager.isPackageAvailable("com.coolkeyboard.plugin.twemoji");
    }

    /**
     * The address of an emoji style zip on the server that the "emoji_style_server_url" setting
     * names (the zip's file name appended), else the given address.
     */
    private String serverUrl(String url) {
        String base = PreferenceManager.getDefaultSharedPreferences(this).getString(EMOJI_SERVER_KEY, null);
        // No separator is inserted, so the stored base must end with "/". A base ending in "/"
        // plus "a.coolemoji" becomes that base followed by "a.coolemoji". A null setting keeps the
        // default address.
        return base == null ? url : base + url.substring(url.lastIndexOf('/') + 1);
    }

    private boolean isEmojiOneInstalled() {
        return pluginManager.isPackageAvailable("com.coolkeyboard.plugin.emojione");
    }


    @Override
    public void onStart(DownloadInfo downloadTask) {
        // Every task event except completion only redraws the tiles from the manager's current
        // task info.
        refreshEmojiStates();
    }

    @Override
    public void onPaused(DownloadInfo downloadTask) {
        refreshEmojiStates();
    }

    @Override
    public void onProgress(DownloadInfo downloadTask, int progress) {
        refreshEmojiStates();
    }

    @Override
    public void onPrepared(DownloadInfo downloadTask) {
        refreshEmojiStates();
    }

    @Override
    public void onError(DownloadInfo downloadTask, int downloadStatus, String errorMsg) {
        refreshEmojiStates();
    }

    @Override
    public void onComplete(DownloadInfo downloadTask) {
        // Loads the package from the task's directory and file name joined with no separator, so
        // the install check sees it. It then redraws and selects the matching style.
        pluginManager.loadPackage(downloadTask.getDirPath() + downloadTask.getFileName());
        refreshEmojiStates();
        // Matched by task id, so a task under any other key loads but changes no selection.
        if (downloadTask.getId().equals(EMOJIONE_TASK_KEY)) {
            trackEvent("set_emoji_emojione");
            selectStyle("style_emojione");
        } else if (downloadTask.getId().equals(TWEMOJI_TASK_KEY)) {
            trackEvent("set_emoji_twemoji");
            selectStyle("style_twitter");
        }
    }
}
