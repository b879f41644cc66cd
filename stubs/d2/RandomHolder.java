// Stand-in for the language runtime's default random source.
package d2;

import java.util.Random;

public final class RandomHolder {
    public static final SharedRandom sharedRandom = new SharedRandom();

    private RandomHolder() {
    }

    public static final class SharedRandom extends Random {
    }
}
