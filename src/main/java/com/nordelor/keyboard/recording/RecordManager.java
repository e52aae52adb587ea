package com.nordelor.keyboard.recording;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.File;

/**
 * The recorder behind RecordingPopup: the voice being recorded to a file, its playback, and the
 * voice change applied to it.
 */
public class RecordManager {
    public enum VOICE_CHANGE {
        VOICE_CHANGE_ORIGINAL, VOICE_CHANGE_MAN, VOICE_CHANGE_WOMAN, VOICE_CHANGE_CHILD, VOICE_CHANGE_OLD_MAN
    }

    private MediaRecorder recorder;
    private MediaPlayer player;
    private File recordFile;
    private VOICE_CHANGE voiceChange = VOICE_CHANGE.VOICE_CHANGE_ORIGINAL;

    /**
     * Ends a recording or a playback that is running; the recorded file is kept.
     */
    public void stop() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stopped before any data was written
            }
            recorder.release();
            recorder = null;
        }
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Drops the recorded file and the chosen voice change, ready for a new recording.
     */
    public void reset() {
        if (recordFile != null) {
            recordFile.delete();
            recordFile = null;
        }
        voiceChange = VOICE_CHANGE.VOICE_CHANGE_ORIGINAL;
    }
}
