package filters;

import refs.WeightSum;

public final class ImageFilters {
    /**
     * Box blur: each value becomes the mean over the (2 radius + 1) square window's pixels that lie
     * in the image. The window is a rectangle after clipping, so rows then columns give that mean.
     */
    public static float[] blur(float[] values, int width, int height, int radius) {
        float[] rows = new float[values.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int from = Math.max(0, x - radius);
                int to = Math.min(width - 1, x + radius);
                float sum = 0f;
                for (int i = from; i <= to; i++) {
                    sum += values[y * width + i];
                }
                rows[y * width + x] = sum / (to - from + 1);
            }
        }
        float[] result = new float[values.length];
        for (int y = 0; y < height; y++) {
            int from = Math.max(0, y - radius);
            int to = Math.min(height - 1, y + radius);
            for (int x = 0; x < width; x++) {
                float sum = 0f;
                for (int i = from; i <= to; i++) {
                    sum += rows[i * width + x];
                }
                result[y * width + x] = sum / (to - from + 1);
            }
        }
        return result;
    }

    /**
     * Mixes the channel at shift of original with the weighted mean sum / weightSum.total by amount,
     * rounded and clamped to 0..255. With no weight the channel is kept.
     */
    public static int blendChannel(int original, float amount, WeightSum weightSum, int shift, float sum) {
        int channel = (original >> shift) & 255;
        if (weightSum.total <= 0f) {
            return channel;
        }
        return Math.max(0, Math.min(255, Math.round(channel * (1 - amount) + sum / weightSum.total * amount)));
    }
}
