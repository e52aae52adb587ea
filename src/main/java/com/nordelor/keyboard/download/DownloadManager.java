/*
 * Keeps one process-wide registry of download tasks, split into a running map and a paused map
 * keyed by task id, and moves tasks between them as they start, pause, resume, fail or are
 * cancelled. On first use the singleton reloads every task saved in DownloadDao and registers a
 * connectivity receiver. New and resumed tasks run on a worker pool that is built lazily.
 * DownloadTask calls back into removeFromRunning and moveToPaused from those worker threads when a
 * download ends or stops, and notifies its listener on the main thread.
 */
package com.nordelor.keyboard.download;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.TextUtils;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.download.data.DownloadDao;
import com.nordelor.keyboard.download.data.DownloadInfo;
import com.nordelor.keyboard.download.listener.DownloadListener;
import com.nordelor.keyboard.download.receiver.DLNetChangeReceiver;
import com.nordelor.keyboard.store.util.NetworkUtils;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.nordelor.keyboard.loader.HashUtils;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadManager {

    /**
     * volatile so that the double-checked locking in getInstance never sees a partly built object.
     */
    private static volatile DownloadManager instance;

    private DLNetChangeReceiver networkReceiver;

    private Context appContext;

    /**
     * Only the application context is stored, so the long-lived singleton keeps no Activity
     * reference.
     */
    private DownloadManager(Context context) {
        this.appContext = context.getApplicationContext();

        init();
    }

    // 保存正在下载的任务
    private static final ConcurrentHashMap<String, DownloadTask> runningTasks = new ConcurrentHashMap<>();
    // 保存已经暂停的任务
    private static final ConcurrentHashMap<String, DownloadTask> pausedTasks = new ConcurrentHashMap<>();

    /**
     * Pool used only by restoreTasks to relaunch downloads saved as still downloading: 6 core
     * threads, at most 11, and a queue of 56. Threads beyond the core are created only when the
     * queue is full, and with the default abort policy a further task is rejected with
     * RejectedExecutionException.
     */
    private static final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>(56);
    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(6, 11, 3, TimeUnit.SECONDS, taskQueue);

    /**
     * cpu数量 返回处理器的可用数量
     */
    private final static int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * 线程池默认线程最小数量
     */
    private final static int defaultMinThreadCount = 3;
    /**
     * 线程池默认线程数量上限（与 CPU 数量 - 1 取较小值）
     */
    private final static int defaultMaxThreadCount = 5;

    /*
    简单工作线程池
    */
    private static ThreadPoolExecutor workerExecutor = null;
    // 根据系统基础资源定义
    private static final ThreadFactory threadFactory = new ThreadFactory() {

        // Numbers worker threads DLDownload #1, #2 and so on over the pool's lifetime.
        private final AtomicInteger count = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "DLDownload #" + count.getAndIncrement());
        }
    };

    /**
     * Sizes the worker pool from the CPU count. It starts from 3..5, or 2..3 when this process
     * carries the package name, and then sets min = max(min, min(cpuCount - 1, max)). On 8 CPUs in
     * the package-named process: min(7, 3) = 3 and max(2, 3) = 3, giving 4 core and 7 maximum
     * threads. Elsewhere min(7, 5) = 5, giving 6 and 11.
     */
    private void initExecutor() {
        // 定义线程池的参数

        BlockingQueue<Runnable> taskQueuePool = new LinkedBlockingQueue<>(128);
        int threadMinCount = defaultMinThreadCount;
        int threadMaxCount = defaultMaxThreadCount;

        // processName has to be set before the first submit; while it is unset or differs from the
        // package name, the larger defaults stay.
        if (TextUtils.equals(packageName, processName)) {
            threadMinCount = 2;
            threadMaxCount = 3;
        }

        threadMinCount = Math.max(threadMinCount, Math.min(cpuCount - 1, threadMaxCount));
        // The queue holds 128 runnables. When it is full and all maximum threads are busy,
        // DiscardOldestPolicy drops the longest-waiting runnable without running it to make room.
        workerExecutor = new ThreadPoolExecutor(
                threadMinCount + 1, // 核心基础线程数
                threadMinCount * 2 + 1,   // 线程池可创建最大线程数量
                3,                        // 空闲线程存活时长
                TimeUnit.SECONDS,         // 存活所用单位
                taskQueuePool,            // 接收runnable线程队列
                threadFactory,            // 定义基础资源
                new ThreadPoolExecutor.DiscardOldestPolicy()// 丢弃最老的任务
        );
    }

    /**
     * Builds the pool on first use, then queues the task to run on a DLDownload thread.
     */
    private void submitBackground(Runnable runnable) {
        if (workerExecutor == null) {
            initExecutor();
        }
        workerExecutor.execute(runnable);
    }

    /**
     * Read once when the class loads, from the context held by CoolKeyboardApplication.
     */
    public static String packageName = CoolKeyboardApplication.getAppContext().getPackageName();
    public static String processName;

    public static DownloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    /**
     * Restoring comes first, so both maps are already filled when the receiver starts getting
     * connectivity broadcasts.
     */
    private void init() {
        restoreTasks(appContext);

        registerNetworkReceiver();
    }

    /**
     * Every saved row becomes a task marked as database-backed and new. Rows flagged as
     * downloading start at once on executor and go into the running map; the rest wait in the
     * paused map until startTask resumes them. No listener is attached here.
     */
    private void restoreTasks(Context appContext) {
        List<DownloadInfo> taskInfos = DownloadDao.getInstance(appContext).getAllTasks();
        for (DownloadInfo info : taskInfos) {
            DownloadTask task = new DownloadTask(appContext, info, true, true);

            boolean isDownloading = info.isDownloading();
            if (isDownloading) {
                executor.execute(task);
                runningTasks.put(info.getId(), task);
            } else {
                pausedTasks.put(info.getId(), task);
            }
        }
    }

    public void startTask(String taskId, String url, String dirPath, String filename, DownloadListener listener) {
        startTaskWithOptions(taskId, url, dirPath, filename, true, true, false, listener);
    }

    /**
     * An empty URL reports code 2 and a missing network reports code 0. Both are reported
     * synchronously on the caller's thread, with whatever DownloadDao holds for the id, which may
     * be null.
     */
    public void startTaskWithOptions(String taskId, String url, String dirPath, String filename, boolean useDB, final boolean canZip, final boolean isSilent, DownloadListener listener) {
        if (TextUtils.isEmpty(url)) {
            listener.onError(DownloadDao.getInstance(appContext).getTask(taskId), 2, "无效Url");
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(appContext)) {
            listener.onError(DownloadDao.getInstance(appContext).getTask(taskId), 0, "没有网络");
            return;
        }

        // Example: startTask(null, u, ...) stores and looks up the task under the key u, so one
        // URL maps to one task.
        if (TextUtils.isEmpty(taskId)) {
            taskId = url;
        }

        // A task that is already running returns here and keeps its old listener; setListener
        // attaches a new one.
        if (runningTasks.containsKey(taskId)) {
            DownloadTask task = runningTasks.get(taskId);
            if (task != null) {
                DebugLog.logDebug("DLDownLoadManager", "startTask: is downloading");
                return;
            }
        }

        // Resuming reuses the existing DownloadTask and its DownloadInfo, so the saved downloaded
        // size drives the Range request in DownloadTask.run.
        if (pausedTasks.containsKey(taskId)) {
            DownloadTask task = pausedTasks.get(taskId);
            if (task != null) {
                DebugLog.logDebug("DLDownLoadManager", "startTask: resume task");
                pausedTasks.remove(taskId);
                task.setListener(listener);
                runningTasks.put(taskId, task);
                submitBackground(task);
                return;
            }
        }

        DownloadInfo taskInfo = null;
        boolean isNewTask = true;
        // With useDB false nothing is read here, and the task neither saves nor deletes rows.
        if (useDB) {
            taskInfo = DownloadDao.getInstance(appContext).getTask(taskId);
        }

        // isNewTask is passed to DownloadTask, which saves the info at the start of run only when
        // it is true.
        if (null == taskInfo) {
            DebugLog.logDebug("DLDownLoadManager", "startTask: new task");
            isNewTask = false;
            taskInfo = new DownloadInfo();
            taskInfo.setDownloadedSize(0L);
            taskInfo.setTotalSize(0L);
            taskInfo.setId(taskId);
            taskInfo.setFileName(filename);
            taskInfo.setTempFileName(FileUtils.getTempFileName(filename));
            taskInfo.setUrl(url);
            taskInfo.setRealUrl(url);
            // Only null selects the default directory; an empty string is kept as given.
            if (null == dirPath) {
                taskInfo.setDirPath(FileUtils.getDefaultDirPath());
            } else {
                taskInfo.setDirPath(dirPath);
            }
        }

        // This check joins the dirPath and filename arguments with no separator, so dirPath must
        // end with one. With canZip, an existing file from which HashUtils reads no package name
        // is deleted and downloaded again. Otherwise onComplete fires at once on the caller's
        // thread and nothing is queued. Silent requests skip the check.
        if (!isSilent && FileUtils.exists(dirPath, filename)) {
            // 下载文件已经存在，不用下载，直接回调完成
            if (canZip && TextUtils.isEmpty(HashUtils.getPackageName(dirPath + filename)))
                FileUtils.deleteFile(dirPath, filename);
            else {
                listener.onComplete(taskInfo);
                return;
            }

        }

        // The task is registered under taskInfo's id, which for a database row is the id stored in
        // that row.
        DownloadTask task = new DownloadTask(appContext, taskInfo, useDB, isNewTask);
        task.setListener(listener);
        task.setZipOnComplete(canZip);
        task.setSilent(isSilent);
        submitBackground(task);
        runningTasks.put(taskInfo.getId(), task);
    }

    /**
     * Removes the task from whichever map holds it. DownloadTask.cancel then deletes the final and
     * temp files and the database row, and drops queued callbacks. An unknown key does nothing.
     */
    public void cancelTask(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        DownloadTask task = null;
        if (runningTasks.containsKey(key)) {
            task = runningTasks.remove(key);
        } else if (pausedTasks.containsKey(key)) {
            task = pausedTasks.remove(key);
        }

        if (null != task) {
            task.cancel();
        }
    }

    /**
     * The task moves to paused before its downloading flag is cleared. The worker thread sees the
     * flag in its read loop, stops, saves progress and calls moveToPaused, which by then changes
     * nothing. Paused or unknown keys are ignored.
     */
    public void pauseTask(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        if (runningTasks.containsKey(key)) {
            DebugLog.logDebug("DLDownLoadManager", "stopTask: task read to stop");

            DownloadTask task = runningTasks.remove(key);
            pausedTasks.put(key, task);

            task.pause();
        }
    }

    /**
     * Iterating a ConcurrentHashMap key set while pauseTask removes entries does not throw; the
     * weakly consistent iterator may or may not show keys added meanwhile.
     */
    public void pauseAll() {
        for (String key : runningTasks.keySet()) {
            pauseTask(key);
        }
    }

    /**
     * Only running tasks receive the listener; a paused task gets its listener when startTask
     * resumes it.
     */
    public void setListener(String taskId, DownloadListener listener) {
        DownloadTask task = getRunningTask(taskId);
        if (null != task) {
            task.setListener(listener);
        }
    }

    public void detachListener(String taskId) {
        DownloadTask task = getRunningTask(taskId);
        if (null != task) {
            task.detachListener();
        }
    }

    /**
     * Looks in the running map, then the paused map, then the database, so a live task's in-memory
     * info takes precedence over the last saved row.
     */
    public DownloadInfo getTaskInfo(String taskId) {
        if (TextUtils.isEmpty(taskId)) {
            return null;
        }
        if (runningTasks.containsKey(taskId)) {
            return runningTasks.get(taskId) == null ? null : runningTasks.get(taskId).getInfo();
        }

        if (pausedTasks.containsKey(taskId)) {
            return pausedTasks.get(taskId) == null ? null : pausedTasks.get(taskId).getInfo();
        }
        return DownloadDao.getInstance(appContext).getTask(taskId);
    }

    /**
     * Uses the same package: URI form as the download broadcast in DownloadTask, with a different
     * action.
     */
    public void notifyZipDelete(String pacakge) {
        Intent intent = new Intent();
        intent.setAction("action_hi_zip_delete");
        intent.setData(Uri.parse("package:" + pacakge));
        appContext.sendBroadcast(intent);
    }

    /**
     * Called by DownloadTask from worker threads after completion, or after a failure of a task
     * without a database row. It is synchronized on the manager so the check and removal cannot
     * interleave with moveToPaused.
     */
    synchronized void removeFromRunning(String taskId) {
        if (runningTasks.containsKey(taskId)) {
            runningTasks.remove(taskId);
        }
    }

    /**
     * Called from DownloadTask.onPaused. If pauseTask has already moved the task, the id is no
     * longer running and nothing changes.
     */
    synchronized void moveToPaused(String taskId) {
        if (runningTasks.containsKey(taskId)) {
            DownloadTask task = runningTasks.remove(taskId);
            pausedTasks.put(taskId, task);
        }
    }

    /** The running or paused task under this id, or null. */
    public DownloadTask getTask(String taskId) {
        if (TextUtils.isEmpty(taskId)) {
            return null;
        }
        DownloadTask task = runningTasks.get(taskId);
        return task != null ? task : pausedTasks.get(taskId);
    }

    /**
     * Paused tasks are excluded here, which is why setListener and detachListener have no effect
     * on them.
     */
    private DownloadTask getRunningTask(String taskId) {
        if (TextUtils.isEmpty(taskId)) {
            return null;
        }

        return runningTasks.get(taskId);
    }

    /**
     * Reuses an existing receiver object and registers it on the application context for
     * connectivity changes.
     */
    private void registerNetworkReceiver() {
        if (null == networkReceiver) {
            networkReceiver = new DLNetChangeReceiver();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        appContext.registerReceiver(networkReceiver, filter);
    }

}
