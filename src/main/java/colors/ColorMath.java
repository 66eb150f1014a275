package colors;

public final class ColorMath {
    /**
     * Moves channel away from the luminance lum by amount (1 keeps it), rounded and clamped to
     * 0..255.
     */
    public static int adjust(double lum, double amount, int channel) {
        return (int) Math.max(0, Math.min(255, Math.round(lum + (channel - lum) * amount)));
    }
}
