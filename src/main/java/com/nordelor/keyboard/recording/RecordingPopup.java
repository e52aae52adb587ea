/*
 * A bottom popup for recording voice clips, built once in the constructor by inflating a layout
 * and resolving each view by resource name through ResourceUtils. show puts the popup into its
 * starting state, displays it at the bottom of the parent's window and holds a screen-bright wake
 * lock. dismissPopup resets the state, stops the recorder, closes the popup and releases the lock.
 * resetRecordingState is the shared reset: it restores texts, visibility and voice buttons,
 * interrupts tracked threads, stops and resets the RecordManager, and posts a progress reset to
 * the main thread through the handler.
 */
package com.nordelor.keyboard.recording;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nordelor.keyboard.ui.ResourceUtils;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordingPopup {
    /**
     * Used for inflation, resource lookups and the power service that show asks for.
     */
    private Context context;

    /** 运行中的线程 */
    private List<Thread> threads;

    /**
     * Bound to the main looper, so its messages touch the progress bar on the UI thread whichever
     * thread sends them.
     */
    private Handler handler;

    /**
     * volatile so a write on one thread is seen by reads on other threads; every reset sets it to
     * false.
     */
    private volatile boolean isRecording;

    /** 录音管理器 */
    private RecordManager recordManager;

    /** 录音提示框 */
    private PopupWindow popupWindow;

    /** 录音状态图片组合 */
    private Map<Integer, ImageView> waveImages;

    /** 录音进度条 */
    private ProgressBar progressBar;
    /** 录音时间 */
    private TextView currentTimeText;

    /** 录音播放动画 */
    private AnimationDrawable recordingAnimation;

    /** 变声按钮 */
    private RadioButton originalRadio;
    /**
     * Voice-change options. highlightVoiceOption resets all five, and resetRecordingState then
     * marks the original one as chosen.
     */
    private RadioButton manRadio;
    private RadioButton womanRadio;
    private RadioButton childRadio;
    private RadioButton oldManRadio;

    /** 播放 */
    private ImageView playButton;

    /** 录音按键 */
    private Button talkButton;

    /**
     * Set true by each reset; volatile for the same cross-thread visibility as isRecording.
     */
    private volatile boolean isReady;
    /**
     * Both action buttons are re-enabled on every highlightVoiceOption call.
     */
    private Button primaryButton;
    private Button secondaryButton;

    /**
     * Selected voice effect, set back to VOICE_CHANGE_ORIGINAL by every reset.
     */
    private RecordManager.VOICE_CHANGE voiceChange;
    /**
     * 屏幕常亮标记
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Builds every view and the popup once; show and dismissPopup reuse them. The thread list,
     * recorder and handler exist before any view lookup.
     */
    public RecordingPopup(Context context) {
        this.context = context;
        threads = new ArrayList<Thread>();
        recordManager = new RecordManager();
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // "init": the progress back at the start
                if ("init".equals(msg.getData().getString("key"))) {
                    progressBar.setProgress(0);
                }
            }
        };
        View contentView = LayoutInflater.from(context).inflate(R.layout.recording_popup, null);
        waveImages = new HashMap<Integer, ImageView>();
        // Wave images are keyed 1 to 11 from the names rec_wave_1 to rec_wave_11. The reset walks
        // the same range, so the two loops must stay in step.
        for (int i = 1; i <= 11; i++) {
            waveImages.put(i, (ImageView) findView(contentView, "rec_wave_" + i));
        }
        progressBar = (ProgressBar) findView(contentView, "rec_schedule");
        currentTimeText = (TextView) findView(contentView, "rec_txt_beginTime");
        recordingAnimation = new AnimationDrawable();
        originalRadio = (RadioButton) findView(contentView, "rec_radio_original");
        manRadio = (RadioButton) findView(contentView, "rec_radio_man");
        womanRadio = (RadioButton) findView(contentView, "rec_radio_woman");
        childRadio = (RadioButton) findView(contentView, "rec_radio_child");
        oldManRadio = (RadioButton) findView(contentView, "rec_radio_old_man");
        playButton = (ImageView) findView(contentView, "rec_play_btn");
        talkButton = (Button) findView(contentView, "rec_btn_talk");
        primaryButton = (Button) findView(contentView, "rec_btn_primary");
        secondaryButton = (Button) findView(contentView, "rec_btn_secondary");
        // Full width and content height; show places it at the bottom.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private View findView(View contentView, String name) {
        // Views are looked up by name string rather than by generated id constants, so renaming a
        // layout id means changing the string passed here.
        return contentView.findViewById(ResourceUtils.getResourceIdByType(context, name, 8));
    }

    /**
     * Shows the popup, ready for a new recording, at the bottom of the parent's window; the screen
     * is kept on while it shows.
     */
    public void show(View parent) {
        // The reset runs first, so the popup never opens showing a previous recording.
        resetRecordingState();
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Any held lock is released before the field is replaced, so a repeated show does not
        // leave an older lock held.
        releaseWakeLock();
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "keyboard:recording");
        // Acquired without a timeout. It stays held until releaseWakeLock runs from dismissPopup
        // or the next show.
        wakeLock.acquire();
    }

    /**
     * 关闭线程
     */
    private void stopThreads() {
        // Removes threads from the front until the list is empty, interrupting each. interrupt
        // only signals a thread, which must check for it to stop.
        while (!threads.isEmpty()) {
            Thread thread = threads.remove(0);
            thread.interrupt();
        }
    }

    /**
     * 重置所有变声按钮，并按需高亮选中的按钮
     * @param view 选中的按钮
     * @param isUseVoice 是否高亮 view
     */
    private void highlightVoiceOption( View view, boolean isUseVoice) {
        // Each of the five options gets back the unselected background, grey text 0xff999999, its
        // own top icon and clickability.
        originalRadio.setBackgroundResource(ResourceUtils.getResourceIdByType(context, "recording_btn_bg", 1));
        originalRadio.setTextColor(0xff999999);
        originalRadio.setCompoundDrawablesWithIntrinsicBounds(0, ResourceUtils.getResourceIdByType(context, "recording_change_ori", 1), 0, 0);
        originalRadio.setClickable(true);

        manRadio.setBackgroundResource(ResourceUtils.getResourceIdByType(context, "recording_btn_bg", 1));
        manRadio.setTextColor(0xff999999);
        manRadio.setCompoundDrawablesWithIntrinsicBounds(0, ResourceUtils.getResourceIdByType(context, "recording_change_man", 1), 0, 0);
        manRadio.setClickable(true);

        womanRadio.setBackgroundResource(ResourceUtils.getResourceIdByType(context, "recording_btn_bg", 1));
        womanRadio.setTextColor(0xff999999);
        womanRadio.setCompoundDrawablesWithIntrinsicBounds(0, ResourceUtils.getResourceIdByType(context, "recording_change_woman", 1), 0, 0);
        womanRadio.setClickable(true);

        childRadio.setBackgroundResource(ResourceUtils.getResourceIdByType(context, "recording_btn_bg", 1));
        childRadio.setTextColor(0xff999999);
        childRadio.setCompoundDrawablesWithIntrinsicBounds(0, ResourceUtils.getResourceIdByType(context, "recording_change_children", 1), 0, 0);
        childRadio.setClickable(true);

        oldManRadio.setBackgroundResource(ResourceUtils.getResourceIdByType(context, "recording_btn_bg", 1));
        oldManRadio.setTextColor(0xff999999);
        oldManRadio.setCompoundDrawablesWithIntrinsicBounds(0, ResourceUtils.getResourceIdByType(context, "recording_change_oldman", 1), 0, 0);
        oldManRadio.setClickable(true);

        // When isUseVoice is true, view must be a non-null RadioButton; only its background and
        // text colour switch, and its icon stays. With false, view is ignored and may be null, as
        // the reset passes.
        if (isUseVoice) {
            view.setBackgroundResource(ResourceUtils.getResourceIdByType(context, "recording_btn_selected_bg", 1));
            ((RadioButton) view).setTextColor(Color.WHITE);
        }

        // The action buttons are enabled on every call, including the one from reset.
        secondaryButton.setEnabled(true);
        primaryButton.setEnabled(true);
    }

    /**
     * 释放屏幕常亮标记
     */

    private void releaseWakeLock() {
        // The field is cleared only after a held lock is released. A lock that is no longer held
        // stays referenced until the next show replaces it.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * 封装message
     * @param key key
     * @param data 数据
     * @return Message
     */
    private Message createMessage(String key, String data) {
        // The bundle holds one string. resetRecordingState passes the name key and the value init,
        // which is the pair the handler checks.
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putString(key, data);
        message.setData(bundle);
        return message;
    }

    /**
     * 封装时间格式
     * @param recordTime 录音秒数
     * @return 形如 m:ss 的时间，最大 2:00
     */
    private String formatTime(int recordTime) {
        // Examples: 7 gives 0:07 and 45 gives 0:45. 75 gives 1 minute and 15 seconds, so 1:15, and
        // 61 gives 1:01. Anything at 120 or above is capped at 2:00, matching the progress maximum
        // set by reset.
        String time = "";
        if (recordTime < 60) {
            if (recordTime < 10) {
                time = "0:0" + recordTime;
            }
            else {
                time = "0:" + recordTime;
            }
        } else if (recordTime >= 120) {
            time = "" + "2:00";
        } else {
            int minutes = recordTime / 60;
            // seconds is the remainder: 119 gives 1 minute and 119 - 60 = 59 seconds.
            int seconds = recordTime - minutes * 60;
            if (seconds < 10) {
                time = minutes + ":0" + seconds;
            } else {
                time = minutes + ":" + seconds;
            }
        }
        return time;
    }

    private void resetRecordingState() {
        if (popupWindow == null) {
            return;
        }
        currentTimeText.setText(formatTime(0));
        View contentView = popupWindow.getContentView();
        TextView endTimeText = (TextView) contentView.findViewById(ResourceUtils.getResourceIdByType(context, "rec_txt_endTime", 8));
        // The end label and the progress maximum both stand for 120 seconds, the same cap
        // formatTime applies.
        endTimeText.setText("2:00");

        progressBar.setMax(120);
        isReady = true;
        talkButton.setText(ResourceUtils.getResourceIdByType(context, "voice_btn_talk", 2));
        talkButton.setTextColor(0xff999999);

        talkButton.setBackgroundResource(ResourceUtils.getResourceIdByType(context, "recording_btn", 1));
        // Hides all eleven wave images, the same keys the constructor filled.
        for (int i = 1; i <= 11; i++) {
            waveImages.get(i).setVisibility(View.GONE);
        }
        isRecording = false;
        // The progress reset is posted to the main-thread handler, so the bar is zeroed on a later
        // pass of the main loop rather than within this call.
        handler.sendMessage(createMessage("key", "init"));
        // The play, loading, result and voice-change panels are hidden, and the timing row, voice
        // row and button row are shown, giving the layout for a fresh recording.
        contentView.findViewById(ResourceUtils.getResourceIdByType(context, "rec_play_lay", 8)).setVisibility(View.GONE);
        popupWindow.getContentView().findViewById(ResourceUtils.getResourceIdByType(context, "rec_loading_lay", 8)).setVisibility(View.GONE);
        popupWindow.getContentView().findViewById(ResourceUtils.getResourceIdByType(context, "rec_loading_txt_lay", 8)).setVisibility(View.GONE);
        popupWindow.getContentView().findViewById(ResourceUtils.getResourceIdByType(context, "rec_result_lay", 8)).setVisibility(View.GONE);
        popupWindow.getContentView().findViewById(ResourceUtils.getResourceIdByType(context, "rec_change_layout", 8)).setVisibility(View.GONE);
        popupWindow.getContentView().findViewById(ResourceUtils.getResourceIdByType(context, "rec_txt_beginTime", 8)).setVisibility(View.VISIBLE);
        popupWindow.getContentView().findViewById(ResourceUtils.getResourceIdByType(context, "rec_schedule", 8)).setVisibility(View.VISIBLE);
        popupWindow.getContentView().findViewById(ResourceUtils.getResourceIdByType(context, "rec_txt_endTime", 8)).setVisibility(View.VISIBLE);
        popupWindow.getContentView().findViewById(ResourceUtils.getResourceIdByType(context, "rec_voice_lay", 8)).setVisibility(View.VISIBLE);
        popupWindow.getContentView().findViewById(ResourceUtils.getResourceIdByType(context, "rec_btn_lay", 8)).setVisibility(View.VISIBLE);
        talkButton.setVisibility(View.VISIBLE);
        // Threads are interrupted before the recorder is stopped and reset.
        stopThreads();

        recordManager.stop();
        recordManager.reset();

        // Clears every option with no highlight; the lines below then mark the original voice as
        // selected, matching the voiceChange value set at the end.
        highlightVoiceOption(null, false);

        originalRadio.setBackgroundResource(ResourceUtils.getResourceIdByType(context, "recording_btn_selected_bg", 1));
        originalRadio.setTextColor(Color.WHITE);
        originalRadio.setCompoundDrawablesWithIntrinsicBounds(0, ResourceUtils.getResourceIdByType(context, "recording_change_ori", 1), 0, 0);
        originalRadio.setClickable(true);

        // Stops the playback animation and restores the play icon.
        recordingAnimation.stop();
        playButton.setImageResource(ResourceUtils.getResourceIdByType(context, "recording_play_btn", 1));
        voiceChange = RecordManager.VOICE_CHANGE.VOICE_CHANGE_ORIGINAL;
    }

    /**
     * Resets state, stops the recorder once more after the reset's own stop, dismisses the popup,
     * then releases the wake lock. Exceptions from these steps are printed and not rethrown.
     */
    public void dismissPopup() {
        try {
            if (popupWindow != null) {
                resetRecordingState();
                recordManager.stop();
                popupWindow.dismiss();
                // 释放屏幕常亮标记
                releaseWakeLock();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
