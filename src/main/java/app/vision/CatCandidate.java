/*
 * Pairs a detection box with its score as a value object whose equality and hash both use the box
 * and the score.
 */
package app.vision;

import kotlin.jvm.internal.Intrinsics;

import android.graphics.RectF;

public final class CatCandidate {
    public final RectF box;
    public final float score;

    public CatCandidate(RectF box, float score) {
        this.box = box;
        this.score = score;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CatCandidate)) {
            return false;
        }
        CatCandidate cat = (CatCandidate) obj;
        if (!Intrinsics.areEqual(this.box, cat.box)) {
            return false;
        }
        // Float.compare treats two NaN scores as equal and 0.0 as different from -0.0, matching
        // Float.hashCode.
        return Float.compare(this.score, cat.score) == 0;
    }

    @Override
    public final int hashCode() {
        return (this.box.hashCode() * 31) + Float.hashCode(this.score);
    }

    @Override
    public final String toString() {
        return "Cat(box=" + this.box + ", score=" + this.score + ")";
    }
}
