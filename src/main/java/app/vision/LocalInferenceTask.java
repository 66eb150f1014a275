package app.vision;

import C.w_2;

import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.util.Log;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

/**
 * Runs processImage and posts exactly one outcome to callback through the host's main handler.
 */
public final class LocalInferenceTask implements Runnable {
    public final Float area;
    public final CatVisionHandler host;
    public final MethodChannel.Result callback;
    public final boolean grayscale;
    public final String outputPath;
    public final String path;
    public final Float score;
    public final int threads;

    public LocalInferenceTask(CatVisionHandler host, int threads, String path, String outputPath, Float score, Float area, boolean grayscale, MethodChannel.Result callback) {
        this.host = host;
        this.threads = threads;
        this.path = path;
        this.outputPath = outputPath;
        this.score = score;
        this.area = area;
        this.grayscale = grayscale;
        this.callback = callback;
    }

    @Override
    public final void run() {
        int threads = this.threads;
        try {
            // checkGeneration runs before any image work, so an InterruptedException from it stops
            // the task early.
            this.host.checkGeneration(threads);
            Map process = this.host.processImage(this.path, this.outputPath, this.score, this.area, threads, this.grayscale);
            Handler mainHandler = this.host.mainHandler;
            MethodChannel.Result callback = this.callback;
            // The callback runs on the main handler's thread, not on this one.
            mainHandler.post(new w_2(17, callback, process));
        } catch (InterruptedException e) {
            Handler mainHandler2 = this.host.mainHandler;
            MethodChannel.Result callback = this.callback;
            mainHandler2.post(new FailureReporter(callback, 0));
        } catch (Throwable th) {
            // Log only in debuggable builds.
            if ((this.host.context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                Log.e("CatlasVision", "Local inference failed", th);
            }
            this.host.releaseInterpreters();
            Handler mainHandler3 = this.host.mainHandler;
            MethodChannel.Result callback = this.callback;
            mainHandler3.post(new FailureReporter(callback, 1));
        }
    }
}
