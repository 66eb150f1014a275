package app.vision;

import java.util.Comparator;

import kotlin.Pair;
import kotlin.comparisons.ComparisonsKt;

/**
 * Kind 0 passes obj2's score first, reversing the order compareValues gives. Other kinds compare
 * the first strings of two Pair values.
 */
public final class CandidateComparator implements Comparator {
    public final int kind;

    public CandidateComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                return ComparisonsKt.compareValues(((CatCandidate) obj2).score, ((CatCandidate) obj).score);
            default:
                return ComparisonsKt.compareValues((String) ((Pair) obj).getFirst(), (String) ((Pair) obj2).getFirst());
        }
    }
}
