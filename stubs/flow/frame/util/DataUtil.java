// Stands in for flow.frame.util.DataUtil of the maker's flow.frame library, which no registry serves.
package flow.frame.util;

import java.util.List;

/** Null-safe first element and number parsing. */
public final class DataUtil {

    private DataUtil() {
    }

    public static <T> T first(List<T> list) {
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /** The string as an int (a decimal part is dropped), or 0 when it is not a number. */
    public static int toInt(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(value.trim());
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }
}
