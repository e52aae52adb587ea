/*
 * Gathers the keyboard service's work outside the text field around the application context.
 * setListener registers one broadcast receiver under three filters and forwards everything it
 * hears to the current callback. searchContacts turns cached contact names into candidates. The
 * notification is posted and cancelled under one fixed id, and a locale captured at construction
 * lets the service detect language changes. release undoes the registration and the notification
 * and drops the callback and the cache; a later setListener registers again.
 */
package com.nordelor.keyboard.base;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.NotificationCompat;

import com.nordelor.keyboard.CoolKeyboard;
import com.nordelor.keyboard.base.receiver.callback.ReceiverCallback;
import com.facilems.FtInput.CandidateItemInfo;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The keyboard service's helper for what lies outside the editor: the broadcasts the service reacts
 * to, the contact names offered as suggestions, the keyboard's notification and the system locale.
 */
public class FantasyTextManager {
    /**
     * Notification channel used on Android 8 and later; NotificationCompat takes it on every
     * version and ignores it on older ones.
     */
    public static final String CHANNEL_ID = "keyboard";
    /**
     * The same id is used for posting and cancelling, so a repeated showNotification replaces the
     * notification instead of adding another.
     */
    public static final int NOTIFICATION_ID = 0x4b42;
    /** Flag of the candidates that are contact names. */
    public static final int FLAG_CONTACT = 0x2000;

    private final CoolKeyboard keyboard;
    /**
     * The application context: receivers are registered on it, and every system service and
     * resource lookup here goes through it.
     */
    private final Context context;
    private ReceiverCallback listener;
    private BroadcastReceiver receiver;
    private BroadcastReceiver packageReceiver;
    /**
     * Cached contact names; null means they are read again on the next search.
     */
    private ArrayList<String> contactNames;
    /**
     * Contact suggestions for the current field: 0 off, anything else on; starts on.
     */
    private int contactMode = 1;
    /**
     * Locale at construction or at the last updateLocale; the change checks compare against it.
     */
    private Locale locale;

    public FantasyTextManager(CoolKeyboard keyboard) {
        this.keyboard = keyboard;
        this.context = keyboard.getApplicationContext();
        this.locale = context.getResources().getConfiguration().locale;
    }

    /**
     * Registers the receivers of the broadcasts the keyboard reacts to; they go to the listener.
     */
    public void setListener(ReceiverCallback listener) {
        this.listener = listener;
        // Later calls only swap the callback; the receiver is registered once.
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reads the field at each broadcast, so a callback set later, or cleared by
                // release, takes effect without registering again.
                if (FantasyTextManager.this.listener != null) {
                    FantasyTextManager.this.listener.onReceive(context, intent);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SHUTDOWN);
        filter.addAction("action_download_zip_language_finished");
        filter.addAction("action_notifi_language_dir_or_deletee_zip");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(receiver, filter);
        // The same receiver instance is registered again under the next two filters, so the single
        // unregisterReceiver in release removes all three.
        packageReceiver = receiver;
        IntentFilter packages = new IntentFilter();
        packages.addAction(Intent.ACTION_PACKAGE_ADDED);
        packages.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packages.addAction(Intent.ACTION_PACKAGE_REPLACED);
        packages.addAction("action_hi_zip_download");
        packages.addAction("action_hi_zip_delete");
        // Package broadcasts carry a package: URI; with this scheme set, only intents whose data
        // uses it match the filter.
        packages.addDataScheme("package");
        context.registerReceiver(packageReceiver, packages);
        IntentFilter media = new IntentFilter();
        media.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        media.addAction(Intent.ACTION_MEDIA_EJECT);
        // Media broadcasts carry a file: URI for the volume, hence the file scheme.
        media.addDataScheme("file");
        context.registerReceiver(packageReceiver, media);
    }

    /**
     * Contact names that start with the typed text, at most limit of them, when the user let the
     * keyboard import contacts.
     */
    public ArrayList<CandidateItemInfo> searchContacts(String prefix, int limit) {
        ArrayList<CandidateItemInfo> result = new ArrayList<CandidateItemInfo>();
        // Returns an empty list, never null, when there is no text, when the field turned contacts
        // off, or when the import setting is off.
        if (prefix == null || prefix.length() == 0 || contactMode == 0 || !isImportEnabled()) {
            return result;
        }
        ArrayList<String> names = loadContactNames();
        // Matching ignores case using Locale.ROOT, so it does not depend on the device language; a
        // name equal to the typed text, case included, is left out. E.g. typing "Ann" with Ann,
        // anna and Bob stored gives only anna.
        String lower = prefix.toLowerCase(Locale.ROOT);
        for (String name : names) {
            // A limit of 0 or less means no limit.
            if (limit > 0 && result.size() >= limit) {
                break;
            }
            if (name.toLowerCase(Locale.ROOT).startsWith(lower) && !name.equals(prefix)) {
                // The third argument is the candidate's place in the result, counted before it is
                // added.
                result.add(new CandidateItemInfo(FLAG_CONTACT, name, result.size()));
            }
        }
        return result;
    }

    private boolean isImportEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ImportContacts", false);
    }

    private ArrayList<String> loadContactNames() {
        // Returns the cached list until flushInput or release clears it; this includes an empty
        // list cached while the permission was missing.
        if (contactNames != null) {
            return contactNames;
        }
        ArrayList<String> names = new ArrayList<String>();
        // Without the contacts permission nothing is queried and an empty list is cached.
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                        new String[]{ContactsContract.Contacts.DISPLAY_NAME}, null, null,
                        ContactsContract.Contacts.DISPLAY_NAME + " ASC");
                // The query sorts by display name, so suggestions come out in that order; null
                // names and repeats are skipped.
                while (cursor != null && cursor.moveToNext()) {
                    String name = cursor.getString(0);
                    if (name != null && !names.contains(name)) {
                        names.add(name);
                    }
                }
            } catch (RuntimeException e) {
                // No contacts provider: no names.
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Cached even when empty or cut short by the exception, so a failing provider is queried
        // only once per flush.
        contactNames = names;
        return names;
    }

    /** 0 turns the contact suggestions off for the field, any other value on. */
    public void applyContactIndex(int mode) {
        this.contactMode = mode;
    }

    /** Reads the contact names again on the next search. */
    public void flushInput() {
        contactNames = null;
    }

    public void resetInput() {
        // Back to the default: suggestions on.
        contactMode = 1;
    }

    /**
     * The notification that the keyboard is on, opening the keyboard's settings.
     */
    public void showNotification() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not duplicate it, so this can run on
            // every show.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        // Ongoing, so the user cannot swipe it away while the keyboard is on; low priority keeps
        // it quiet.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_keyboard)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.notification_keyboard_on))
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_LOW);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Apps without a launcher activity get no launch intent, and the notification then opens
        // nothing when tapped; FLAG_IMMUTABLE is required for PendingIntents on Android 12 and
        // later.
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    public void cancelNotification() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(NOTIFICATION_ID);
        }
    }

    public boolean isLocaleChanged(Configuration config) {
        // A configuration without a locale counts as unchanged; checking does not update the
        // stored locale, so updateLocale must follow once the change is handled, or every later
        // check stays true.
        return config.locale != null && !config.locale.equals(locale);
    }

    public boolean checkLocaleChanged() {
        return isLocaleChanged(context.getResources().getConfiguration());
    }

    public void updateLocale() {
        locale = context.getResources().getConfiguration().locale;
    }

    public void release() {
        cancelNotification();
        if (receiver != null) {
            try {
                // Unregistering the one receiver removes it from all three filters;
                // IllegalArgumentException means it was no longer registered.
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // Not registered any more.
            }
            // Cleared so that a later setListener registers afresh.
            receiver = null;
            packageReceiver = null;
        }
        listener = null;
        // Dropping the cache lets a later search read the contacts again.
        contactNames = null;
    }
}
