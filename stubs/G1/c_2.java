// Stand-in for Kotlin's IntProgression: g is the last element, as kotlin-stdlib computes it.
package G1;

import kotlin.ranges.IntProgression;

public final class c_2 {
    public final int g;

    public c_2(int first, int last, int step) {
        this.g = IntProgression.Companion.fromClosedRange(first, last, step).getLast();
    }
}
