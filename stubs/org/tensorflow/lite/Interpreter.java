// Stand-in for the TFLite interpreter, whose runtime is native Android code. The model file names
// its op in one word, and the op is computed here from the input:
// "detect": [1,320,320,3] uint8 in; [1,10,4] box encodings and [1,10,90] class scores out. The
// foreground is every pixel that differs from pixel (0,0) by more than 48 in a channel; each of its
// 8-connected components of 64 or more pixels, largest first and at most 10, gives a box encoded
// against the anchor (0.5, 0.5, 1, 1) and a score (its pixels over its box's pixels) in column 16.
// "segment": [1,512,512,4] float32 in (RGB 0..1 and a prompt channel); [1,512,512,1] out: 1 for the
// pixels 4-connected to the prompt pixel whose RGB each lie within 0.2 of the prompt's, else 0.
package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

public final class Interpreter implements AutoCloseable {
    private static final int SIZE = 320;
    private static final int MASK = 512;
    private final boolean detector;
    private final Tensor input;
    private final Tensor[] outputs;

    public Interpreter(ByteBuffer model, Options options) {
        byte[] bytes = new byte[model.remaining()];
        model.duplicate().get(bytes);
        String op = new String(bytes, StandardCharsets.UTF_8).trim();
        detector = op.equals("detect");
        if (detector) {
            input = new Tensor(DataType.UINT8, new int[] {1, SIZE, SIZE, 3}, 1f / 128f, 128);
            outputs = new Tensor[] {new Tensor(DataType.FLOAT32, new int[] {1, 10, 4}, 0f, 0), new Tensor(DataType.FLOAT32, new int[] {1, 10, 90}, 0f, 0)};
        } else if (op.equals("segment")) {
            input = new Tensor(DataType.FLOAT32, new int[] {1, MASK, MASK, 4}, 0f, 0);
            outputs = new Tensor[] {new Tensor(DataType.FLOAT32, new int[] {1, MASK, MASK, 1}, 0f, 0)};
        } else {
            throw new IllegalArgumentException("Unknown model op: " + op);
        }
    }

    public Tensor getInputTensor(int index) {
        return input;
    }

    public int getOutputTensorCount() {
        return outputs.length;
    }

    public Tensor getOutputTensor(int index) {
        return outputs[index];
    }

    public void runForMultipleInputsOutputs(Object[] inputs, Map<Integer, ?> outputs) {
        ByteBuffer in = (ByteBuffer) inputs[0];
        if (detector) {
            detect(in, (ByteBuffer) outputs.get(0), (ByteBuffer) outputs.get(1));
        } else {
            segment(in, (ByteBuffer) outputs.get(0));
        }
    }

    private static void detect(ByteBuffer in, ByteBuffer boxes, ByteBuffer scores) {
        boolean[] foreground = new boolean[SIZE * SIZE];
        for (int index = 0; index < foreground.length; index++) {
            for (int channel = 0; channel < 3; channel++) {
                int difference = (in.get(index * 3 + channel) & 255) - (in.get(channel) & 255);
                foreground[index] |= Math.abs(difference) > 48;
            }
        }
        // Each component: pixel count, left, top, right, bottom (inclusive).
        ArrayList<int[]> components = new ArrayList<>();
        int[] queue = new int[foreground.length];
        for (int start = 0; start < foreground.length; start++) {
            if (!foreground[start]) {
                continue;
            }
            foreground[start] = false;
            queue[0] = start;
            int count = 1;
            int[] component = {0, SIZE, SIZE, -1, -1};
            for (int cursor = 0; cursor < count; cursor++) {
                int x = queue[cursor] % SIZE;
                int y = queue[cursor] / SIZE;
                component[0]++;
                component[1] = Math.min(component[1], x);
                component[2] = Math.min(component[2], y);
                component[3] = Math.max(component[3], x);
                component[4] = Math.max(component[4], y);
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dx = -1; dx <= 1; dx++) {
                        int nx = x + dx;
                        int ny = y + dy;
                        if (nx >= 0 && nx < SIZE && ny >= 0 && ny < SIZE && foreground[ny * SIZE + nx]) {
                            foreground[ny * SIZE + nx] = false;
                            queue[count++] = ny * SIZE + nx;
                        }
                    }
                }
            }
            if (component[0] >= 64) {
                components.add(component);
            }
        }
        components.sort((first, second) -> Integer.compare(second[0], first[0]));
        for (int row = 0; row < Math.min(10, components.size()); row++) {
            int[] component = components.get(row);
            float width = (component[3] - component[1] + 1f) / SIZE;
            float height = (component[4] - component[2] + 1f) / SIZE;
            float centerX = component[1] / (float) SIZE + width / 2;
            float centerY = component[2] / (float) SIZE + height / 2;
            boxes.putFloat(row * 16, (centerY - 0.5f) * 10f);
            boxes.putFloat(row * 16 + 4, (centerX - 0.5f) * 10f);
            boxes.putFloat(row * 16 + 8, (float) Math.log(height) * 5f);
            boxes.putFloat(row * 16 + 12, (float) Math.log(width) * 5f);
            scores.putFloat((row * 90 + 16) * 4, component[0] / (width * height * SIZE * SIZE));
        }
    }

    private static void segment(ByteBuffer in, ByteBuffer out) {
        int prompt = -1;
        for (int index = 0; index < MASK * MASK && prompt < 0; index++) {
            if (in.getFloat((index * 4 + 3) * 4) > 0.5f) {
                prompt = index;
            }
        }
        if (prompt < 0) {
            return;
        }
        boolean[] reached = new boolean[MASK * MASK];
        int[] queue = new int[MASK * MASK];
        int count = 0;
        queue[count++] = prompt;
        reached[prompt] = true;
        for (int cursor = 0; cursor < count; cursor++) {
            int current = queue[cursor];
            out.putFloat(current * 4, 1f);
            int x = current % MASK;
            int y = current / MASK;
            int[] neighbours = {x > 0 ? current - 1 : -1, x < MASK - 1 ? current + 1 : -1,
                y > 0 ? current - MASK : -1, y < MASK - 1 ? current + MASK : -1};
            for (int neighbour : neighbours) {
                if (neighbour >= 0 && !reached[neighbour] && close(in, neighbour, prompt)) {
                    reached[neighbour] = true;
                    queue[count++] = neighbour;
                }
            }
        }
    }

    private static boolean close(ByteBuffer in, int pixel, int prompt) {
        for (int channel = 0; channel < 3; channel++) {
            if (Math.abs(in.getFloat((pixel * 4 + channel) * 4) - in.getFloat((prompt * 4 + channel) * 4)) > 0.2f) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void close() {
    }

    /** Kept but not used: the ops here run on one thread, without NNAPI. */
    public static final class Options {
        public Options setUseNNAPI(boolean useNNAPI) {
            return this;
        }

        public Options setNumThreads(int numThreads) {
            return this;
        }
    }
}
