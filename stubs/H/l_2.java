// Stand-in for a library helper: g gives the one shared registry key.
package H;

public final class l_2 {
    private static final d_2 KEY = new d_2();

    public static d_2 g() {
        return KEY;
    }
}
