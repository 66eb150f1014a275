// Stand-in for library helpers: c copies a stream (kotlin-stdlib's copyTo), g gives the one shared
// registry key.
package H;

import java.io.InputStream;
import java.io.OutputStream;

public final class l_2 {
    private static final d_2 KEY = new d_2();

    public static long c(InputStream input, OutputStream output) {
        return kotlin.io.ByteStreamsKt.copyTo(input, output, 8192);
    }

    public static d_2 g() {
        return KEY;
    }
}
