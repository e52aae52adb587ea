/*
 * Keeps an in-memory map from package name to ZipPackageInfo for the files in one directory whose
 * names end with a given suffix. reload empties the map and refills it by listing the directory.
 * loadPackage and addPackage register single files, and removePackage drops an entry and deletes
 * its file. Reads and writes of the map hold the map's own lock. createContext turns a registered
 * entry into a ZipPackageContext carrying its Resources and AssetManager.
 */
package com.nordelor.keyboard.frame.zip;

import android.content.Context;
import android.text.TextUtils;

import com.nordelor.keyboard.common.util.ArrayUtil;
import com.nordelor.keyboard.common.util.FileUtil;
import com.nordelor.keyboard.loader.HashUtils;
import com.nordelor.keyboard.ui.frame.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ZipPackageManager {

    private static final boolean enabled = !DebugLog.isDisabled();

    private String suffix;
    private File directory;
    private String directoryPath;

    private HashMap<String, String> pathCache = new HashMap<String, String>();
    /**
     * Keyed by the name HashUtils reads from each file, not by the file name, so two files
     * yielding the same name keep only the one registered last.
     */
    private HashMap<String, ZipPackageInfo> packages = new HashMap<String, ZipPackageInfo>();


    /**
     * Makes the directory (downloads and the emoji file observer expect it) and scans it right
     * away, so the manager is filled before the constructor returns.
     */
    public ZipPackageManager(String path, String suffix) {
        this.directoryPath = path;
        this.suffix = suffix;
        this.directory = new File(directoryPath);
        directory.mkdirs();
        reload();
    }

    /**
     * 重新刷新包名列表
     *
     * @return 返回所有的Package名
     */
    public ArrayList<String> refreshPackageNames() {
        reload();
        return getPackageNames();
    }

    /**
     * Returns a new list on each call; its order follows the HashMap and is not fixed.
     */
    public ArrayList<String> getPackageNames() {
        synchronized (packages) {
            ArrayList<String> result = new ArrayList<String>();
            for (String key : packages.keySet()) {
                result.add(key);
            }
            return result;
        }
    }

    public Context createContext(Context src, String packageName) {
        ZipPackageInfo info = getPackageInfo(packageName);
        // Null comes back both for an unknown name and when the package's resources fail to load,
        // so callers cannot tell these apart.
        if (info == null) {
            return null;
        }
        try {
            ZipPackageContext context = new ZipPackageContext();
            context.setPackageName(packageName);
            context.setResources(info.getResources(src));
            context.setAssetManager(info.getAssetManager(src));
            return context;
        } catch (PackageParseException e) {
            return null;
        }
    }

    public String getSuffix() {
        return suffix;
    }

    public String getDirectoryPath() {
        return directoryPath;
    }

    /**
     * The argument is a file name inside the managed directory; with suffix ".zip", "a.zip" is
     * looked up as directory/a.zip while "a.ZIP" is skipped because endsWith is case-sensitive. An
     * exception from registerPackage reaches the caller here, whereas the directory scan deletes
     * the file instead.
     */
    public void loadPackage(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        if (!packageName.endsWith(suffix)) {
            return;
        }
        File file = new File(directory, packageName);
        if (file.exists()) {
            registerPackage(file);
        }
    }

    /**
     * Registers a package file given by its full path, such as a finished download in this
     * directory.
     */
    public void addPackage(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Only the last path segment is kept, so the file is looked up in the managed directory
        // whatever folder the path names.
        loadPackage(new File(path).getName());
    }

    public void removePackage(String packageName) {
        synchronized (packages) {
            ZipPackageInfo info = packages.get(packageName);
            if (info == null) {
                return;
            }
            packages.remove(packageName);
            FileUtil.deleteFile(info.path);
        }
    }

    public boolean isPackageAvailable(String packageName) {
        synchronized (packages) {
            // True only if the package is registered and its file still exists on disk, so a file
            // deleted outside the manager reads as unavailable.
            return hasFile(packages.get(packageName));
        }
    }

    public ZipPackageInfo getPackageInfo(String packageName) {
        synchronized (packages) {
            return packages.get(packageName);
        }
    }

    private boolean hasFile(ZipPackageInfo info) {
        if (info == null) {
            return false;
        }
        return new File(info.path).exists();
    }

    private void reload() {
        synchronized (packages) {
            pathCache.clear();
            packages.clear();
            // Runs under the lock, so getPackageInfo and the other locked readers never see the
            // emptied map before the scan refills it.
            scanDirectory(directory, suffix);
        }
    }

    private void scanDirectory(File dir, String suffix) {
        File[] files = dir.listFiles();
        if (ArrayUtil.isEmpty(files)) {
            DebugLog.log("ZipPkgMode", "No files in app dir " + dir);
            return;
        }
        for (File file : files) {
            if (!hasSuffix(file, suffix)) {
                DebugLog.log("ZipPkgMode", "file not a package " + dir);
                continue;
            }
            try {
                registerPackage(file);
            } catch (Exception e) {
                // Unreadable package files are removed
                file.delete();
            }
        }
    }

    private void registerPackage(File file) {
        ZipPackageInfo info = new ZipPackageInfo();
        info.path = file.getPath();
        info.lastModified = file.lastModified();
        info.packageName = HashUtils.getPackageName(info.path);
        synchronized (packages) {
            packages.put(info.packageName, info);
        }
    }

    private boolean hasSuffix(File file, String suffix) {
        return file.getName().endsWith(suffix);
    }
}
