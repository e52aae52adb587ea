/*
 * Keeps a record of which picture packs have already been downloaded and unpacked, so the download
 * manager does not fetch them again. Each pack gets a file name made from the hash codes of its
 * package name and download URL. Names are kept in one of two comma-separated preference strings,
 * chosen by the pack's directory (with-text or no-text). The manager checks a pack with the two
 * `is...Downloaded` methods before it downloads. It calls `recordDownloadedFile` only after a
 * successful unzip.
 */
package com.nordelor.keyboard.sylario;

import android.text.TextUtils;

import com.nordelor.keyboard.download.data.DownloadInfo;
import com.nordelor.keyboard.frame.GeneralPreferences;
import com.nordelor.keyboard.storeplugin.bean.AppInfoBean;
import com.nordelor.keyboard.ui.frame.DebugLog;

public class SylarioDownloadUtils {

    /**
     * 检查是否下载过
     *
     * @return true：下载过
     */
    public static boolean isHaveTextPackDownloaded(AppInfoBean appInfo) {
        // A null name, from a missing package name or URL, makes `isFileRecorded` return true, so
        // such a pack is never downloaded.
        String fileName = SylarioDownloadUtils.buildDownloadFileName(appInfo);
        return isFileRecorded(SylarioPaths.youziDir, fileName);
    }

    public static boolean isNoTextPackDownloaded(AppInfoBean data) {
        String fileName = SylarioDownloadUtils.buildDownloadFileName(data);
        return isFileRecorded(SylarioPaths.wuziDir, fileName);
    }

    public static String buildDownloadFileName(AppInfoBean appInfoBean) {
        if (TextUtils.isEmpty(appInfoBean.getPackageName()) || TextUtils.isEmpty(appInfoBean.getDownUrl())) {
            return null;
        }
        // The parentheses add the two int hash codes before any string concatenation. Hashes of 10
        // and 5 give "15", not "105". The sum wraps on overflow, so a name can start with a minus
        // sign.
        return "" + (appInfoBean.getPackageName().hashCode() + appInfoBean.getDownUrl().hashCode());
    }

    /**
     * @param filePath 文件路径
     * @param fileName 文件名
     * @return true:已经下载，后续流程不需要操作
     */
    private static boolean isFileRecorded(String filePath, String fileName) {

        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(fileName)) {
            DebugLog.debug(SylarioPhotoZipDownloadManager.TAG, "检查路径或名称为空");
            // Returning true here means "already downloaded". An empty name or path therefore
            // stops a download instead of starting one.
            return true; //名字为空不操作
        }
        String fileNameKey;
        if (SylarioPaths.youziDir.equals(filePath)) {
            fileNameKey = "key_have_text_file_name_list";
        } else if (SylarioPaths.wuziDir.equals(filePath)) {
            fileNameKey = "key_no_text_file_name_list";
        } else {
            // A directory other than the two known pack directories is also reported as recorded,
            // so nothing is downloaded into it.
            return true;
        }

        String downloadFileNames = GeneralPreferences.getInstance().getString(fileNameKey, "");
        DebugLog.debug(SylarioPhotoZipDownloadManager.TAG, "文件名列表：" + downloadFileNames);

        // The stored string has the form "a,b,". Split drops the trailing empty piece, and an
        // empty stored string gives [""], which never equals a non-empty name.
        String[] names = downloadFileNames.split(",");
        for (String s : names) {
            if (fileName.equals(s)) {
                //找到 证明这个文件名已经下载过了
                DebugLog.debug(SylarioPhotoZipDownloadManager.TAG, "文件已下载过：" + filePath + fileName);
                return true;
            }
        }
        DebugLog.debug(SylarioPhotoZipDownloadManager.TAG, "没有下载过文件：" + filePath + fileName);
        return false;
    }

    /**
     * 判断已经下载过的文件名
     *
     * @return true:有记录过下载的文件
     */
    public static boolean hasRecordedFiles(boolean hasWord) {
        String fileNameKey;
        if (hasWord) {
            fileNameKey = "key_have_text_file_name_list";
        } else {
            fileNameKey = "key_no_text_file_name_list";
        }
        String downloadFileNames = GeneralPreferences.getInstance().getString(fileNameKey, "");
        // Only checks whether the list string is non-empty. It does not look at any specific name.
        return !TextUtils.isEmpty(downloadFileNames);
    }

    /**
     * 记录下载和解压过的文件，防重复下载
     */
    public static void recordDownloadedFile(DownloadInfo taskBean) {
        if (taskBean == null) {
            return;
        }

        String fileNameKey;
        if (SylarioPaths.youziDir.equals(taskBean.getDirPath())) {
            fileNameKey = "key_have_text_file_name_list";
        } else if (SylarioPaths.wuziDir.equals(taskBean.getDirPath())) {
            fileNameKey = "key_no_text_file_name_list";
        } else {
            return;
        }

        String downloadFileNames = GeneralPreferences.getInstance().getString(fileNameKey, "");
        // Appends the name plus a comma with no duplicate check. Recording the same file twice
        // stores it twice, which `isFileRecorded` still handles.
        GeneralPreferences.getInstance().setString(fileNameKey, downloadFileNames + taskBean.getFileName() + ",");
    }
}
