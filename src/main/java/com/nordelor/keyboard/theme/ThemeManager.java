/*
 * Tracks which theme pack is active, owns the ThemeResourceLoader built for it, and notifies
 * registered SkinListener objects when a loader or typeface is set. The KeyboardManager
 * constructor first migrates the stored pack name between pad and phone preference keys. It then
 * reads SkinPackName, falling back to the default theme when the named zip is not installed, and
 * finally builds the loader and applies the stored typeface. Later changes arrive through the
 * OnSkinChangeListener callbacks from KeyboardSession, and reloadSkin and resetSkinIfRemoved rerun
 * the read-and-build steps.
 */
package com.nordelor.keyboard.theme;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.KeyboardSession;
import com.nordelor.keyboard.keyboardmanage.controller.KeyboardManager;
import com.nordelor.keyboard.layout.LayoutModeManager;
import com.nordelor.keyboard.preferences.view.PreferenceHelper;
import com.nordelor.keyboard.setting.SkinSettings;
import com.nordelor.keyboard.shop.ThemeListManager;
import com.nordelor.keyboard.shop.custombackground.BackgroundUtil;
import com.lezhuan.luckykeyboard.R;

import java.util.LinkedList;

public class ThemeManager implements SkinSettings.OnSkinChangeListener {
    //interface 皮肤加载监听
    public interface SkinListener {

        public boolean onSkinLoaded(ThemeResourceLoader theme);

        public boolean onSkinUnloaded(ThemeResourceLoader theme);
    }

    /**
     * Guarded by synchronizing on the list itself; add, remove and both notify loops take that
     * lock.
     */
    private LinkedList<SkinListener> listeners = new LinkedList<>();
    /**
     * Loader for skinPackName: null until applySkinIfChanged first runs, and set back to null by
     * reloadSkin and resetSkinIfRemoved to force a rebuild.
     */
    private ThemeResourceLoader skin;
    /**
     * Either a bare name or "package:variant", as the split on ':' elsewhere expects; it starts as
     * the default theme.
     */
    private String skinPackName = ThemeConstants.DEFAULT_THEME;

    private KeyboardSession settings;

    private KeyboardManager keyboardManager;

    /**
     * Builds no loader and registers for no changes, so skin stays null until applySkinIfChanged
     * or reloadSkin is called.
     */
    public ThemeManager(Context context) {
    }

    public ThemeManager(KeyboardManager keyboardManager) {
        this.keyboardManager = keyboardManager;
        // initSkin runs before registration, so no change callback can arrive while the first
        // loader is being built.
        initSkin(this.keyboardManager.getContext());
        settings = this.keyboardManager.getSoftKeyboardSettings();
        settings.registerListener(this);
    }


    /**
     * 添加监听
     *
     * @param subscriber
     */
    public void addListener(SkinListener subscriber) {
        if (listeners != null) {
            synchronized (listeners) {
                // Duplicates are ignored, so a listener added twice is still called once per
                // notification.
                if (!listeners.contains(subscriber)) {
                    listeners.add(subscriber);
                }
            }
        }
    }

    /**
     * 取消监听
     *
     * @param subscriber
     */
    public void removeListener(SkinListener subscriber) {
        if (listeners != null) {
            synchronized (listeners) {
                if (listeners.contains(subscriber)) {
                    listeners.remove(subscriber);
                }
            }
        }
    }

    public void notifySkinLoaded() {
        synchronized (listeners) {
            // Callbacks run on the caller's thread while the lock is held; null entries are
            // skipped and the boolean results are ignored.
            for (SkinListener listener : listeners) {
                if (listener != null) {
                    listener.onSkinLoaded(skin);
                }

            }
        }
    }

    public void notifySkinUnloaded() {
        synchronized (listeners) {
            for (SkinListener listener : listeners) {
                if (listener != null) {
                    listener.onSkinUnloaded(skin);
                }
            }
        }
    }

    private void initSkin(Context context) {

        translatePadTheme(context);
        translateFromPad(context);
        restoreSkinPack(context);
        applySkinIfChanged(context);
    }


    public void applySkinIfChanged(Context context) {

        // Rebuilds only when no loader exists or the loader's package name differs from
        // skinPackName; an unchanged name keeps the current loader and font.
        if (skin == null || !skin.themePackageName.equals(skinPackName)) {
            createSkinWrapper(context);
            loadFont(context);
        }
    }

    public void translatePadTheme(Context context) {
        String key = LayoutModeManager.getCurrent().getPrefKey("SkinPackName");
        // Runs only in a pad layout mode while the flag is 0. The flag is set first, and
        // translateFromPad also sets it in phone modes, so a pad mode entered later never copies.
        if (key.startsWith("pad_") && PreferenceHelper.getIntPref(context, "has_translate_pad_theme_key_to_phone", 0) == 0) {
            PreferenceHelper.putIntPref(context, "has_translate_pad_theme_key_to_phone", 1);
            // Copies the pad store's SkinPackName into the phone preference and into the field.
            String padSkinName = ThemeSettings.getString2(context, "SkinPackName", "theme_pad", ThemeConstants.DEFAULT_THEME);
            PreferenceHelper.putStringPref(context, "SkinPackName", padSkinName);
            skinPackName = padSkinName;
        }
    }


    /**
     * @param context
     * @return true: 换主题了
     */
    private boolean translateFromPad(Context context) {
        String key = LayoutModeManager.getCurrent().getPrefKey("SkinPackName");
        // In phone modes, a saved theme starting with the package prefix or the pad-theme prefix
        // is replaced by the default in SkinPackName. Only the preference changes; skinPackName
        // and the loader stay as they are.
        boolean prefix = key.startsWith("pad_");
        if (!prefix) {
            PreferenceHelper.putIntPref(context, "has_translate_pad_theme_key_to_phone", 1);
            String phoneTheme = ThemeSettings.getString2(context, key, "theme_phone", ThemeConstants.DEFAULT_THEME);
            if (phoneTheme.startsWith(ThemeConstants.THEME_PACKAGE_PREFIX) || phoneTheme.startsWith("com.nordelor.keyboard.pad.theme.")) {
                PreferenceHelper.putStringPref(context, "SkinPackName", ThemeConstants.DEFAULT_THEME);
                return true;
            }
        }
        return false;

    }

    private void restoreSkinPack(Context context) {
        String skinName = ThemeSettings.getString2(context, "SkinPackName", "theme_phone", "");
        if (TextUtils.isEmpty(skinName)) {
            skinPackName = ThemeConstants.DEFAULT_THEME;
        } else {
            // The package is the text before the first ':', e.g. "com.example.theme:blue" gives
            // "com.example.theme".
            String packageName = skinName.split(":")[0];
            // Compares the whole stored name, so only the exact default id takes this branch; a
            // variant form goes through the zip check.
            if (ThemeConstants.DEFAULT_THEME.equals(skinName)) {
                skinPackName = ThemeConstants.DEFAULT_THEME;

            } else if (!ThemeListManager.isZipInstalled(packageName)) {

                // A missing zip falls back to the default: the preference is reset, the default
                // theme's stroke colour is applied, and the package is kept as LastSkinPackName.
                skinPackName = ThemeConstants.DEFAULT_THEME;

                PreferenceHelper.putStringPref(context, "SkinPackName", ThemeConstants.DEFAULT_THEME);
                isStrokeColorEnabled(context, ThemeConstants.DEFAULT_THEME);
                ThemeSettings.putString(context.getApplicationContext(), "LastSkinPackName", "theme_phone", packageName);

            } else {

                // Installed packs keep the full name, variant included.
                skinPackName = skinName;
            }

        }
    }

    @Override
    public void onSkinChanged(Context context, String packName) {
        // The background is reset only when the pack actually changes; the recent list and the
        // loader check run on every call.
        if (!skinPackName.equals(packName)) {
            BackgroundUtil.resetBackground(context);
        }
        skinPackName = packName;
        updateRecentPacks();
        applySkinIfChanged(context);
    }

    private void updateRecentPacks() {
        // Defaults and names carrying the package or pad-theme prefix never enter the recent list.
        if (skinPackName == null || skinPackName.startsWith(ThemeConstants.DEFAULT_THEME) || skinPackName.startsWith(ThemeConstants.THEME_PACKAGE_PREFIX) || skinPackName.startsWith("com.nordelor.keyboard.pad.theme."))
            return;
        Context context = CoolKeyboardApplication.getAppContext();
        String recent1 = PreferenceHelper.getStringPref(context, "LastSkinPackName1", "");
        // Only slot 1 is checked, so a pack already sitting in slot 2 or 3 is recorded again.
        if (TextUtils.equals(recent1, this.skinPackName)) {
            return;
        }
        // Shifts the list down one place: slots A, B, C with new pack D become D, A, B, and C is
        // dropped.
        saveRecentPack(context, "LastSkinPackName3", PreferenceHelper.getStringPref(context, "LastSkinPackName2", ""));
        saveRecentPack(context, "LastSkinPackName2", recent1);
        saveRecentPack(context, "LastSkinPackName1", this.skinPackName);
    }

    private void saveRecentPack(Context context, String key, String value) {
        // Empty and default values are not written, so an empty slot 2 leaves the old slot 3 value
        // in place instead of clearing it.
        if (!TextUtils.isEmpty(value) && !TextUtils.equals(value, ThemeConstants.DEFAULT_THEME)) {
            PreferenceHelper.putStringPref(context, key, value);
        }

    }


    /**
     * Keeps packName only as the last skin and switches the active one to the default theme.
     */
    public void setSkinPack(Context context, String packName) {
        ThemeSettings.putString(context.getApplicationContext(), "LastSkinPackName", "theme_phone", packName);
        // skinPackName and the loader are not touched here; they change on the next reload or
        // skin-change callback.
        PreferenceHelper.putStringPref(context, "SkinPackName", ThemeConstants.DEFAULT_THEME);
        isStrokeColorEnabled(context, ThemeConstants.DEFAULT_THEME);
    }


    public void resetSkinIfRemoved(Context context) {

        // When the phone theme was just reset to the default, the method returns without
        // reloading, so the current loader stays until a later reload.
        boolean translated = translateFromPad(context);
        if (translated)
            return;
        restoreSkinPack(context);

        // Dropping the loader forces applySkinIfChanged to rebuild even when the name is
        // unchanged; createSkinWrapper then sees null and does not clear the old loader's cache.
        skin = null;
        applySkinIfChanged(context);
    }

    public void reloadSkin(Context context) {
        translateFromPad(context);
        restoreSkinPack(context);

        // Unlike resetSkinIfRemoved, this rebuilds even when translateFromPad has just reset the
        // theme.
        skin = null;
        applySkinIfChanged(context);
    }

    private void loadFont(Context context) {
        if (skin == null) {
            applySkinIfChanged(context);
        }
        // The typeface name comes from the "theme_phone" store, with the resource default when
        // unset; listeners hear onSkinLoaded once it is set.
        String typefaceName = ThemeSettings.getString2(context, "TypeFont", "theme_phone", context.getString(R.string.KEY_DEAFAULT_Typeface));
        skin.setTypefaceName(typefaceName);
        notifySkinLoaded();
    }


    @Override
    public void onTypefaceChanged(Context context) {
        if (skin == null) {
            applySkinIfChanged(context);
        }
        String typefaceName = ThemeSettings.getString2(context, "TypeFont", "theme_phone", context.getString(R.string.KEY_DEAFAULT_Typeface));
        skin.setTypefaceName(typefaceName);
        // A typeface change on its own is reported through onSkinUnloaded, not onSkinLoaded.
        notifySkinUnloaded();
    }


    private void createSkinWrapper(Context context) {
        if (skin != null) {
            // The old loader's cache is cleared before the loader is replaced.
            skin.clearCache();
        }
        skin = new ThemeResourceLoader(skinPackName, context);
    }

    public ThemeResourceLoader getSkinWrapper() {
        return skin;
    }

    public static boolean isStrokeColorEnabled(Context context, String themeId) {
        // Resolves the theme's KEY_DEFAULT_StrokeColor integer resource through
        // ThemeScale.getThemeResId and returns PreferenceHelper.setStrokeColour's result; the
        // callers in this class ignore that result.
        int themeResId = ThemeScale.getThemeResId(context, themeId, "KEY_DEFAULT_StrokeColor");
        return PreferenceHelper.setStrokeColour(context, themeResId);
    }


    public void releaseSkin() {
        // Clears the listeners and the loader cache and drops both manager references; skin itself
        // is kept, so getSkinWrapper still returns it.
        if (listeners != null) {
            synchronized (listeners) {
                listeners.clear();
            }
        }
        if (skin != null) {
            skin.clearCache();
        }
        keyboardManager = null;
        settings = null;
    }


    public Typeface getTypeface() {
        return skin.getTypeface();
    }

    public boolean isPackageRemovedFor(String name, String action) {
        // Matches by substring of the current typeface name, so removing package X matches any
        // typeface name that contains X.
        return TextUtils.equals(Intent.ACTION_PACKAGE_REMOVED, action) && name != null && skin.getTypefaceName().contains(name);

    }

    /**
     * @param context
     * @param action
     * @param packageName 包名
     * @return
     */
    public boolean isRemovalAction(Context context, String action, String packageName) {
        String packageNameSpi = skinPackName;

        // Prefixed pack names are compared by package only, so "pkg:blue" matches removal of
        // "pkg"; other names must match whole.
        if (skinPackName != null && (skinPackName.startsWith("com.nordelor.keyboard.pad.theme.") || skinPackName.startsWith(ThemeConstants.THEME_PACKAGE_PREFIX)))
            packageNameSpi = skinPackName.split(":")[0];
        // A zip deletion ("action_hi_zip_delete") counts the same as a package removal;
        // TextUtils.equals makes a null name match only a null package.
        return (TextUtils.equals(action, Intent.ACTION_PACKAGE_REMOVED) || TextUtils.equals(action, "action_hi_zip_delete")) && TextUtils.equals(packageNameSpi, packageName);
    }
}
