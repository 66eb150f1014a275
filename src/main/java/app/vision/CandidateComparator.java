package app.vision;

import java.util.Comparator;

/**
 * Kind 0 passes obj2's score first, reversing the order q1.k_2.h gives. Other kinds compare the f
 * strings of two p1.e_2 values.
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
                return q1.k_2.h(((CatCandidate) obj2).score, ((CatCandidate) obj).score);
            default:
                return q1.k_2.h((String) ((p1.e_2) obj).f, (String) ((p1.e_2) obj2).f);
        }
    }
}
