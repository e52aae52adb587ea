// Stand-in for the maker's flow.frame library (not served by any registry): data helpers.
package flow.frame.util;

import java.util.List;

public final class DataUtil {
    private DataUtil() {
    }

    public static <T> T first(List<T> list) {
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    public static int toInt(String s) {
        try {
            return s == null ? 0 : (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
