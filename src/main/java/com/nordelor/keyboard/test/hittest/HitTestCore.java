/*
 * Sets up the shared state for one hit test run: initialize checks that the named sample file
 * exists under HitTestRunner.testDir, then prepares the KeyboardSession singleton. It uses the
 * live keyboard when no language is given and rebuilds the layout for that language otherwise,
 * then loads a Dictionary2 from the same file name. Options and Sample are plain holders for the
 * per-run switches and per-case input that subclasses read through createRunner. Call initialize
 * before createRunner, and call release afterwards to free the engine; getTestName and
 * nameFromFile share the cached name field.
 */
package com.nordelor.keyboard.test.hittest;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;

import junit.framework.Assert;

public abstract class HitTestCore {
    /**
     * Flags for one test configuration; HitTestRunner.loadConfig fills every field from one
     * config.txt line.
     */
    public static class Options {
        public boolean itu = false;			//是否为Itu输入类型
        public boolean slide = false;   //是否为滑行输入
        public boolean contextSensitive = false;  //是否进行联系上下文的测试
        public boolean originalCharInput = false;		//原始字符输入
        public boolean caseSensitive = false;			//区分大小写
        public boolean openEmoji = false;					//打开Emoji输入
        public boolean selectCand = false;				//选择候选调频
        public boolean verbatim = false;       //用字母进行测试
        public int statisticsCandCount = 5;   //候选字个数,默认为5

        /**
         * Copies all nine fields, so the two objects can then change independently.
         */
        public void copyFrom(Options options) {
            this.itu = options.itu;
            this.slide = options.slide;
            this.contextSensitive = options.contextSensitive;
            this.originalCharInput = options.originalCharInput;
            this.caseSensitive = options.caseSensitive;
            this.openEmoji = options.openEmoji;
            this.selectCand = options.selectCand;
            this.verbatim = options.verbatim;
            this.statisticsCandCount = options.statisticsCandCount;
        }

        /**
         * Clears the other five boolean switches to false; verbatim and statisticsCandCount keep
         * whatever values they already had.
         */
        public void set(boolean itu, boolean slide) {
            this.itu = itu;
            this.slide = slide;
            this.contextSensitive = false;
            this.originalCharInput = false;
            this.caseSensitive = false;
            this.openEmoji = false;
            this.selectCand = false;
        }

        @Override
        public String toString() {
            return "Options{" +
                    "isITU=" + itu +
                    ", bSlide=" + slide +
                    ", bContextSensitive=" + contextSensitive +
                    ", bOriginalCharInput=" + originalCharInput +
                    ", bCaseSensitive=" + caseSensitive +
                    ", bOpenEmoji=" + openEmoji +
                    ", bSelectCand=" + selectCand +
                    ", bVerbatim=" + verbatim +
                    ", statisticsCandCount=" + statisticsCandCount +
                    '}';
        }
    };

    /**
     * One test input: content is the text under test, and position stays -1 until the case is
     * placed in its sample list.
     */
    public static class Sample implements Cloneable {
        public String content = "";
        public String reading = "";			//slide用
        public String note 		= "";	//备注
        public int	  position 	= -1; //在样本中的位置

        public Sample() {
        }

        public Sample(String content) {
            super();
            this.content = content;
        }

        public Sample(String content, String reading) {
            this.content = content;
            this.reading = reading;
        }

        /**
         * Every field is a String or an int, so the shallow copy from super.clone already gives an
         * independent Sample. The class implements Cloneable, so the catch only satisfies the
         * checked exception.
         */
        @Override
        public Object clone() {
            Sample sp = null;
            try{
                sp = (Sample)super.clone();
            }catch(CloneNotSupportedException e) {
                e.printStackTrace();
            }

            return sp;
        }

        /**
         * Restores the same values a new Sample starts with, so one instance can be reused for the
         * next case.
         */
        public void reset() {
            this.content = "";
            this.reading = "";
            this.note = "";
            this.position = -1;
        }
    };

    /**
     * Report name: filled lazily by getTestName or set earlier by nameFromFile; initialize stores
     * its name argument in fileName, not here.
     */
    protected String name;
    protected Options options;
    protected String language;
    protected KeyboardSession session;
    protected Dictionary2 engine;
    protected Logger logger;
    /**
     * Only set by cancel; subclasses read it to stop between cases.
     */
    protected boolean cancelled = false;
    /**
     * Mirrors the session's compact-layout mode once initialize succeeds.
     */
    protected boolean ready = false;
    protected String fileName;
    protected List<Sample> cases;
    protected HashMap<Character, String> charNames = new HashMap<Character, String>();

    public HitTestCore(Logger logger) {
        assert logger != null;
        this.logger = logger;
    }

    /**
     * Returns false and logs a message on any failure: a missing sample file, a session exception,
     * a failed keyboard load or a language mismatch. It never throws.
     */
    public boolean initialize(Context context, String language, Options options, String name) {
        this.language  = language;
        this.fileName  = name;
        this.options   = options;

        // An empty name skips the existence check, but the same name is still passed to
        // engine.load below.
        if(!TextUtils.isEmpty(name)) {
            String filepath = HitTestRunner.testDir + File.separator + name;
            File file = new File(filepath);
            if (!file.exists()) {
                logger.error(filepath + " 文件不存在!");
                return false;
            }
        }

        session = KeyboardSession.getInstance();

        boolean ret = false;
        try {
            // An empty language reads the running keyboard as it is; otherwise configure builds a
            // layout for that language, with options.itu choosing the compact layout and no
            // proximity info passed in.
            if(TextUtils.isEmpty(language))
                ret = session.loadKeyboard();
            else {
                ret = session.configure(context, language, options.itu,  null);
            }
        } catch (Exception e) {
            logger.error(stackTraceOf(e));
            return false;
        }

        if(!ret) {
            logger.log(TextUtils.isEmpty(language) ? "初始化当前键盘失败" : "初始化自定义键盘失败");
            return false;
        }

        ready = session.isSimpleMode();

        String lang = session.getLanguage2();
        if(!TextUtils.isEmpty(this.language) && !this.language.equals(lang)) {
            logger.log("error: 测试语言和当前键盘语言不符");
            return false;
        }

        // Adopting the session's language fills this field in when the caller passed an empty
        // language, so getTestName can use it.
        this.language = session.getLanguage2();

        try {
            engine = new Dictionary2(context);
            // The engine is loaded only after the keyboard checks pass, so a failed session never
            // leaves a loaded dictionary behind.
            engine.load(name);
        } catch (Exception e) {
            logger.error(stackTraceOf(e));
            return false;
        }

        return true;
    }

    /**
     * Sets engine to null, so a second call does nothing.
     */
    public void release() {
        if(engine != null) {
            engine.release();
        }

        engine = null;
    }

    /**
     * @return 返回测试对象
     */
    public abstract TestReport createRunner();

    /**
     * The name is built once and then cached; for language "en" it is "test_en_" followed by the
     * year-month-day-hour stamp.
     */
    public String getTestName() {
        if(name == null) {
            final String date = DateFormat.format("yyyy-MM-dd-HH", System.currentTimeMillis()).toString();
            name = String.format("test_%s_%s", language, date);
        }

        return name;
    }

    public void cancel() {
        cancelled = true;
    }

    public void useFile(File file) {
        nameFromFile(file);
    }

    /**
     * Throws junit's AssertionFailedError unless file is an existing regular file. The file name
     * is joined straight to a seconds-level stamp with no separator, and a null language shows up
     * as "null" in the name.
     */
    protected void nameFromFile(File file) {
        Assert.assertTrue(file != null && file.exists() && file.isFile());

        final String date = DateFormat.format("yyyy-MM-dd-HH-mm-ss", System.currentTimeMillis()).toString();
        this.name = "HitTest_" + language + "_" + file.getName() + date;
    }

    /**
     * Returns "" for a null exception; if printing the trace fails, it returns just the message.
     */
    public String stackTraceOf(Exception e) {
        String message = "";
        if(e == null) return message;
        try {
            StringWriter stackTrace = new StringWriter();
            e.printStackTrace(new PrintWriter(stackTrace));
            message = stackTrace.toString();
        } catch (Exception ee) {
            message = e.getMessage();
        }

        return message;
    }
}
