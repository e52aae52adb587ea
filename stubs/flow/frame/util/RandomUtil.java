// Stands in for flow.frame.util.RandomUtil of the maker's flow.frame library, which no registry serves.
package flow.frame.util;

import java.util.Random;

/** Random numbers and shuffles. */
public final class RandomUtil {

    private static final Random RANDOM = new Random();

    private RandomUtil() {
    }

    public static int nextInt(int bound) {
        return RANDOM.nextInt(bound);
    }

    /** Fisher-Yates shuffle in place. */
    public static void shuffle(int[] array) {
        for (int i = array.length - 1; i > 0; i--) {
            int j = RANDOM.nextInt(i + 1);
            int t = array[i];
            array[i] = array[j];
            array[j] = t;
        }
    }
}
