/*
 * Runs gesture recognition tests by replaying recorded swipe paths and recording where each target
 * word ranks. nameFromFile reads a sample file with [keyboard], [data] and [cases] sections into
 * config, dataName, version and the case list. initialize then builds the proximity layout from
 * config, configures the shared KeyboardSession and loads the dictionary named by dname.
 * createRunner replays each case through a recognizer session and returns a TestReport. The calls
 * must come in that order, because initialize reads config and createRunner uses the engine and
 * options that initialize sets.
 */
package com.nordelor.keyboard.test.latin.gesture;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nordelor.keyboard.engine.latin.ProximityInfo;
import com.nordelor.keyboard.input.inputmethod.latin.GestureData;
import com.nordelor.keyboard.test.hittest.Dictionary2;
import com.nordelor.keyboard.test.hittest.HitTestCore;
import com.nordelor.keyboard.test.hittest.KeyboardEngine;
import com.nordelor.keyboard.test.hittest.KeyboardSession;
import com.nordelor.keyboard.test.hittest.Logger;
import com.nordelor.keyboard.test.hittest.TestReport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import junit.framework.Assert;

public class GestureTestRunner extends HitTestCore {
    /**
     * One recorded gesture: the target word and position inherited from Sample, plus the path
     * points. A case that failed to parse keeps no points and carries its reason in note.
     */
    public static class GestureTestCase extends Sample {
        private GestureData points;

        /**
         * Must run before addPoint, since points starts null; each call replaces the path with an
         * empty GestureData.
         */
        public void allocatePoints(int count) {
            points = new GestureData();
        }

        public void addPoint(int x, int y, int fx, int time) {
            points.addPoint(x, y, fx, time);
        }

        public GestureData getPoints() {
            return points;
        }

        /**
         * Returns zero both before allocation and when every point was filtered out, and callers
         * treat either as a broken case.
         */
        public int getPointCount() {
            return points == null ? 0 : points.getSize();
        }
    }

    public static class GestureTestOptions extends Options {
        /**
         * When true, createRunner feeds the path in timed slices as it grows instead of handing it
         * over whole.
         */
        public boolean pointByPoint;

        public void setPointByPoint(boolean pointByPoint) {
            this.pointByPoint = pointByPoint;
        }
    }

    /**
     * Layout built up one key=value line at a time from the [keyboard] section; fields keep their
     * defaults (0, null, false) until their key appears.
     */
    public static class KeyboardConfig {
        public String locale;
        public int keyboardWidth;
        public int keyboardHeight;
        public int gridWidth;
        public int gridHeight;
        public int maxProximityCharsSize;
        public int mostCommonKeyWidth;
        public int mostCommonKeyHeight;
        public int[] proximityChars;
        public int proximityCharsLength;
        //Key info
        public int keyCount;
        public int[] keyXCoordinates;
        public int[] keyYCoordinates;
        public int[] keyWidths;
        public int[] keyHeights;
        public int[] keyCharCodes;
        //Sweet spot info
        public float[] sweetSpotCenterXs;
        public float[] sweetSpotCenterYs;
        public float[] sweetSpotRadii;
        public int sweetSpotCount;
        public boolean isNineGridKeyboard;
        //KeysCharsMap
        public int[] keyCharsMapArray;
        public int keyCharsMapCount;
        public int dips;
        /**
         * Set once an isITU line is seen. It switches the proximity table to 16 entries per grid
         * cell, makes isItu the layout flag in place of isNineGridKeyboard, and changes how
         * parseCaseLine reads the fourth column group.
         */
        public boolean ituSet = false;
        public boolean isItu = false;


        /**
         * Validates the parsed layout and returns null at the first inconsistency, so initialize
         * can report a failure instead of passing a broken table on. On success it returns a
         * set-up KeyboardEngine, which the return type shows is a ProximityInfo.
         */
        public ProximityInfo buildProximityInfo() {
            if (keyboardWidth == 0 || keyboardHeight == 0 || gridWidth == 0 || gridHeight == 0 ||
                    mostCommonKeyWidth == 0 || mostCommonKeyHeight == 0)
                return null;
            if (ituSet) {
                // The table holds a fixed-size entry list per grid cell, so a 32 by 16 grid with
                // 16 entries per cell needs exactly 8192 values.
                if (gridWidth * gridHeight * 16 != proximityChars.length)
                    return null;
            } else {
                if (gridWidth * gridHeight * maxProximityCharsSize != proximityChars.length)
                    return null;
            }

            if (proximityChars == null || proximityChars.length != proximityCharsLength)
                return null;
            if (keyCount == 0)
                return null;
            if (keyXCoordinates == null || keyYCoordinates == null ||
                    keyWidths == null || keyHeights == null ||
                    keyCharCodes == null)
                return null;
            if (keyCount != keyXCoordinates.length || keyCount != keyYCoordinates.length ||
                    keyCount != keyWidths.length || keyCount != keyHeights.length ||
                    keyCount != keyCharCodes.length)
                return null;
            // Sweet spots are optional: a count of 0 skips this check, and any other count must
            // equal keyCount with all three arrays present.
            if (sweetSpotCount != 0 &&
                    (sweetSpotCount != keyCount || sweetSpotCenterXs == null || sweetSpotCenterYs == null ||
                            sweetSpotRadii == null || sweetSpotCount != sweetSpotCenterXs.length))
                return null;
            KeyboardEngine engine = new KeyboardEngine();
            if (ituSet) {
                // Copies into an array of the size just validated, so the engine receives this new
                // array rather than the parsed field.
                int[] proximityCharArr = new int[gridWidth * gridHeight * 16];
                System.arraycopy(proximityChars, 0, proximityCharArr, 0, proximityChars.length);
                engine.setup(locale, keyboardWidth, keyboardHeight, gridWidth, gridHeight,
                        mostCommonKeyWidth, mostCommonKeyHeight, proximityCharArr, keyCount,
                        keyXCoordinates, keyYCoordinates, keyWidths, keyHeights,
                        keyCharCodes, sweetSpotCenterXs, sweetSpotCenterYs, sweetSpotRadii, isItu);
            } else {
                int[] proximityCharArr = new int[gridWidth * gridHeight * maxProximityCharsSize];
                System.arraycopy(proximityChars, 0, proximityCharArr, 0, proximityChars.length);
                engine.setup(locale, keyboardWidth, keyboardHeight, gridWidth, gridHeight,
                        mostCommonKeyWidth, mostCommonKeyHeight, proximityCharArr, keyCount,
                        keyXCoordinates, keyYCoordinates, keyWidths, keyHeights,
                        keyCharCodes, sweetSpotCenterXs, sweetSpotCenterYs, sweetSpotRadii, isNineGridKeyboard);
            }
            return engine;
        }

        /**
         * A lone "0" stands for an absent list and yields null. Otherwise every comma-separated
         * piece must parse, so "4,7,9" gives {4, 7, 9}, while an empty value ends in a
         * NumberFormatException.
         */
        private int[] parseIntArray(String[] strArray) {
            if (strArray.length == 1 && strArray[0].equals("0")) {
                return null;
            }
            int[] array = new int[strArray.length];
            for (int i = 0; i < strArray.length; i++) {
                array[i] = Integer.parseInt(strArray[i]);
            }
            return array;
        }

        private float[] parseFloatArray(String[] strArray) {
            if (strArray.length == 1 && strArray[0].equals("0")) {
                return null;
            }
            float[] array = new float[strArray.length];
            for (int i = 0; i < strArray.length; i++) {
                array[i] = Float.valueOf(strArray[i]);
            }
            return array;
        }

        /**
         * Keys match case-insensitively and unknown keys are ignored. The value is the trimmed
         * text between the first and second '=', so anything after a second '=' is dropped and a
         * line without '=' gives an empty value.
         */
        public void applyLine(String lineStr) {
            // Only the first 30 characters are logged, since array lines can be very long.
            if (lineStr.length() > 30)
                Log.e("CoolTest", lineStr.substring(0, 30) + "...");
            else Log.e("CoolTest", lineStr);

            String[] values = lineStr.split("=");
            Assert.assertTrue(values != null && values.length > 0);
            String key = values[0].trim();
            String value = values.length == 1 ? "" : values[1].trim();

            if (key.equalsIgnoreCase("locale")) {
                locale = value;
            } else if (key.equalsIgnoreCase("keyboardWidth")) {
                keyboardWidth = Integer.parseInt(value);
            } else if (key.equalsIgnoreCase("keyboardHeight")) {
                keyboardHeight = Integer.parseInt(value);
            } else if (key.equalsIgnoreCase("gridWidth")) {
                gridWidth = Integer.parseInt(value);
            } else if (key.equalsIgnoreCase("gridHeight")) {
                gridHeight = Integer.parseInt(value);
            } else if (key.equalsIgnoreCase("maxProximityCharsSize")) {
                maxProximityCharsSize = Integer.parseInt(value);
            } else if (key.equalsIgnoreCase("mostCommonKeyWidth")) {
                mostCommonKeyWidth = Integer.parseInt(value);
            } else if (key.equalsIgnoreCase("mostCommonKeyHeight")) {
                mostCommonKeyHeight = Integer.parseInt(value);
            } else if (key.equalsIgnoreCase("proximityChars")) {
                proximityChars = parseIntArray(value.split(","));
                // Either line order is accepted: whichever of the array and its declared length
                // comes second is checked against the first, and a length still at 0 defers the
                // check.
                Assert.assertTrue(proximityCharsLength == 0 || (proximityChars != null && proximityCharsLength == proximityChars.length));
            } else if (key.equalsIgnoreCase("proximityCharsLength")) {
                proximityCharsLength = Integer.parseInt(value);
                Assert.assertTrue(proximityChars == null || proximityCharsLength == proximityChars.length);
                //KeyInfo
            } else if (key.equalsIgnoreCase("keyCount")) {
                keyCount = Integer.parseInt(value);
                // keyCount is compared with every key array already read, so with keyCount=3 a
                // keyWidths line of four values fails whichever of the two lines comes first.
                Assert.assertTrue(
                        (keyXCoordinates == null || keyXCoordinates.length == keyCount) &&
                                (keyYCoordinates == null || keyYCoordinates.length == keyCount) &&
                                (keyWidths == null || keyWidths.length == keyCount) &&
                                (keyHeights == null || keyHeights.length == keyCount) &&
                                (keyCharCodes == null || keyCharCodes.length == keyCount));
            } else if (key.equalsIgnoreCase("keyXCoordinates")) {
                keyXCoordinates = parseIntArray(value.split(","));
                Assert.assertTrue(keyCount == 0 || (keyXCoordinates != null && keyCount == keyXCoordinates.length));
            } else if (key.equalsIgnoreCase("keyYCoordinates")) {
                keyYCoordinates = parseIntArray(value.split(","));
                Assert.assertTrue(keyCount == 0 || (keyYCoordinates != null && keyCount == keyYCoordinates.length));
            } else if (key.equalsIgnoreCase("keyWidths")) {
                keyWidths = parseIntArray(value.split(","));
                Assert.assertTrue(keyCount == 0 || (keyWidths != null && keyCount == keyWidths.length));
            } else if (key.equalsIgnoreCase("keyHeights")) {
                keyHeights = parseIntArray(value.split(","));
                Assert.assertTrue(keyCount == 0 || (keyHeights != null && keyCount == keyHeights.length));
            } else if (key.equalsIgnoreCase("keyCharCodes")) {
                keyCharCodes = parseIntArray(value.split(","));
                Assert.assertTrue(keyCount == 0 || (keyCharCodes != null && keyCount == keyCharCodes.length));
                //Sweet Spot
            } else if (key.equalsIgnoreCase("sweetSpotCenterXs")) {
                sweetSpotCenterXs = parseFloatArray(value.split(","));
            } else if (key.equalsIgnoreCase("sweetSpotCenterYs")) {
                sweetSpotCenterYs = parseFloatArray(value.split(","));
            } else if (key.equalsIgnoreCase("sweetSpotRadii")) {
                sweetSpotRadii = parseFloatArray(value.split(","));
            } else if (key.equalsIgnoreCase("sweetSpotCount")) {
                sweetSpotCount = Integer.parseInt(value);
                //Nine Grid Keyboard
            } else if (key.equalsIgnoreCase("isNineGridKeyboard")) {
                isNineGridKeyboard = Boolean.parseBoolean(value);
                //Keys Chars Map
            } else if (key.equalsIgnoreCase("keyCharsMapArray")) {
                keyCharsMapArray = parseIntArray(value.split(","));
                // Stricter than the other pairs: while keyCharsMapCount is still 0 the array must
                // be "0", so keyCharsMapCount has to come before a non-empty keyCharsMapArray.
                Assert.assertTrue((keyCharsMapCount == 0 && keyCharsMapArray == null) ||
                        (keyCharsMapArray != null && keyCharsMapCount == keyCharsMapArray.length));
            } else if (key.equalsIgnoreCase("keyCharsMapCount")) {
                keyCharsMapCount = Integer.parseInt(value);
                Assert.assertTrue(keyCharsMapArray == null || keyCharsMapCount == keyCharsMapArray.length);
            } else if (key.equalsIgnoreCase("isITU")) {
                // Presence alone sets ituSet, even when the value parses to false.
                ituSet = true;
                isItu = Boolean.parseBoolean(value);
            } else if (key.equalsIgnoreCase("Dips")){
                dips = Integer.parseInt(value);
            }

        }
    }

    /**
     * Filled by nameFromFile, then read by initialize and by parseCaseLine.
     */
    private KeyboardConfig config;
    /**
     * Set from the [data] section; a line with nothing after '=' stores an empty string.
     */
    private String dataName;
    private String version;

    public GestureTestRunner(Logger logger) {
        super(logger);
    }

    @Override
    public boolean initialize(Context context, String language, Options options, String dname) {
        // An empty language argument falls back to the locale line of the keyboard section.
        this.language = TextUtils.isEmpty(language) ? config.locale : language;
        ready = config.ituSet ? config.isItu : config.isNineGridKeyboard;
        this.fileName = dname;
        this.options = options;
        session = KeyboardSession.getInstance();
        ProximityInfo proximityInfo = config.buildProximityInfo();
        if (proximityInfo == null) {
            logger.log("加载键盘信息失败");
            return false;
        }

        try {
            if (!session.configure(context, this.language, ready, proximityInfo)) {
                logger.log("初始化自定义键盘失败");
                return false;
            }
        } catch (Exception ex) {
            logger.error(stackTraceOf(ex));
            return false;
        }
        ready = session.isSimpleMode();
        language = session.getLanguage2();

        try {
            // engine is the dictionary that createRunner later uses to open a recognizer session.
            engine = new Dictionary2(context);
            engine.load(dname);
        } catch (Exception ex) {
            logger.error(stackTraceOf(ex));
            return false;
        }
        return true;
    }

    @Override
    public TestReport createRunner() {
        Assert.assertNotNull(cases);
        Assert.assertFalse(cases == null || cases.size() == 0);
        Assert.assertNotNull(config);
        // This local session is the recognizer session and hides the KeyboardSession field inside
        // this method, so all gesture commands below go to it.
        Dictionary2.RecognizerSession session = engine.createSession();
        // The cast requires that initialize was given GestureTestOptions.
        GestureTestOptions options = (GestureTestOptions) this.options;
        TestReport report = new TestReport();
        report.statisticsCandCount = this.options.statisticsCandCount;
        report.completed = true;
        long time1 = System.currentTimeMillis();
        Log.d("CoolTest", "Start test....");
        // Tallies cases by rank, with misses counted in slot 0 together with rank 0.
        int[] results = new int[256];
        int i, count = cases.size();
        logger.begin();
        for (i = 0; !cancelled && i < count; i++) {
            // With count=20, i=5 logs 25%.
            Log.d("CoolTest", String.format("Test case: %d/%d =>> %d%%", i, count, i * 100 / count));
            logger.progress(i, count);
            TestReport.CaseResult caseResult = new TestReport.CaseResult();
            GestureTestCase testCase = (GestureTestCase) cases.get(i);
            caseResult.index = testCase.position;
            if (testCase.getPointCount() == 0) {
                caseResult.note = testCase.note;
                caseResult.done = false;
                report.addCase(caseResult);
                continue;
            }
            long[] costs = new long[1];
            long time = System.currentTimeMillis();
            // 10: gesture starts, 11: points added while moving, 12: gesture ends
            session.command(10, null, null);
            // A new GestureData per case, so the command calls never receive the case's own
            // object.
            GestureData points = new GestureData();
            if (options.pointByPoint) {
                GestureData gestureData = testCase.getPoints();
                int lastTime = 0;
                for (int p = 0; p < testCase.getPointCount(); p++) {
                    int x = gestureData.getXs()[p];
                    int y = gestureData.getYs()[p];
                    int pressure = gestureData.getPressures()[p];
                    int t = gestureData.getTimes()[p];
                    points.addPoint(x, y, pressure, t);
                    //每 100ms 动作一次
                    if (t > lastTime + 100) {
                        session.command(11, points, null);
                        lastTime = t;
                    }
                }

            } else {
                points.copyFrom(testCase.getPoints());
            }
            session.command(12, points, null);
            // A result of -1 marks a miss.
            int index = session.getRank(testCase.content, this.options.caseSensitive);
            // Timing stops after the rank lookup, so it covers feeding the path, recognition and
            // the lookup.
            costs[0] = System.currentTimeMillis() - time;
            if (index == -1) {
                logger.log("Result /**没有找到单词**/： 目标单词 ＝" + testCase.content);
                results[0]++;
            } else {
                logger.log("Result /**找到单词**/： 目标单词 ＝" + testCase.content);
                results[index]++;
            }
            caseResult.word = testCase.content;
            caseResult.rank = index;
            caseResult.done = true;
            caseResult.timings = costs;
            report.addCase(caseResult);
        }
        logger.end();
        report.elapsedTime = System.currentTimeMillis() - time1;
        return report;
    }

    private void parseKeyboardLine(int lineNumber, String line) {
        config.applyLine(line);
    }

    /**
     * Only dataName and version are recognised. The key is not trimmed, so a line with a space
     * before '=' is ignored, while the value is trimmed.
     */
    private void parseDataLine(int lineNumber, String line) {
        Log.e("CoolTest", line);
        String[] values = line.split("=");
        Assert.assertTrue(values != null && values.length > 0);
        if (values[0].equalsIgnoreCase("dataName")) {
            dataName = (values.length == 1) ? "" : values[1].trim();
        }
        if (values[0].equalsIgnoreCase("version")) {
            version = (values.length == 1) ? "" : values[1].trim();
        }
    }


    /**
     * Expects the word, a point count, then count x values, count y values, count times, count
     * values of a fourth group and one final number, which is count*4+3 columns. For count=2 that
     * is 11, as in "go,2,10,40,20,20,0,35,1,1,0". A wrong column count returns a case with no
     * points and a note; a non-number anywhere throws and aborts the whole file read.
     */
    private GestureTestCase parseCaseLine(int position, String line) {
        String[] values = line.split(",");
        GestureTestCase testCase = new GestureTestCase();
        // position is the file line number passed in by nameFromFile.
        testCase.position = position;
        if (values.length <= 1) {
            testCase.note = "error cols..";
            return testCase;
        }
        testCase.content = values[0];
        int count = Integer.parseInt(values[1]);
        testCase.allocatePoints(count);
        //检查格式是否正确
        if (values.length != count * 4 + 2 + 1) {
            // The note shows the declared count against the point columns found, for example "col
            // 2: 2 points count: 7/4" when a two-point line is missing one value.
            testCase.note = "col 2: " + count + " points count: " + (values.length - 3) + "/" + 4;
            return testCase;
        }
        int[] xs = new int[count];
        int[] ys = new int[count];
        int[] ts = new int[count];
        int[] gs = new int[count];
        int[] fs = new int[count];
        int position1 = 2;
        for (int i = 0; i < count; i++, position1++) {
            xs[i] = Integer.parseInt(values[position1]);
        }
        for (int i = 0; i < count; i++, position1++) {
            ys[i] = Integer.parseInt(values[position1]);
        }
        for (int i = 0; i < count; i++, position1++) {
            ts[i] = Integer.parseInt(values[position1]);
        }
        // In ITU mode the fourth group is read into gs and every point gets 0 as its third value;
        // otherwise that group supplies the third value.
        if (config.ituSet) {
            for (int i = 0; i < count; i++, position1++) {
                gs[i] = Integer.parseInt(values[position1]);
            }
            Arrays.fill(fs, 0);
        } else {
            for (int i = 0; i < count; i++, position1++) {
                fs[i] = Integer.parseInt(values[position1]);
            }
            Arrays.fill(gs, 0);
        }
        // the last column must still be a number
        Integer.parseInt(values[position1]);
        // Points with a negative x or y are dropped; if all are dropped, the case has no points
        // and is treated as an error.
        for (int i = 0; i < count; i++) {
            if (xs[i] >= 0 && ys[i] >= 0) {
                testCase.addPoint(xs[i], ys[i], fs[i], ts[i]);
            }
        }
        return testCase;
    }

    @Override
    protected void nameFromFile(File sampleFile) {
        Assert.assertTrue(sampleFile != null && sampleFile.exists() && sampleFile.isFile());
        name = sampleFile.getName();
        String[] namePart = name.split("\\.");
        if (namePart.length > 0) name = namePart[0];
        else Assert.assertTrue(false);
        Log.d("CoolTest", "Start analysis test case file:" + name);

        cases = new ArrayList<>();
        config = new KeyboardConfig();

        List<String> errStrs = new ArrayList<>();

        // read file.
        BufferedReader bufferedReader = null;
        try {
            FileInputStream inputStream = new FileInputStream(sampleFile);
            InputStreamReader reader = new InputStreamReader(inputStream, "utf-8");
            bufferedReader = new BufferedReader(reader);
            String lineStr;
            int lineNum = 0;
            // available() gives the byte total for the progress log; lines are counted without
            // their terminators, so the percentage stays a little under 100.
            final int size = inputStream.available();
            int read = 0;
            // Only a section in state 0 receives lines, and each header asserts that its own
            // section is not open yet, then leaves at most one section at 0. Lines before any
            // header go nowhere.
            int parsePart = -1;
            int keyboardPart = -1;
            int dataPart = -1;
            while ((lineStr = bufferedReader.readLine()) != null) {
                lineNum++;
                read += lineStr.getBytes().length;
                Log.d("CoolTest", "load test case " + read * 100 / size + "%");
                if (lineStr.equalsIgnoreCase("[keyboard]")) {
                    Assert.assertTrue(keyboardPart == -1);
                    keyboardPart = 0;
                    if (parsePart == 0) {//cases
                        parsePart = 1;
                    } else {
                        parsePart = -1;
                    }
                    if (dataPart == 0) {//data
                        dataPart = 1;
                    } else {
                        dataPart = -1;
                    }
                    continue;
                }
                if (lineStr.equalsIgnoreCase("[data]")) {
                    Assert.assertTrue(dataPart == -1);
                    dataPart = 0;
                    if (keyboardPart == 0) {
                        keyboardPart = 1;
                    } else {
                        keyboardPart = -1;
                    }
                    if (parsePart == 0) {
                        parsePart = 1;
                    } else {
                        parsePart = -1;
                    }
                    continue;
                }
                if (lineStr.equalsIgnoreCase("[cases]")) {
                    Assert.assertTrue(parsePart == -1);
                    parsePart = 0;
                    if (keyboardPart == 0) {
                        keyboardPart = 1;
                    } else {
                        keyboardPart = -1;
                    }
                    // Data is marked finished whether or not it appeared, so a [data] header after
                    // [cases] fails its assertion.
                    dataPart = 1;
                    continue;
                }
                if (keyboardPart == 0) {
                    parseKeyboardLine(lineNum, lineStr);
                } else if (dataPart == 0) {
                    parseDataLine(lineNum, lineStr);
                } else if (parsePart == 0) {
                    // The file line number becomes the case position. Cases that parsed to no
                    // points are still added, so their failure shows in the report, and their note
                    // is also collected in errStrs.
                    GestureTestCase testCase = parseCaseLine(lineNum, lineStr);
                    if (testCase != null) cases.add(testCase);
                    if (testCase.getPointCount() == 0) {
                        errStrs.add("error(" + testCase.position + "):" + testCase.note);
                    }
                }
            }
        } catch (Exception e) {
            // Any read or parse exception, including a bad number in a case line, lands here, and
            // the assertion failure then leaves the method once finally has closed the reader.
            e.printStackTrace();
            Log.e("CoolTest", e.getMessage());
            Assert.assertTrue(false);
            logger.error("解析滑行用例文件错误：" + e.getMessage());
            return;
        } finally {
            // Closing the BufferedReader also closes the wrapped reader and stream.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
