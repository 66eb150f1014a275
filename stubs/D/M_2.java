// Stand-in for a library wrapper: a kind and the value it wraps.
package D;

public final class M_2 {
    public final int kind;
    public final Object value;

    public M_2(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }
}
