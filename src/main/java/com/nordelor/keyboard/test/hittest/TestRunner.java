/*
 * Runs the config's test cases as one batch and keeps one summary per case. start loads the config
 * and hands the cases to runInBackground; runAll keeps TestMode on while the parent's runAll runs
 * them and afterwards reports each stored summary as its task's result. runCase chooses the test
 * by file and language: a .zip is unpacked and each sample runs through GestureTestRunner, "zh"
 * uses the accuracy runner, and any other language HitTestCase. runCore initializes a core with
 * the case's language, options and data, builds its report, writes the result files under hitDir
 * and releases the core.
 */
package com.nordelor.keyboard.test.hittest;

import android.content.Context;

import com.nordelor.keyboard.test.latin.gesture.GestureTestRunner;
import com.nordelor.keyboard.test.latin.hittest.HitTestCase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Runs the cases of config.txt one after another on a worker thread: a .zip test file holds
 * gesture samples (GestureTestRunner), Chinese runs the accuracy test, other languages the Latin
 * hit test. Each case writes its result files and reports its summary to the screen.
 */
public class TestRunner extends HitTestRunner {
    private boolean hint;
    /** Each case's summary, reported after the batch's end, which clears the screen's log. */
    private final List<String> summaries = new ArrayList<>();

    public TestRunner(Context context, Logger.TestCallback callback) {
        super(context, callback);
    }

    @Override
    public void init() {
        super.init();
        // Clears a stop request left from an earlier batch, so a new batch run after a stop runs
        // its cases again.
        stopped = false;
    }

    /** Starts the batch; with hint on, each case's full result is shown, not only its summary. */
    public void start(boolean hint) {
        this.hint = hint;
        final List<TestCase> cases;
        try {
            cases = loadConfig();
        } catch (Exception e) {
            // A config that fails to load is reported as task 1 of 1 named after the config file,
            // both as an error and as the result, and no case runs.
            logger.setTask(1, 1, configFile);
            logger.error(e.getMessage());
            logger.result(e.getMessage());
            return;
        }
        runInBackground(cases);
    }

    @Override
    public void runAll(java.util.Collection<TestCase> cases) {
        // finally turns TestMode off even when the parent's runAll throws.
        TestMode.setEnabled(true);
        summaries.clear();
        try {
            super.runAll(cases);
        } finally {
            TestMode.setEnabled(false);
        }
        // Summaries are matched to cases by position, one added per runCase call including stopped
        // ones; if fewer summaries exist than cases, the remaining cases get no result.
        int i = 0;
        for (TestCase cs : cases) {
            if (i < summaries.size()) {
                logger.setTask(i + 1, cases.size(), cs.testFile);
                logger.result(summaries.get(i));
            }
            i++;
        }
    }

    @Override
    public void runCase(int index, int total, TestCase cs) {
        // The task is set before the stop check, so even a skipped case is tagged with its number
        // and file.
        logger.setTask(index + 1, total, cs.testFile);
        if (stopped) {
            summaries.add("stopped");
            return;
        }
        logger.begin();
        String summary;
        try {
            // The extension check ignores case, so a name ending in .ZIP also takes the gesture
            // path.
            if (cs.testFile.toLowerCase().endsWith(".zip")) {
                summary = runGestures(cs);
            } else {
                File file = new File(testDir, cs.testFile);
                HitTestCore core = "zh".equals(cs.language)
                        ? new com.nordelor.keyboard.test.accuracy.HitTestRunner(logger)
                        : new HitTestCase(logger);
                summary = runCore(core, cs, file, cs.options);
            }
        } catch (Throwable e) {
            logger.error(String.valueOf(e.getMessage()));
            summary = "error: " + e.getMessage();
        } finally {
            logger.end();
        }
        summaries.add(summary);
    }

    private String runCore(HitTestCore core, TestCase cs, File file, HitTestCore.Options options) {
        // A missing test file becomes the case's summary instead of an exception.
        if (!file.isFile()) {
            return file.getAbsolutePath() + " not found";
        }
        boolean gesture = core instanceof GestureTestRunner;
        try {
            // The order depends on the core: a GestureTestRunner gets its file before initialize,
            // every other core after it.
            if (gesture) {
                core.useFile(file);
            }
            if (!core.initialize(context, cs.language, options, cs.data)) {
                return "init failed";
            }
            if (!gesture) {
                core.useFile(file);
            }
            TestReport report = core.createRunner();
            String name = core.getTestName();
            writeResult(hitDir, name, report);
            // With hint on the summary is the test name plus the full writeOutput text; otherwise
            // one line such as "name: top5 7/9 (77%)".
            if (hint) {
                StringWriter out = new StringWriter();
                report.writeOutput(out);
                return name + "\n" + out;
            }
            return name + ": top" + report.statisticsCandCount + " " + report.topHitCount + "/" + report.totalCount
                    + " (" + report.getHitRate() + "%)";
        } catch (Exception e) {
            logger.error(core.stackTraceOf(e));
            return "error: " + e.getMessage();
        } finally {
            // Once the file exists, release runs after success, init failure and exception alike.
            core.release();
        }
    }

    /** Unpacks the samples of the zip under the hit directory and runs each sample file. */
    private String runGestures(TestCase cs) throws IOException {
        File zip = new File(testDir, cs.testFile);
        if (!zip.isFile()) {
            return zip.getAbsolutePath() + " not found";
        }
        // Samples go into a folder under hitDir named after the zip with ".zip" removed, for
        // example gestures.zip gives hitDir/gestures.
        File dir = new File(hitDir, zip.getName().replace(".zip", ""));
        dir.mkdirs();
        List<File> files = new ArrayList<>();
        try (ZipFile zf = new ZipFile(zip)) {
            java.util.Enumeration<? extends ZipEntry> en = zf.entries();
            while (en.hasMoreElements()) {
                ZipEntry entry = en.nextElement();
                if (entry.isDirectory()) {
                    continue;
                }
                // Only the last part of the entry's name is kept, so entries from nested folders
                // all land directly in that folder.
                File out = new File(dir, new File(entry.getName()).getName());
                try (InputStream in = zf.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        os.write(buf, 0, n);
                    }
                }
                files.add(out);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (File f : files) {
            // A stop request ends the loop between samples; samples already run keep their lines
            // in the summary.
            if (stopped) {
                break;
            }
            GestureTestRunner.GestureTestOptions options = new GestureTestRunner.GestureTestOptions();
            options.copyFrom(cs.options);
            // Each sample gets fresh options copied from the case, with slide forced on.
            options.slide = true;
            sb.append(runCore(new GestureTestRunner(logger), cs, f, options)).append('\n');
        }
        // One line per sample, with the trailing newline trimmed off.
        return sb.toString().trim();
    }
}
