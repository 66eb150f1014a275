/*
 * Wraps single Android platform calls in static helpers with fixed arguments: package query flags,
 * a blocking fence wait, a back callback at default priority, surface visibility, and
 * ImageReader.Builder settings. newImageReaderBuilder supplies the builder that the image-count,
 * format and usage helpers each change in place.
 */
package app.vision;

import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.HardwareBuffer;
import android.hardware.SyncFence;
import android.media.ImageReader;
import android.view.SurfaceControl;
import android.view.View;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

public abstract class AndroidApiKt {

    public static void doNothing() {
    }

    public static PackageManager.ResolveInfoFlags getAllResolveFlags() {
        // MATCH_ALL asks for matches that default filtering would otherwise leave out.
        return PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_ALL);
    }

    public static PackageManager.ResolveInfoFlags getDefaultResolveFlags() {
        // Zero sets no flags, so only the default matching rules apply.
        return PackageManager.ResolveInfoFlags.of(0L);
    }

    public static PackageManager.PackageInfoFlags getPackageInfoFlags() {
        return PackageManager.PackageInfoFlags.of(PackageManager.GET_PERMISSIONS);
    }

    public static void awaitFence(SyncFence syncFence) {
        // Blocks the calling thread with no timeout until the fence signals.
        syncFence.awaitForever();
    }

    public static void disableAutoHandwriting(View view) {
        view.setAutoHandwritingEnabled(false);
    }

    public static void limitMaxImages(ImageReader.Builder builder) {
        // Caps the reader at seven images acquired at the same time.
        builder.setMaxImages(7);
    }

    public static ImageReader.Builder newImageReaderBuilder(int width, int height) {
        return new ImageReader.Builder(width, height);
    }

    public static void registerBackCallback(OnBackInvokedDispatcher onBackInvokedDispatcher, OnBackInvokedCallback onBackInvokedCallback) {
        onBackInvokedDispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, onBackInvokedCallback);
    }

    public static void setVisible(SurfaceControl.Builder builder) {
        builder.setHidden(false);
    }

    public static void applyPrivateFormat(ImageReader.Builder readerBuilder) {
        // PRIVATE leaves the pixel layout to the device, so image planes are not readable by the
        // CPU; it pairs with the GPU sampling usage below.
        readerBuilder.setImageFormat(ImageFormat.PRIVATE);
    }

    public static void applyReaderUsage(ImageReader.Builder readerBuilder) {
        readerBuilder.setUsage(HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE);
    }
}
