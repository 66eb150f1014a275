package app.vision;

/**
 * Sends an error code and message to callback: kind 0 is cancellation, 1 is vision failure, any
 * other kind is integrity failure. The third argument is always null.
 */
public final class FailureReporter implements Runnable {
    public final int kind;
    public final e1.k_2 callback;

    public FailureReporter(e1.k_2 callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.callback.a("vision_cancelled", "识别已暂停，照片已保留", null);
                return;
            case 1:
                this.callback.a("vision_failed", "暂时没能抠出猫咪，照片已保留，可以重试", null);
                return;
            default:
                this.callback.a("integrity_failed", "本机记录安全校验未完成，原文件已保留", null);
                return;
        }
    }
}
