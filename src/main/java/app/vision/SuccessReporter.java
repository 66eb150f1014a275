package app.vision;

import io.flutter.plugin.common.MethodChannel;

/**
 * Posted to the main thread with a result and a value: kind 17 answers success with the value.
 */
public final class SuccessReporter implements Runnable {
    public final int kind;
    public final MethodChannel.Result result;
    public final Object value;

    public SuccessReporter(int kind, MethodChannel.Result result, Object value) {
        this.kind = kind;
        this.result = result;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 17:
                this.result.success(this.value);
                return;
        }
    }
}
