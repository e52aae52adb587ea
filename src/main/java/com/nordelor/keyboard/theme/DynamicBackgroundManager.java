/*
 * Supplies a keyboard background that changes either with the weekday or by stepping through
 * numbered images, depending on which image names the theme package contains. It also builds a
 * settings view for choosing how often the stepped images change. setContext must run first: it
 * probes the theme, sets the flags that every other method checks, and clears any pending timer.
 * Stored values (interval, image index, counter) go to AppPreferences for paid users and to
 * ThemeSettings otherwise, and each getter uses the same branch as its setter. startTimer queues
 * one delayed message; when it fires, the listener is called and nothing here queues the next one.
 */
package com.nordelor.keyboard.theme;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.common.util.AppUtil;
import com.nordelor.keyboard.frame.AppPreferences;
import com.nordelor.keyboard.setting.DynamicIntervals;
import com.nordelor.keyboard.statistics.StatisticsReporter;
import com.nordelor.keyboard.ui.ResourceUtils;
import com.lezhuan.luckykeyboard.R;

import java.util.Calendar;

/**
 * Receives clicks from the three interval buttons of the view built by createSettingView.
 */
public class DynamicBackgroundManager implements View.OnClickListener {

    private View fiveMinuteView;
    private View oneHourView;
    private View sixHoursView;
    private ViewGroup container;

    /**
     * whether the theme provides cycling background_hour_N images
     */
    private boolean useHourlyBackground;

    /**
     * whether the theme provides a background_day_N image per weekday
     */
    private boolean useDailyBackground;

    private boolean hasDynamicBackground;

    /**
     * Starts at -1, which no weekday index (0 to 6) matches, so the first daily check reports a
     * change.
     */
    private int lastDay = -1;

    private Context appContext;

    private String packageName;

    private boolean disabled;

    private OnIntervalListener listener;

    private Handler timerHandler;

    public void setContext(@NonNull Context context) {

        if (context == null) {
            return;
        }

        // Passing the same package again keeps the current flags and leaves any pending timer in
        // place.
        if (TextUtils.equals(context.getPackageName(), packageName)) {
            return;
        }

        // Hourly images win. Daily images are probed only when background_hour_0 is absent, so at
        // most one mode flag ends up true.
        useHourlyBackground = useDailyBackground = false;
        useHourlyBackground = (ResourceUtils.getResourceId(context, "background_hour_" + 0, ResourceUtils.resourceTypes[1]) != 0);
        if (!useHourlyBackground) {
            useDailyBackground = ResourceUtils.getResourceId(context, "background_day_" + 0, ResourceUtils.resourceTypes[1]) != 0;
        }
        hasDynamicBackground = useDailyBackground || useHourlyBackground;

        appContext = context;
        packageName = appContext.getPackageName();
        // A delayed message queued for the previous theme is dropped, so it cannot call the
        // listener after the switch.
        cancelTimer();
    }

    public void detachView() {
        if (container == null) {
            return;
        }
        ViewParent parent = container.getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(container);
        }
    }

    public void setListener(OnIntervalListener listener) {
        this.listener = listener;
    }

    /**
     * True when the current theme ships hourly or daily background images.
     */
    public boolean isDynamicBackgroundEnabled() {
        return hasDynamicBackground;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    /**
     * Returns null when disabled or when the theme has no hourly images. Otherwise it inflates a
     * new container each call, replacing the stored one, and selects the button matching the
     * stored interval.
     */
    public View createSettingView() {

        if (disabled) {
            return null;
        }

        if (!useHourlyBackground) {
            return null;
        }

        final float time = getIntervalTime();
        Context context = CoolKeyboardApplication.getAppContext();
        // Inflated without a parent; the caller attaches it, and detachView later removes it from
        // that parent.
        container = (ViewGroup) LayoutInflater.from(context)
                .inflate(R.layout.dymanic_setting_layout, null);

        fiveMinuteView = container.findViewById(R.id.five_minute_view);
        oneHourView = container.findViewById(R.id.one_hour_view);
        sixHoursView = container.findViewById(R.id.six_hours_view);

        clearSelection();
        // Floats are compared exactly. Any stored value other than times[1] or times[2] selects
        // the five-minute button.
        if (DynamicIntervals.times[1] == time) {
            oneHourView.setSelected(true);
        } else if (DynamicIntervals.times[2] == time) {
            sixHoursView.setSelected(true);
        } else {
            fiveMinuteView.setSelected(true);
        }

        fiveMinuteView.setOnClickListener(this);
        oneHourView.setOnClickListener(this);
        sixHoursView.setOnClickListener(this);

        // Logged each time the view is built, and separate from the click events.
        logEvent("bg_switch_f000");

        return container;
    }

    /**
     * Reads appContext, so it needs setContext to have run first.
     */
    private void logEvent(String event) {
        StatisticsReporter.report(event, appContext.getPackageName(),
                "-1",
                "-1",
                "-1"
                );
    }

    private void clearSelection() {
        fiveMinuteView.setSelected(false);
        oneHourView.setSelected(false);
        sixHoursView.setSelected(false);
    }

    private float getDynamicSetting() {

        Context ctx = CoolKeyboardApplication.getAppContext();
        if (AppUtil.isPaidUser(ctx)) {
            return AppPreferences.getInstance().getFloatOrDefault("key_dynamic_setting", 0.0F);
        }
        return ThemeSettings.getFloat(ctx, "key_dynamic_setting", DynamicIntervals.times[0]);
    }

    public void setDynamicSetting(float setting) {

        Context ctx = CoolKeyboardApplication.getAppContext();
        if (AppUtil.isPaidUser(ctx)) {
            AppPreferences.getInstance().setFloatSafe("key_dynamic_setting", setting);
            return;
        }
        ThemeSettings.putFloat(ctx, "key_dynamic_setting", setting, "theme_phone");
    }

    private float getIntervalTime() {

        Context ctx = CoolKeyboardApplication.getAppContext();
        if (AppUtil.isPaidUser(ctx)) {
            return AppPreferences.getInstance().getFloatOrDefault("key_dynamic_interval_time",
                    DynamicIntervals.times[0]);
        }

        return ThemeSettings.getFloat(ctx, "key_dynamic_interval_time", DynamicIntervals.times[0]);
    }

    public void setIntervalTime(float time) {

        Context ctx = CoolKeyboardApplication.getAppContext();
        if (AppUtil.isPaidUser(ctx)) {
            AppPreferences.getInstance().setFloatSafe("key_dynamic_interval_time", time);
            return;
        }
        ThemeSettings.putFloat(ctx, "key_dynamic_interval_time", time, "theme_phone");
    }

    /**
     * Applies only to daily themes. It returns true once per weekday change: on Monday, with
     * lastDay still 0 from Sunday, it stores 1 and returns true, and later Monday calls return
     * false.
     */
    public boolean hasThemeChanged() {

        if (disabled || !useDailyBackground) {
            return false;
        }

        int curDay = getDayOfWeek();
        if (curDay != lastDay) {
            lastDay = curDay;
            return true;
        }

        return false;
    }

    /**
     * Keeps the counter in 0..100: a stored 100 becomes 101, which is over the limit, and wraps to
     * 0.
     */
    public void cycleDynamicSetting() {

        if (!useHourlyBackground || disabled) {
            return ;
        }

        float setting = getDynamicSetting();
        setting += 1;
        if (setting > 100) {
            setting = 0;
        }

        setDynamicSetting(setting);
    }

    /**
     * Loads the current dynamic background; falls back to the first image if it is missing.
     *
     * @param bgSize     target size, or null to load at the original size
     * @param shouldMove advance to the next hourly image before loading
     * @return the background drawable, or null if none is available
     */
    public Drawable getBackgroundDrawable(Point bgSize, boolean shouldMove) {

        // No theme has been set yet, so there is nothing to load.
        if (appContext == null) {
            return null;
        }

        Drawable mDrawable = null;
        if (!hasDynamicBackground) {
            return null;
        }

        // When shouldMove is set, the advanced index is saved here, before the load is tried.
        String theme = getBackgroundKey(shouldMove);
        try {
            if (bgSize != null) {
                mDrawable =
                        ResourceUtils.loadDrawable(appContext,
                                CoolKeyboardApplication.getAppContext(),
                                theme, theme, bgSize.x, bgSize.y);
            } else {
                mDrawable = ResourceUtils.getDrawable2(appContext,
                        CoolKeyboardApplication.getAppContext(), theme, theme);
            }
        } catch (Exception e) {

        }

        // A thrown exception and a null result both lead here, to a fallback on image 0.
        if (mDrawable == null) {

            theme = getDefaultBackgroundKey();
            try {

                if (bgSize != null) {
                    mDrawable =
                            ResourceUtils.loadDrawable(appContext,
                                    CoolKeyboardApplication.getAppContext(),
                                    theme, theme, bgSize.x, bgSize.y);
                } else {

                    mDrawable = ResourceUtils.getDrawable2(appContext,
                            CoolKeyboardApplication.getAppContext(), theme, theme);
                }
            } catch (Exception e) {

            }

            // Resetting the index makes the sequence wrap. If the stored index is 5 and
            // background_hour_6 is missing, hour_0 is shown and 0 is saved, so the next move loads
            // hour_1.
            if (useHourlyBackground) {
                setThemeIndex(0);
            }
        }

        return mDrawable;
    }

    private int getDayOfWeek() {

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so this gives 0 to 6, with
        // Sunday mapping to background_day_0.
        int currentDay = cal.get(Calendar.DAY_OF_WEEK) - 1;
        return currentDay < 0 ? 0 : currentDay;
    }

    /**
     * Loading a daily image also updates lastDay, so hasThemeChanged then treats that day as
     * already shown.
     */
    private String getBackgroundKey(boolean shouldMove) {
        if (useDailyBackground) {
            lastDay = getDayOfWeek();
            return "background_day_" + lastDay;
        } else if (useHourlyBackground) {
            // The index has no upper bound; getBackgroundDrawable's fallback resets it once the
            // next image name is missing.
            int index = getThemeIndex();
            if (shouldMove) {
                index++;
                setThemeIndex(index);
            }
            return "background_hour_" + index;
        }

        return null;
    }

    private int getThemeIndex() {
        Context ctx = CoolKeyboardApplication.getAppContext();
        if (AppUtil.isPaidUser(ctx)) {
            return AppPreferences.getInstance().getIntOrDefault("key_dynamic_theme_index", 0);
        }
        return ThemeSettings.getInt(ctx, "key_dynamic_theme_index", 0);
    }

    private void setThemeIndex(int index) {
        Context ctx = CoolKeyboardApplication.getAppContext();
        if (AppUtil.isPaidUser(ctx)) {
            AppPreferences.getInstance().setIntSafe("key_dynamic_theme_index", index);
            return;
        }
        ThemeSettings.putInt(ctx, "key_dynamic_theme_index", index);
    }

    private String getDefaultBackgroundKey() {
        if (useDailyBackground) {
            return "background_day_0";
        } else if (useHourlyBackground) {
            return "background_hour_0";
        } else {
            return null;
        }
    }

    /**
     * Removes only pending messages with what == 1, the only kind startTimer sends.
     */
    public void cancelTimer() {
        if (timerHandler != null) {
            timerHandler.removeMessages(1);
        }
    }

    public void startTimer() {

        if (disabled) {
            return;
        }

        if (!useHourlyBackground) {
            return;
        }

        // Created lazily on the first start. The no-argument Handler binds to the calling thread's
        // Looper, so that first call must come from a thread that has one.
        if (timerHandler == null) {
            timerHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Only what == 1 notifies the listener; any other message is ignored.
                    if (msg == null || msg.what != 1) {
                        return;
                    }

                    if (listener != null) {
                        listener.onIntervalElapsed();
                    }
                }
            };
        }

        // A message already pending is left alone, so repeated calls do not push the deadline
        // back.
        if (timerHandler.hasMessages(1)) {
            return ;
        } else {
            float time = getIntervalTime();
            // The stored interval is cast to long and used as the delay in milliseconds, so any
            // fractional part is dropped.
            timerHandler.sendEmptyMessageDelayed(1, (long)time);
        }
    }

    @Override
    public void onClick(View v) {

        // Each button clears all three selections, marks itself, saves its interval and logs its
        // own event. The new interval takes effect only at the next startTimer that finds no
        // message pending.
        switch (v.getId()) {

            case R.id.five_minute_view:
                clearSelection();
                fiveMinuteView.setSelected(true);
                setIntervalTime(DynamicIntervals.times[0]);
                logEvent("bg_switch_click_5");
                break;
            case R.id.one_hour_view:
                clearSelection();
                oneHourView.setSelected(true);
                setIntervalTime(DynamicIntervals.times[1]);
                logEvent("bg_switch_click_60");
                break;
            case R.id.six_hours_view:
                clearSelection();
                sixHoursView.setSelected(true);
                setIntervalTime(DynamicIntervals.times[2]);
                logEvent("bg_switch_click_360");
                break;

            default:
                break;
        }
    }

    /**
     * After release, a message that fires before cancellation has nothing to notify, because the
     * listener is null.
     */
    public void release() {
        cancelTimer();
        listener = null;
    }

    /**
     * Called on the Looper thread of the handler created in startTimer.
     */
    public static interface OnIntervalListener {
        void onIntervalElapsed();
    }
}
