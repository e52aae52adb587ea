/*
 * An image view that draws one portrait part and can tint chosen pieces of it. update tries
 * sources in a fixed order: a famous-person image, then a scene bitmap from the host's
 * EmojiSource, then files of a non-default style, and finally the per-gender portrait files from
 * the archive; the first one that succeeds ends the chain. lastKey remembers what was last loaded
 * so that a repeated update skips reloading. layerRefs weakly points at the drawables that
 * setColor tints with the stored color.
 */
package com.nordelor.keyboard.avataremoji.portrait.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.View;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.avataremoji.BitmapLoader;
import com.nordelor.keyboard.avataremoji.emoji.EmojiSource;
import com.nordelor.keyboard.avataremoji.data.PortraitInfo;
import com.nordelor.keyboard.avataremoji.portrait.PortraitHost;
import com.nordelor.keyboard.avataremoji.portrait.files.PortraitFiles;
import com.sylario.coolkeyboard.base.utils.BitmapUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ImageLayerView extends AppCompatImageView implements Layer {
    PortraitHost host;
    String layerName;
    /**
     * Filled only by setupDrawables and emptied by clear. A drawable that is gone is simply
     * skipped when tinting.
     */
    List<WeakReference<Drawable>> layerRefs = new ArrayList<>();
    /**
     * Its format depends on the source: scene + "_" + value, style + "_" + value, or the raw part
     * value in loadHair.
     */
    String lastKey;
    LayerDrawable layerDrawable;
    /**
     * The last color applied. loadHair applies it again after each rebuild, so a new hair or part
     * keeps the user's tint.
     */
    String color;

    public ImageLayerView(Context context, String name, PortraitHost host) {
        super(context);
        layerName = name;
        this.host = host;
    }

    /**
     * A view that is not VISIBLE, or a key that does not match layerName, makes the call a no-op,
     * so an update addressed to another layer has no effect here.
     */
    @Override
    public void update(String key, PortraitInfo info) {
        if (getVisibility() != VISIBLE) return;
        if (!TextUtils.equals(layerName, key)) return;
        if (loadFamous(key, info)) return;
        if (loadScene(key, info)) return;
        if (!info.isDefaultStyle()) {
            if (loadStyle(key, info)) return;
        }
        loadHair(key, info);
    }

    /**
     * Applies only when "famous" is non-empty, and then only to the "famous" and "hair_p1" layers;
     * other layers fall through to the next source. Density 320 marks the bitmap as xhdpi so that
     * it scales like xhdpi resources. A null bitmap still clears the image and returns true.
     */
    private boolean loadFamous(String key, PortraitInfo info) {
        String famous = info.get("famous");
        if (TextUtils.isEmpty(famous)) return false;
        if ("famous".equals(key)) {
            String logoPath = "avatar_famous/" + famous + "/" + famous + "_default.png";
            Bitmap bitmap = BitmapUtils.loadBitmap(CoolKeyboardApplication.getAppContext(), logoPath);
            if (bitmap != null) {
                bitmap.setDensity(320);
            }
            setImageBitmap(bitmap);
            return true;
        } else if ("hair_p1".equals(key)) {
            String logoPath = "avatar_famous/" + famous + "/avatar_emoji_longhair.png";
            // Resetting lastKey makes loadHair reload the regular hair once "famous" is cleared,
            // instead of matching a cached hair value.
            lastKey = null;
            Bitmap bitmap = BitmapUtils.loadBitmap(CoolKeyboardApplication.getAppContext(), logoPath);
            if (bitmap != null) {
                bitmap.setDensity(320);
            }
            setImageBitmap(bitmap);
            return true;
        }
        return false;
    }

    private boolean loadScene(String key, PortraitInfo info) {
        String scene = info.get("scene");
        if (TextUtils.isEmpty(scene)) return false;

        // Without an EmojiSource, the scene path is skipped entirely and the later loaders run.
        EmojiSource source = host.getEmojiSource();
        if (source == null) return false;

        Bitmap bitmap = null;
        switch (key) {
            case "eyes":
            case "eyebrow":
            case "mouth":
            case "nose":
                String curKey = scene + "_" + info.get(key);
                // The scene returns true when nothing changed, so a cached key keeps the current
                // scene image.
                if (TextUtils.equals(lastKey, curKey)) return true;
                lastKey = curKey;
                break;

        }
        // numeric part ids understood by the scene source
        switch (key) {
            case "eyes":
                bitmap = source.getBitmap(1);
                break;
            case "eyebrow":
                bitmap = source.getBitmap(2);
                break;
            case "mouth":
                bitmap = source.getBitmap(4);
                break;
            case "nose":
                bitmap = source.getBitmap(3);
                break;
        }

        // Keys other than the four face parts leave bitmap null, so they fall through to the style
        // and portrait files.
        if (bitmap != null) {
            bitmap.setDensity(320);
            layerDrawable = new LayerDrawable(new Drawable[]{new BitmapDrawable(getResources(), bitmap)});
            setImageDrawable(layerDrawable);
            return true;
        }
        return false;
    }

    /**
     * Only the four face parts use style files. For example, style "cute" with eyes "3" gives
     * curKey "cute_3", and a repeat of that returns true without reloading. Entries from
     * style/<style>/<gender>/<key> are stacked in sorted order, the first at the bottom. clear()
     * empties layerRefs, so style images get no tint. An empty listing falls through to loadHair.
     */
    private boolean loadStyle(String key, PortraitInfo info) {
        String style = info.getStyle();
        switch (key) {
            case "eyes":
            case "eyebrow":
            case "mouth":
            case "nose":
                String curKey = style + "_" + info.get(key);
                if (TextUtils.equals(lastKey, curKey)) return true;
                lastKey = curKey;
                String[] files = PortraitFiles.listStyleFiles(style, info.getGender(), key);
                if (files.length > 0) {
                    clear();
                    Drawable[] layers = new Drawable[files.length];
                    for (int i = 0; i < files.length; i++) {
                        Bitmap bitmap = BitmapLoader.loadZipEntryBitmap(PortraitFiles.getRootDir(), files[i]);
                        bitmap.setDensity(320);
                        layers[i] = new BitmapDrawable(getResources(), bitmap);
                    }
                    layerDrawable = new LayerDrawable(layers);
                    setImageDrawable(layerDrawable);
                    return true;
                }
                break;
        }

        return false;
    }

    /**
     * hair_p1 and hair_p2 both read the "hair" value, and an unchanged value skips the reload.
     * When the listing is empty, the view is cleared but lastKey is kept.
     */
    private void loadHair(String key, PortraitInfo info) {
        String infoKey = key;
        if ("hair_p1".equals(key) || "hair_p2".equals(key)) {
            infoKey = "hair";
        }
        String styleKey = info.get(infoKey);
        if (TextUtils.equals(lastKey, styleKey)) return;

        String[] files = PortraitFiles.listPortraitFiles(info.getGender(), infoKey, styleKey);
        if (files.length > 0) {
            Drawable[] drawables = new Drawable[files.length];
            for (int i = 0; i < files.length; i++) {
                Bitmap bitmap = BitmapLoader.loadZipEntryBitmap(PortraitFiles.getRootDir(), files[i]);
                bitmap.setDensity(320);
                drawables[i] = new BitmapDrawable(getResources(), bitmap);
            }

            // hair_p1 shows only the fourth and third images, and only when there are exactly
            // four. hair_p2 shows the first two images and needs at least two files. Any other key
            // shows every file in sorted order.
            switch (key) {
                case "hair_p1":
                    Drawable[] drawables1 = new Drawable[2];

                    // front hair uses the last two images, in reverse order
                    if (files.length == 4) {
                        drawables1[0] = drawables[3];
                        drawables1[1] = drawables[2];


                        layerDrawable = new LayerDrawable(drawables1);
                        setImageDrawable(layerDrawable);
                        setupDrawables(key, files, drawables);
                        // Registers the new drawables as tint targets first, then applies the
                        // stored color to them.
                        setColor(color);

                    } else {
                        clear();
                    }
                    // lastKey is set even after clear(), so a hair set without four images is not
                    // retried until the hair value changes.
                    lastKey = styleKey;
                    break;

                case "hair_p2":
                    Drawable[] drawables2 = new Drawable[]{drawables[0], drawables[1]};
                    layerDrawable = new LayerDrawable(drawables2);
                    setImageDrawable(layerDrawable);
                    setupDrawables(key, files, drawables);
                    setColor(color);

                    lastKey = styleKey;
                    break;
                default:
                    layerDrawable = new LayerDrawable(drawables);

                    setImageDrawable(layerDrawable);
                    setupDrawables(key, files, drawables);
                    setColor(color);

                    lastKey = styleKey;
                    break;
            }

        } else {
            clear();
        }
    }

    /**
     * lastKey is left unchanged, so the next update with the same value does not reload.
     */
    public void clear() {
        layerDrawable = null;
        layerRefs.clear();
        setImageDrawable(null);
    }

    /**
     * Picks the tint targets for each layer. face uses the first image. body and ear use the first
     * image only if its file name contains "0". eyes uses the second and third images if the
     * second name contains "1", which needs at least three files. hair_p1 uses the fourth image
     * and hair_p2 the first. Any other key gets no targets.
     */
    private void setupDrawables(String key, String[] files, Drawable[] drawables) {
        layerRefs.clear();
        switch (key) {
            case "face":
                layerRefs.add(new WeakReference<>(drawables[0]));
                break;
            case "body":
            case "ear":
                if (PortraitFiles.getFileName(files[0]).contains("0")) {
                    layerRefs.add(new WeakReference<>(drawables[0]));
                }
                break;
            case "eyes":
                if (PortraitFiles.getFileName(files[1]).contains("1")) {
                    Drawable d1 = drawables[1];
                    // An alpha of 178 out of 255 makes this piece about 70% opaque.
                    d1.setAlpha(178);
                    WeakReference<Drawable> layerRef1 = new WeakReference<>(d1);
                    Drawable d2 = drawables[2];
                    WeakReference<Drawable> layerRef2 = new WeakReference<>(d2);
                    layerRefs.add(layerRef1);
                    layerRefs.add(layerRef2);
                }
                break;
            case "hair_p1":
                if (drawables.length == 4) {
                    layerRefs.add(new WeakReference<>(drawables[3]));
                }
                break;
            case "hair_p2":
                layerRefs.add(new WeakReference<>(drawables[0]));
                break;
        }
    }

    public String getLayerName() {
        return layerName;
    }

    /**
     * GONE also removes the view from the layout, and it makes update ignore later changes.
     */
    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }


    /**
     * The color is stored even when there are no targets, so the next loadHair applies it.
     * Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException on
     * other text. SRC_ATOP paints the color only over the drawable's opaque pixels, so the shape
     * is kept.
     */
    public void setColor(String color) {

        this.color = color;

        for (WeakReference<Drawable> layerRef : layerRefs) {
            Drawable drawable = layerRef.get();
            if (drawable != null) {
                if (!TextUtils.isEmpty(color)) {
                    drawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP));
                } else {
                    drawable.setColorFilter(null);
                }

            }
        }


    }

    @Override
    public View getView() {
        return this;
    }
}
