// Stand-in for the language runtime's string concatenation helper.
package o;

public final class b_2 {
    private b_2() {
    }

    public static String a(String first, String second, String third) {
        return first + second + third;
    }
}
