/*
 * Orders strings lexicographically and puts null first. ApiClient uses it to sort signing keys.
 * Non-String arguments throw ClassCastException.
 */
package app.api;

import java.util.Comparator;

public final class KeyComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T a, T b) {
        String first = (String) a;
        String second = (String) b;
        // The identity check also covers two nulls, returning 0.
        if (first == second) {
            return 0;
        }
        if (first == null) {
            return -1;
        }
        if (second == null) {
            return 1;
        }
        return first.compareTo(second);
    }
}
