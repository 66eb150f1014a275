package refs;

/**
 * A running total of blend weights.
 */
public final class WeightSum {
    public float total;
}
