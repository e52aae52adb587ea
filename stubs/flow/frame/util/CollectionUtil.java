// Stands in for flow.frame.util.CollectionUtil of the maker's flow.frame library, which no registry serves.
package flow.frame.util;

import java.util.Collection;

/** Null-safe sizes and searches, and integers of the local (system property) configuration. */
public final class CollectionUtil {

    private CollectionUtil() {
    }

    public static boolean isEmpty(int[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    /** Index of the first element equal to value, or -1. */
    public static int indexOf(Object[] array, Object value) {
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if (value == null ? array[i] == null : value.equals(array[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** The integer set under the key as a system property, or def when none or not a number. */
    public static int getInt(String key, int def) {
        String value = System.getProperty(key);
        if (value == null) {
            return def;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
