/*
 * Receives download and cancel requests as intents, turns each request string into a config, and
 * hands it to the shared download manager under the language id. A per-zip flag in
 * DownloadStateManager is set before a task starts and cleared on completion, error or cancel, so
 * each language has at most one download running. A finished zip is unpacked into the primary
 * dictionary folder and deleted, and its version is saved to preferences before the done
 * broadcast. Every outcome is reported by a broadcast limited to this app.
 */
package com.nordelor.keyboard.language.downloadzip.controller;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.nordelor.keyboard.download.DownloadManager;
import com.nordelor.keyboard.download.data.DownloadInfo;
import com.nordelor.keyboard.download.listener.DownloadListener;
import com.nordelor.keyboard.frame.AppPreferences;
import com.nordelor.keyboard.storeplugin.data.SoundStorePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Downloads language dictionary zips with the app's download manager and unpacks them into the
 * dictionary folder. Started with action {@link #ACTION}: type 3 starts the configs in
 * "download_config_mess" (their string forms), type 2 cancels the one given. Reports with the
 * same action, limited to this app: type 0 progress (config keys, "download_progress"), type 1
 * done, type 4 cancelled (config keys), type 5 failed (the config).
 */
public class DownloadLanguageService extends Service {

    public static final String ACTION = "keyboard_language_download_broadcast_action";
    /**
     * The same extra key carries a string array of config strings for type 3 and a serialized or
     * string config for type 2. Progress and cancel reports carry a list of config keys under it,
     * and done and failed reports carry one config string.
     */
    public static final String EXTRA_CONFIG = "download_config_mess";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY asks the system not to restart the service after it is killed with no
        // pending starts.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        // The default -1 matches neither branch, so an intent without a type is ignored.
        int type = intent.getIntExtra("type", -1);
        if (type == 3) {
            String[] configs = intent.getStringArrayExtra(EXTRA_CONFIG);
            if (configs != null) {
                for (String text : configs) {
                    DownloadConfigFactory config = DownloadConfigFactory.parse(text);
                    // An unparseable or incomplete entry is skipped, and the remaining entries
                    // still start.
                    if (config != null && !config.isEmpty()) {
                        start(config);
                    }
                }
            }
        } else if (type == 2) {
            Object extra = intent.getSerializableExtra(EXTRA_CONFIG);
            DownloadConfigFactory config = extra instanceof DownloadConfigFactory ? (DownloadConfigFactory) extra
                    : DownloadConfigFactory.parse(intent.getStringExtra(EXTRA_CONFIG));
            if (config != null && !config.isEmpty()) {
                cancel(config);
            }
        }
        return START_NOT_STICKY;
    }

    private void start(final DownloadConfigFactory config) {
        final String zipName = DownloadStateManager.getZipName(config.getId());
        // Check then set: a second request for the same language while its zip is downloading
        // returns here.
        if (DownloadStateManager.getInstance().isDownloading(zipName)) {
            return;
        }
        DownloadStateManager.getInstance().setDownloading(zipName, true);
        final String dir = SoundStorePaths.Dirs.PRIMARY_DICT_DIR;
        // The task id is the language id, which is what cancel passes to cancelTask.
        DownloadManager.getInstance(this).startTaskWithOptions(config.getId(), config.getUrl(), dir, zipName,
                false, false, false, new DownloadListener.Adapter() {
                    @Override
                    public void onProgress(DownloadInfo task, int progress) {
                        Intent intent = report(0);
                        ArrayList<String> keys = new ArrayList<>();
                        keys.add(config.getConfigKey());
                        intent.putStringArrayListExtra(EXTRA_CONFIG, keys);
                        intent.putExtra("download_progress", progress);
                        sendBroadcast(intent);
                    }

                    @Override
                    public void onComplete(DownloadInfo task) {
                        DownloadStateManager.getInstance().setDownloading(zipName, false);
                        File zip = new File(dir, zipName);
                        try {
                            // The finally block deletes the zip whether unpacking succeeds or
                            // throws, and the early return after fail skips saving the version and
                            // the done broadcast.
                            unzip(zip, new File(dir));
                        } catch (IOException e) {
                            fail(config);
                            return;
                        } finally {
                            zip.delete();
                        }
                        AppPreferences.getInstance().setZipPackageLocalVersionCode(config.getId(), config.getVersion());
                        sendBroadcast(report(1).putExtra(EXTRA_CONFIG, config.toString()));
                    }

                    @Override
                    public void onError(DownloadInfo task, int errorCode, String errorMsg) {
                        // Clearing the flag lets a later request for the language start again.
                        DownloadStateManager.getInstance().setDownloading(zipName, false);
                        fail(config);
                    }
                });
    }

    private void cancel(DownloadConfigFactory config) {
        DownloadManager.getInstance(this).cancelTask(config.getId());
        // The flag is cleared and type 4 is sent even when no task for the language was running.
        DownloadStateManager.getInstance().setDownloading(DownloadStateManager.getZipName(config.getId()), false);
        ArrayList<String> keys = new ArrayList<>();
        keys.add(config.getConfigKey());
        sendBroadcast(report(4).putStringArrayListExtra(EXTRA_CONFIG, keys));
    }

    private void fail(DownloadConfigFactory config) {
        sendBroadcast(report(5).putExtra(EXTRA_CONFIG, config.toString()));
    }

    private Intent report(int type) {
        Intent intent = new Intent(ACTION);
        // Category and package both name this app, so only its own receivers get the report.
        intent.addCategory(getPackageName());
        intent.setPackage(getPackageName());
        intent.putExtra("type", type);
        return intent;
    }

    /**
     * Unpacks the files of a zip into dir (entries that would land outside it are refused).
     */
    static void unzip(File zip, File dir) throws IOException {
        // The trailing separator makes the prefix check exact: with dir /a/dict, an entry
        // ../dict2/x resolves to /a/dict2/x, which starts with /a/dict but not with /a/dict/.
        String root = dir.getCanonicalPath() + File.separator;
        try (ZipFile zipFile = new ZipFile(zip)) {
            java.util.Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dir, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    // The throw stops the whole unpack, and entries written before it stay on
                    // disk.
                    throw new IOException("zip entry outside the folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parents are created because a file entry can come before its directory entry, or
                // without one.
                out.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        // Writes only the n bytes read, since the last read usually fills the
                        // buffer only in part.
                        os.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
