package com.cs.bd.luckydog.core.helper;

import android.content.Context;

import com.cs.bd.luckydog.core.http.bean.AwardResponse;

/**
 * The SDK's cached draw data, changed through a revise that is applied on commit.
 */
public class DataHelper {
    private static volatile DataHelper sInstance;
    private final Context context;
    private final DataRevise revise = new DataRevise();

    private DataHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static DataHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DataHelper.class) {
                if (sInstance == null) {
                    sInstance = new DataHelper(context);
                }
            }
        }
        return sInstance;
    }

    public DataRevise getDataRevise() {
        return revise;
    }

    /** A pending change of the current draw (null: the draw is used up). */
    public class DataRevise {
        private AwardResponse pending;

        public void update(AwardResponse response) {
            pending = response;
        }

        public void commit() {
            CacheHelper.get(context).getSlotCache().setCurrent(pending);
            pending = null;
        }
    }
}
