package matting;

import app.vision.ShapeCheckResult;

public final class Matting {
    private static final int SIZE = 512;

    /**
     * Checks that a 512x512 mask looks like one whole cat in the box (left, top, right, bottom, in
     * mask pixels). A pixel is inside when its value is finite and above 0.5. The largest
     * 8-connected inside component must hold at least 75% of the inside pixels, its bounding box
     * must span 0.5 to 1.2 of the box's width and height, the inside pixels must cover at least 20%
     * of the box, and the holes (outside pixels cut off from the mask's edge) must stay within 10%
     * of the component.
     */
    public static ShapeCheckResult evaluate(float[] mask, float left, float top, float right, float bottom) {
        boolean[] inside = new boolean[SIZE * SIZE];
        int insideCount = 0;
        int insideBox = 0;
        for (int index = 0; index < inside.length; index++) {
            float value = mask[index];
            inside[index] = !Float.isNaN(value) && !Float.isInfinite(value) && value > 0.5f;
            if (inside[index]) {
                insideCount++;
                int x = index % SIZE;
                int y = index / SIZE;
                if (x >= left && x < right && y >= top && y < bottom) {
                    insideBox++;
                }
            }
        }
        // Largest 8-connected component: pixel count, then its bounds.
        boolean[] seen = new boolean[inside.length];
        int[] queue = new int[inside.length];
        int largest = 0;
        int[] bounds = new int[4];
        for (int start = 0; start < inside.length; start++) {
            if (!inside[start] || seen[start]) {
                continue;
            }
            seen[start] = true;
            queue[0] = start;
            int count = 1;
            int[] box = {SIZE, SIZE, -1, -1};
            for (int cursor = 0; cursor < count; cursor++) {
                int x = queue[cursor] % SIZE;
                int y = queue[cursor] / SIZE;
                box[0] = Math.min(box[0], x);
                box[1] = Math.min(box[1], y);
                box[2] = Math.max(box[2], x);
                box[3] = Math.max(box[3], y);
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dx = -1; dx <= 1; dx++) {
                        int nx = x + dx;
                        int ny = y + dy;
                        if (nx >= 0 && nx < SIZE && ny >= 0 && ny < SIZE && inside[ny * SIZE + nx] && !seen[ny * SIZE + nx]) {
                            seen[ny * SIZE + nx] = true;
                            queue[count++] = ny * SIZE + nx;
                        }
                    }
                }
            }
            if (count > largest) {
                largest = count;
                bounds = box;
            }
        }
        // Outside pixels that reach the mask's edge through outside pixels (4-connected); the rest
        // are holes.
        boolean[] open = new boolean[inside.length];
        int count = 0;
        for (int index = 0; index < inside.length; index++) {
            int x = index % SIZE;
            int y = index / SIZE;
            if (!inside[index] && (x == 0 || y == 0 || x == SIZE - 1 || y == SIZE - 1)) {
                open[index] = true;
                queue[count++] = index;
            }
        }
        for (int cursor = 0; cursor < count; cursor++) {
            int current = queue[cursor];
            int x = current % SIZE;
            int[] neighbours = {x > 0 ? current - 1 : -1, x < SIZE - 1 ? current + 1 : -1, current - SIZE, current + SIZE};
            for (int neighbour : neighbours) {
                if (neighbour >= 0 && neighbour < inside.length && !inside[neighbour] && !open[neighbour]) {
                    open[neighbour] = true;
                    queue[count++] = neighbour;
                }
            }
        }
        int holes = inside.length - insideCount - count;
        float connectedFraction = insideCount == 0 ? 0f : largest / (float) insideCount;
        float widthFraction = (bounds[2] - bounds[0] + 1) / (right - left);
        float heightFraction = (bounds[3] - bounds[1] + 1) / (bottom - top);
        float coverage = insideBox / ((right - left) * (bottom - top));
        float holeFraction = largest == 0 ? 0f : holes / (float) largest;
        boolean acceptable = connectedFraction >= 0.75f && widthFraction >= 0.5f && widthFraction <= 1.2f
            && heightFraction >= 0.5f && heightFraction <= 1.2f && coverage >= 0.2f && holeFraction <= 0.1f;
        return new ShapeCheckResult(acceptable, connectedFraction, widthFraction, heightFraction, coverage, holeFraction);
    }
}
