/*
 * Answers a Flutter method call with one fixed error: kind 0 sends vision_cancelled, kind 1
 * vision_failed, and any other kind integrity_failed, each with a message and null details.
 */
package app.vision;

import io.flutter.plugin.common.MethodChannel;

public final class FailureReporter implements Runnable {
    public final int kind;
    public final MethodChannel.Result callback;

    public FailureReporter(MethodChannel.Result callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.callback.error("vision_cancelled", "识别已暂停，照片已保留", null);
                return;
            case 1:
                this.callback.error("vision_failed", "暂时没能抠出猫咪，照片已保留，可以重试", null);
                return;
            default:
                this.callback.error("integrity_failed", "本机记录安全校验未完成，原文件已保留", null);
                return;
        }
    }
}
