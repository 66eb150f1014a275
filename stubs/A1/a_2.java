// Stand-in for the Kotlin compiler's string-template helper: prefix, number, suffix joined.
package A1;

public final class a_2 {
    public static String f(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }
}
