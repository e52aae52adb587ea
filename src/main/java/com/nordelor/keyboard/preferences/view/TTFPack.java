package com.nordelor.keyboard.preferences.view;

import android.text.TextUtils;

/**
 * A keyboard font: the package that holds it ("system", "Default" or a font pack) and its path in
 * there (a file path, an asset path or the index of a built-in face). Stored as
 * "pack_name:am_path".
 */
public class TTFPack {

    public final String pack_name;
    public final String am_path;

    public TTFPack(String packName, String path) {
        this.pack_name = packName;
        this.am_path = path;
    }

    /**
     * The font of a stored "pack_name:am_path" value, null for one without both parts.
     */
    public static TTFPack build(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        int split = value.indexOf(':');
        if (split <= 0 || split == value.length() - 1) {
            return null;
        }
        return new TTFPack(value.substring(0, split), value.substring(split + 1));
    }

    @Override
    public String toString() {
        return pack_name + ":" + am_path;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TTFPack)) {
            return false;
        }
        TTFPack other = (TTFPack) o;
        return TextUtils.equals(pack_name, other.pack_name) && TextUtils.equals(am_path, other.am_path);
    }

    @Override
    public int hashCode() {
        return (pack_name == null ? 0 : pack_name.hashCode()) * 31 + (am_path == null ? 0 : am_path.hashCode());
    }
}
