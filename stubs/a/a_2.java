// Stand-in for Kotlin's Closeable.use clean-up: closes, keeping the first failure (kotlin-stdlib).
package a;

import java.io.Closeable;

public final class a_2 {
    public static void d(Closeable closeable, Throwable cause) {
        kotlin.io.CloseableKt.closeFinally(closeable, cause);
    }
}
