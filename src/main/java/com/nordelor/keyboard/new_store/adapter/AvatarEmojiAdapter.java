/*
 * Lists every PNG under the current avatar's folder, one path per cell. reload reads the avatar
 * name from GeneralPreferences, collects the paths and replaces the adapter data. convert loads
 * each path into the cell's image.
 */
package com.nordelor.keyboard.new_store.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.avataremoji.data.AvatarPaths;
import com.nordelor.keyboard.frame.GeneralPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The avatar emoji made from the current avatar: one picture (a PNG of its folder) a cell. */
public class AvatarEmojiAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public AvatarEmojiAdapter() {
        super(R.layout.store_avatar_emoji_item);
        reload();
    }

    /** Reads the current avatar's emoji pictures again (after the avatar was made or reset). */
    public void reload() {
        // With no avatar name saved, the list stays empty and the grid is cleared.
        List<String> paths = new ArrayList<String>();
        String avatarName = GeneralPreferences.getInstance().getPortraitAvatarName();
        if (!TextUtils.isEmpty(avatarName)) {
            scan(new File(AvatarPaths.AVATAR_DIR, avatarName), paths);
        }
        setNewData(paths);
    }

    /**
     * Walks the folder depth-first and adds the absolute path of each file whose name ends in
     * ".png", in any letter case. Files are sorted first, so the order stays the same from one
     * reload to the next.
     */
    private static void scan(File dir, List<String> paths) {
        File[] files = dir.listFiles();
        // listFiles gives null when the folder is missing or can't be read, and then nothing is
        // added.
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file, paths);
            } else if (file.getName().toLowerCase().endsWith(".png")) {
                paths.add(file.getAbsolutePath());
            }
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, String path) {
        ImageView image = helper.getView(R.id.store_avatar_emoji_img);
        image.setImageURI(Uri.fromFile(new File(path)));
    }
}
