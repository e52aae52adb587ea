package com.nordelor.keyboard.store.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.common.util.AppUtils;
import com.nordelor.keyboard.common.util.FileUtil;
import com.nordelor.keyboard.storeplugin.data.SoundStorePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The store's setup (its folders) and its sharing: a theme or sticker pack as a text with its
 * Play link, a picture to one app or through the chooser.
 */
public class StoreInitializer {

    public static final int SHARE_THEME = 1;
    public static final int SHARE_STICKER = 2;
    private static final String PLAY_DETAILS = "https://play.google.com/store/apps/details?id=";

    /** The apps a share row offers, each with its icon: those of them installed on this phone. */
    private static final String[] SHARE_PACKAGES = {"com.whatsapp", "com.facebook.orca",
            "com.facebook.katana", "com.twitter.android"};
    private static final int[] SHARE_ICONS = {R.drawable.icon_share_s_whatsapp,
            R.drawable.icon_share_s_messenger, R.drawable.icon_share_s_facebook,
            R.drawable.icon_share_s_twitter};

    /** One app of a share row: its icon and package. */
    public static class StickerStoreItem {
        public final int iconResId;
        public final String packageName;

        public StickerStoreItem(int iconResId, String packageName) {
            this.iconResId = iconResId;
            this.packageName = packageName;
        }
    }

    /** The share row's apps (style: SHARE_THEME or SHARE_STICKER) that are installed. */
    public static List<StickerStoreItem> getShareItems(int style) {
        List<StickerStoreItem> items = new ArrayList<>();
        Context context = AppUtils.getContext();
        if (context == null) {
            return items;
        }
        for (int i = 0; i < SHARE_PACKAGES.length; i++) {
            try {
                context.getPackageManager().getPackageInfo(SHARE_PACKAGES[i], 0);
                items.add(new StickerStoreItem(SHARE_ICONS[i], SHARE_PACKAGES[i]));
            } catch (Exception e) {
                // not installed
            }
        }
        return items;
    }

    /** Makes the store's folders. */
    public static void init() {
        FileUtil.makeDirs(SoundStorePaths.Dirs.STORE_DIR);
    }

    /** Something on this phone can take a shared text. */
    public static boolean isShareEnabled() {
        Context context = AppUtils.getContext();
        return context != null && new Intent(Intent.ACTION_SEND).setType("text/plain")
                .resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * Shares a theme (type 1) or a sticker pack (type 2): the text, or when null a text of the name
     * and the Play link of the package; through the chooser when asked.
     */
    public static void share(Activity activity, int type, String name, String packageName, String text,
                             boolean chooser) {
        if (activity == null || TextUtils.isEmpty(packageName)) {
            return;
        }
        if (text == null) {
            text = activity.getString(type == SHARE_STICKER ? R.string.store_share_sticker_text
                    : R.string.store_share_theme_text, name == null ? "" : name, PLAY_DETAILS + packageName);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, name);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        start(activity, chooser ? Intent.createChooser(intent, activity.getString(R.string.store_share_title)) : intent);
    }

    /** Sends the picture at imagePath to the app packageName. */
    public static void shareToPackage(Context context, String packageName, String imagePath) {
        Intent intent = imageIntent(context, imagePath);
        if (intent != null) {
            intent.setPackage(packageName);
            start(context, intent);
        }
    }

    /** Sends the picture at imagePath to the app the user picks. */
    public static void shareWithChooser(Context context, String title, String imagePath) {
        Intent intent = imageIntent(context, imagePath);
        if (intent != null) {
            start(context, Intent.createChooser(intent, title));
        }
    }

    private static Intent imageIntent(Context context, String imagePath) {
        if (context == null || TextUtils.isEmpty(imagePath)) {
            return null;
        }
        Uri uri;
        try {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(imagePath));
        } catch (IllegalArgumentException e) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            // nothing on this phone takes it
        }
    }
}
