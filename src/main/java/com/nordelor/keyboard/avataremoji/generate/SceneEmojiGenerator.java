package com.nordelor.keyboard.avataremoji.generate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;

import com.nordelor.keyboard.avataremoji.BitmapLoader;
import com.nordelor.keyboard.avataremoji.data.AvatarPaths;
import com.nordelor.keyboard.avataremoji.data.PortraitInfo;
import com.nordelor.keyboard.avataremoji.emoji.EmojiSource;
import com.nordelor.keyboard.avataremoji.portrait.PortraitView2;
import com.nordelor.keyboard.avataremoji.portrait.files.PortraitFiles;
import com.nordelor.keyboard.avataremoji.zip.SceneZipBean;
import com.nordelor.keyboard.avataremoji.zip.ZipUtil;
import com.nordelor.keyboard.ui.frame.DebugLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Makes the emoji of one scene for an avatar, into AVATAR_DIR/<avatar>/<scene package>/<id>.png.
 * <p>
 * A scene zip holds config.json: {"emoji": [{"id", "bg", "fg", "skin", "eyes", "eyebrow", "nose",
 * "mouth", "x", "y", "scale", "gender"}]}. bg, fg and skin are pictures drawn under the portrait,
 * over it, and over it tinted with the skin colour; eyes ... mouth replace those parts of the
 * portrait (EmojiSource); x and y place the portrait's left top as a fraction of the emoji's size,
 * scale is the portrait's width as a fraction of the emoji's width; gender ("boy"/"girl") keeps an
 * emoji to one gender.
 */
public class SceneEmojiGenerator {
    private static final String TAG = "AvatarEmoji_Generate";
    private static final String[] PARTS = {"eyes", "eyebrow", "nose", "mouth"};

    private final Context context;
    private final SceneZipBean scene;
    private final String poolTag;

    public SceneEmojiGenerator(Context context, SceneZipBean scene, String poolTag) {
        this.context = context;
        this.scene = scene;
        this.poolTag = poolTag;
    }

    /** Writes the scene's emoji; false when the scene or its config is missing or a picture failed. */
    public boolean generate(final GenerateConfig config, PortraitInfo info) {
        if (scene == null) {
            return false;
        }
        final Uri uri = scene.getUri();
        JSONObject json = ZipUtil.readJson(uri, "config.json");
        JSONArray emojis = json == null ? null : json.optJSONArray("emoji");
        if (emojis == null) {
            DebugLog.log(TAG, "no scene config in " + scene);
            return false;
        }
        final File dir = new File(new File(AvatarPaths.AVATAR_DIR, config.getAvatarName()), scene.getPackageName());
        dir.mkdirs();
        String gender = config.getGender() == 1 ? "boy" : "girl";

        PortraitInfo viewInfo = info.copyInfo();
        PortraitView2 view = PortraitViewHelper.createView(context, viewInfo);
        List<Callable<Boolean>> tasks = new ArrayList<>();
        for (int i = 0; i < emojis.length(); i++) {
            final JSONObject emoji = emojis.optJSONObject(i);
            if (emoji == null) {
                continue;
            }
            String only = emoji.optString("gender");
            if (!TextUtils.isEmpty(only) && !only.equals(gender)) {
                continue;
            }
            final String id = emoji.optString("id", String.valueOf(i));
            view.setEmojiSource(new ZipEmojiSource(uri, emoji));
            // a new scene key for each emoji makes every layer load again
            viewInfo.put("scene", scene.getPackageName() + "_" + id);
            PortraitViewHelper.layout(view);
            final Bitmap portrait = PortraitFiles.captureView(view, new Rect((int) config.getPortraitOffset().x,
                    (int) config.getPortraitOffset().y, config.getPortraitSize().x, config.getPortraitSize().y));
            tasks.add(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    Bitmap bitmap = compose(uri, emoji, portrait, config);
                    String path = new File(dir, id + ".png").getAbsolutePath();
                    return !TextUtils.isEmpty(BitmapLoader.saveBitmap(bitmap, path));
                }
            });
        }
        viewInfo.unregisterListener(view);
        return GeneratorPool.runAll(poolTag, tasks);
    }

    private static Bitmap compose(Uri uri, JSONObject emoji, Bitmap portrait, GenerateConfig config) {
        int width = config.getWidth();
        int height = config.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Rect full = new Rect(0, 0, width, height);
        drawEntry(canvas, uri, emoji.optString("bg"), full, null);
        if (portrait != null && portrait.getWidth() > 0) {
            float left = (float) emoji.optDouble("x", 0) * width;
            float top = (float) emoji.optDouble("y", 0) * height;
            float drawWidth = (float) emoji.optDouble("scale", 1) * width;
            float drawHeight = drawWidth * portrait.getHeight() / portrait.getWidth();
            canvas.drawBitmap(portrait, null, new RectF(left, top, left + drawWidth, top + drawHeight), new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        drawEntry(canvas, uri, emoji.optString("fg"), full, null);
        drawEntry(canvas, uri, emoji.optString("skin"), full, config.getFaceColor());
        return result;
    }

    private static void drawEntry(Canvas canvas, Uri uri, String entry, Rect dest, String tint) {
        if (TextUtils.isEmpty(entry)) {
            return;
        }
        Bitmap bitmap = BitmapLoader.loadBitmapFromUri(uri, entry, dest.width(), dest.height());
        if (bitmap == null) {
            return;
        }
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        if (!TextUtils.isEmpty(tint)) {
            paint.setColorFilter(new PorterDuffColorFilter(Color.parseColor(tint), PorterDuff.Mode.SRC_ATOP));
        }
        canvas.drawBitmap(bitmap, null, dest, paint);
    }

    /** The part pictures of one emoji of the scene: 1 eyes, 2 eyebrow, 3 nose, 4 mouth. */
    private static class ZipEmojiSource implements EmojiSource {
        private final Uri uri;
        private final JSONObject emoji;

        ZipEmojiSource(Uri uri, JSONObject emoji) {
            this.uri = uri;
            this.emoji = emoji;
        }

        @Override
        public Bitmap getBitmap(int part) {
            if (part < 1 || part > PARTS.length) {
                return null;
            }
            String entry = emoji.optString(PARTS[part - 1]);
            if (TextUtils.isEmpty(entry)) {
                return null;
            }
            return BitmapLoader.loadBitmapFromUriSimple(uri, entry);
        }
    }
}
