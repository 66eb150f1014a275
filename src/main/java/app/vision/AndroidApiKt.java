package app.vision;

import android.content.pm.PackageManager;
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
        // 131072 is PackageManager.MATCH_ALL.
        return PackageManager.ResolveInfoFlags.of(131072L);
    }

    public static PackageManager.ResolveInfoFlags getDefaultResolveFlags() {
        return PackageManager.ResolveInfoFlags.of(0L);
    }

    public static PackageManager.PackageInfoFlags getPackageInfoFlags() {
        // 4096 is PackageManager.GET_PERMISSIONS.
        return PackageManager.PackageInfoFlags.of(4096L);
    }

    public static void awaitFence(SyncFence syncFence) {
        // Blocks the calling thread without a timeout until the fence signals.
        syncFence.awaitForever();
    }

    public static void disableAutoHandwriting(View view) {
        view.setAutoHandwritingEnabled(false);
    }

    public static void limitMaxImages(ImageReader.Builder builder) {
        // At most 7 images can be acquired from the reader at the same time.
        builder.setMaxImages(7);
    }

    public static ImageReader.Builder newImageReaderBuilder(int width, int height) {
        return new ImageReader.Builder(width, height);
    }

    public static void registerBackCallback(OnBackInvokedDispatcher onBackInvokedDispatcher, OnBackInvokedCallback onBackInvokedCallback) {
        onBackInvokedDispatcher.registerOnBackInvokedCallback(0, onBackInvokedCallback);
    }

    public static void setVisible(SurfaceControl.Builder builder) {
        builder.setHidden(false);
    }

    public static void applyPrivateFormat(ImageReader.Builder readerBuilder) {
        // 34 is ImageFormat.PRIVATE.
        readerBuilder.setImageFormat(34);
    }

    public static void applyReaderUsage(ImageReader.Builder readerBuilder) {
        // 256 is HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE.
        readerBuilder.setUsage(256L);
    }
}
