// Stand-in for Kotlin's Pair: f is the first value, g the second.
package p1;

public final class e_2 {
    public final Object f;
    public final Object g;

    public e_2(Object first, Object second) {
        this.f = first;
        this.g = second;
    }
}
