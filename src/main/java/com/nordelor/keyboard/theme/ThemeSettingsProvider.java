package com.nordelor.keyboard.theme;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.util.List;
import java.util.Map;

/**
 * The store behind ThemeSettings (authority AppConfig.AUTHORITY). "curtheme" is the app's default
 * preferences, the ones the running keyboard listens to; every other path ("sharedpreferences_file_name",
 * "preference_newicon", "abtest", "ad_avaliability", "PayHideAd") is the preferences file of that name.
 * A query names one key in its projection and the value type in selectionArgs[0] (String, Boolean,
 * Int, Long, Float) and answers one row, or no row when the key is not stored; an insert stores
 * each value under its key with its own type.
 */
public class ThemeSettingsProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    private SharedPreferences getPreferences(Uri uri) {
        Context context = getContext();
        List<String> segments = uri.getPathSegments();
        String name = segments.isEmpty() ? "curtheme" : segments.get(0);
        if ("curtheme".equals(name)) {
            return PreferenceManager.getDefaultSharedPreferences(context);
        }
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (projection == null || projection.length == 0 || selectionArgs == null || selectionArgs.length == 0) {
            return null;
        }
        SharedPreferences preferences = getPreferences(uri);
        String key = projection[0];
        MatrixCursor cursor = new MatrixCursor(new String[]{key});
        String kind = selectionArgs[0];
        try {
            if (preferences.contains(key)) {
                Object value;
                if ("Boolean".equals(kind)) {
                    value = preferences.getBoolean(key, false) ? 1 : 0;
                } else if ("Int".equals(kind)) {
                    value = preferences.getInt(key, 0);
                } else if ("Long".equals(kind)) {
                    value = preferences.getLong(key, 0L);
                } else if ("Float".equals(kind)) {
                    value = preferences.getFloat(key, 0F);
                } else {
                    value = preferences.getString(key, null);
                }
                cursor.addRow(new Object[]{value});
            }
        } catch (ClassCastException e) {
            // stored under another type: answered as not stored
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (values == null) {
            return null;
        }
        SharedPreferences.Editor editor = getPreferences(uri).edit();
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            Object value = entry.getValue();
            String key = entry.getKey();
            if (value == null) {
                editor.remove(key);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else {
                editor.putString(key, value.toString());
            }
        }
        editor.commit();
        getContext().getContentResolver().notifyChange(uri, null);
        return uri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return insert(uri, values) == null ? 0 : values.size();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (selectionArgs == null) {
            return 0;
        }
        SharedPreferences.Editor editor = getPreferences(uri).edit();
        for (String key : selectionArgs) {
            editor.remove(key);
        }
        editor.commit();
        return selectionArgs.length;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
