/*
 * Runs a whole avatar generation on the loader's background thread. It builds an off-screen
 * portrait view, measures the area that is drawn, stores that offset and size, and writes the
 * portrait picture. It then runs SceneEmojiGenerator for each scene on one shared worker pool. The
 * pool is set up before the scene loop and released in finally on every path. Only after that is
 * the new avatar saved and the old one's folder and picture removed.
 */
package com.nordelor.keyboard.avataremoji.loader;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.nordelor.keyboard.avataremoji.data.AvatarDataSource;
import com.nordelor.keyboard.avataremoji.data.AvatarPaths;
import com.nordelor.keyboard.avataremoji.data.FamousAvatar;
import com.nordelor.keyboard.avataremoji.data.PortraitInfo;
import com.nordelor.keyboard.avataremoji.generate.GenerateConfig;
import com.nordelor.keyboard.avataremoji.generate.GeneratorPool;
import com.nordelor.keyboard.avataremoji.generate.PortraitViewHelper;
import com.nordelor.keyboard.avataremoji.generate.SceneEmojiGenerator;
import com.nordelor.keyboard.avataremoji.portrait.PortraitView2;
import com.nordelor.keyboard.avataremoji.portrait.files.PortraitFiles;
import com.nordelor.keyboard.avataremoji.zip.SceneZipBean;
import com.nordelor.keyboard.avataremoji.zip.SceneZipManager;
import com.nordelor.keyboard.common.util.FileUtil;
import com.nordelor.keyboard.frame.GeneralPreferences;
import com.nordelor.keyboard.ui.frame.DebugLog;

import java.io.File;

/**
 * Makes a new avatar from a portrait: its picture (IMAGE_DIR/<avatar>.png) and the emoji of every
 * scene, built in and downloaded; then saves it as the current avatar and deletes the one before.
 * The result is whether every scene was written; without a portrait picture nothing is saved.
 */
public class AvatarEmojiGenerateLoader extends AsyncTaskLoader<Boolean> {
    private static final String TAG = "AvatarEmoji_Generate";
    private static final String POOL_TAG = "generate_avatar";

    private final PortraitInfo portraitInfo;
    private final FamousAvatar famousAvatar;

    public AvatarEmojiGenerateLoader(Context context, PortraitInfo portraitInfo, FamousAvatar famousAvatar) {
        super(context);
        this.portraitInfo = portraitInfo;
        this.famousAvatar = famousAvatar;
    }

    @Override
    protected void onStartLoading() {
        // Nothing is cached, so each start of the loader runs the generation again.
        forceLoad();
    }

    @Override
    public Boolean loadInBackground() {
        Context context = getContext();
        String oldName = GeneralPreferences.getInstance().getPortraitAvatarName();
        // The time-based name gives each generation its own folder and picture, so the old
        // avatar's files stay untouched until the new one is saved.
        String avatarName = "avatar_" + System.currentTimeMillis();
        boolean success = true;
        try {
            PortraitView2 view = PortraitViewHelper.createView(context, portraitInfo);
            Object[] param = new Object[3];
            // Fills param[0] and param[1] with Float offsets, and param[2] with a Rect whose right
            // and bottom hold width and height. This is why setPortraitSize takes rect.right and
            // rect.bottom. A drawn area from (30,40) to (330,440) gives Rect(30,40,300,400).
            PortraitViewHelper.measureView(view, param);
            Rect rect = (Rect) param[2];
            AvatarDataSource.setPortraitOffset((Float) param[0], (Float) param[1]);
            AvatarDataSource.setPortraitSize(rect.right, rect.bottom);
            PortraitFiles.saveViewToFile(view, PortraitFiles.getPngPath(context, avatarName), new Rect(rect));
            // The view is a listener on the shared portraitInfo. Removing it stops later changes
            // from reaching this discarded view.
            portraitInfo.unregisterListener(view);

            // Emoji are 420 by 420 pixels. Any gender other than "boy", including null, becomes 0.
            GenerateConfig config = new GenerateConfig.Builder()
                    .setAvatarName(avatarName)
                    .setGender("boy".equals(portraitInfo.getGender()) ? 1 : 0)
                    .setHeight(420)
                    .setWidth(420)
                    .setFaceColor(portraitInfo.get("facecolor"))
                    .setPortraitOffset(AvatarDataSource.getPortraitOffset())
                    .setPortraitSize(AvatarDataSource.getPortraitSize())
                    .build();
            // Uses one thread per processor. If a pool under this tag already exists, init keeps
            // it.
            GeneratorPool.init(Runtime.getRuntime().availableProcessors(), POOL_TAG);
            for (SceneZipBean scene : SceneZipManager.getInstance().getAllScenes().values()) {
                // The &= lets the remaining scenes still run after one fails. The result ends
                // false if any scene failed, yet the avatar is still saved below.
                success &= new SceneEmojiGenerator(context, scene, POOL_TAG).generate(config, portraitInfo);
            }
        } catch (Exception e) {
            // no portrait picture (the portrait zip missing or broken): the avatar stays as it was
            DebugLog.log(TAG, "generation failed: " + e);
            return false;
        } finally {
            GeneratorPool.release(POOL_TAG);
        }
        AvatarDataSource.saveAvatar(avatarName, portraitInfo, famousAvatar);
        // The old avatar is removed only after the new one is saved. The equals check keeps the
        // files just written from being deleted.
        if (!TextUtils.isEmpty(oldName) && !oldName.equals(avatarName)) {
            FileUtil.deleteRecursive(new File(AvatarPaths.AVATAR_DIR, oldName));
            new File(PortraitFiles.getPngPath(context, oldName)).delete();
        }
        return success;
    }
}
