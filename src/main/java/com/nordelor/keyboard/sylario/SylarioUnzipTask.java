/*
 * Copies the no-text pack zip bundled in the app's assets into the embed directory, then extracts
 * it there on a background thread. The result is true on success and false on any exception. It is
 * delivered on the main thread through `onUnzipFinished`, which subclasses override to react.
 */
package com.nordelor.keyboard.sylario;

import android.os.AsyncTask;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.avataremoji.zip.ZipUtil;
import com.nordelor.keyboard.common.util.FileUtil;
import com.nordelor.keyboard.sylario.source.SylarioRepository;
import com.sylario.coolkeyboard.base.utils.BitmapUtils;
import com.sylario.coolkeyboard.base.utils.LogUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class SylarioUnzipTask extends AsyncTask<String, Void, Boolean> {
    protected Boolean unzipEmbeddedPack(String... templaPaths) {
        File rootFile = SylarioRepository.getEmbedDir();
        String wuziZipName = "sylario_wuzi_embed.zip";
        File zipFile = new File(rootFile, wuziZipName);
        // The directory is created before the output stream opens, so writing the zip file does
        // not fail on a missing parent.
        rootFile.mkdirs();

        try {
            InputStream in = BitmapUtils.openAssetStream(CoolKeyboardApplication.getAppContext(), "sylario/" + wuziZipName);

            OutputStream os = new FileOutputStream(zipFile);

            FileUtil.copyStream(in, os);//copy zip to rootFile

            // The zip is extracted into the same directory it was copied to, so the copied archive
            // sits next to the unpacked files.
            ZipUtil.extractZip(zipFile, rootFile.getPath());
        } catch (Exception e) {
            LogUtils2.error("SylarioUnzipTask", "解压内置无字斗图包失败", e);
            // Any failure in opening the asset, copying or extracting becomes false, and it is
            // logged instead of being thrown.
            return Boolean.valueOf(false);
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onUnzipFinished(result);
    }

    /**
     * Empty by default. `AsyncTask` calls `onPostExecute` on the main thread, so an override here
     * runs there too.
     */
    protected void onUnzipFinished(Boolean result) {
    }

    @Override
    protected Boolean doInBackground(String... temPaths) {
        // The task's arguments are handed on to `unzipEmbeddedPack`. That method takes its source
        // and destination from the asset name and the repository's embed directory.
        return unzipEmbeddedPack(temPaths);
    }
}
