package com.cs.bd.luckydog.core.http.bean;

import java.util.Collection;

/**
 * Applies the server timestamp of a response to the beans parsed from its data.
 */
public final class TimestampHelper {
    private TimestampHelper() {
    }

    public static void apply(Object beans, long timestamp) {
        if (beans instanceof Timestamped) {
            ((Timestamped) beans).setTimeMillis(timestamp);
        } else if (beans instanceof Collection) {
            for (Object o : (Collection<?>) beans) {
                apply(o, timestamp);
            }
        }
    }
}
