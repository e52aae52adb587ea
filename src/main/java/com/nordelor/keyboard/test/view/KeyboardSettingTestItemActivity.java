/*
 * Runs a batch of keyboard tests through a TestRunner and shows progress and results as they
 * arrive. The entrance_id extra picks the title and builds the runner. The single button then
 * moves through states kept in its tag (idle, running, stopping, finished), and each click is
 * dispatched by that tag. The runner reports through the Logger.TestCallback field, whose methods
 * post work to a Handler so that the result text, the button and the inner ProgressBar change on
 * the thread that built the activity. Results collect in resultBuilder until a run ends or a stop
 * takes effect.
 */
package com.nordelor.keyboard.test.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordelor.keyboard.preferences.PreferenceOldActivity;
import com.nordelor.keyboard.preferences.view.PreferenceChangeListener;
import com.nordelor.keyboard.preferences.view.PreferenceItemBaseView;
import com.nordelor.keyboard.preferences.view.PreferenceItemCheckBoxNewView;
import com.nordelor.keyboard.test.hittest.HitTestRunner;
import com.nordelor.keyboard.test.hittest.Logger;
import com.nordelor.keyboard.test.hittest.TestRunner;
import com.lezhuan.luckykeyboard.R;

public class KeyboardSettingTestItemActivity extends PreferenceOldActivity implements View.OnClickListener,
        PreferenceChangeListener {

    /**
     * Holds every line shown in resultText; the callback appends to it and resetButton clears it
     * when a run ends.
     */
    private StringBuilder resultBuilder = new StringBuilder();
    /**
     * Default title, replaced by ensureContentView for entrance 1 or 2 and applied in onResume.
     */
    private int titleRes = R.string.pref_group_title_test;
    /**
     * Set in onDestroy so that a click arriving after destruction cannot start a new run.
     */
    private boolean destroyed = false;
    private Button okButton;
    /**
     * Stays null when the extra is missing or is not 1 or 2, which makes the start click do
     * nothing.
     */
    private TestRunner testRunner;
    Logger.TestCallback callback = new Logger.TestCallback() {
        // Created while the activity is being constructed, so it is bound to that thread's looper;
        // every view update below is posted through it.
        Handler handler = new Handler();

        @Override
        public void onTaskStart(final int start, final int step, String sample) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                    resultBuilder.append(String.format("%d/%d: %s\n", start, step, sample));
                    if (resultText != null) {
                        resultText.setText(resultBuilder.toString());
                    }
                    // Tag 1 marks a run in progress, so the next click on the button requests a
                    // stop instead of starting again.
                    okButton.setTag(1);
                    okButton.setText("正在测试中...");
                }
            });
        }

        @Override
        public void onTaskFinish(final int start, final int step, String sample) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    resultBuilder.append(String.format("%d/%d: 任务完成\n", start, step, sample));
                    if (resultText != null) {
                        resultText.setText(resultBuilder.toString());
                    }
                    // Runs after the line is shown, so when the last task ends resetButton clears
                    // the builder but the final text stays on screen.
                    checkFinished(start, step);
                    progressBar.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void onProgress(int pkg, int totalPkg, String sample, final int current, int sampleCount) {
            // A zero count would divide by zero, so the total becomes Integer.MAX_VALUE and the
            // percentage comes out 0.
            final int total = sampleCount == 0 ? Integer.MAX_VALUE : sampleCount;
            // Integer percentage, computed before posting; for example, current 50 of 200 samples
            // gives 50*100/200 = 25.
            final int progress = current * 100 / total;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The range is set again on every report, so the bar follows the sample count
                    // of the package being reported.
                    progressBar.setRange(0, total);
                    String format = String.format("%2d/%2d  %2d%%  %d/%d", pkg, totalPkg, progress, current, total);

                    progressBar.setProgress(current, format);
                }
            });
        }

        @Override
        public void onError(int pkg, int totalPkg, String sample, String s) {
            // Errors are only logged and nothing is posted, so they never change the views or the
            // button state.
            Log.e(HitTestRunner.TAG, String.format("%d/%d: %s", pkg, totalPkg, s));
        }

        @Override
        public void onTaskResult(final int pkg, final int totalPkg, String sample, final String s) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    resultBuilder.append(String.format("%d/%d: %s\n", pkg, totalPkg, s));
                    if (resultText != null) {
                        resultText.setText(resultBuilder.toString());
                    }
                    // Any result can end the run, either because the last package has reported or
                    // because a stop is pending.
                    checkFinished(pkg, totalPkg);
                }
            });
        }
    };
    private PreferenceItemCheckBoxNewView contextSensitiveBox;
    private PreferenceItemCheckBoxNewView originalCharInputBox;
    private PreferenceItemCheckBoxNewView caseSensitiveBox;
    private PreferenceItemCheckBoxNewView openEmojiBox;
    private PreferenceItemCheckBoxNewView selectCandBox;
    private PreferenceItemCheckBoxNewView verbatimBox;
    private PreferenceItemCheckBoxNewView ituBox;
    private TextView resultText;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.preference_test_item_layout);

        ensureContentView();

        initViews();
    }

    private void ensureContentView() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // Defaults to 0 when the extra is absent, which falls to the default branch and leaves
        // testRunner null.
        int entranceId = intent.getIntExtra("entrance_id", 0);
        switch (entranceId) {
            case 1:
                titleRes = R.string.pref_test;

                testRunner = new TestRunner(getApplicationContext(), callback);
                break;
            case 2:
                titleRes = R.string.pref_test_auto;
                // Both entries build the same runner; they differ only in titleRes, which
                // startTest uses to choose hint mode.
                testRunner = new TestRunner(getApplicationContext(), callback);
                break;
            default:
                break;
        }
    }


    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (resId == R.id.ok_btn_batch) {
            // 按钮状态：0/3 空闲，1 测试中，2 等待停止
            Object tag = v.getTag();
            // A missing tag, as on the first click, counts as 0 and starts a test.
            int status = 0;
            if (tag != null) {
                if (tag instanceof Integer) {
                    status = (Integer) tag;
                } else {
                    // A tag of any other type maps to -1, which the switch ignores.
                    status = -1;
                }
            }
            switch (status) {
                case 0:
                case 3:
                    startTest();
                    break;
                case 1:
                    requestStop();
                    break;
                case 2:
                    // A second click while waiting for the stop kills the process.
                    forceExit();
                    break;
                default:
                    break;
            }

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title is set on every resume, so it always reflects the titleRes chosen in onCreate.
        setTitle(titleRes);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void initViews() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout);

        contextSensitiveBox = (PreferenceItemCheckBoxNewView) findViewById(R.id.ContextSensitive);
        contextSensitiveBox.setOnCheckChangedListener(this);

        originalCharInputBox = (PreferenceItemCheckBoxNewView) findViewById(R.id.OriginalCharInput);
        originalCharInputBox.setOnCheckChangedListener(this);

        caseSensitiveBox = (PreferenceItemCheckBoxNewView) findViewById(R.id.CaseSensitive);
        caseSensitiveBox.setOnCheckChangedListener(this);

        openEmojiBox = (PreferenceItemCheckBoxNewView) findViewById(R.id.OpenEmoji);
        openEmojiBox.setOnCheckChangedListener(this);

        selectCandBox = (PreferenceItemCheckBoxNewView) findViewById(R.id.SelectCand);
        selectCandBox.setOnCheckChangedListener(this);

        verbatimBox = (PreferenceItemCheckBoxNewView) findViewById(R.id.Verbatim);
        verbatimBox.setOnCheckChangedListener(this);

        ituBox = (PreferenceItemCheckBoxNewView) findViewById(R.id.Itu);
        ituBox.setOnCheckChangedListener(this);

        okButton = (Button) findViewById(R.id.ok_btn_batch);
        okButton.setOnClickListener(this);

        resultText = (TextView) findViewById(R.id.test_result);
        resultText.setText("无config.txt时，点击按钮会创建一个默认的config.txt文件，并表明设置帮助信息");

        // Built in code rather than taken from the layout, and inserted as the first child of
        // linearLayout.
        progressBar = new ProgressBar(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 100);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        progressBar.setLayoutParams(lp);
        // Alpha 0 keeps the background invisible. Giving the view a background also lets its
        // onDraw run, which a plain RelativeLayout otherwise skips.
        progressBar.setBackgroundColor(Color.argb(0, 0, 175, 0));
        // Hidden until onTaskStart shows it; onTaskFinish hides it again.
        progressBar.setVisibility(View.GONE);
        linearLayout.addView(progressBar, 0);
    }


    @Override
    public boolean onItemClicked(PreferenceItemBaseView item, Object newValue) {


        return true;
    }

    @Override
    public boolean onItemChanged(PreferenceItemBaseView item, Object newValue) {
        // Both branches return true, so every change is accepted without any action.
        if (item == null || newValue == null || !(newValue instanceof Boolean)) {
            return true;
        }
        return true;
    }


    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
    }

    private void startTest() {
        if (testRunner == null || destroyed) {
            return;
        }
        // init is called before every start, including a restart from state 3.
        testRunner.init();
        // Hint mode is on only for the auto entrance (entrance_id 2).
        boolean isHint = titleRes == R.string.pref_test_auto;
        testRunner.start(isHint);
    }

    private void requestStop() {
        if (testRunner != null) {
            testRunner.stop();
            // Tag 2 means a stop has been asked for; checkFinished resets the button when the
            // current task next reports.
            okButton.setTag(2);
            okButton.setText("等待当前测试任务完成,再次点击强制退出");
        }
    }

    private void forceExit() {
        okButton.setTag(3);
        // Ends the whole app process at once, without waiting for the runner.
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
    }

    private void resetButton() {
        // Tag 3 is handled like 0, so the next click starts a fresh batch.
        okButton.setTag(3);
        resultBuilder.setLength(0);
        okButton.setText("测试完成,继续批量测试");
    }

    private void checkFinished(int start, int step) {
        // Equal counters mean the last package has reported; for example, onTaskResult(5, 5, ...)
        // ends a five-package run.
        if (start == step) {
            resetButton();
        } else {
            Object tag = okButton.getTag();
            // Before the last package, the run ends early only when a stop is pending (tag 2).
            if (tag != null && tag instanceof Integer && (Integer) tag == 2) {
                resetButton();
            }
        }
    }


    /**
     * Paints a fill proportional to progress within [min, max], with a status string centred over
     * it.
     */
    public class ProgressBar extends RelativeLayout {

        private String text;
        private int min = 0, max = 100, progress = 0;
        private final Paint paint = new Paint();

        public ProgressBar(Context context) {
            super(context);

            paint.setAntiAlias(true);
            paint.setColor(Color.RED);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setAlpha(255);
        }

        public void setRange(int min, int max) {
            this.min = min;
            this.max = max;
        }

        public void setProgress(int progress, String status) {
            // Values below min are ignored; values above max are stored as they are.
            if (progress < min) {
                return;
            }
            this.progress = progress;
            this.text = status;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // Fill width in pixels; for example, min 0, max 200 and progress 50 on a
            // 1000-pixel-wide view give 0.25*1000 = 250.
            double pright = (progress - min) / ((double)(max - min)) * getWidth();
            // 绘画进度条
            paint.setStyle(Paint.Style.FILL);
            // Translucent fill colour; the red set in the constructor is used only for the text.
            paint.setColor(Color.parseColor("#5500afee"));
            canvas.drawRect(new RectF(0, 0, (int) pright, getHeight()), paint);

            if (!TextUtils.isEmpty(text)) {
                // 绘制进度文字
                paint.setColor(Color.RED);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(30);
                Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                float num = (fontMetrics.bottom - fontMetrics.top);
                // Centres the text box vertically and converts that to a baseline; with height
                // 100, top -28 and bottom 7, num is 35 and the baseline is 100 - 32.5 - 7 = 60.5.
                float bottom = getHeight() - (getHeight() - num) / 2 - fontMetrics.bottom;
                // The x coordinate is half the width because the paint is centre-aligned.
                canvas.drawText(text, getWidth() / 2, bottom, paint);
            }
        }
    }
}
