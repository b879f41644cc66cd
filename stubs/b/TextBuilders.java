// Stand-in for the language runtime's StringBuilder factory.
package b;

public final class TextBuilders {
    private TextBuilders() {
    }

    public static StringBuilder of(String start) {
        return new StringBuilder(start);
    }
}
