// Stand-in for TFLite's tensor data types, the two that the models here use.
package org.tensorflow.lite;

public enum DataType {
    FLOAT32,
    UINT8
}
