/*
 * Builds paths into the portrait archive, lists its entries, and renders views to bitmaps that can
 * be saved as PNG files. The listing methods join path segments with joinPath, ask ZipUtil for the
 * entries under getRootDir(), and sort the result, so callers that stack images get them in name
 * order. The image path builders put a scene, layer or key name under AvatarPaths.IMAGE_DIR.
 * captureView draws a view into a bitmap and crops it, and saveViewToFile writes that bitmap to
 * disk.
 */
package com.nordelor.keyboard.avataremoji.portrait.files;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.view.View;

import com.nordelor.keyboard.avataremoji.data.AvatarPaths;
import com.nordelor.keyboard.avataremoji.zip.SceneZipUtil;
import com.nordelor.keyboard.avataremoji.zip.ZipUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PortraitFiles {

    /**
     * Errors while writing are printed and swallowed, so the bitmap is still returned when the
     * file could not be written. Parent directories are created first so that a new folder path
     * does not fail.
     */
    public static Bitmap saveViewToFile(View view, String path, Rect crop) {
        Bitmap bitmap = captureView(view, crop);
        if (bitmap == null) return null;

        FileOutputStream fos = null;
        File file = new File(path);

        try {
            file.getParentFile().mkdirs();

            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing again here covers the case where compress or flush threw before the close in
            // the try block; closing a FileOutputStream a second time does nothing.
            try {
                if (fos != null) fos.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return bitmap;
    }

    @Nullable
    public static Bitmap captureView(View view, Rect rect) {
        // The view must already be laid out: a width or height of 0 makes Bitmap.createBitmap
        // throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        if (bitmap == null) {
            return null;
        }
        Bitmap cropped = null;
        if (rect != null) {
            // right and bottom are used as width and height of the crop
            if (rect.left + rect.right > bitmap.getWidth()) {
                // The caller's Rect is clamped in place so that the crop stays inside the bitmap.
                // For example, with a bitmap width of 300, left 100 and right 250, the sum 350
                // exceeds 300, so right becomes 200.
                rect.right = bitmap.getWidth() - rect.left;
            }
            if (rect.top + rect.bottom > bitmap.getHeight()) {
                rect.bottom = bitmap.getHeight() - rect.top;
            }
            cropped = Bitmap.createBitmap(bitmap,
                    rect.left, rect.top,
                    rect.right, rect.bottom);
        }
        // Without a rect, the full uncropped capture is returned.
        return cropped == null ? bitmap : cropped;
    }

    /**
     * Lists the entries under user/<user>/<key> in the archive, sorted by name.
     */
    public static String[] listUserFiles(String key, String user) {
        String path = joinPath("user", user, key);
        String[] files = ZipUtil.listFiles(getRootDir(), path);
        Arrays.sort(files);
        return files;
    }

    /**
     * Appends a separator after each segment and then deletes the trailing one, so ("style",
     * "cute", "eyes") becomes "style/cute/eyes" with Android's "/" separator. A null or empty
     * argument list gives "", and a null segment is appended as the text "null".
     */
    public static String joinPath(String... params) {
        StringBuilder sb = new StringBuilder();
        if (params != null && params.length > 0) {
            for (String param : params) {
                sb.append(param).append(File.separator);
            }
            sb.delete(sb.length() - File.separator.length(), sb.length());
        }
        return sb.toString();
    }

    public static String getBackgroundPath(String key) {

        return AvatarPaths.IMAGE_DIR + key + "_bg" + ".png";
    }

    /**
     * For example, scene "beach" and layer "sky" give IMAGE_DIR + "beach_sky.png".
     */
    public static String getLayerPath(String scene, String layer) {

        return AvatarPaths.IMAGE_DIR + scene + "_" + layer + ".png";
    }

    public static String getPngPath(Context context, String imageName) {

        return AvatarPaths.IMAGE_DIR + imageName + ".png";
    }

    /**
     * Lists portrait/<gender>/<key>/<styleKey>. ImageLayerView.loadHair stacks these sorted
     * entries in this order.
     */
    public static String[] listPortraitFiles(String gender, String key, String styleKey) {
        String path = joinPath("portrait", gender, key, styleKey);

        String[] files = ZipUtil.listFiles(getRootDir(), path);
        Arrays.sort(files);
        return files;
    }

    public static String[] listStyleFiles(String style, String gender, String key) {
        String path = joinPath("style", style, gender, key);
        String[] files = ZipUtil.listFiles(getRootDir(), path);
        Arrays.sort(files);
        return files;
    }

    public static String extractIndex(String file) {
        return file.substring(2, file.indexOf("@2x"));
    }

    /**
     * Keeps only the second segment of each directory under "style", without duplicates and in
     * first-seen order. For example, "style/cute/female" and "style/cute/male" both give "cute".
     */
    public static List<String> listStyles() {
        String path = joinPath("style");
        String[] styles = ZipUtil.listDirectories(getRootDir(), path);
        if (styles == null || styles.length == 0) {
            return new ArrayList<>();
        }

        List<String> list = new ArrayList<>();
        for (String style : styles) {
            String[] parts = style.split(File.separator);
            if (parts.length > 1 && !list.contains(parts[1])) {
                list.add(parts[1]);
            }
        }
        return list;
    }

    /**
     * Returns the text after the last separator, so "a/b/c.png" gives "c.png". A path with no
     * separator is returned unchanged.
     */
    public static String getFileName(String path) {
        if (path.contains(File.separator)) {
            return path.substring(path.lastIndexOf(File.separator) + 1);
        } else {
            return path;
        }

    }

    /**
     * Every listing and every zip-entry bitmap load in this package reads from this single archive
     * file.
     */
    public static File getRootDir() {
        return SceneZipUtil.getPortraitZipFile();
    }
}
