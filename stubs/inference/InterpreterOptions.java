// Stand-in for TFLite's interpreter options; the stand-in interpreter keeps but does not use them.
package inference;

public final class InterpreterOptions {
    public boolean useNnapi;
    public int numThreads;
}
