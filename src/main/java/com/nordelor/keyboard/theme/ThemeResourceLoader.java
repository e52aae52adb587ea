/*
 * Turns a theme package string into a context and a name prefix, then answers typed resource
 * lookups through them. The constructor picks the theme context, reads the pad/default layout
 * mode, creates an empty cache and fills ThemeDrawableMap. Each public getter maps to a numeric
 * type code in loadResource, which joins themePath onto the name and delegates to ResourceUtils.
 * For the host package in pad layout, drawables, floats and strings first switch to a
 * "pad_"-prefixed name when the app defines one.
 */
package com.nordelor.keyboard.theme;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.nordelor.keyboard.frame.zip.ZipManager;
import com.nordelor.keyboard.preferences.view.PreferenceHelper;
import com.nordelor.keyboard.ui.ResourceUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Resolves theme resources by name. It looks first in the theme's context, which is either the
 * host app or a package loaded through ZipManager, and then falls back to the app context inside
 * ResourceUtils.
 */
public class ThemeResourceLoader {

    /**
     * May carry a suffix after a colon. Only the part before the first colon is used as an Android
     * package name.
     */
    public String themePackageName;

    /**
     * The prefix that ThemeScale.joinPrefix puts in front of every name looked up in the theme. It
     * is derived from the full theme package string, suffix included.
     */
    String themePath = null;

    /**
     * typefaceName, typeface and boldTypeface are set together by setTypefaceName.
     */
    public String typefaceName;
    public Typeface typeface;
    public Typeface boldTypeface;

    /**
     * loadResource reads it only when a caller passes cached as true, and clearCache empties it.
     */
    private Map<ResourceKey, Object> resourceCache;

    private Context appContext;

    private Context themeContext;

    /**
     * The constructor always overwrites this initial value.
     */
    private boolean hostPackage = true;

    /**
     * True when ThemeSettings reports a non-default layout mode. It gates every pad_ substitution
     * below.
     */
    private boolean padLayout = false;

    public Typeface getBoldTypeface() {
        return boldTypeface;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public String getTypefaceName() {
        return typefaceName;
    }

    /**
     * Loads the named typeface through PreferenceHelper and derives the bold face from it. If
     * typeface comes back null, Typeface.create falls back to the default family in bold.
     */
    public void setTypefaceName(String typefaceName) {
        this.typefaceName = typefaceName;
        typeface = PreferenceHelper.loadTypeface(appContext.getApplicationContext(), typefaceName);
        boldTypeface = Typeface.create(typeface, Typeface.BOLD);
    }

    public Context getAppContext() {
        return appContext;
    }

    public Context getThemeContext() {
        return themeContext;
    }

    public String getThemePackageName() {
        return themePackageName;
    }

    public boolean isPadLayout() {
        return this.padLayout;
    }

    /**
     * Safe when no package name is set, because the null check comes before startsWith.
     */
    public boolean isVersion2() {
        return themePackageName != null && themePackageName.startsWith("com.coolkeyboard.theme.version2.");
    }

    /**
     * themePackageName must not be null, since split would throw. For example, "pkg.theme:blue"
     * splits to "pkg.theme", and that part alone is compared with the app's own package name.
     */
    public ThemeResourceLoader(String themePackageName, Context appContext) {
        this.themePackageName = themePackageName;
        this.themePath = ThemeScale.getPackageSuffix(themePackageName);

        String packageName = themePackageName.split(":")[0];
        this.appContext = appContext.getApplicationContext();

        // 是否是宿主apk资源
        if (this.appContext.getPackageName().equals(packageName)) {
            hostPackage = true;
        } else {
            hostPackage = false;
        }

        // Any exception while creating the foreign context, or a null result, falls back to the
        // app context, so themeContext is always assigned.
        try {
            // 宿主apk资源，使用上下文
            if (hostPackage) {
                this.themeContext = this.appContext;
            } else {
                // 非宿主apk资源
                Context context = ZipManager.getInstance().getPackageManager(1).createContext(appContext, packageName);
                if (context != null) {
                    this.themeContext = context;
                } else {
                    this.themeContext = this.appContext;
                }
            }
        } catch (Exception e) {
            this.themeContext = this.appContext;
        }

        // 布局类型
        boolean defaultLayout = ThemeSettings.isDefaultLayoutMode(this.appContext);
        padLayout = !defaultLayout;
        // Starts empty for each loader.
        resourceCache = new HashMap<ResourceKey, Object>();

        // 加载Drawable
        ThemeDrawableMap.loadDrawableIds();
    }

    /**
     * 清空资源缓存
     */
    public void clearCache() {
        // The null check covers a loader whose constructor did not reach the cache creation.
        if (resourceCache != null) {
            resourceCache.clear();
        }
    }

    /**
     * 是否是宿主的资源
     */
    public boolean isHostPackage() {
        return this.hostPackage;
    }

    /**
     * Always bypasses the cache and reads only from themeContext, with no fallback to the app
     * context.
     */
    public AssetFileDescriptor getAssetFileDescriptor(String resourceName) {
        return (AssetFileDescriptor) loadResource(10, resourceName, null, false);
    }

    /**
     * Type 9 follows the same path as type 10: no cache and no app-context fallback.
     */
    public InputStream getInputStream(String resourceName) {
        return (InputStream) loadResource(9, resourceName, null, false);
    }

    /**
     * The type codes are 1 drawable, 2 string, 3 color, 4 and 5 dimension, 6 integer, 9 raw
     * stream and 10 raw asset descriptor. Any other code returns null. The cache is consulted only
     * when cached is true.
     */
    private Object loadResource(int type, String resName, String defValue, boolean cached) {
        // 1. get from cache
        ResourceKey key = new ResourceKey(type, resName);
        Object rs = null;
        if (cached) {
            rs = resourceCache.get(key);
        }
        // 2. get from theme
        if (rs == null) {
            // Reached on a cache miss, when cached is false, or when a cached value is null. The
            // lookup always uses the prefixed name.
            String themeResId = ThemeScale.joinPrefix(themePath, resName);
            switch (type) {
                case 1: // drawable
                    rs = ResourceUtils.getDrawable2(themeContext, appContext,
                            themeResId, defValue);
                    if (rs instanceof StateListDrawable) {
                    }
                    break;
                case 2: // string
                    rs = ResourceUtils.resolveStringWithFallback(themeContext,
                            appContext, themeResId, defValue);
                    break;
                case 3: // color
                    rs = ResourceUtils.resolveColorWithFallback(themeContext,
                            appContext, themeResId, defValue);
                    break;
                case 4: // dimension
                    rs = ResourceUtils.resolveDimensionWithFallback(themeContext,
                            appContext, themeResId, defValue);
                    break;
                // Codes 4 and 5 resolve in exactly the same way. They differ only in their
                // callers: getFloat applies pad substitution before using code 4, while
                // getDimension uses code 5 without it.
                case 5: // dimension
                    rs = ResourceUtils.resolveDimensionWithFallback(themeContext,
                            appContext, themeResId, defValue);
                    break;
                case 6: // integer
                    rs = ResourceUtils.resolveIntegerWithFallback(themeContext, appContext,
                            themeResId, defValue);
                    break;
                case 9: // input stream
                    // Codes 9 and 10 ignore defValue and appContext.
                    rs = ResourceUtils.openRawResourceStream(themeContext, themeResId);
                    break;
                case 10: // asset file
                    rs = ResourceUtils.openRawResourceFd2(themeContext, themeResId);
                    break;
                // Unknown codes return null, but only on this path; a cached hit never reaches the
                // switch.
                default:
                    return null;
            }
        }
        return rs;
    }

    /**
     * For a host-package theme in pad layout, "key_bg" becomes "pad_key_bg" when the app defines a
     * drawable with that name. Otherwise the name is left unchanged.
     */
    public Drawable getDrawable(String resName, String defValue, boolean cached) {
        if (this.padLayout && this.hostPackage) {
            String padRes = "pad_" + resName;
            if (ResourceUtils.getResourceId(appContext, padRes, ResourceUtils.resourceTypes[1]) != 0) {
                resName = padRes;
            }
        }
        return (Drawable) loadResource(1, resName, defValue, cached);
    }

    /**
     * Uses type code 3, the color lookup, and unboxes the result, so a null result would throw
     * NullPointerException.
     */
    public int getInt(String resName, String defValue, boolean cached) {
        return (Integer) loadResource(3, resName, defValue, cached);
    }

    /**
     * The resource name itself is passed as the default value. Pad substitution checks the
     * resource type at index 4.
     */
    public float getFloat(String resName) {
        if (this.padLayout && this.hostPackage) {
            String padRes = "pad_" + resName;
            if (ResourceUtils.getResourceId(appContext, padRes, ResourceUtils.resourceTypes[4]) != 0) {
                resName = padRes;
            }
        }
        return (Float) loadResource(4, resName, resName, false);
    }

    /**
     * Uses the same lookup as getFloat, but never substitutes a pad_ name.
     */
    public float getDimension(String resName) {
        return (Float) loadResource(5, resName, resName, false);
    }

    /**
     * Themes that set the integer "background_no_blur" to 1 show their backgrounds unblurred.
     */
    public boolean isBlurDisabled() {
        // Any value other than 1, including 0, leaves blur enabled. This is one of the few lookups
        // that asks for the cache.
        return ((Integer) loadResource(6, "background_no_blur", "background_no_blur", true)) == 1;
    }

    /**
     * True when the theme ships its own "toolbar_background" drawable for the top strip.
     */
    public boolean hasToolbarBackground() {
        // Checks themeContext only. When the theme fell back to the app context, this tests the
        // app's own resources.
        return ResourceUtils.getResourceId(themeContext, ThemeScale.joinPrefix(themePath, "toolbar_background"),
                ResourceUtils.resourceTypes[1]) != 0;
    }

    /**
     * Pad substitution here checks the string type at index 2, and the name doubles as the default
     * value.
     */
    public String getString(String resName) {
        // 适配pad资源
        if (padLayout && hostPackage) {
            String padRes = "pad_" + resName;
            if (ResourceUtils.getResourceId(appContext, padRes, ResourceUtils.resourceTypes[2]) != 0) {
                resName = padRes;
            }
        }

        return (String) loadResource(2, resName, resName, true);
    }


}
