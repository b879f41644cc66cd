// Stand-in for the language runtime's empty set.
package x1;

import java.util.Collections;
import java.util.Set;

public final class EmptySets {
    public static final Set<String> INSTANCE = Collections.emptySet();

    private EmptySets() {
    }
}
