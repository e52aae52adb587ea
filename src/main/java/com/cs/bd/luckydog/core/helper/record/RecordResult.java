package com.cs.bd.luckydog.core.helper.record;

/**
 * The outcome of recording an action: its id, and whether the daily limit is reached.
 */
public class RecordResult {
    private final String id;
    private final boolean reachedLimit;

    public RecordResult(String id, boolean reachedLimit) {
        this.id = id;
        this.reachedLimit = reachedLimit;
    }

    public String getId() {
        return id;
    }

    public boolean reachedLimit() {
        return reachedLimit;
    }
}
