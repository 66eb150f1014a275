// Stand-in for a library action known only by its kind.
package K;

public final class b {
    public final int kind;

    public b(int kind) {
        this.kind = kind;
    }
}
