/*
 * Holds the outcome of a shape check as an immutable value: an acceptable flag and five float
 * measurements. Equality compares all six fields in declaration order, hashCode folds the same
 * fields with multiplier 31, and toString prints each by name.
 */
package app.vision;

public final class ShapeCheckResult {
    public final boolean acceptable;
    public final float connectedFraction;
    public final float widthFraction;
    public final float heightFraction;
    public final float coverage;
    public final float holeFraction;

    /**
     * Values are stored as given; nothing here checks their ranges.
     */
    public ShapeCheckResult(boolean acceptable, float connectedFraction, float widthFraction, float heightFraction, float coverage, float holeFraction) {
        this.acceptable = acceptable;
        this.connectedFraction = connectedFraction;
        this.widthFraction = widthFraction;
        this.heightFraction = heightFraction;
        this.coverage = coverage;
        this.holeFraction = holeFraction;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ShapeCheckResult)) {
            return false;
        }
        ShapeCheckResult result = (ShapeCheckResult) obj;
        if (this.acceptable != result.acceptable) {
            return false;
        }
        // Float.compare makes NaN equal NaN and keeps 0.0 apart from -0.0, which agrees with
        // Float.hashCode, so equal results share a hash.
        if (Float.compare(this.connectedFraction, result.connectedFraction) != 0) {
            return false;
        }
        if (Float.compare(this.widthFraction, result.widthFraction) != 0) {
            return false;
        }
        if (Float.compare(this.heightFraction, result.heightFraction) != 0) {
            return false;
        }
        if (Float.compare(this.coverage, result.coverage) != 0) {
            return false;
        }
        return Float.compare(this.holeFraction, result.holeFraction) == 0;
    }

    @Override
    public final int hashCode() {
        // Each step multiplies the running value by 31 and adds the next field's hash; int
        // overflow simply wraps.
        return (((((((((Boolean.hashCode(this.acceptable) * 31) + Float.hashCode(this.connectedFraction)) * 31) + Float.hashCode(this.widthFraction)) * 31) + Float.hashCode(this.heightFraction)) * 31) + Float.hashCode(this.coverage)) * 31) + Float.hashCode(this.holeFraction);
    }

    @Override
    public final String toString() {
        return "Result(acceptable=" + this.acceptable + ", connectedFraction=" + this.connectedFraction + ", widthFraction=" + this.widthFraction + ", heightFraction=" + this.heightFraction + ", coverage=" + this.coverage + ", holeFraction=" + this.holeFraction + ")";
    }
}
