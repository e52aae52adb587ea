/*
 * Keeps the avatar's saved state in GeneralPreferences and builds the starting portrait for the
 * editor. loadPortraitInfo builds it on a pool thread and posts the result through a main-looper
 * handler. loadFamousAvatars builds its list on the caller's thread and posts only the callback.
 * The portrait's measured size and offset live in static fields, so every instance shares them and
 * they last only as long as the process; clearAvatar and clearCache reset them.
 */
package com.nordelor.keyboard.avataremoji.data;

import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.avataremoji.PortraitCategories;
import com.nordelor.keyboard.avataremoji.portrait.files.PortraitFiles;
import com.nordelor.keyboard.avataremoji.zip.ZipUtil;
import com.nordelor.keyboard.common.util.FileUtil;
import com.nordelor.keyboard.common.util.ThreadManager;
import com.nordelor.keyboard.frame.GeneralPreferences;
import com.lezhuan.luckykeyboard.R;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The avatar's data: the saved portrait ("portrait_data", the PortraitInfo of the avatar last
 * made), the famous avatars to choose from, and the portrait's measured size and offset that the
 * emoji generators crop with. Loads run off the main thread and answer on it.
 */
public class AvatarDataSource {
    private static final String KEY_PORTRAIT_DATA = "portrait_data";
    private static final String KEY_FAMOUS_NAME = "avatar_famous_name";
    /** Parts drawn from the portrait zip but not chosen by the user. */
    private static final String[] FIXED_PARTS = {"body", "ear"};

    /**
     * Bound to the main looper, so every callback posted here runs on the UI thread, whichever
     * thread posted it.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static PointF portraitOffset = new PointF();
    private static Point portraitSize = new Point();

    /**
     * The saved portrait when it has this gender, else the first choice of every part (the
     * portrait zip's order) and the first colour of each colour list.
     */
    public void loadPortraitInfo(final String gender, final AvatarDataCallback<PortraitInfo> callback) {
        ThreadManager.executeInPool(new Runnable() {
            @Override
            public void run() {
                final PortraitInfo info = buildPortraitInfo(gender);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(info);
                    }
                });
            }
        });
    }

    static PortraitInfo buildPortraitInfo(String gender) {
        PortraitInfo saved = getSavedPortraitInfo();
        // A saved portrait is reused only when its gender matches and its famous entry is empty. A
        // famous avatar, or a portrait of the other gender, gets a new default instead.
        if (saved != null && TextUtils.equals(gender, saved.getGender()) && TextUtils.isEmpty(saved.get("famous"))) {
            return saved;
        }
        PortraitInfo info = new PortraitInfo();
        info.put("gender", gender);
        boolean boy = "boy".equals(gender);
        for (String part : PortraitCategories.portraitParts.keySet()) {
            // Any part whose name contains "color" takes the first entry of that gender's colour
            // array. A part that is neither the face colour nor the hair colour uses the eye
            // colour arrays.
            if (part.contains("color")) {
                int arrayId;
                if ("facecolor".equals(part)) {
                    arrayId = boy ? R.array.boy_facecolor : R.array.girl_facecolor;
                } else if ("haircolor".equals(part)) {
                    arrayId = boy ? R.array.boy_haircolor : R.array.girl_haircolor;
                } else {
                    arrayId = boy ? R.array.boy_eyecolor : R.array.girl_eyecolor;
                }
                String[] colors = CoolKeyboardApplication.getAppContext().getResources().getStringArray(arrayId);
                info.put(part, colors.length > 0 ? colors[0] : "");
            } else {
                String[] files = PortraitFiles.listUserFiles(part, gender);
                Arrays.sort(files, new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        String name1 = PortraitFiles.getFileName(o1);
                        String name2 = PortraitFiles.getFileName(o2);
                        // Shorter names sort first and names of equal length sort alphabetically,
                        // so "a2" comes before "a10", where a plain string sort would put "a10"
                        // first.
                        return name1.length() == name2.length() ? name1.compareTo(name2) : name1.length() - name2.length();
                    }
                });
                // The part's value is the index taken from the first file's name, or an empty
                // string when that gender has no files for the part.
                info.put(part, files.length > 0 ? PortraitFiles.extractIndex(PortraitFiles.getFileName(files[0])) : "");
            }
        }
        for (String part : FIXED_PARTS) {
            // Body and ear come from the portrait zip's directories for the gender, sorted
            // alphabetically, and the first one is taken.
            String[] dirs = ZipUtil.listDirectories(PortraitFiles.getRootDir(), PortraitFiles.joinPath("portrait", gender, part));
            Arrays.sort(dirs);
            String value = "";
            if (dirs.length > 0) {
                // A trailing separator is cut off first, so the path handed to getFileName ends in
                // the directory's own name.
                String dir = dirs[0].endsWith(File.separator) ? dirs[0].substring(0, dirs[0].length() - 1) : dirs[0];
                value = PortraitFiles.getFileName(dir);
            }
            info.put(part, value);
        }
        return info;
    }

    /** The famous avatars, by name, in the order the select page shows them. */
    public void loadFamousAvatars(final AvatarDataCallback<Map<String, FamousAvatar>> callback) {
        // The map is built on the caller's thread and only the callback is posted, so the result
        // always arrives later on the main thread, even when the call came from it.
        final Map<String, FamousAvatar> avatars = new LinkedHashMap<>();
        String[] boyColors = CoolKeyboardApplication.getAppContext().getResources().getStringArray(R.array.boy_facecolor);
        String[] girlColors = CoolKeyboardApplication.getAppContext().getResources().getStringArray(R.array.girl_facecolor);
        // Face colours are picked by a fixed index, so the boy colour array needs at least three
        // entries and the girl array at least one.
        put(avatars, new FamousAvatar("James", "james", "boy", boyColors[2]));
        put(avatars, new FamousAvatar("Downey", "downey", "boy", boyColors[0]));
        put(avatars, new FamousAvatar("Tom", "tom", "boy", boyColors[0]));
        put(avatars, new FamousAvatar("Trump", "trump", "boy", boyColors[0]));
        put(avatars, new FamousAvatar("Swift", "swift", "girl", girlColors[0]));
        put(avatars, new FamousAvatar("Stone", "stone", "girl", girlColors[0]));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(avatars);
            }
        });
    }

    /**
     * Keyed by display name, so a later avatar with the same name replaces the earlier one but
     * keeps its first place in the LinkedHashMap.
     */
    private static void put(Map<String, FamousAvatar> avatars, FamousAvatar avatar) {
        avatars.put(avatar.getName(), avatar);
    }

    /** Saves the avatar just made: its portrait, its famous avatar (or none) and its name. */
    public static void saveAvatar(String avatarName, PortraitInfo info, FamousAvatar famousAvatar) {
        GeneralPreferences preferences = GeneralPreferences.getInstance();
        preferences.setString(KEY_PORTRAIT_DATA, info.toJson());
        // When there is no famous avatar, an empty name is stored, the same value
        // getFamousAvatarName returns when nothing was ever saved.
        preferences.setString(KEY_FAMOUS_NAME, famousAvatar == null ? "" : famousAvatar.getName());
        preferences.setPortraitAvatarName(avatarName);
    }

    public static PortraitInfo getSavedPortraitInfo() {
        String json = GeneralPreferences.getInstance().getString(KEY_PORTRAIT_DATA, "");
        // An empty or missing entry means there is no avatar, so callers get null; clearAvatar
        // writes an empty string to reach this state.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return PortraitInfo.fromJson(json);
    }

    public static String getGender() {
        PortraitInfo info = getSavedPortraitInfo();
        return info == null ? null : info.getGender();
    }

    /** The famous part of the saved portrait; empty for an avatar of one's own. */
    public static String getFamousId() {
        PortraitInfo info = getSavedPortraitInfo();
        // Null when no avatar is saved, which is kept apart from the empty value of an avatar of
        // one's own.
        return info == null ? null : info.get("famous");
    }

    public static String getFamousAvatarName() {
        return GeneralPreferences.getInstance().getString(KEY_FAMOUS_NAME, "");
    }

    /** Forgets the avatar and deletes its emoji and picture. */
    public static void clearAvatar() {
        GeneralPreferences preferences = GeneralPreferences.getInstance();
        String avatarName = preferences.getPortraitAvatarName();
        // Files are deleted only when a name was saved, but the preferences and the measured
        // values are reset either way.
        if (!TextUtils.isEmpty(avatarName)) {
            FileUtil.deleteRecursive(new File(AvatarPaths.AVATAR_DIR, avatarName));
            new File(PortraitFiles.getPngPath(CoolKeyboardApplication.getAppContext(), avatarName)).delete();
        }
        preferences.setString(KEY_PORTRAIT_DATA, "");
        preferences.setString(KEY_FAMOUS_NAME, "");
        preferences.setPortraitAvatarName("");
        clearCache();
    }

    /** Drops the measured portrait size and offset; the next generation measures again. */
    public static void clearCache() {
        // Replaced with new objects rather than zeroed, so a PointF or Point that a caller already
        // holds keeps its old values.
        portraitOffset = new PointF();
        portraitSize = new Point();
    }

    public static int getPortraitWidth() {
        return portraitSize.x;
    }

    public static void setPortraitOffset(float x, float y) {
        portraitOffset = new PointF(x, y);
    }

    public static PointF getPortraitOffset() {
        return portraitOffset;
    }

    public static void setPortraitSize(int width, int height) {
        portraitSize = new Point(width, height);
    }

    public static Point getPortraitSize() {
        return portraitSize;
    }
}
