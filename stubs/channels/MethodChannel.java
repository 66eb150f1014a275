// Stand-in for the Flutter host's method channel: a named channel on a BinaryMessenger.
package channels;

import messaging.BinaryMessenger;

public final class MethodChannel {
    public final BinaryMessenger messenger;
    public final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.handlers.put(name, handler);
    }

    /** Sends a call from the app to the Dart side of this channel. */
    public void invokeMethod(String method, Object arguments) {
        messenger.toDart(name, new MethodCall(method, arguments));
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, e1.k_2 result);
    }

    public static final class MethodCall {
        public final String method;
        public final Object arguments;

        public MethodCall(String method, Object arguments) {
            this.method = method;
            this.arguments = arguments;
        }

        @SuppressWarnings("unchecked")
        public <T> T argument(String key) {
            return arguments == null ? null : (T) ((java.util.Map<String, Object>) arguments).get(key);
        }
    }
}
