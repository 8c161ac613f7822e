// Stand-in for the Flutter engine's BinaryMessenger: the engine is not here. It holds each
// channel's handler, and the Dart side (the start, the tests) delivers a method call through send.
package io.flutter.plugin.common

class BinaryMessenger {
    private val handlers = HashMap<String, MethodChannel.MethodCallHandler>()

    fun setMethodCallHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    /** A channel with no handler answers not implemented; a handler that throws answers an error. */
    fun send(channel: String, call: MethodCall, reply: MethodChannel.Result) {
        val handler = handlers[channel] ?: return reply.notImplemented()
        try {
            handler.onMethodCall(call, reply)
        } catch (e: RuntimeException) {
            reply.error("error", e.message, null)
        }
    }
}
