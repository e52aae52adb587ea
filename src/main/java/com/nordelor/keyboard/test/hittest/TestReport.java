/*
 * Collects one CaseResult per tested word and keeps running totals as cases arrive: addCase counts
 * only results marked done, and a counted result is a top hit when its rank is from 0 up to below
 * statisticsCandCount. writeOutput prints the totals with a rank histogram, writeTail lists every
 * result when verbose is set, and writeErrors lists skipped cases and misses. Changing
 * statisticsCandCount after cases are added leaves topHitCount counted with the old value while
 * the histogram and error list use the new one.
 */
package com.nordelor.keyboard.test.hittest;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * The results of one hit test: the rank of each word among the candidates, counted into a
 * top-N hit rate (N = statisticsCandCount) and written out by HitTestRunner.writeResult.
 */
public class TestReport {
    public static class CaseResult {
        public int index;
        /** 1 found after the whole word, 2 found while typing it, 3 found as a prediction. */
        public int matchType;
        public String word = "";
        public String typed = "";
        public String note = "";
        /** Rank among the candidates, from 0; -1 when not found. */
        public int rank = -1;
        public int charsTyped;
        public boolean done;
        public long[] timings;
    }

    public int statisticsCandCount = 5;
    public boolean verbose;
    public boolean completed;
    public long elapsedTime;
    public int totalCount;
    public int topHitCount;
    protected final List<CaseResult> results = new ArrayList<>();

    public void addCase(CaseResult result) {
        results.add(result);
        if (result.done) {
            // Results not marked done are kept for the listings but stay out of totalCount and
            // topHitCount.
            count(result.rank);
        }
    }

    protected void count(int rank) {
        totalCount++;
        if (rank >= 0 && rank < statisticsCandCount) {
            topHitCount++;
        }
    }

    public int getHitRate() {
        // Integer percent rounded down: 7 hits of 9 give 700 / 9 = 77; with no counted cases it
        // answers 0 instead of dividing by zero.
        return totalCount == 0 ? 0 : topHitCount * 100 / totalCount;
    }

    public void writeOutput(Writer writer) throws IOException {
        // One slot per rank 0 to N-1 plus a last slot for every rank of N or more; with N = 5 a
        // rank of 8 lands in ranks[5].
        int[] ranks = new int[statisticsCandCount + 1];
        int missed = 0;
        int skipped = 0;
        long chars = 0;
        for (CaseResult r : results) {
            if (!r.done) {
                skipped++;
                continue;
            }
            // Typed characters are summed over every done case, including the ones not found.
            chars += r.charsTyped;
            if (r.rank < 0) {
                missed++;
            } else {
                ranks[Math.min(r.rank, statisticsCandCount)]++;
            }
        }
        writer.write("cases: " + results.size() + ", tested: " + totalCount + ", skipped: " + skipped + "\n");
        writer.write("top" + statisticsCandCount + ": " + topHitCount + " (" + getHitRate() + "%)\n");
        for (int i = 0; i < statisticsCandCount; i++) {
            writer.write("rank " + i + ": " + ranks[i] + "\n");
        }
        writer.write("rank >= " + statisticsCandCount + ": " + ranks[statisticsCandCount] + "\n");
        writer.write("not found: " + missed + "\n");
        writer.write("chars typed: " + chars + "\n");
        writer.write("time: " + elapsedTime + " ms\n");
    }

    public void writeTail(Writer writer) throws IOException {
        if (!verbose) {
            return;
        }
        writer.write("\n");
        for (CaseResult r : results) {
            writer.write(r.index + "\t" + r.word + "\t" + r.typed + "\t" + r.rank + "\t" + r.matchType + "\n");
        }
    }

    /** The words not found in the top N, one a line. */
    public void writeErrors(Writer writer) throws IOException {
        for (CaseResult r : results) {
            if (!r.done) {
                // A skipped case is listed with its note instead of word, typed text and rank.
                writer.write(r.index + "\t" + r.note + "\n");
            } else if (r.rank < 0 || r.rank >= statisticsCandCount) {
                writer.write(r.index + "\t" + r.word + "\t" + r.typed + "\t" + r.rank + "\n");
            }
        }
    }
}
