/*
 * Drives ThemeSettingsProvider through a ContentResolver, where the last path segment of the URI
 * picks the preferences file and each query names in its selection arguments the type to read the
 * key as. The test registers the provider under its authority and writes a string and a float to
 * the curtheme path. It checks the string in the default preferences, reads the float back as a
 * Float and gets an empty cursor for a key never written. It then writes a boolean to the
 * sharedpreferences_file_name path, finds it in that named file and reads it back as the int 1.
 */
package com.nordelor.keyboard.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The store behind ThemeSettings: a value written through the provider lands in the preferences
 * file the app reads directly (the running keyboard's default preferences for "curtheme",
 * GeneralPreferences' file for "sharedpreferences_file_name"), typed as written.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeSettingsProviderTest {
    /**
     * Authority prefix; appending a file name such as curtheme gives the URI that targets that
     * file.
     */
    private static final String BASE = "content://com.lezhuan.luckykeyboard.themesettings/";

    @Test
    public void writesLandInTheFilesTheAppReads() {
        // Registers the provider under its authority, so resolver calls on BASE URIs reach it.
        Robolectric.setupContentProvider(ThemeSettingsProvider.class, "com.lezhuan.luckykeyboard.themesettings");
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();

        ContentValues values = new ContentValues();
        values.put("KeySoundType", "Click,com.coolkeyboard.emoji");
        values.put("KeySound_Volume", 0.5F);
        resolver.insert(Uri.parse(BASE + "curtheme"), values);
        assertEquals("Click,com.coolkeyboard.emoji",
                PreferenceManager.getDefaultSharedPreferences(context).getString("KeySoundType", null));

        // The single selection argument "Float" is the type name the value is read back as.
        Cursor cursor = resolver.query(Uri.parse(BASE + "curtheme"), new String[]{"KeySound_Volume"}, null,
                new String[]{"Float"}, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(0.5F, cursor.getFloat(cursor.getColumnIndex("KeySound_Volume")), 0F);
        cursor = resolver.query(Uri.parse(BASE + "curtheme"), new String[]{"SkinPackName"}, null,
                new String[]{"String"}, null);
        // SkinPackName was never written, so the cursor has no row and moveToFirst returns false.
        assertFalse(cursor.moveToFirst());

        values = new ContentValues();
        values.put("theme_check_status", true);
        resolver.insert(Uri.parse(BASE + "sharedpreferences_file_name"), values);
        assertTrue(context.getSharedPreferences("sharedpreferences_file_name", Context.MODE_PRIVATE)
                .getBoolean("theme_check_status", false));
        cursor = resolver.query(Uri.parse(BASE + "sharedpreferences_file_name"), new String[]{"theme_check_status"},
                null, new String[]{"Boolean"}, null);
        assertTrue(cursor.moveToFirst());
        // A boolean comes back as an integer column, true being 1.
        assertEquals(1, cursor.getInt(0));
    }
}
