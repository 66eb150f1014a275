// Stand-in for the Flutter host's binary messenger, in process: it holds each channel's handler,
// lets the Dart side stand-in call a method on a channel, and hands the app's calls to it.
package io.flutter.plugin.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

public final class BinaryMessenger {
    public final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
    /** The Dart side: receives each call the app makes, with its channel's name. */
    public volatile BiConsumer<String, MethodCall> dart;

    /** The Dart side calls method on channel; result receives the app's answer. */
    public void call(String channel, String method, Object arguments, MethodChannel.Result result) {
        handlers.get(channel).onMethodCall(new MethodCall(method, arguments), result);
    }

    public void toDart(String channel, MethodCall call) {
        BiConsumer<String, MethodCall> receiver = dart;
        if (receiver != null) {
            receiver.accept(channel, call);
        }
    }
}
