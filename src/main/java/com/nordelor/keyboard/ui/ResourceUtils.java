/*
 * Static helpers that look up Android resources by name, draw drawables into new bitmaps, and read
 * screen metrics and preferences. Name lookups end in getResourceId or getResourceIdByType, which
 * return 0 when nothing matches; findResource and findResourceByName build on them to return a
 * ResourceRef pairing an id with the context that holds it. The typed resolve methods read a value
 * through such a ref: the plain forms return null or propagate a miss, and the WithFallback forms
 * repeat the lookup with a second key and context. loadDrawable walks a longer chain from a theme
 * context down to a built-in drawable, and the render, crop and scale helpers each draw a Drawable
 * onto a fresh Bitmap and wrap it in a BitmapDrawable.
 */
package com.nordelor.keyboard.ui;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.nordelor.encrypt.core.KeyEncryptor;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.common.util.BitmapUtils;
import com.nordelor.keyboard.store.util.StoreUtils;
import com.nordelor.keyboard.theme.ThemeDrawableMap;
import com.nordelor.keyboard.theme.ThemeSettings;

import java.io.InputStream;

/**
 * This util contains three parts
 * - Capability of query resource by resource ID
 * - Interfaces of resource query with fallback
 * - Convenience methods for resource transform
 */

public class ResourceUtils {

    /**
     * Resource type names addressed by index elsewhere in this class: 0 xml, 1 drawable, 2 string,
     * 3 color, 4 dimen, 5 fraction, 6 integer, 9 raw; the int resourceType parameters are
     * positions in this array.
     */
    public static final String[] resourceTypes = {"xml", "drawable", "string", "color",
                                                    "dimen", "fraction", "integer", "array", "id", "raw"};

    /**
     * Passed to ThemeSettings.getString2 by getThemePhoneString together with the preference name.
     */
    public static final String THEME_PHONE = "theme_phone";

    /**
     * A resource id together with the context that owns it
     */
    public static class ResourceRef {
        /**
         * Id inside context's resources; may be 0 when neither context had the name, and reading
         * it then throws Resources.NotFoundException.
         */
        int resId;
        Context context;

        public ResourceRef(Context context, int resId) {
            this.context = context;
            this.resId = resId;
        }

        public int getResId() {
            return resId;
        }

        public Context getContext() {
            return context;
        }
    }

    /*
    resolve specific resource, similar as android usage...
     */

    public static String resolveString(Context sourceContext, Context fallbackContext, String resKey) {
        return (String) resolveResource(sourceContext, fallbackContext, resKey, 2);
    }

    /**
     * Looks the name up only in sourceContext and returns a single space, not null, when the
     * string does not exist.
     */
    public static String getStringByName(Context sourceContext, String resKey) {
        int resId = getResourceIdByType(sourceContext, resKey, 2);
        return resId != 0 ? sourceContext.getString(resId) : " ";
    }

    protected static int resolveColor(Context sourceContext, Context fallbackContext, String resKey) {
        return (Integer) resolveResource(sourceContext, fallbackContext, resKey, 3);
    }

    public static float resolveDimension(Context sourceContext, Context fallbackContext, String resKey) {
        return (Float) resolveResource(sourceContext, fallbackContext, resKey, 4);
    }

    public static float resolveFraction(Context sourceContext, Context fallbackContext, String resKey) {
        return (Float) resolveResource(sourceContext, fallbackContext, resKey, 5);
    }

    public static int resolveInteger(Context sourceContext, Context fallbackContext, String resKey) {
        return (Integer) resolveResource(sourceContext, fallbackContext, resKey, 6);
    }

    /**
     * Finds the name in sourceContext or else fallbackContext, then reads it with the Resources
     * getter matching the type index; returns null if either lookup misses (the id-0 read throws
     * NotFoundException, which is swallowed) or if the index is 7, 8 or 9, which have no case.
     */
    private static Object resolveResource(Context sourceContext, Context fallbackContext, String resKey, int resourceType) {
        try {
            ResourceRef resRef = findResourceByName(sourceContext, fallbackContext, resKey, resourceTypes[resourceType]);
            switch(resourceType) {
                case 0:
                    return resRef.getContext().getResources().getXml(resRef.getResId());
                case 1:
                    return resRef.getContext().getResources().getDrawable(resRef.getResId());
                case 2:
                    return resRef.getContext().getResources().getString(resRef.getResId());
                case 3:
                    return resRef.getContext().getResources().getColor(resRef.getResId());
                case 4:
                    return resRef.getContext().getResources().getDimension(resRef.getResId());
                case 5:
                    // Base and parent multipliers of 1 make the result the raw fraction, so 50%
                    // reads as 0.5f.
                    return resRef.getContext().getResources().getFraction(resRef.getResId(), 1, 1);
                case 6:
                    return resRef.getContext().getResources().getInteger(resRef.getResId());
            }
        } catch (Resources.NotFoundException e) {
        }
        return null;
    }

    /**
     * combine string to string which makes string a resource key
     */
    public static int getResourceId(Context context, String name, String defType) {
        // A null context yields 0, the same value getIdentifier gives for an unknown name, so
        // callers test only for 0.
        if (context == null) return 0;
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }

    /**
     * combine string to string which makes string a resource key
     */
    public static int getResourceIdByType(Context context, String name, int resType) {
        // Unlike getResourceId there is no null check, so a null context throws here.
        Resources resources = context.getResources();
        if (resources != null) {
            return resources
                    .getIdentifier(name, resourceTypes[resType], context.getPackageName());
        } else {
            return 0;
        }
    }

    /**
     * Outside the default layout mode the "pad_" prefixed name wins when it exists: for "key_bg"
     * it tries "pad_key_bg" first and falls back to "key_bg".
     */
    public static int getDrawableId(Context context, String name) {
        if (!ThemeSettings.isDefaultLayoutMode(context)) {
            // prefer the pad variant of the drawable
            int resourceId = getResourceId(context, "pad_" + name, resourceTypes[1]);
            if (resourceId != 0) return resourceId;
        }
        Resources resources = context.getResources();
        if (resources != null) {
            return resources.getIdentifier(name,
                    resourceTypes[1], context.getPackageName());
        } else {
            return 0;
        }
    }

    /**
     * combine string to string which makes string a resource key
     */
    public static Drawable getDrawableByName(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        // If neither name exists the id is 0 and getDrawable throws Resources.NotFoundException.
        return context.getResources().getDrawable(getDrawableId(context, name));
    }

    /**
     * Width and height of -1 make getScaledDrawable load the drawable at its own size.
     */
    public static Drawable getDrawable2(Context context, Context fallbackContext, String drawableName, String fallbackDrawableName) {
       return loadDrawable(context, fallbackContext, drawableName, fallbackDrawableName, -1, -1);
    }

    /**
     * Tries in order: drawableName in context, its KeyEncryptor form in context when the "encrypt"
     * store feature is on, fallbackDrawableName in context, fallbackDrawableName in
     * fallbackContext, and the ThemeDrawableMap id in fallbackContext. Failures in the first two
     * loads are swallowed, but the last load has no catch, so its exceptions reach the caller.
     */
    public static Drawable loadDrawable(Context context, Context fallbackContext, String drawableName, String fallbackDrawableName, int reqWidth, int reqHeight) {
        int resourceId = getResourceId(context, drawableName, resourceTypes[1]);
        //尝试对key加密后查找mapping drawable resource
        if (resourceId == 0 && StoreUtils.hasFeature(context, "encrypt")) {
            // drawableName is overwritten here, so the t9 suffix test further down checks the
            // encrypted name whenever this branch ran.
            drawableName = KeyEncryptor.encrypt(context, fallbackContext, drawableName);
            resourceId = getResourceId(context, drawableName, resourceTypes[1]);
        }
        if (resourceId == 0) {
            //can't find custom theme drawableKey just get the base one.
            resourceId = getResourceId(context, fallbackDrawableName, resourceTypes[1]);
        }

        //try to resolve custom theme drawable first
        Drawable drawable = null;
        if (resourceId != 0) {
            try {
                drawable = getScaledDrawable(context, resourceId, reqWidth, reqHeight);
            } catch (Throwable e) {
            }
        }
        if (drawable != null) {//found drawable from custom theme success
            return drawable;
        }

        // A t9 icon missing from the theme context returns null instead of falling through to
        // fallbackContext.
        if (!TextUtils.isEmpty(drawableName) && drawableName.endsWith("keyboard_t9_icon")) {
            // the icon of t9 keyboard shouldn't found from local
            return null;
        }

        //if not found drawable from custom theme return the default theme drawable
        resourceId = getResourceId(fallbackContext, fallbackDrawableName, resourceTypes[1]);
        if (resourceId != 0) {
            try {
                drawable = getScaledDrawable(fallbackContext, resourceId, reqWidth, reqHeight);
            } catch (Throwable e) {
            }
        }
        if (drawable != null) {//found drawable in default theme success
            return drawable;
        }

        //if not found drawable from default theme return the backup drawable
        return getScaledDrawable(fallbackContext, ThemeDrawableMap.getDrawableId(fallbackDrawableName), reqWidth, reqHeight);
    }

    /**
     * Returns null for a null context, an unknown raw name, or an open failure; a stream that is
     * returned belongs to the caller, who must close it.
     */
    public static InputStream openRawResourceStream(Context sourceContext, String resKey){
        if (sourceContext == null) {
            return null;
        }

        int resourceId = getResourceId(sourceContext, resKey, resourceTypes[9]);
        if(resourceId == 0) return null;

        InputStream inputStream = null;
        try {
            inputStream = sourceContext.getResources().openRawResource(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return inputStream;
    }

    /**
     * Same lookup as openRawResourceStream but returns a descriptor, which the caller must close;
     * opening can fail for raw resources stored compressed, and that failure is printed and yields
     * null.
     */
    public static AssetFileDescriptor openRawResourceFd2(Context sourceContext, String resKey){
        if (sourceContext == null) {
            return null;
        }

        int resourceId = getResourceId(sourceContext, resKey, resourceTypes[9]);
        if(resourceId == 0) return null;

        AssetFileDescriptor fileDescriptor = null;
        try {
            fileDescriptor = sourceContext.getResources().openRawResourceFd(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fileDescriptor;
    }

    /**
     * Scaled decoding needs both sizes above zero; 0 or -1 in either loads the full-size drawable.
     */
    public static Drawable getScaledDrawable(Context context, int resourceId, int reqWidth, int reqHeight) {
        if (reqWidth > 0 && reqHeight > 0) {
            return BitmapUtils.decodeScaledDrawable(context.getResources(), resourceId, reqWidth, reqHeight);
        } else {
            return getDrawableById(context, resourceId);
        }
    }

    /***
     * Resolve resources. First get from sourceContext. If sourceContext can't find specific resource
     * then resolve resource through fallbackContext
     */

    public static int resolveColorWithFallback(Context sourceContext, Context fallbackContext,
                                        String sourceKey, String fallbackKey) {
        // findResource tries sourceKey in sourceContext, then fallbackKey in sourceContext, then
        // fallbackKey in fallbackContext; if all miss, the id is 0 and the read below throws.
        ResourceRef resourceRef = findResource(sourceContext, fallbackContext, sourceKey, fallbackKey, 3);

        try {
            return resourceRef.getContext().getResources().getColor(resourceRef.getResId());
        } catch (Resources.NotFoundException e) {
            // The color and integer retries look fallbackKey up in sourceContext and then the
            // application context, while the string, dimension and fraction retries use
            // fallbackContext for both.
            return resolveColor(sourceContext, CoolKeyboardApplication.getInstance().getApplicationContext(), fallbackKey);
        }
    }

    public static String resolveStringWithFallback(Context sourceContext, Context fallbackContext,
                                         String sourceKey, String fallbackKey) {
        ResourceRef resourceRef = findResource(sourceContext, fallbackContext, sourceKey, fallbackKey, 2);

        try {
            return resourceRef.getContext().getResources().getString(resourceRef.getResId());
        } catch (Resources.NotFoundException e) {
            return resolveString(fallbackContext, fallbackContext, fallbackKey);
        }
    }

    public static float resolveDimensionWithFallback(Context sourceContext, Context fallbackContext,
                                                    String sourceKey, String fallbackKey) {
        ResourceRef resourceRef = findResource(sourceContext, fallbackContext, sourceKey, fallbackKey, 4);

        try {
            return resourceRef.getContext().getResources().getDimension(resourceRef.getResId());
        } catch (Resources.NotFoundException e) {
            return resolveDimension(fallbackContext, fallbackContext, fallbackKey);
        }
    }

    public static float resolveFractionWithFallback(Context sourceContext, Context fallbackContext,
                                                   String sourceKey, String fallbackKey) {
        ResourceRef resourceRef = findResource(sourceContext, fallbackContext, sourceKey, fallbackKey, 5);

        try {
            return resourceRef.getContext().getResources().getFraction(resourceRef.getResId(), 1, 1);
        } catch (Resources.NotFoundException e) {
            return resolveFraction(fallbackContext, fallbackContext, fallbackKey);
        }
    }

    public static int resolveIntegerWithFallback(Context sourceContext, Context fallbackContext,
                                            String sourceKey, String fallbackKey) {
        ResourceRef resourceRef = findResource(sourceContext, fallbackContext, sourceKey, fallbackKey, 6);

        try {
            return resourceRef.getContext().getResources().getInteger(resourceRef.getResId());
        } catch (Resources.NotFoundException e) {
            return resolveInteger(sourceContext, CoolKeyboardApplication.getInstance().getApplicationContext(), fallbackKey);
        }
    }

    /**
     * Takes the type as an index into resourceTypes, whereas findResourceByName takes the type
     * name itself.
     */
    public static ResourceRef findResource(Context sourceContext, Context fallbackContext, String sourceKey, String fallbackKey, int resourceType) {
        int resId = getResourceIdByType(sourceContext, sourceKey, resourceType);
        return (resId != 0) ? new ResourceRef(sourceContext, resId) : findResourceByName(sourceContext, fallbackContext, fallbackKey, resourceTypes[resourceType]);
    }

    public static ResourceRef findResourceByName(Context sourceContext, Context fallbackContext, String resourceName, String resourceType) {
        int resId = getResourceId(sourceContext, resourceName, resourceType);
        // The fallback ref is built even when its id is also 0, so callers never get null and must
        // handle the id-0 case when reading.
        return (resId != 0) ? new ResourceRef(sourceContext, resId) : new ResourceRef(fallbackContext, getResourceId(fallbackContext, resourceName, resourceType));
    }

    /**
     * Basic transformation
     */

    public static Drawable getDrawableFromView(View view, int id) {
        return view.getResources().getDrawable(id);
    }

    public static Drawable getDrawableById(Context context, int res) {
        return context.getResources().getDrawable(res);
    }

    public static Drawable getDrawableByKey(Context context, String key) {
        return getDrawableById(context, getResourceId(context, key, resourceTypes[1]));
    }

    /**
     * In portrait the shorter side is returned, e.g. 1080 for a 1080x2340 display; an undefined
     * orientation returns the width as is.
     */
    public static int getMinScreenSize(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        if (Configuration.ORIENTATION_PORTRAIT == resources.getConfiguration().orientation) {
            return (dm.heightPixels > dm.widthPixels) ? dm.widthPixels : dm.heightPixels;
        } else if (Configuration.ORIENTATION_LANDSCAPE == resources.getConfiguration().orientation) {
            return (dm.widthPixels > dm.heightPixels) ? dm.widthPixels : dm.heightPixels;
        }
        return dm.widthPixels;
    }

    /**
     * Portrait always gives 1.0; landscape gives long side over short side, so 2340x1080 gives
     * about 2.17.
     */
    public static float getScreenAspectRatio(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        if (Configuration.ORIENTATION_PORTRAIT == resources.getConfiguration().orientation) {
            return 1.0f;
        } else if (Configuration.ORIENTATION_LANDSCAPE == resources.getConfiguration().orientation) {
            return (dm.widthPixels > dm.heightPixels) ? (dm.widthPixels / (float) dm.heightPixels) : (dm.heightPixels / (float) dm.widthPixels);
        }
        return 1.0f;
    }

    public static int getMaxScreenSize(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // In portrait the longer side is returned; an undefined orientation returns the height as
        // is.
        if (Configuration.ORIENTATION_PORTRAIT == resources.getConfiguration().orientation) {
            return (dm.heightPixels > dm.widthPixels) ? dm.heightPixels : dm.widthPixels;
        } else if (Configuration.ORIENTATION_LANDSCAPE == resources.getConfiguration().orientation) {
            return (dm.widthPixels > dm.heightPixels) ? dm.heightPixels : dm.widthPixels;
        }
        return dm.heightPixels;
    }

    public static Drawable renderDrawable(Drawable drawable, int dw, int dh, int dx, int dy, int destWidth, int destHeight) {
        return renderDrawableToBitmap(drawable, dw, dh, dx, dy, destWidth, destHeight, false);
    }

    /**
     * The drawable is laid out at dw by dh and the canvas shifted by -dx,-dy, so the bitmap holds
     * the destWidth by destHeight window starting at (dx, dy) of it. Example: a 400x200 drawable
     * with dx 100, dy 0 and a 200x200 destination keeps columns 100 to 299.
     */
    public static Drawable renderDrawableToBitmap(Drawable drawable, int dw, int dh, int dx, int dy, int destWidth, int destHeight, boolean forceAlpha) {
        if (drawable == null) {
            return null;
        }
        drawable.setBounds(0, 0, dw, dh);
        // Opaque drawables get the 2-byte RGB_565 format, translucent ones ARGB_8888; forceAlpha
        // always picks ARGB_8888.
        Bitmap.Config bitmapConf = Bitmap.Config.RGB_565;
        if (drawable.getOpacity() != PixelFormat.OPAQUE) {
            bitmapConf = Bitmap.Config.ARGB_8888;
        }
        Bitmap bmp = Bitmap.createBitmap(destWidth, destHeight, (forceAlpha) ? Bitmap.Config.ARGB_8888 : bitmapConf);
        Canvas c = new Canvas(bmp);
        c.translate(-dx, -dy);
        drawable.draw(c);
        return new BitmapDrawable(bmp);
    }

    public static void drawDrawableAt(Canvas c, Drawable drawable, int dx, int dy, int dw, int dh) {
        // Bounds are one pixel larger than dw by dh in each direction, so the drawable covers the
        // last row and column of the area.
        drawable.setBounds(0, 0, dw + 1, dh + 1);
        c.translate(dx, dy);
        drawable.draw(c);
        // Undoing the translation leaves the caller's canvas at its previous origin for the
        // drawing that follows.
        c.translate(-dx, -dy);
    }

    public static void removeFromParent(View view) {
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        // Only ViewGroup parents can remove children; any other parent is left untouched.
        if (parent != null && (parent instanceof ViewGroup)) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    public static Bitmap captureViewBitmap(View view) {
        // Bitmap.createBitmap rejects a zero width or height, so the view must already be laid
        // out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    public static Drawable captureViewDrawable(View view) {
        BitmapDrawable bitmapDrawable = new BitmapDrawable(captureViewBitmap(view));
        return bitmapDrawable;
    }

    /**
     * The source must be a BitmapDrawable or the cast throws. The intrinsic size is multiplied by
     * the scales and truncated to int, limited to the bitmap's own size, and that region from the
     * top-left corner is passed with the scaling matrix and filtering to createBitmap.
     */
    public static Drawable scaleBitmapDrawable(Drawable source, float widthScale, float heightScale) {
        int width = source.getIntrinsicWidth();
        int height = source.getIntrinsicHeight();
        Bitmap sourceBitmap = ((BitmapDrawable) source).getBitmap();
        if (sourceBitmap == null) return null;
        Matrix matrix = new Matrix();
        matrix.postScale(widthScale, heightScale);
        width *= widthScale;
        height *= heightScale;
        Bitmap result = Bitmap.createBitmap(
                sourceBitmap, 0, 0, (width > sourceBitmap.getWidth()) ? sourceBitmap.getWidth() : width,
                (height > sourceBitmap.getHeight()) ? sourceBitmap.getHeight() : height,
                matrix, true);
        return new BitmapDrawable(result);
    }

    public static String getThemePhoneString(Context context, String name, int defaultId) {
        return ThemeSettings.getString2(context, name, THEME_PHONE, context.getResources().getString(defaultId));
    }

    /**
     * The stored theme string is matched against the array entries; no match gives 0, the first
     * entry, while indexOfArrayValue gives -1.
     */
    public static int getThemeIndex(Context context, String name, int arrayId, int defaultId) {
        String[] array = context.getResources().getStringArray(arrayId);
        String value = getThemePhoneString(context, name, defaultId);
        for (int i = 0; i < array.length; i++) {
            if (array[i].equals(value)) return i;
        }
        return 0;
    }

    public static int indexOfArrayValue(Context context, String value, int arrayId) {
        String[] array = context.getResources().getStringArray(arrayId);
        for (int i = 0; i < array.length; i++) {
            if (array[i].equals(value)) return i;
        }
        return -1;
    }

    /**
     * The default comes from a boolean resource, so defaultId must name a bool resource or
     * getBoolean throws.
     */
    public static boolean getBooleanPreference(Context context, String key, int defaultId) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(key, context.getResources().getBoolean(defaultId));
    }

    public static int getIntPreference(Context context, String key, int defaultId) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(key, context.getResources().getInteger(defaultId));
    }

    /**
     * Text is centred horizontally by half its measured width; ascent is negative, so subtracting
     * half of it moves the baseline down, e.g. ascent -20 puts the baseline 10 below y.
     */
    public static void drawCenteredText(Canvas c, Paint paint, String text, float x, float y) {
        Paint.FontMetrics metric = paint.getFontMetrics();
        float tx = x - paint.measureText(text) / 2;
        float ty = y - metric.ascent / 2;
        c.drawText(text, tx, ty, paint);
    }

    /**
     * get file name without ext
     */
    public static String getFileNameWithoutExtension(String filePath) {
        // Null is handed straight back.
        if (filePath == null) {
            return filePath;
        }
        // Everything after the last '/' is kept and then cut at its last '.', so "/a/b/c.tar.gz"
        // gives "c.tar", "notes" stays "notes" and "/x/.rc" gives an empty string.
        int pos = filePath.lastIndexOf('/');
        String file = filePath.substring(pos + 1);
        pos = file.lastIndexOf('.');
        return (pos != -1) ? file.substring(0, pos) : file;
    }

    /**
     * Leaves paint set to the returned size. The size drops by one until the text measures under
     * maxWidth; an empty string measures 0 and returns textSize unchanged, and since a size of 0
     * measures 0 the loop stops there at the latest.
     */
    public static int fitTextSize(Paint paint, int textSize, int maxWidth, String string) {
        if (maxWidth <= 0 || string == null) return textSize;
        paint.setTextSize(textSize);
        while (paint.measureText(string) >= maxWidth) paint.setTextSize(--textSize);
        return textSize;
    }

    public static float pixelsToSp(Context context, float pixels) {
        // Adds 0.5 to the quotient, unlike pxToSp: with scaledDensity 3, 48 px gives 16.5 here and
        // 16 there.
        return pixels / context.getResources().getDisplayMetrics().scaledDensity + 0.5f;
    }

    public static Drawable centerCropDrawable(Drawable drawable, int dw, int dh,
                                              int destWidth, int destHeight) {
        return centerCropDrawableToBitmap(drawable, dw, dh, destWidth, destHeight, false);
    }

    public static Drawable centerCropDrawableToBitmap(Drawable drawable, int dw, int dh,
                                                      int destWidth, int destHeight,
                                                      boolean forceAlpha) {
        // Invalid sizes return the input drawable itself rather than a new bitmap.
        if (drawable == null || dw <= 0 || dh <= 0 || destWidth <= 0 || destHeight <= 0) {
            return drawable;
        }
        float ratio = 0.0f;
        float dx = 0.0f, dy = 0.0f;
        // Cross-multiplying compares dw/dh with destWidth/destHeight without division. A wider
        // source is fitted to the destination height and the extra width is split on both sides:
        // dw 200, dh 100 into 100x100 gives ratio 1 and dx 50, keeping columns 50 to 149.
        if (dw * destHeight > destWidth * dh) {
            ratio = destHeight / (float) dh;
            dx = (((int) (dw * ratio)) - destWidth) * 0.5f;
        } else {
            // Otherwise the width is fitted and the extra height is trimmed evenly top and bottom
            // through dy.
            ratio = destWidth / (float) dw;
            dy = (((int) (dh * ratio)) - destHeight) * 0.5f;
        }
        drawable.setBounds(0, 0, (int) (dw * ratio), (int) (dh * ratio));
        Bitmap.Config bitmapConf = Bitmap.Config.RGB_565;
        if (drawable.getOpacity() != PixelFormat.OPAQUE) {
            bitmapConf = Bitmap.Config.ARGB_8888;
        }
        Bitmap bmp = Bitmap.createBitmap(destWidth, destHeight, (forceAlpha) ? Bitmap.Config.ARGB_8888 : bitmapConf);
        Canvas c = new Canvas(bmp);
        c.translate(-dx, -dy);
        drawable.draw(c);
        return new BitmapDrawable(bmp);
    }

    // ---- the pictures of the keyboard background ----

    /**
     * The picture scaled to cover the target size, cut to it around its centre.
     */
    public static Drawable scaleDrawable(Drawable drawable, int srcWidth, int srcHeight, int dstWidth, int dstHeight,
                                         boolean filter) {
        if (drawable == null || dstWidth <= 0 || dstHeight <= 0 || srcWidth <= 0 || srcHeight <= 0) {
            return drawable;
        }
        // The larger of the two scales makes the picture cover the whole target. Example: 1000x500
        // into 400x400 scales by max(0.4, 0.8) = 0.8 to 800x400, placed at left -200 and top 0, so
        // 200 columns are cut from each side.
        float scale = Math.max(dstWidth / (float) srcWidth, dstHeight / (float) srcHeight);
        int width = Math.round(srcWidth * scale);
        int height = Math.round(srcHeight * scale);
        // Always ARGB_8888, so transparent regions of the picture are kept.
        Bitmap bitmap = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int left = (dstWidth - width) / 2;
        int top = (dstHeight - height) / 2;
        drawable.setBounds(left, top, left + width, top + height);
        drawable.setFilterBitmap(filter);
        drawable.draw(canvas);
        // Resources.getSystem() gives the bitmap the system display density instead of one taken
        // from an application context.
        return new BitmapDrawable(Resources.getSystem(), bitmap);
    }

    /**
     * A part of the picture drawn at the whole size: the rectangle at x, y of width by height.
     */
    public static Drawable cropDrawable(Drawable drawable, int totalWidth, int totalHeight, int x, int y, int width,
                                        int height, boolean filter) {
        // Only the output size is checked; totalWidth, totalHeight and the offsets are used as
        // given.
        if (drawable == null || width <= 0 || height <= 0) {
            return drawable;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Shifting by -x,-y before drawing the full-size layout leaves the width by height
        // rectangle at (x, y) in the bitmap, e.g. x 100, y 50 on a 1080x600 layout keeps the part
        // from (100, 50).
        canvas.translate(-x, -y);
        drawable.setBounds(0, 0, totalWidth, totalHeight);
        drawable.setFilterBitmap(filter);
        drawable.draw(canvas);
        return new BitmapDrawable(Resources.getSystem(), bitmap);
    }

    public static Drawable cropRegion(BitmapDrawable drawable, int totalWidth, int totalHeight, int x, int y, int width,
                                      int height) {
        // Bitmap filtering is always on here.
        return cropDrawable(drawable, totalWidth, totalHeight, x, y, width, height, true);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Height over width of the screen. */
    public static float getScreenRatio(Context context) {
        android.util.DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // A zero width gives 0 instead of dividing by zero; a 1080x2340 display gives about 2.17.
        return dm.widthPixels == 0 ? 0f : dm.heightPixels / (float) dm.widthPixels;
    }

    public static float pxToSp(Context context, float px) {
        // Plain division by scaledDensity without rounding.
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }
}
