/*
 * Reads ZIP archives that are either files on disk or archives stored in the app's assets, located
 * by a Uri. extractZip unpacks a whole archive into a directory. Before writing, it checks through
 * isInsideDir (directly and via resolveEntryFile) that each entry's canonical path stays inside
 * the destination, and it returns false at the first bad entry or I/O error. readJson and hasEntry
 * dispatch on the Uri scheme: "assets" Uris are scanned sequentially with ZipInputStream
 * (readStreamEntry, streamHasEntry), and other Uris are opened by path with random-access ZipFile
 * lookups. listFiles and listDirectories scan every entry for names containing a directory prefix.
 * No state is kept between calls.
 */
package com.nordelor.keyboard.avataremoji.zip;

import android.content.Context;
import android.net.Uri;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.sylario.coolkeyboard.base.utils.IoUtils;
import com.sylario.coolkeyboard.base.utils.LogUtils2;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 压缩文件的工具类
 */
public class ZipUtil {

    /**
     * Returns true only when every entry was written and the archive closed. Entries are handled
     * in archive order, so a failure partway leaves the files already written in place. Example:
     * with dest "/d", the entry "a/../../x" canonicalizes to "/x", which is outside "/d", so the
     * call returns false before writing it.
     */
    public static boolean extractZip(File zip, String dest) {
        ZipFile zipFile;
        try {
            // A missing file or a non-ZIP file returns false here, before the destination
            // directory is created.
            zipFile = new ZipFile(zip);
        } catch (IOException e) {

            return false;
        }
        File file = new File(dest);
        if (!file.exists()) {
            file.mkdirs();
        }
        Enumeration<? extends ZipEntry> entryEnumeration = zipFile.entries();
        // One 1 KB buffer is reused for every entry's copy.
        byte[] buffer = new byte[1024];
        while (entryEnumeration.hasMoreElements()) {
            ZipEntry zipEntry = entryEnumeration.nextElement();
            // mkdir creates only the last path level and its result is ignored, so a directory
            // entry whose parents do not exist yet is not created here; file entries make their
            // own parents in resolveEntryFile.
            if (zipEntry.isDirectory()) {
                String dir = dest + File.separator + zipEntry.getName();
                dir.trim();
                File directory = new File(dir);
                // Canonical paths resolve ".." segments and symlinks, so an entry name cannot
                // climb out of the destination.
                if (!isInsideDir(file, directory)) {
                    LogUtils2.error("ZipUtil", "invalid entry: " + zipEntry.getName());
                    return false;
                }
                directory.mkdir();
            } else {
                // Besides the containment check, this call creates the entry's parent directories.
                File entryFile = resolveEntryFile(dest, zipEntry.getName());
                if (entryFile == null) {
                    LogUtils2.error("ZipUtil", "invalid entry: " + zipEntry.getName());
                    return false;
                }

                FileOutputStream fileOutputStream = null;
                try {
                    fileOutputStream = new FileOutputStream(entryFile);
                } catch (FileNotFoundException e) {
                    LogUtils2.error("ZipUtil",e.getMessage());
                    return false;
                }
                OutputStream bufferedOutput = new BufferedOutputStream(fileOutputStream);

                BufferedInputStream bufferedInput = null;
                try {
                    bufferedInput = new BufferedInputStream(zipFile.getInputStream(zipEntry));
                } catch (IOException e) {
                    LogUtils2.error("ZipUtil",e.getMessage());
                    return false;
                }
                int current = 0;
                try {
                    // Copies until read reports end of entry with -1.
                    while ((current = bufferedInput.read(buffer, 0, buffer.length)) != -1) {
                        bufferedOutput.write(buffer, 0, current);
                    }
                } catch (IOException e) {
                    LogUtils2.error("ZipUtil",e.getMessage());
                    return false;
                }
                // Closing the buffered output flushes its last partial buffer to the file; without
                // the close, up to 8 KB at the end of an entry could be lost.
                try {
                    bufferedInput.close();
                    bufferedOutput.close();
                } catch (IOException e) {
                    LogUtils2.error("ZipUtil",e.getMessage());
                    return false;
                }
            }
        }
        try {
            zipFile.close();
        } catch (IOException e) {
            LogUtils2.error("ZipUtil",e.getMessage());
            return false;
        }
        return true;

    }

    /**
     * 生成完整的输出文件，包含目录.
     *
     * @param destDir 解压目录
     * @param name    当前文件名
     * @return 输出文件，不在解压目录内时返回 null
     */
    private static File resolveEntryFile(String destDir, String name) {

        // Backslashes are normalized so names from archives built with Windows separators split
        // into directories, e.g. "img\\a.png" becomes "img/a.png".
        String absFileName = name.replace("\\", "/");
       LogUtils2.info("ZipUtil", "baseDir=" + destDir + "，absFileName = " + absFileName);

        // The check runs before any directory is created, so a rejected name leaves nothing on
        // disk.
        if (!isInsideDir(new File(destDir), new File(destDir, absFileName))) {
            return null;
        }

        // Example: "a/b/c.png" splits into ["a","b","c.png"]; dest/a/b is created if absent and
        // dest/a/b/c.png is returned.
        String[] dir = absFileName.split("/");//将包含路径的文件名分割开
        File ret = new File(destDir);//根据目录创建文件

        if (dir.length > 1) {
            for (int i = 0; i < dir.length - 1; i++) {
                ret = new File(ret, dir[i]);

            }
            if (!ret.exists()) {
                ret.mkdirs();
                LogUtils2.info("ZipUtil", "mkFileDirs = " + ret);
            }
            ret = new File(ret, dir[dir.length - 1]);
            return ret;

        }

        // A name without "/" resolves directly under destDir.
        ret = new File(ret, absFileName);

        return ret;
    }

    /**
     * True when target is base itself or lies below base plus a separator; the separator keeps
     * "/data/dir2" from passing as inside "/data/dir". If canonicalization fails, the target is
     * treated as outside.
     */
    private static boolean isInsideDir(File baseDir, File target) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The scheme is compared ignoring case; any other scheme uses only the Uri path as a file
     * path.
     */
    public static JSONObject readJson(Uri uri, String fileName) {
        if ("assets".equalsIgnoreCase(uri.getScheme())) {
            return readAssetJson(uri, fileName);
        }
        File file = new File(uri.getPath());
        return readZipJson(file, fileName);
    }

    public static JSONObject readAssetJson(Uri uri, String fileName) {
        String assetsName = uri.getAuthority() + uri.getPath();


        // 通过AssetsManager获取输入流
        Context applicationContext = CoolKeyboardApplication.getAppContext();
        try {
            InputStream zipInputStream = applicationContext.getAssets().open(assetsName);
            // readStreamEntry closes the ZipInputStream, which also closes the asset stream.
            byte[] bytes = readStreamEntry(zipInputStream, fileName);

            // Null means the entry is absent or reading it failed.
            if (bytes == null) {
                return null;
            }
            // The bytes are decoded with the platform default charset.
            String jsonStr = new String(bytes);

            // A JSONException here, or any earlier exception such as a missing asset, yields null.
            return new JSONObject(jsonStr);

        } catch (Exception e) {

            return null;
        }


    }

    /**
     * Parses with Gson and converts the result to an org.json JSONObject. It returns null when the
     * file cannot be opened, the entry is absent, the JSON is invalid, or the top level is not an
     * object.
     */
    public static JSONObject readZipJson(File file, String entry) {

        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(file);
            ZipEntry jsonEntry = zipFile.getEntry(entry);

            if (jsonEntry == null) {
                return null;
            }

            InputStream is = zipFile.getInputStream(jsonEntry);
            JsonParser parser = new JsonParser();
            JsonElement value = parser.parse(new InputStreamReader(is));
            // getAsJsonObject throws IllegalStateException for a top-level array or primitive;
            // that exception is caught below and yields null.
            JsonObject obj = value.getAsJsonObject();

            // The result is produced by serializing the Gson tree and parsing it again with
            // org.json.
            return new JSONObject(obj.toString());
        } catch (ZipException ze) {
        } catch (IOException e) {
        } catch (JSONException je) {
        } catch (JsonParseException jpe) {
        } catch (IllegalStateException ise) {
        } finally {
            // Runs on every path, including the early null return; closing the ZipFile also closes
            // the entry stream it handed out.
            IoUtils.closeQuietly(zipFile);
        }
        return null;
    }


    /**
     * 列出压缩包中某一目录下的文件
     *
     * @param file Zip File
     * @param list 目录名
     * @return 返回文件列表文件数组
     */
    public static String[] listFiles(File file, String list) {
        // The start time only feeds the debug timing log.
        long starTime = System.currentTimeMillis();

        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(file);

            // The archive must contain an entry named exactly list; otherwise an empty array is
            // returned without scanning.
            ZipEntry zipEntry = zipFile.getEntry(list);
            if (zipEntry == null) {
                return new String[0];
            }
            List<String> fileList = new ArrayList<String>();
            Enumeration<? extends ZipEntry> entryEnumeration = zipFile.entries();
            while (entryEnumeration.hasMoreElements()) {
                ZipEntry zipEntry1 = entryEnumeration.nextElement();
                if (zipEntry1.isDirectory()) {
                    continue;
                }
                // This is a substring match on list plus the platform separator, so files at any
                // depth match. For list "img", it matches "img/a.png", "img/sub/b.png" and also
                // "x/img/c.png".
                if (zipEntry1.getName().contains(list + File.separator)) {
                    fileList.add(zipEntry1.getName());
                    LogUtils2.debug("ZipUtil", zipEntry1.getName());
                }
            }
            // Full entry names are returned, not names relative to list.
            String[] files = fileList.toArray(new String[fileList.size()]);

            LogUtils2.debug("ZipUtil", "fileListTime = " + (System.currentTimeMillis() - starTime));
            return files;


        } catch (IOException e) {
            e.printStackTrace();
            return new String[0];
        } finally {
            IoUtils.closeQuietly(zipFile);
        }


    }

    /**
     * 列出压缩包中某一目录下的子文件夹。
     *
     * @param file Zip File
     * @param list 目录名
     * @return 返回文件夹列表数组
     */
    public static String[] listDirectories(File file, String list) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(file);

            // Same guard as in listFiles: no entry named list means an empty array.
            ZipEntry zipEntry = zipFile.getEntry(list);
            if (zipEntry == null) {
                return new String[0];
            }
            List<String> fileList = new ArrayList<String>();
            Enumeration<? extends ZipEntry> entryEnumeration = zipFile.entries();
            while (entryEnumeration.hasMoreElements()) {
                ZipEntry zipEntry1 = entryEnumeration.nextElement();
                if (!zipEntry1.isDirectory()) {
                    continue;
                }
                // Same substring rule as listFiles, applied only to directory entries.
                if (zipEntry1.getName().contains(list + File.separator)) {
                    fileList.add(zipEntry1.getName());
                    LogUtils2.debug("ZipUtil", zipEntry1.getName());
                }
            }
            return fileList.toArray(new String[fileList.size()]);

        } catch (IOException e) {
            e.printStackTrace();
            return new String[0];
        } finally {
            IoUtils.closeQuietly(zipFile);
        }
    }

    /**
     * Dispatches on the scheme the same way readJson does.
     */
    public static boolean hasEntry(Uri uri, String fileName) {
        if ("assets".equalsIgnoreCase(uri.getScheme())) {
            return hasAssetEntry(uri, fileName);
        }

        File file = new File(uri.getPath());
        return hasZipEntry(file, fileName);
    }

    private static boolean hasAssetEntry(Uri uri, String fileName) {
        try {
            // Builds the asset name as authority plus path, as in readAssetJson; any exception,
            // such as a missing asset, gives false.
            String assetsName = uri.getAuthority() + uri.getPath();
            InputStream zipInputStream = CoolKeyboardApplication.getAppContext().getAssets().open(assetsName);

            return streamHasEntry(zipInputStream, fileName);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Scans entries in stream order and stops at the first name equal to fileName, so case and
     * separators must match exactly. The given stream is closed on every path once the
     * ZipInputStream exists, and exceptions give false.
     */
    public static boolean streamHasEntry(InputStream in, String fileName) {
        ZipInputStream zipInputStream = null;
        try {
            zipInputStream = new ZipInputStream(in);
            ZipEntry zipEntry;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String currentFileName = zipEntry.getName();
                if (currentFileName.equals(fileName)) {
                    //hasFile
                    return true;
                }
            }
            //没有找到 file
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (zipInputStream != null) {
                try {
                    zipInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        //没有找到 file
        return false;
    }

    /**
     * Returns the full bytes of the first entry whose name equals fileName. It returns null when
     * no entry matches or any exception occurs, and it closes the given stream like
     * streamHasEntry.
     */
    public static byte[] readStreamEntry(InputStream in, String fileName) {

        ZipInputStream zipInputStream = null;
        try {
            zipInputStream = new ZipInputStream(in);
            ZipEntry zipEntry;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String currentFileName = zipEntry.getName();
                if (currentFileName.equals(fileName)) {
                    byte[] bytes = null;
                    int size = (int) zipEntry.getSize();
                    byte[] cache = new byte[1024];
                    // 大小未知时为 -1
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(size < 0 ? 1024 : size);
                    int len;
                    // While positioned on an entry, ZipInputStream.read returns only that entry's
                    // data and -1 at its end.
                    while ((len = zipInputStream.read(cache)) > 0) {
                        byteArrayOutputStream.write(cache, 0, len);
                    }

                    bytes = byteArrayOutputStream.toByteArray();
                    return bytes;
                }
            }
            //没有找到 file
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (zipInputStream != null) {
                try {
                    zipInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        //没有找到 file
        return null;
    }

    /**
     * Random-access lookup by exact name; open failures give false and the file is always closed.
     */
    public static boolean hasZipEntry(File zipFile, String fileName) {
        ZipFile zipFile1 = null;
        try {
            zipFile1 = new ZipFile(zipFile);
            ZipEntry zipEntry = zipFile1.getEntry(fileName);
            return zipEntry != null;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            IoUtils.closeQuietly(zipFile1);
        }
    }
}
