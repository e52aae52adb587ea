/*
 * Turns a text file into a list of word samples, then replays each word through a recognizer
 * session to measure how early it reaches the candidate list. useFile must run before
 * createRunner, which asserts that words were parsed. For each word the runner first checks the
 * prediction list left by the previous word, then feeds the word's lowercased characters as keys
 * and asks for the word's rank. It records the rank, characters typed, per-query timings and a
 * match type in a TestReport. A found word longer than one character is committed, and the list
 * this returns becomes the context for the next word.
 */
package com.nordelor.keyboard.test.latin.hittest;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;

import com.nordelor.keyboard.input.text.KeyInfo;
import com.nordelor.keyboard.test.hittest.Dictionary2;
import com.nordelor.keyboard.test.hittest.FileUtils;
import com.nordelor.keyboard.test.hittest.HitTestCore;
import com.nordelor.keyboard.test.hittest.KeyboardSession;
import com.nordelor.keyboard.test.hittest.Logger;
import com.nordelor.keyboard.test.hittest.TestReport;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import junit.framework.Assert;

public class HitTestCase extends HitTestCore
{
    /**
     * Name of the parsed test file, used in the test name.
     */
    String sourceName = "";
    public HitTestCase(Logger l)
    {
        super(l);
    }

    @Override
    public boolean initialize(Context c, String langL, Options options, String file)
    {
        // Keeps the base result but refuses a session whose language is "zh", logging an error.
        boolean result =  super.initialize(c, langL, options, file);
        if( result && "zh".equals(this.language)){
            logger.error("error: 测试语言和当前键盘语言不符");
            return false;
        }

        return result;
    }

    @Override
    public String getTestName()
    {
        // Built on the first call and cached, so the hour stamp reflects that first call.
        if(name == null){
            String curTime = DateFormat.format("yyyy-MM-dd-HH",
                    System.currentTimeMillis()).toString();
            name = String.format("HitTest_%s_%s_%s_%s",
                    language, sourceName, fileName,curTime);
        }
        return name;
    }

    @Override
    public void useFile(File file)
    {
        super.useFile(file);
        sourceName = file.getName();
        logger.log("解析测试用例文件:" + file.getAbsolutePath());
        String graph = FileUtils.readText(file.getAbsolutePath());
        // Any cases from an earlier file are replaced.
        cases = new ArrayList<Sample>();

        // Characters that end a word. Digits and line breaks count as separators too, so abc12def
        // yields two samples, abc and def. The apostrophe and hyphen-minus are not listed, so they
        // stay inside words.
        Character sep[] = new Character[]{',','.',';',':','!','?','+',' ','—'
                , '"','”','“','*','«','»','(',')','–','$', '/', '<',
                '>','[',']','¿','%','…','[',']','|','&','\r', '\n',
                '0','1','2','3','4','5','6','7','8','9','،','؛','؟','۔'};

        HashSet<Character> sepSet = new HashSet<Character>();

        for (Character c : sep)
            sepSet.add(c);

        StringBuffer sb = new StringBuffer();
        // The end of the text ends the last word too.
        for(int i =0, len = graph.length(); i <= len; i++){
            char c = i < len ? graph.charAt(i) : '\n';
            if(sepSet.contains(c)){
                if(sb.length() > 0){
                    String t = sb.toString();
                    // Only one trailing apostrophe is removed, so dogs' becomes dogs; a token made
                    // of a lone apostrophe becomes empty and is dropped.
                    if(t.charAt(t.length()-1) == '\'')
                        t = t.substring(0, t.length() - 1);
                    if(t.length() > 0)
                        cases.add(new Sample(t));
                    sb.delete(0, sb.length());
                }
            }else{
                sb.append(c);
            }
        }

    }

    @Override
    public TestReport createRunner()
    {
        // Fails the test when useFile has not run or found no words.
        Assert.assertNotNull(cases);
        Assert.assertFalse(this.cases == null || this.cases.size() == 0);

        KeyboardSession session = KeyboardSession.getInstance();
        Dictionary2.RecognizerSession recognizer = engine.createSession();

        TestReport report = new TestReport();
        report.statisticsCandCount = options.statisticsCandCount;
        report.verbose = false;
        long startTime = System.currentTimeMillis();
        logger.begin();
        // One Sample is reused for every word via reset. A clone is kept as last so that the
        // context check can tell whether a previous word exists.
        Sample s = new Sample();
        int wordCount = cases.size();
        Sample last = null;
        Dictionary2.CandidateList lastRes = null;
        for(int index = 0; !this.cancelled && index < wordCount; index ++){
            // The percentage uses integer math, e.g. index 5 of 20 words logs 25%.
            Log.d("CoolTest", "测试单词:" + (index * 100 / wordCount)+"%");
            logger.progress(index, wordCount);

            s.reset();
            Sample src = cases.get(index);
            src.reading = src.content.toLowerCase();
            s.content = src.content;
            // timings[0] holds the context lookup time and timings[i+1] the query after character
            // i; the length leaves one spare slot.
            long[] timings = new long[s.content.length()+2];
            TestReport.CaseResult resultObject = new TestReport.CaseResult();
            resultObject.index = index;
            timings[0] = 0;
            int charTyped = 0;
            int res = -1;

            typing:
            {
                // Applies only with context sensitivity and a list from the previous word. A rank
                // within statisticsCandCount skips typing for this word.
                if(options.contextSensitive && last != null && lastRes != null){
                    long t = System.currentTimeMillis();
                    res = lastRes.rankOf(s.content, options.caseSensitive);
                    timings[0] = System.currentTimeMillis() - t;
                    if(res != -1 && res <= options.statisticsCandCount){
                        // already offered as a prediction after the previous word, nothing is typed
                        resultObject.matchType = 3;
                        break typing;
                    }
                }
                // Falling through discards the context lookup time, and command 5 resets the
                // recognizer before typing starts.
                timings[0] = 0;
                s.reading = "";
                recognizer.command(5, null, null);   //重置fa

                for(int i =0; i < src.reading.length(); i ++){
                    charTyped ++;

                    char cc = src.reading.charAt(i);
                    KeyInfo k = session.getKey(cc);
                    // Characters without a key are mapped with getKeyAny unless originalCharInput
                    // is set. Characters still unmapped are skipped but still counted in
                    // charTyped; with originalCharInput they are fed as they are.
                    if(k == null && !options.originalCharInput)
                        k = session.getKeyAny(cc);

                    if(k == null){
                        if(!options.originalCharInput)
                            continue;
                    }else{
                        cc = k.keyChar;
                    }
                    s.reading += cc;
                    // Outside verbatim mode every character is fed but the recognizer is ranked
                    // only once, on the last character. Verbatim mode queries after every character.
                    if (!options.verbatim && charTyped != src.reading.length())
                        recognizer.command(1, cc, null);
                    if (options.verbatim ||
                            (charTyped == src.reading.length())){
                        long t2 = System.currentTimeMillis();
                        recognizer.command(1, cc, null);
                        // The rank is -1 when the word is absent. In verbatim mode a hit before
                        // the last character gives matchType 2, and any other hit gives 1. The
                        // loop stops early once the rank is within statisticsCandCount, so
                        // charTyped counts only the characters up to that point.
                        res = recognizer.getRank(s.content, options.caseSensitive);
                        timings[i+1] = System.currentTimeMillis() - t2;
                        if(res != -1){
                            if(options.verbatim && i < src.reading.length()-1)
                                resultObject.matchType = 2;
                            else
                                resultObject.matchType = 1;

                            if(res <= options.statisticsCandCount)
                                break;
                        }
                    }
                }
            }
            // Commits the found candidate with command 3 when selectCand is on, otherwise with
            // command 9 for context sensitivity. The returned list is the context for the next
            // word; single-character words and misses leave lastRes from an earlier word.
            if(res != -1 && src.reading.length() != 1){
                if(this.options.selectCand){
                    lastRes = recognizer.command(3, res, null);
                }else if(this.options.contextSensitive){
                    lastRes = recognizer.command(9, res, null);
                }
            }

            last = (Sample)s.clone();
            resultObject.word = src.content;
            resultObject.rank = res;
            resultObject.charsTyped = charTyped;
            resultObject.done = true;
            resultObject.timings = timings;
            // This is the key sequence actually fed, which can differ from the word after key
            // mapping or skipped characters. It is empty when the word was matched from context.
            resultObject.typed = s.reading;
            report.addCase(resultObject);
        }

        logger.end();
        report.elapsedTime = System.currentTimeMillis() - startTime;
        return report;
    }


}
