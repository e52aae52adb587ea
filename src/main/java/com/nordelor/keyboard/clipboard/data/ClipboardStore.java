/*
 * Keeps the clipboard history behind a lazily created singleton that hands every read and write to
 * a ClipboardDao. The first time the store is built on a device, it adds three default strings and
 * then sets a boolean preference so they are never added again. Pinning and unpinning change an
 * entry's sticky flag and pin timestamp in place before saving it through the dao. ClipItem turns
 * itself into a '#'-joined line and parses that line back. Clip time and the closed flag live
 * separately in AppPreferences.
 */
package com.nordelor.keyboard.clipboard.data;

import android.content.Context;
import android.text.TextUtils;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.frame.AppPreferences;
import com.nordelor.keyboard.preferences.view.PreferenceHelper;
import com.lezhuan.luckykeyboard.R;

import java.util.Collection;

public class ClipboardStore {

    private Context                 context;
    private ClipboardDao            dao;
    /**
     * Created on the first getInstance call; creating it reads the application context and may
     * write the default entries.
     */
    private static ClipboardStore   instance;
    /**
     * Set by every addText call, including the seeded defaults, and never loaded from the dao, so
     * it stays null until addText runs in this process.
     */
    private String lastText;

    public static ClipboardStore getInstance() {
        if (instance == null) {
            instance = new ClipboardStore();
        }
        return instance;
    }

    private ClipboardStore() {
        context = CoolKeyboardApplication.getAppContext();
        dao = new ClipboardDaoImpl();
        // Must come after dao is assigned, because seeding goes through addText and so through
        // dao.insert.
        initDefaultData();
    }

    private void initDefaultData() {
        boolean isInitDefault = isDataInitialized();
        if (!isInitDefault) {
            // The three strings are added from message3 down to message1, and the flag is set
            // after all three calls whatever each insert returned.
            addText(context.getResources().getString(R.string.clipboard_message3));
            addText(context.getResources().getString(R.string.clipboard_message2));
            addText(context.getResources().getString(R.string.clipboard_message1));
            markDataInitialized();
        }
    }

    public boolean addText(String text) {
        lastText = text;
        ClipItem entry = new ClipItem(text);
        return dao.insert(entry);
    }

    public boolean removeEntry(ClipItem entry) {
        return dao.delete(entry);
    }

    public boolean pinEntry(ClipItem entry) {
        return saveEntry(entry, true);
    }

    public boolean unpinEntry(ClipItem entry) {
        return saveEntry(entry, false);
    }

    private boolean saveEntry(ClipItem entry, boolean pin) {
        boolean isSuccess = false;
        // The flag is stored as the string "1" or "0". Unpinning resets stickyTime to 0 and
        // pinning stamps the current time. The caller's object is changed even when dao.save then
        // fails.
        entry.sticky = pin ? "1" : "0";
        entry.stickyTime = 0L;
        if(pin){
            entry.stickyTime = System.currentTimeMillis();
        }
        isSuccess = dao.save(entry);
        return isSuccess;
    }

    public Collection<ClipItem> getEntries() {
        return dao.queryAll();
    }

    public String getLastText(){

        return lastText;
    }

    public static class ClipItem {
        public long   time;
        public String sticky;
        public long   stickyTime; //粘贴板置顶时间
        public String text;

        public ClipItem(String text) {
            this.time = System.currentTimeMillis();
            this.sticky = "0";
            this.stickyTime = 0;
            this.text = text;
        }

        public int textHash() {
            return text.hashCode();
        }

        public boolean isSticky() {
            return TextUtils.equals("1", sticky);
        }

        /**
         * Fields are joined in the order time, sticky, stickyTime, text; for example time 5,
         * unpinned, text "a#b" gives "5#0#0#a#b".
         */
        public String serialize() {
            return time + "#" + sticky + "#" + stickyTime + "#" + text;
        }

        /**
         * Inverse of serialize: an empty or null line fails, and a number that will not parse
         * fails before text is assigned.
         */
        boolean parse(String line) {
            if (!TextUtils.isEmpty(line)) {
                String[] split = line.split("#");
                int len = split.length;
                if (len >= 4) {
                    String timeStr = split[0];
                    String stickyStr = split[1];
                    String stickyTimeStr = split[2];
                    try {
                        time = Long.parseLong(timeStr);
                        sticky = stickyStr;
                        stickyTime = Long.parseLong(stickyTimeStr);
                    } catch (Exception e) {
                        return false;
                    }
                    // Text is everything after the third '#', so a '#' inside the text survives:
                    // for "5#0#0#a#b" the offset is 1+1+1+3 = 6 and the text is "a#b".
                    text = line.substring(timeStr.length() + stickyStr.length() + stickyTimeStr.length() + "#".length() * 3);
                    // A sticky value other than "0" or "1" fails the parse, even though time,
                    // sticky, stickyTime and text have already been overwritten.
                    if (!TextUtils.equals("0", stickyStr) && !TextUtils.equals("1", stickyStr)) {
                        return false;
                    }
                }
            } else {
                return false;
            }
            return true;
        }

        /**
         * The hash depends only on text, the same as textHash; equals is not overridden, so two
         * items still compare by identity.
         */
        @Override
        public int hashCode() {
            return text.hashCode();
        }

        @Override
        public String toString() {
            return "ClipTime: " + time + "\nIsSticky: " + sticky + "\nStickyTime: " + stickyTime + "\nClipStr: " + text;
        }
    }

    public void clearAll() {
        dao.clear();
    }


    private boolean isDataInitialized() {
        // Defaults to false, so a fresh install seeds the default entries once.
        return PreferenceHelper.getBooleanPref(context, "flag_is_init_data", false);
    }

    private void markDataInitialized() {
        PreferenceHelper.putBooleanPref(context, "flag_is_init_data", true);
    }


    public void setClipTime(long time) {
        AppPreferences.getInstance().setLongSafe("ClipTime", time);
    }

    public void setClipClosed(boolean isClosed) {
        AppPreferences.getInstance().setBooleanSafe("ClipHasClose", isClosed);
    }

    public long getClipTime() {
        return AppPreferences.getInstance().getLongOrDefault("ClipTime", 0);
    }

    public boolean isClipClosed() {
        // When no value has been stored yet, the clipboard counts as closed.
        return AppPreferences.getInstance().getBooleanOrDefault("ClipHasClose", true);
    }

}
