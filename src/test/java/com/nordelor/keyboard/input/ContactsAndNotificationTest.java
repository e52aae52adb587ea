/*
 * Checks two things on one keyboard started on a field: after a word is picked on 9-key pinyin,
 * the next candidates hold the contact names that start with it, and the keyboard has posted one
 * notification whose text is the keyboard-on string. A local content provider, registered under
 * the Contacts authority, answers every query with the same two names. Contact import and
 * association are switched on, and READ_CONTACTS is granted, before the language is set and any
 * key is typed. The picked word "ni" should then bring up "Nina Lee" but not "Bob".
 */
package com.nordelor.keyboard.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.facilems.FtInput.FtKeymap;
import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.frame.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Locale;

/**
 * With contacts imported, a chosen word is followed by the contact names that start with it;
 * and the keyboard puts up its notification when it starts on a field.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoolKeyboardApplication.class)
public class ContactsAndNotificationTest {

    /** The phone's contacts: the names a Contacts query gives. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Uri, projection, selection and order are all ignored, so every contacts query the
         * keyboard makes gets these two rows in a single DISPLAY_NAME column.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor names = new MatrixCursor(new String[]{ContactsContract.Contacts.DISPLAY_NAME});
            names.addRow(new Object[]{"Nina Lee"});
            names.addRow(new Object[]{"Bob"});
            return names;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void chosenWordIsFollowedByContactNamesAndTheKeyboardShowsItsNotification() {
        // Binds the provider to ContactsContract's authority so contact URIs resolved through the
        // application reach Contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        EngineKeyboard k = new EngineKeyboard();
        shadowOf(k.app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The preference keys as the settings store them: contact import on, and association set
        // to "1".
        AppPreferences.getInstance().setBooleanSafe("ImportContacts", true);
        AppPreferences.getInstance().setStringSafe("Association", "1");
        FtKeymap[] keys = {new FtKeymap(0xE000, new int[]{'m', 'n', 'o'}, 3), new FtKeymap(0xE001, new int[]{'g', 'h', 'i'}, 3)};
        // Mode 8448 with keys mapping to m/n/o and g/h/i, so typing 6 then 4 offers the spelling
        // "ni".
        k.language("zh_cn", Locale.SIMPLIFIED_CHINESE, 1, 8448, keys);
        k.key('6', 0xE000);
        k.key('4', 0xE001);
        k.pick(k.candidates().indexOf("ni"));
        // Candidates shown after the commit, the words offered to follow "ni".
        List<String> after = k.candidates();
        assertTrue(after.toString(), after.contains("Nina Lee"));
        // "Bob" must be absent, so the names offered are those matching the committed word, not
        // every contact.
        assertTrue(after.toString(), !after.contains("Bob"));

        // The notification was posted when the EngineKeyboard constructor started input on its
        // field.
        NotificationManager manager = (NotificationManager) k.app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(k.app.getString(R.string.notification_keyboard_on),
                String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
        // The notification must carry an intent to run when it is tapped.
        assertNotNull(shown.get(0).contentIntent);
    }
}
