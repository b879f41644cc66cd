// Stand-in for the language runtime's random-in-range helper.
package c1;

import e2.IntInterval;

import java.util.Random;

public final class RandomUtils {
    private RandomUtils() {
    }

    // a number in the interval, both ends included
    public static int nextInRange(Random random, IntInterval range) {
        if (range.first > range.last) {
            throw new IllegalArgumentException("Cannot get random in empty range: " + range);
        }
        return (int) (range.first + (long) (random.nextDouble() * ((long) range.last - range.first + 1)));
    }
}
