/*
 * Collects image files by listing folders named in SylarioPaths: the flat embed folder under the
 * root directory and every subfolder of two download folders. Random pickers shuffle a fresh
 * listing and keep at most 20, 200 or 400 entries. The class is a lazily created singleton with no
 * cached data, so each call reads the disk again, and loadImages delivers its result on the
 * calling thread. The sync methods forward to the photo zip download manager, and the on/off
 * switch lives in a boolean preference.
 */
package com.nordelor.keyboard.sylario.source;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.sylario.SylarioDownloadUtils;
import com.nordelor.keyboard.sylario.SylarioPaths;
import com.nordelor.keyboard.sylario.SylarioPhotoZipDownloadManager;
import com.nordelor.keyboard.preferences.view.PreferenceHelper;
import com.sylario.coolkeyboard.base.callback.Callback;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class SylarioRepository {

    private static SylarioRepository instance;

    /**
     * Creates the single instance on first use and returns that same instance afterwards.
     */
    public static SylarioRepository getInstance() {
        if (instance == null) {
            instance = new SylarioRepository();
        }
        return instance;
    }

    private SylarioRepository() {
    }

    /**
     * Embed images come before downloads; the result is a new list the caller may change, which
     * the shuffle in getRandomImages20 relies on.
     */
    public List<SylarioImage> getAllImages() {
        List<SylarioImage> allImages = new ArrayList<>();
        allImages.addAll(getEmbedImages());
        allImages.addAll(getLocalDownloads());
        return allImages;
    }

    public List<SylarioImage> getRandomImages20() {
        List<SylarioImage> allImages = getAllImages();
        Collections.shuffle(allImages, new Random());
        // Keeps at most the first 20 shuffled entries, e.g. 35 images give 20 random ones and 7
        // give all 7 in random order; an empty list is returned as is.
        if (allImages.size() > 0) {
            int end = Math.min(allImages.size(), 20);
            // The copy detaches the result from the larger shuffled list instead of handing out a
            // subList view of it.
            return new ArrayList<>(allImages.subList(0, end));
        }
        return allImages;
    }

    /**
     * Lists only the flat "sylario_wuzi_embed" folder under the root directory. A missing folder or
     * a failed listing gives an empty list, not null.
     */
    public List<SylarioImage> getEmbedImages() {
        List<SylarioImage> result = new ArrayList<>();
        File embedDir = getEmbedDir();
        if (embedDir != null) {
            File wuziEmbedDir = new File(embedDir, "sylario_wuzi_embed");
            if (wuziEmbedDir.exists() && wuziEmbedDir.isDirectory()) {
                String[] images = wuziEmbedDir.list();
                if (images != null) {
                    for (String image : images) {
                        // Every entry name is added, with no check of file type.
                        result.add(new SylarioImage(wuziEmbedDir.getPath() + File.separator + image));
                    }
                }
            }
        }
        return result;
    }

    /**
     * Collects the files inside each direct subfolder of SylarioPaths.wuziEmbedDir, one level
     * deep; files lying directly in that folder are dropped by the directory filter.
     */
    public List<SylarioImage> getLocalDownloads() {
        List<SylarioImage> result = new ArrayList<>();
        File wuziEmbedDir = new File(SylarioPaths.wuziEmbedDir);
        if (wuziEmbedDir.exists()) {
            for (File file : wuziEmbedDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return file.isDirectory();
                }
            })) {
                // A subfolder whose listing is null throws when iterated; the catch logs it and
                // the loop moves on to the next subfolder.
                try {
                    for (String picName : file.list()) {
                        result.add(new SylarioImage(file.getPath() + File.separator + picName));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Same one-level scan as getLocalDownloads over SylarioPaths.youziEmbedDir; it is the only
     * source for the 200 and 400 pickers and so for loadImages.
     */
    public List<SylarioImage> getGifImages() {
        List<SylarioImage> result = new ArrayList<>();
        File youziEmbedDir = new File(SylarioPaths.youziEmbedDir);
        if (youziEmbedDir.exists()) {
            for (File file : youziEmbedDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return file.isDirectory();
                }
            })) {
                try {
                    for (String picName : file.list()) {
                        result.add(new SylarioImage(file.getPath() + File.separator + picName));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Picks from getGifImages only, not getAllImages; e.g. 150 files give all 150 shuffled, 500
     * give a random 200.
     */
    public List<SylarioImage> getRandomImages200() {
        List<SylarioImage> allImages = getGifImages();
        Collections.shuffle(allImages, new Random());
        if (allImages.size() > 0) {
            int end = Math.min(allImages.size(), 200);
            return new ArrayList<>(allImages.subList(0, end));
        }
        return allImages;
    }

    /**
     * Same as getRandomImages200 with a cap of 400.
     */
    public List<SylarioImage> getRandomImages400() {
        List<SylarioImage> allImages = getGifImages();
        Collections.shuffle(allImages, new Random());
        if (allImages.size() > 0) {
            int end = Math.min(allImages.size(), 400);
            return new ArrayList<>(allImages.subList(0, end));
        }
        return allImages;
    }

    /**
     * A null callback returns before any disk listing; otherwise the callback runs before this
     * method returns.
     */
    public void loadImages(final Callback<List<SylarioImage>> callback) {
        if (callback == null) {
            return;
        }
        List<SylarioImage> images = getRandomImages200();
        callback.onImagesLoaded(images);
    }

    /**
     * Reads true until setSylarioEnabled has stored a value.
     */
    public static boolean isSylarioEnabled() {
        return PreferenceHelper.getBooleanPref(CoolKeyboardApplication.getAppContext(), "sylario_switch", true);
    }

    public static void setSylarioEnabled(boolean isEnabled) {
        PreferenceHelper.putBooleanPref(CoolKeyboardApplication.getAppContext(), "sylario_switch", isEnabled);
    }

    public void startSync() {
        SylarioPhotoZipDownloadManager.getInstance().checkNoTextPhotoZip();
    }

    public void stopSync() {
        SylarioPhotoZipDownloadManager.getInstance().checkHaveTextPhotoZip();

    }

    public void resetSync() {
        SylarioPhotoZipDownloadManager.getInstance().checkAllDownloads();
    }

    /**
     * Depends only on what SylarioDownloadUtils has recorded, not on what the folders hold now;
     * SylarioKeyboardView uses it to choose between loading and resetSync.
     */
    public boolean isAvailable() {
        return SylarioDownloadUtils.hasRecordedFiles(true);
    }

    /**
     * Builds a new File for the root path on each call; getEmbedImages looks for its embed folder
     * inside it.
     */
    public static File getEmbedDir() {
        return new File(SylarioPaths.rootDir);
    }

}
