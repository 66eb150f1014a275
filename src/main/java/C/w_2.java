package C;

/**
 * Posted to the main thread with a result a and a value b: kind 17 answers success with b.
 */
public final class w_2 implements Runnable {
    public final int kind;
    public final Object a;
    public final Object b;

    public w_2(int kind, Object a, Object b) {
        this.kind = kind;
        this.a = a;
        this.b = b;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 17:
                ((io.flutter.plugin.common.MethodChannel.Result) this.a).success(this.b);
                return;
        }
    }
}
