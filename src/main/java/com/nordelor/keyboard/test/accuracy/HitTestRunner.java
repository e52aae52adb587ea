/*
 * Measures how well the Chinese input engine ranks a target word for its pinyin reading.
 * nameFromFile reads samples from a tab-separated file into cases. createRunner then feeds each
 * sample to one recognizer session in up to three ways: candidates predicted from the previous
 * word, abbreviated input of syllable initials, and either the full reading at once or key-by-key
 * typing. Each sample becomes a WordRecord in an AccuracyResult with its final rank, typed length,
 * per-step times and hit type. Samples run in file order because the previous word's candidates
 * carry over to the next one.
 */
package com.nordelor.keyboard.test.accuracy;

import android.content.Context;
import android.util.Log;

import com.nordelor.keyboard.input.text.KeyInfo;
import com.nordelor.keyboard.test.hittest.Dictionary2;
import com.nordelor.keyboard.test.hittest.HitTestCore;
import com.nordelor.keyboard.test.hittest.Logger;
import com.nordelor.keyboard.test.hittest.TestReport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import junit.framework.Assert;

public class HitTestRunner extends HitTestCore {

    public HitTestRunner(Logger logger) {
        super(logger);
    }

    @Override
    public String getTestName() {
        if (name == null) {
            name = "HitTest_" + language + (options.itu ? "_itu" : "");
        }
        return name;
    }

    @Override
    public boolean initialize(Context context, String language, Options options, String dataParam) {
        boolean result = super.initialize(context, language, options, dataParam);
        // Fails with a logged error whenever the keyboard language is not zh, even if base
        // initialization succeeded.
        if (result && !"zh".equals(this.language)) {
            logger.log("error: 测试语言和当前键盘语言不符");
            result = false;
        }
        return result;
    }

    @Override
    protected void nameFromFile(File file) {
        BufferedReader reader = null;

        Assert.assertTrue(file.getAbsolutePath() + "文件不存在，或者不是文件..", file != null && file.exists() && file.isFile());
        logger.log("解析测试用例文件：" + file.getAbsolutePath());

        // Replaces any earlier cases. Each line's first two tab-separated columns, trimmed, make
        // one sample, and extra columns are ignored. Lines with fewer than two columns are logged
        // by their 1-based row and skipped.
        cases = new ArrayList<Sample>();
        int row = 0;
        try {
            reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(file)));
            String input;
            while ((input = reader.readLine()) != null) {
                row++;
                String[] cols = input.split("	");
                if (cols.length < 2) {
                    Log.e("CoolTest", "line:" + row + " error. line col:" + cols.length);
                    continue;
                }

                Sample sample = new Sample(cols[0].trim(), cols[1].trim());
                cases.add(sample);
            }
        } catch (IOException e) {
            // A read error stops parsing but keeps the samples read so far.
            e.printStackTrace();
            logger.error(e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    logger.error(e.getMessage());
                }
            }
        }
    }

    /**
     * Maps each character to the keyChar of its key, using getKeyAny when ready is set. Characters
     * without a key add nothing, so the result can be shorter than the input.
     */
    private String convertToKeyChars(String input) {
        String ret = "";
        for (int i = 0; i < input.length(); i++) {
            KeyInfo key;
            key = session.getKey(input.charAt(i));
            if (ready) {
                key = session.getKeyAny(input.charAt(i));
            }
            ret += key == null ? "" : key.keyChar;
        }

        return ret;
    }

    @Override
    public TestReport createRunner() {
        // cases must be loaded and non-empty before running.
        Assert.assertNotNull(cases);
        Assert.assertFalse(cases == null || cases.size() == 0);

        AccuracyResult report = new AccuracyResult();
        report.statisticsCandCount = options.statisticsCandCount;
        report.verbose = false;

        Dictionary2.RecognizerSession recognizer;
        Dictionary2.CandidateList accurWord = null;
        Sample prevWord = null;

        long start = System.currentTimeMillis();
        long end;

        recognizer = engine.createSession();

        logger.begin();
        int count = cases.size();
        for (int index = 0; index < count; index++) {
            // Logs the percent done and the share of top hits so far. For example, at sample 30 of
            // 40 with 24 top hits out of 30 counted, it logs 75% and 80%.
            Log.d("CoolTest", "测试单词:" + (index * 100 / cases.size()) + "% 前5比例：" + (report.totalCount > 0 ? report.topHitCount * 100 / report.totalCount : 0) + "%");
            logger.progress(index, count);
            Sample info = cases.get(index);

            Sample temp = new Sample(info.content);
            String input = info.reading;
            String target = info.content;
            AccuracyResult.WordRecord record = new AccuracyResult.WordRecord();
            record.index = index;
            record.pinyin = input;
            // Slot 0 holds the predicted-candidate lookup time and slot i the time after the i-th
            // key, so the array has one more slot than the reading has characters.
            long[] duration = new long[input.length() + 1];

            String[] parts = input.split(" ");

            // The reading's space-separated syllables must match the target's character count; for
            // example, "ni hao" needs a two-character word. Otherwise the sample is stored as
            // invalid with rank -1 and does not become the previous word.
            if (parts.length != info.content.length()) {
                record.word = info.content;
                record.rank = -1;
                record.inputLength = -1;
                record.valid = false;
                record.durations = duration;
                record.input = input;
                record.message = "汉字和拼音个数不同";
                report.addRecord(record);
                continue;
            }

            recognizer.command(5, null, null);
            duration[0] = 0;

            int k;
            int len = 0;
            long spend;
            boolean associated = false;
            // try the candidates predicted from the previous word first
            if (options.contextSensitive && prevWord != null && accurWord != null) {
                spend = System.currentTimeMillis();
                k = accurWord.rankOf(temp.content, options.caseSensitive);
                duration[0] = System.currentTimeMillis() - spend;
                // A prediction hit counts only within statisticsCandCount. Otherwise k keeps that
                // rank and the normal input modes run and overwrite it.
                if (k != -1 && k <= options.statisticsCandCount) {
                    logger.log("Result 目标单词:" + info.content + " (联想) prevWord:" + prevWord.content + " index:" + k + " ok..");
                    record.hitType = 3;
                    associated = true;
                }
            } else {
                k = -1;
            }
            if (!associated) {
                duration[0] = 0;
                // Abbreviation is tried only for multi-character targets; for example, "ni hao"
                // sends the keys for "n" and "h". Its rank is kept separately in abbrRank because
                // the following mode normally overwrites k.
                if (target.length() > 1) {
                    // abbreviated input: first letter of every syllable
                    for (int i = 0; i < parts.length; i++) {
                        temp.reading += convertToKeyChars(new String(parts[i].toCharArray(), 0, 1));
                    }
                    temp.reading.length();

                    spend = System.currentTimeMillis();
                    recognizer.command(0, temp.reading, null);
                    k = recognizer.getRank(temp.content, options.caseSensitive);
                    duration[1] = System.currentTimeMillis() - spend;
                    record.abbrRank = k;
                    if (k != -1) {
                        logger.log("Result 目标单词:" + info.content + " (简拼)input:" + temp.reading + " index:" + k + " ok..");
                        // hitType 4 survives only if the following mode misses, since a later hit
                        // overwrites it.
                        record.hitType = 4;
                    } else {
                        logger.log("Result 目标单词:" + info.content + " (简拼)input:" + temp.reading + " error..");
                    }
                }
                duration[0] = 0;
                // Without verbatim, the whole reading minus spaces is sent in one command, and len
                // is the number of key characters sent.
                if (!options.verbatim) {
                    // full input at once
                    temp.reading = convertToKeyChars(input.replace(" ", ""));
                    len = temp.reading.length();
                    spend = System.currentTimeMillis();
                    recognizer.command(0, temp.reading, null);
                    k = recognizer.getRank(temp.content, options.caseSensitive);
                    duration[1] = System.currentTimeMillis() - spend;
                    if (k != -1) {
                        logger.log("Result 目标单词:" + info.content + " (全拼) input:" + temp.reading + " index:" + k + " ok..");
                        record.hitType = 1;
                    } else {
                        logger.log("Result 目标单词:" + info.content + " (全拼) input:" + temp.reading + " error..");
                    }
                }
                // 逐键输入，准确识别
                else {
                    String fullInput = input.replace(" ", "");
                    temp.reading = "";
                    int i = 0;
                    len = 0;
                    // Types one key at a time on top of the earlier keys and stops once the target
                    // ranks within statisticsCandCount. hitType 2 means the word was found before
                    // the last key, and 1 means it was found only at full length. For example,
                    // with five keys and a rank-2 hit after three, len is 3 and typing ends there.
                    while (i < fullInput.length()) {
                        len++;
                        fullInput.charAt(i);
                        temp.reading += convertToKeyChars(new String(fullInput.toCharArray(), i, 1));

                        spend = System.currentTimeMillis();
                        recognizer.command(0, temp.reading, null);
                        k = recognizer.getRank(temp.content, options.caseSensitive);
                        i++;
                        // i has already been advanced, so the first key's time lands in slot 1.
                        duration[i] = System.currentTimeMillis() - spend;
                        if (k == -1) {
                            logger.log("Result 目标单词:" + info.content + " input:" + temp.reading + " error..");
                        } else {
                            if (len < fullInput.length()) {
                                record.hitType = 2;
                            } else {
                                record.hitType = 1;
                            }
                            logger.log("Result 目标单词:" + info.content + " input:" + temp.reading + " index:" + k + " ok..");
                            if (k <= options.statisticsCandCount) {
                                break;
                            }
                        }
                    }
                }
            }

            // The candidate list for the reached rank feeds the next sample's prediction. When k
            // is -1, the list from the last sample that was found is kept.
            if (k != -1 && (options.selectCand || options.contextSensitive)) {
                accurWord = recognizer.command(3, Integer.valueOf(k), null);
            }
            prevWord = (Sample) info.clone();
            record.word = info.content;
            record.rank = k;
            record.inputLength = len;
            record.valid = true;
            record.durations = duration;
            record.input = temp.reading;
            report.addRecord(record);
        }
        logger.end();

        end = System.currentTimeMillis();
        // Covers session creation and every sample, including logging.
        report.elapsedTime = (end - start);

        return report;
    }

    @Override
    public void cancel() {
    }

}
