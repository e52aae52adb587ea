/*
 * Schedules and receives a daily broadcast that makes SuggestionProvider decay the user's word
 * history. The setup method registers an inexact repeating RTC alarm whose first run is one day
 * after the call.
 */
package com.nordelor.keyboard.engine.latin;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nordelor.keyboard.input.inputmethod.latin.SuggestionProvider;

/**
 * Once a day, lets the counts of the user's typed words decay (manifest receiver of the alarm).
 */
public class DictionaryDecayBroadcastReciever extends BroadcastReceiver {
    public static final String ACTION_DICTIONARY_DECAY = "com.nordelor.keyboard.ACTION_DICTIONARY_DECAY";
    static final long DECAY_INTERVAL_MILLIS = AlarmManager.INTERVAL_DAY;

    public static void setUpIntervalAlarmForDictionaryDecaying(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        Intent intent = new Intent(ACTION_DICTIONARY_DECAY).setClass(context, DictionaryDecayBroadcastReciever.class);
        // The same request code and intent give the same PendingIntent, so a second setup replaces
        // the alarm instead of adding one; newer platform levels require a mutability flag such as
        // FLAG_IMMUTABLE.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        long first = System.currentTimeMillis() + DECAY_INTERVAL_MILLIS;
        // RTC does not wake a sleeping device, and the system may shift or batch an inexact alarm.
        alarmManager.setInexactRepeating(AlarmManager.RTC, first, DECAY_INTERVAL_MILLIS, pendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents with any other action are ignored.
        if (ACTION_DICTIONARY_DECAY.equals(intent.getAction())) {
            SuggestionProvider.decayUserHistory(context);
        }
    }
}
