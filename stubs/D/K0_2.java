// Stand-in for a library's shared instance c, whose registry a stores each value under its key.
package D;

import java.util.concurrent.ConcurrentHashMap;

public final class K0_2 {
    public static final K0_2 c = new K0_2();
    public final Registry a = new Registry();

    public static final class Registry extends ConcurrentHashMap<Object, Object> {
        public void c(Object key, Object value) {
            put(key, value);
        }
    }
}
