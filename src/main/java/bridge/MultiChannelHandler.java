/*
 * Routes Dart method calls for two channels through one handler class, picking the branch by kind
 * and casting host to match. Vision calls hand work to the host's executor: processImage passes
 * the result into the task, which answers it later. release answers at once while its task is
 * still queued. Location calls go to the activity's one-shot request or to its tracker.
 */
package bridge;

import app.vision.CatVisionHandler;
import app.vision.LocalInferenceTask;
import app.vision.ReleaseTask;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import com.bowen.catlas.MainActivity;

/**
 * Answers the Dart side's calls: kind 4 on catlas/vision for a CatVisionHandler host, kind 5 on
 * catlas/location for a MainActivity host. Unknown methods answer not implemented.
 */
public final class MultiChannelHandler implements MethodChannel.MethodCallHandler {
    /**
     * Only 4 selects the vision branch; any other value takes the location branch.
     */
    public final int kind;
    public final Object host;

    public MultiChannelHandler(int kind, Object host) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // kind 5, or any other value besides 4, falls into the default branch and casts host to
        // MainActivity.
        switch (this.kind) {
            case 4: {
                CatVisionHandler vision = (CatVisionHandler) this.host;
                switch (call.method) {
                    // A missing or null detectOnly counts as false through Boolean.TRUE.equals,
                    // and a missing crop stays null.
                    case "processImage":
                        // A newer request bumps the generation, which cancels any older one.
                        vision.getExecutor().execute(new LocalInferenceTask(vision, vision.getGeneration().incrementAndGet(),
                            call.argument("path"), call.argument("hash"), toFloat(call.argument("cropX")),
                            toFloat(call.argument("cropY")), Boolean.TRUE.equals(call.argument("detectOnly")), result));
                        return;
                    case "release":
                        // Success is sent before the release task runs, so a caller that needs the
                        // release finished must wait on the executor.
                        vision.getExecutor().execute(new ReleaseTask(vision, 0));
                        result.success(null);
                        return;
                    default:
                        result.notImplemented();
                        return;
                }
            }
            default: {
                MainActivity activity = (MainActivity) this.host;
                switch (call.method) {
                    case "getCurrentLocation":
                        // The result is kept and answered later by the activity, not here.
                        activity.requestLocation(result);
                        return;
                    case "startTracking":
                        activity.getTracker().start();
                        result.success(null);
                        return;
                    case "stopTracking":
                        activity.getTracker().stop();
                        result.success(null);
                        return;
                    default:
                        result.notImplemented();
                        return;
                }
            }
        }
    }

    // Numbers from Dart arrive as Double.
    private static Float toFloat(Number number) {
        // Null passes through, so an absent crop stays absent; for example, a Dart 0.25 arrives as
        // Double 0.25 and becomes 0.25f.
        return number == null ? null : number.floatValue();
    }
}
