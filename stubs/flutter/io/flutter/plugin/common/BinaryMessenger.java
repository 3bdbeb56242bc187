// Stand-in for Flutter's BinaryMessenger (Flutter is the host and is not served): the host's end
// of the channels, which takes the handler of a channel and the calls sent back to the host.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    void send(String channel, MethodCall message);
}
