// Stand-in for TFLite's tensor description: its data type, byte count, quantization and shape.
package org.tensorflow.lite;

/**
 * Holds only what Interpreter passes in, with no native tensor or data buffer behind it, unlike
 * TFLite's Tensor.
 */
public final class Tensor {
    private final DataType type;
    private final int[] shape;
    private final QuantizationParams quantization;

    Tensor(DataType type, int[] shape, float scale, int zeroPoint) {
        this.type = type;
        this.shape = shape;
        this.quantization = new QuantizationParams(scale, zeroPoint);
    }

    public DataType dataType() {
        return type;
    }

    public int numBytes() {
        int count = type == DataType.UINT8 ? 1 : 4;
        for (int size : shape) {
            count *= size;
        }
        return count;
    }

    public QuantizationParams quantizationParams() {
        return quantization;
    }

    public int[] shape() {
        return shape.clone();
    }

    public static final class QuantizationParams {
        private final float scale;
        private final int zeroPoint;

        QuantizationParams(float scale, int zeroPoint) {
            this.scale = scale;
            this.zeroPoint = zeroPoint;
        }

        public float getScale() {
            return scale;
        }

        public int getZeroPoint() {
            return zeroPoint;
        }
    }
}
