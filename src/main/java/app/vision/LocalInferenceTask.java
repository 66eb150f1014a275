/*
 * Runs one image request against the host: it checks the request's generation, calls processImage
 * with the stored path, hash, optional crop point and detect-only flag, and posts the outcome to
 * the host's main handler. Interruption is reported as cancellation; any other failure releases
 * the host's interpreters and is reported as a failed recognition.
 */
package app.vision;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public final class LocalInferenceTask implements Runnable {
    public final Float cropY;
    public final CatVisionHandler host;
    public final MethodChannel.Result callback;
    public final boolean detectOnly;
    public final String hash;
    public final String path;
    public final Float cropX;
    public final int generation;

    public LocalInferenceTask(CatVisionHandler host, int generation, String path, String hash, Float cropX, Float cropY, boolean detectOnly, MethodChannel.Result callback) {
        this.host = host;
        this.generation = generation;
        this.path = path;
        this.hash = hash;
        this.cropX = cropX;
        this.cropY = cropY;
        this.detectOnly = detectOnly;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            // An InterruptedException from this check or from processing skips straight to the
            // cancellation reply.
            this.host.checkGeneration(this.generation);
            Map<String, Object> result = this.host.processImage(this.path, this.hash, this.cropX, this.cropY, this.generation, this.detectOnly);
            // Posting through mainHandler means the callback is answered on that handler's thread.
            this.host.mainHandler.post(new SuccessReporter(17, this.callback, result));
        } catch (InterruptedException e) {
            this.host.mainHandler.post(new FailureReporter(this.callback, 0));
        } catch (Throwable th) {
            // Log only in debuggable builds.
            if ((this.host.context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                Log.e("CatlasVision", "Local inference failed", th);
            }
            this.host.releaseInterpreters();
            this.host.mainHandler.post(new FailureReporter(this.callback, 1));
        }
    }
}
