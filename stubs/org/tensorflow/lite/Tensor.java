// Stand-in for TFLite's tensor description: a() type code (1 float32, 3 uint8), b() byte count,
// c() quantization, d() shape.
package org.tensorflow.lite;

public final class Tensor {
    private final int type;
    private final int[] shape;
    private final Quantization quantization;

    Tensor(int type, int[] shape, float scale, int zeroPoint) {
        this.type = type;
        this.shape = shape;
        this.quantization = new Quantization(scale, zeroPoint);
    }

    public int a() {
        return type;
    }

    public int b() {
        int count = type == 3 ? 1 : 4;
        for (int size : shape) {
            count *= size;
        }
        return count;
    }

    public Quantization c() {
        return quantization;
    }

    public int[] d() {
        return shape.clone();
    }

    /** a is the scale, b the zero point. */
    public static final class Quantization {
        public final float a;
        public final int b;

        Quantization(float scale, int zeroPoint) {
            this.a = scale;
            this.b = zeroPoint;
        }
    }
}
