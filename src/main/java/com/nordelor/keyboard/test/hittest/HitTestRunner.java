/*
 * Runs a batch of hit tests from config.txt. loadConfig turns each non-comment line into a
 * TestCase with its own Options; runAll or runInBackground passes each case to the subclass's
 * runCase, between logger.begin and logger.end. writeResult then takes a finished TestReport and
 * writes a per-test report, a per-test error file and an entry in a shared summary file. init must
 * create the test and hit directories before any of these files can be written.
 */
package com.nordelor.keyboard.test.hittest;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.nordelor.keyboard.common.util.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import junit.framework.Assert;

public abstract class HitTestRunner {
    public final static String TAG = "c";

    public final static String baseDir = StorageUtil.APP_DIR;
    public final static String testDir = baseDir + File.separator + "test";
    public final static String configFile = testDir + File.separator + "config.txt";
    public final static String TEST_DICT_DIR = testDir + File.separator + "dict";

    protected Context context;
    protected boolean debug = false;
    protected String language = "en";
    /**
     * Reports go here; init creates the directory.
     */
    protected String hitDir = testDir + File.separator + "hit";
    /**
     * Shared summary across runs; writeResult appends to it rather than replacing it.
     */
    protected String resultFile = hitDir + File.separator + "result.txt";

    protected Logger logger = new Logger();
    /**
     * Only set by stop; subclasses read it in runCase, so the case that is running still finishes.
     */
    protected boolean stopped = false;

    protected HitTestCore.Options options = new HitTestCore.Options();

    public HitTestRunner(Context context, Logger.TestCallback callback) {
        this.context = context;
        logger.setCallback(callback);
    }

    /**
     * 执行单个测试用例
     */
    public abstract void runCase(int index, int total,  TestCase cs);

    /**
     * Writes three files in turn: "<testName>.txt" in UTF-8, "<testName>_error.txt", and an
     * appended entry in resultFile. The last two use the platform default charset. Each stage has
     * its own try block, so a failure in one is logged and the later stages still run. A null
     * runner fails the assertion before anything is written.
     */
    public void writeResult(String fullPath, String testName, TestReport runner) {
        OutputStreamWriter stringWriter = null;
        final String MBFile = fullPath + File.separator + testName + ".txt";

        //输出到文件
        Assert.assertTrue(runner != null);

        logger.log("输出测试结果文件:" + MBFile);

        String output = "";
        // The report is first built in memory, so the same text can go to both the per-test file
        // and the summary; if writeOutput throws, output stays "" and the summary gets only the
        // header.
        try {
            StringWriter writer = new StringWriter(1024);
            runner.writeOutput(writer);
            output = writer.toString();
            logger.log(output);
            // FileOutputStream without the append flag replaces any earlier report with the same
            // test name.
            stringWriter = new OutputStreamWriter(new FileOutputStream(MBFile), "utf-8");

            //result
            stringWriter.write("*************" + testName + "************\n\n");
            stringWriter.write(output);
            runner.writeTail(stringWriter);
            stringWriter.flush();
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage());
        } finally{
            if (stringWriter != null) {
                try {
                    stringWriter.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    logger.error(e1.getMessage());
                }
            }
        }

        // Errors go in their own file, so the main report holds only the statistics and tail.
        String errFile = fullPath + File.separator + testName + "_error.txt";
        stringWriter = null;
        try {
            stringWriter = new OutputStreamWriter(new FileOutputStream(errFile));
            runner.writeErrors(stringWriter);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage());
        } finally {
            if (stringWriter != null) {
                try {
                    stringWriter.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    logger.error(e1.getMessage());
                }
            }
        }

        //添加到总结果
        stringWriter = null;
        // Opened with append=true, so each call adds one block after the earlier ones in
        // result.txt.
        try {
            //result
            stringWriter = new OutputStreamWriter(new FileOutputStream(resultFile, true));
            stringWriter.write("**********************************************************\r\n");
            stringWriter.write("*************" + testName + "************\n\n");
            stringWriter.write(output);
            stringWriter.write("\r\n\r\n");
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage());
        } finally {
            if (stringWriter != null) {
                try {
                    stringWriter.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    logger.error(e1.getMessage());
                }
            }
        }
    }

    /**
     * mkdirs does nothing when a directory already exists, so init can be called again.
     */
    public void init() {
        Log.d(TAG, getClass().getName() + ".init");

        File dir = new File(testDir);
        dir.mkdirs();

        dir = new File(hitDir);
        dir.mkdirs();
    }

    /**
     * Only raises the flag; it does not interrupt the thread or the case that is running.
     */
    public void stop() {
        stopped = true;
        logger.log("停止测试，等待当前测试任务完成.");
    }

    public void runInBackground(final Collection<TestCase> cases) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Gives the new thread a Looper, so code reached from runCase can create Android
                // Handlers there. The loop itself is never started.
                Looper.prepare();
                runAll(cases);
            }
        }).start();
    }

    /**
     * Indexes start at 0 and total is cases.size(). Any Throwable from one case ends the whole
     * loop, but logger.end still runs in finally.
     */
    public void runAll(final Collection<TestCase> cases) {
        logger.begin();
        try {
            int count = 0;
            for(TestCase cs : cases) {
                runCase(count++, cases.size(), cs);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            logger.error(e.getMessage());
        } finally {
            logger.end();
        }
    }

    /**
     * The first run on a device always throws: it writes a commented template and asks the user to
     * fill it in.
     */
    public static List<TestCase> loadConfig() throws Exception {
        List<TestCase> cases = new ArrayList<TestCase>();
        String raw = FileUtils.readFile(new File(configFile).getAbsolutePath());

        // A missing or empty file both land here, because readFile's result is only checked for
        // emptiness.
        if(TextUtils.isEmpty(raw)) {
            String APP_TEST_RESULT_SAMPLE = "# config.txt文件格式如下：\n" +
                    "#开头为注释行\n#语言|测试文件|数据|ContextSensitive|OriginalCharInput|CaseSensitive|OpenEmoji|SelectCand|Verbatim|9键|statisticsCandCount\n" +
                    "#语言|测试文件|数据|联系上下文|原始字符输入|区分大小写|打开Emoji|选择候选调频|用字母进行测试|9键|统计候选个数默认5\n" +
                    "#eg: en|en_news.txt|en_old_modify_70000_go.mp3|1|0|0|0|0|1|0\n\n" +
                    "#除`测试文件`其他可以省略不写，但是位置不能错，需要用|分割\n" +
                    "#滑行可以只用指定test file， 但是必须是zip压缩包\n" +
                    "#eg: |samplingresult.zip|\n" +
                    "#eg: |slide/samplingresult_MX5.zip|\n";

            FileUtils.writeFile(configFile, APP_TEST_RESULT_SAMPLE);
            throw new Exception("未设置配置文件，已生成默认配置文件，配置文件路径:" + configFile);
        }

        String[] lines = raw.split("\n");
        for(String line : lines) {
            // Lines are trimmed only for this check, so a "\r" left by CRLF line endings does not
            // hide a '#'.
            if(TextUtils.isEmpty(line.trim()) ||  line.trim().charAt(0) == '#') continue;
            Log.e(TAG, "config: " + line);

            // Column defaults: language, test file, data, then contextSensitive=1,
            // originalCharInput=0, caseSensitive=0, openEmoji=0, selectCand=0, verbatim=1, itu=0
            // and statisticsCandCount=5.
            String[] dft = {"", "", "", "1", "0", "0", "0", "0", "1", "0", "5"};

            // String.split drops trailing empty fields, so "|samplingresult.zip|" yields ["",
            // "samplingresult.zip"]; that is 2 fields and passes the check below.
            String[] attrs = line.split("\\|");
            if(attrs.length < 2) throw new Exception("配置文件格式错误:" + line);
            // Given fields replace the defaults from the left, so
            // "en|en_news.txt|data.mp3|1|0|0|0|0|1|0" sets ten values and keeps count=5. More than
            // 11 fields would overrun dft.
            for(int i = 0; i < attrs.length; i++) dft[i] = attrs[i];

            HitTestCore.Options options = new HitTestCore.Options();
            // Any value other than "0" counts as on, so a blank column between two separators also
            // turns a flag on.
            options.contextSensitive    = !TextUtils.equals(dft[3].trim(), "0");
            options.originalCharInput   = !TextUtils.equals(dft[4].trim(), "0");
            options.caseSensitive       = !TextUtils.equals(dft[5].trim(), "0");
            options.openEmoji           = !TextUtils.equals(dft[6].trim(), "0");
            options.selectCand          = !TextUtils.equals(dft[7].trim(), "0");
            options.verbatim            = !TextUtils.equals(dft[8].trim(), "0");
            options.itu                 = !TextUtils.equals(dft[9].trim(), "0");
            // A non-numeric count throws NumberFormatException and aborts the whole load.
            options.statisticsCandCount = Integer.parseInt(dft[10].trim());

            // The case's display name joins all 11 columns with "-", defaults included, without
            // trimming them.
            TestCase cs = new TestCase(dft[0].trim(), dft[1].trim(), dft[2].trim(), TextUtils.join("-", dft), options);
            cases.add(cs);
            Log.e(TAG, "add config: " + cs.toString());
        }

        // A file that holds only comments and blank lines is treated as an error, just like a
        // missing file.
        if(cases.size() == 0) throw new Exception("未发现需要测试的配置项");
        return cases;
    }
}
