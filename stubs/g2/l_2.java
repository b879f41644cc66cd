// Stand-in for the language runtime's contains() with its default-argument mask.
package g2;

import java.util.Locale;

public final class l_2 {
    private l_2() {
    }

    public static boolean S(String text, String other, boolean ignoreCase, int mask) {
        if (ignoreCase) {
            return text.toLowerCase(Locale.ROOT).contains(other.toLowerCase(Locale.ROOT));
        }
        return text.contains(other);
    }
}
