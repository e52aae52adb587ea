/*
 * Collects gesture-typing samples for a randomly chosen word and appends them to a per-device text
 * file. While the activity is resumed it is the keyboard's suggestion listener. Each gesture it
 * receives is rebroadcast as an intent, and the receiver rebuilds a GestureData and posts it to a
 * background handler thread that does all file writes. The first matching broadcast also posts the
 * keyboard's proximity info, which is written only while the file does not yet exist. Gesture
 * lines are appended only once the file exists, so the proximity message has to be queued ahead of
 * the first sample.
 */
package com.nordelor.keyboard.test.latin.gesture;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nordelor.keyboard.CoolKeyboard;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.base.BaseActivity;
import com.nordelor.keyboard.common.util.StorageUtils;
import com.nordelor.keyboard.engine.latin.ProximityInfo;
import com.nordelor.keyboard.input.inputmethod.latin.GestureData;
import com.nordelor.keyboard.preferences.KeyboardEnableGKActivity;
import com.nordelor.keyboard.preferences.view.SetupChecker;
import com.lezhuan.luckykeyboard.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Random;

public class SampleActivity extends BaseActivity implements Handler.Callback, CoolKeyboard.SuggestionListener {
    private static final String[] words = SampleWords.WORDS;


    /**
     * There is one file per device model, with spaces in the model name turned into underscores: a
     * model named "X 2" gives samplingresult_X_2.txt inside the sampling directory.
     */
    private static final String samplingFilePath = StorageUtils.EXTERNAL_DIR + "/sampling/samplingresult_"
            + Build.MODEL.replaceAll(" ", "_") + ".txt";
    private EditText inputField;
    private TextView wordLabel;
    private Button nextButton;

    private BroadcastReceiver samplingReceiver = null;
    private Handler handler = null;

    private String currentWord = null;
    private int wordIndex = 0;
    /**
     * sessionSampleCount counts samples accepted since this activity was created. totalSampleCount
     * starts from the lines already in the file, and both are shown in the word label.
     */
    private int sessionSampleCount = 0;
    private int totalSampleCount = 0;
    /**
     * Set once the proximity info has been posted, so it is queued at most once per activity
     * instance and ahead of the first gesture sample.
     */
    private boolean proximityInfoSent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sliderawkey_collect);

        inputField = (EditText) findViewById(R.id.editText);
        wordLabel = (TextView) findViewById(R.id.textViewWord);
        nextButton = (Button) findViewById(R.id.nextword);

        inputField.setFocusable(true);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SampleActivity.this.nextWord();
            }
        });

        // Runs on the main thread; it only collects and validates the broadcast extras and leaves
        // file I/O to the handler thread.
        samplingReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.endsWith("com.nordelor.keyboard.test.latin.slide.Sampling")) {
                    int[] ppointerIds = intent.getIntArrayExtra("pointerIds");
                    int[] xxCoodinates = intent.getIntArrayExtra("xCoodinates");
                    int[] yyCoodinates = intent.getIntArrayExtra("yCoodinates");
                    int[] ttimes = intent.getIntArrayExtra("times");
                    int pointerSize = intent.getIntExtra("pointerSize", -1);
                    if (!SampleActivity.this.proximityInfoSent) {
                        ProximityInfo pi = CoolKeyboardApplication.getInstance().getCoolKeyboard().getFrameView()
                                .getProximityInfo();
                        // Message 1 carries the ProximityInfo and is queued before message 2
                        // below; the handler thread takes messages in order, so the file-creating
                        // write runs first.
                        SampleActivity.this.handler.obtainMessage(1, 0, 0, pi).sendToTarget();
                        SampleActivity.this.proximityInfoSent = true;
                    }
                    GestureData pointers = new GestureData();
                    // A missing pointerSize extra defaults to -1 and drops the sample; otherwise
                    // every array must hold at least pointerSize entries.
                    if (pointerSize != -1 && isPointerDataComplete(pointerSize, ppointerIds, xxCoodinates,
                            yyCoodinates, ttimes)) {
                        for (int i = 0; i < pointerSize; i++) {
                            pointers.addPoint(xxCoodinates[i], yyCoodinates[i], ppointerIds[i], ttimes[i]);
                        }
                        SampleActivity.this.handler.obtainMessage(2, 0, 0, pointers).sendToTarget();
                        // Counters advance only for accepted samples. showNextWord redraws the
                        // label with the same word, so the user can repeat it.
                        SampleActivity.this.sessionSampleCount = (SampleActivity.this.sessionSampleCount + 1);
                        SampleActivity.this.totalSampleCount = (SampleActivity.this.totalSampleCount + 1);
                        SampleActivity.this.showNextWord();
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.nordelor.keyboard.test.latin.slide.Sampling");
        registerReceiver(samplingReceiver, filter);

        // All writes happen on this single thread, so writeSample calls never overlap one another.
        HandlerThread handlerThread = new HandlerThread("Sampling Write");
        handlerThread.start();
        // The HandlerThread is quit in onDestroy, so its looper does not outlive the activity.
        this.handler = new Handler(handlerThread.getLooper(), this);
        // The first word is random, and a new random pick happens only when the next button is
        // pressed.
        this.wordIndex = new Random().nextInt(words.length);
        // Reads the existing file so the label's running total continues across runs.
        this.totalSampleCount = countExistingSamples();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // If the keyboard is not set up or not enabled, the user is sent to the enable screen and
        // this activity closes.
        if (SetupChecker.needsSetup(this) || !KeyboardEnableGKActivity.isImeEnabled(this)) {
            Intent itnt = new Intent(this, KeyboardEnableGKActivity.class);
            itnt.setFlags(67108864);
            startActivityForResult(itnt, -1);
            finish();
        } else {
            showNextWord();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The keyboard reports gestures to this activity only while it is in the foreground;
        // onPause removes the listener again.
        setKeyboardListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        setKeyboardListener(null);
    }

    @Override
    protected void onDestroy() {
        // The receiver is removed first, so no further samples are posted while the write thread
        // shuts down.
        unregisterReceiver(this.samplingReceiver);
        this.samplingReceiver = null;
        // quitSafely, available from API 18, lets writes that are already queued finish, while
        // quit on older versions drops pending messages.
        if (Build.VERSION.SDK_INT >= 18) {
            this.handler.getLooper().quitSafely();
        } else {
            this.handler.getLooper().quit();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                writeSample(((ProximityInfo) msg.obj).getProximityInfo(), false);
                break;
            case 2:
                GestureData pointers = (GestureData) msg.obj;
                // Each sample is one line: the current word, the gesture's text form and a
                // trailing -1. The word is read when the message is handled, not when the gesture
                // arrived.
                writeSample(this.currentWord + "," + pointers.toString() + "," + "-1\n", true);
                break;
        }
        return false;
    }

    @Override
    public void onSuggestion(GestureData pointers) {
        Intent it = new Intent("com.nordelor.keyboard.test.latin.slide.Sampling");
        it.putExtra("pointerIds", pointers.getPressures());
        it.putExtra("xCoodinates", pointers.getXs());
        it.putExtra("yCoodinates", pointers.getYs());
        it.putExtra("times", pointers.getTimes());
        it.putExtra("pointerSize", pointers.getSize());

        sendBroadcast(it);
    }

    /**
     * Returns false for a negative size, a null array or any array shorter than size. For size 3,
     * arrays of lengths 3, 3, 2 and 4 fail on the third.
     */
    private static boolean isPointerDataComplete(int size, int[]... arrays) {
        if (size < 0) {
            return false;
        }
        for (int[] array : arrays) {
            if (array == null || array.length < size) {
                return false;
            }
        }
        return true;
    }

    /**
     * When the keyboard service is not running, a short toast is shown instead and no gestures
     * arrive.
     */
    private void setKeyboardListener(CoolKeyboard.SuggestionListener l) {
        CoolKeyboard k = CoolKeyboardApplication.getInstance().getCoolKeyboard();
        if (k != null) {
            k.setSuggestionListener(l);
        } else {
            Toast.makeText(this, "没有开启输入法服务", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The label format is total:session. word, e.g. 12:3. cat means 12 saved samples, 3 of them
     * this session.
     */
    private void showNextWord() {
        this.currentWord = words[this.wordIndex];
        this.wordLabel.setText(this.totalSampleCount + ":" + this.sessionSampleCount + ". " + this.currentWord);
    }

    private void nextWord() {
        this.wordIndex = new Random().nextInt(words.length);
        this.inputField.setText("");
        showNextWord();
    }

    /**
     * Writes only in two cases. With append false and no file yet, it creates the file and writes
     * the proximity info; with append true and an existing file, it adds a line. Any other
     * combination returns silently, so the proximity info is never written twice and samples never
     * go to a missing file. The writer always opens in append mode.
     */
    private void writeSample(String content, boolean append) {
        File file = new File(samplingFilePath);
        boolean fileExists = file.exists();
        if ((append ^ fileExists)) {
            return;
        }
        if ((!append) && (!fileExists)) {
            try {
                File parentFile = file.getParentFile();
                if ((parentFile != null) && (!parentFile.exists())) {
                    parentFile.mkdirs();
                }
                if (!file.createNewFile()) {
                    Toast.makeText(this, "很抱歉，创建文件失败，请联系引擎组！", Toast.LENGTH_SHORT).show();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(file, true);
            fileWriter.write(content);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "很抱歉，单词保存出错，请联系引擎组！", Toast.LENGTH_SHORT).show();
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Counts lines past the first 28: a file with 40 newline characters gives 12, and a missing
     * file or one with 28 or fewer gives 0.
     */
    private int countExistingSamples() {
        String content = readFile(samplingFilePath);
        int count = countChar(content, '\n');
        if (count > 28) {
            return count - 28;
        }
        return 0;
    }

    /**
     * Returns an empty string for a missing file. Otherwise it decodes the whole file, using the
     * platform default charset, from a buffer sized to the file length.
     */
    private String readFile(String fileName) {
        File file = new File(fileName);
        if (!file.exists()) {
            return "";
        }
        int size = Long.valueOf(file.length()).intValue();
        byte[] buffer = new byte[size];
        try {
            FileInputStream fin = new FileInputStream(fileName);
            fin.read(buffer);
            fin.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return new String(buffer);
    }

    private int countChar(String content, char c) {
        int count = 0;
        for (int i = 0; i < content.length(); i++) {
            if (content.charAt(i) == c) {
                count++;
            }
        }
        return count;
    }
}
