package com.nordelor.keyboard.netprofit.signin;

import java.util.ArrayList;
import java.util.List;

/**
 * The sign-in records of the current 7-day cycle (one per signed day, in order) and the count of
 * days signed in a row; kept by {@link SignInManager}.
 */
public class SignInList {

    private List<Record> records = new ArrayList<>();
    private int signDays;

    public List<Record> getRecords() {
        return records;
    }

    public int getSignDays() {
        return signDays;
    }

    public void setSignDays(int signDays) {
        this.signDays = signDays;
    }

    /**
     * One day of the cycle: its base reward and, once claimed, the doubled and the seventh-day
     * extra reward (0 while not claimed).
     */
    public static class Record {
        private int day;
        private int reward;
        private int doubleReward;
        private int extraReward;
        private boolean signed;
        private long signTime;

        public Record(int day, int reward, int doubleReward, int extraReward, boolean signed, long signTime) {
            this.day = day;
            this.reward = reward;
            this.doubleReward = doubleReward;
            this.extraReward = extraReward;
            this.signed = signed;
            this.signTime = signTime;
        }

        public int getDay() {
            return day;
        }

        public int getReward() {
            return reward;
        }

        public int getDoubleReward() {
            return doubleReward;
        }

        public void setDoubleReward(int doubleReward) {
            this.doubleReward = doubleReward;
        }

        public int getExtraReward() {
            return extraReward;
        }

        public void setExtraReward(int extraReward) {
            this.extraReward = extraReward;
        }

        public boolean isSigned() {
            return signed;
        }

        public long getSignTime() {
            return signTime;
        }
    }
}
