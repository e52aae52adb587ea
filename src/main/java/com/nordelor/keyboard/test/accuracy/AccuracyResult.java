/*
 * Collects one WordRecord per tested word and writes the run as a report: a summary of counts, a
 * per-word table when verbose, and an error list. Each valid record's full-pinyin rank is passed
 * to count, while initials hits are counted here.
 */
package com.nordelor.keyboard.test.accuracy;

import com.nordelor.keyboard.test.hittest.TestReport;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Results of the Chinese accuracy run: per word, the rank by full pinyin, by initials and as a
 * prediction of the word before.
 */
public class AccuracyResult extends TestReport {
    public static class WordRecord {
        public int index;
        public String word = "";
        public String pinyin = "";
        public String input = "";
        public String message = "";
        public int rank = -1;
        public int abbrRank = -1;
        public int inputLength;
        /** 1 full pinyin, 2 part of it, 3 prediction, 4 initials. */
        public int hitType;
        public boolean valid;
        public long[] durations;
    }

    private final List<WordRecord> records = new ArrayList<>();
    private int abbrHits;
    private int invalid;

    public void addRecord(WordRecord record) {
        records.add(record);
        // An invalid record is kept for the error list but adds to no hit count.
        if (!record.valid) {
            invalid++;
            return;
        }
        count(record.rank);
        // Ranks start at 0, so with statisticsCandCount 3 ranks 0, 1 and 2 are hits; -1 means not
        // found.
        if (record.abbrRank >= 0 && record.abbrRank < statisticsCandCount) {
            abbrHits++;
        }
    }

    @Override
    public void writeOutput(Writer writer) throws IOException {
        writer.write("words: " + records.size() + ", tested: " + totalCount + ", invalid: " + invalid + "\n");
        writer.write("top" + statisticsCandCount + ": " + topHitCount + " (" + getHitRate() + "%)\n");
        writer.write("initials top" + statisticsCandCount + ": " + abbrHits + "\n");
        writer.write("time: " + elapsedTime + " ms\n");
    }

    @Override
    public void writeTail(Writer writer) throws IOException {
        if (!verbose) {
            return;
        }
        for (WordRecord r : records) {
            writer.write(r.index + "\t" + r.word + "\t" + r.pinyin + "\t" + r.input + "\t" + r.rank + "\t" + r.abbrRank + "\n");
        }
    }

    @Override
    public void writeErrors(Writer writer) throws IOException {
        for (WordRecord r : records) {
            // Invalid words show their message instead of the typed input and rank.
            if (!r.valid) {
                writer.write(r.index + "\t" + r.word + "\t" + r.pinyin + "\t" + r.message + "\n");
            } else if (r.rank < 0 || r.rank >= statisticsCandCount) {
                writer.write(r.index + "\t" + r.word + "\t" + r.input + "\t" + r.rank + "\n");
            }
        }
    }
}
