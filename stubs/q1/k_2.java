// Stand-in for Kotlin's compareValues (nulls first), handing on to kotlin-stdlib.
package q1;

import kotlin.comparisons.ComparisonsKt;

public final class k_2 {
    public static int h(Comparable first, Comparable second) {
        return ComparisonsKt.compareValues(first, second);
    }
}
