// Stand-in for the Java side of the Flutter engine's channel layer, which no registry serves. No
// engine or Dart runs here: a channel registers its handler on the BinaryMessenger under the
// channel's name, and the host (a test or the example) delivers method calls and listens through it.
package io.flutter.plugin.common

import android.app.Activity
import android.content.Context

class BinaryMessenger {
    private val methodHandlers = HashMap<String, MethodChannel.MethodCallHandler>()
    private val streamHandlers = HashMap<String, EventChannel.StreamHandler>()

    fun setMethodCallHandler(channel: String, handler: MethodChannel.MethodCallHandler) {
        methodHandlers[channel] = handler
    }

    fun setStreamHandler(channel: String, handler: EventChannel.StreamHandler) {
        streamHandlers[channel] = handler
    }

    /** Hands a host's call to the handler of [channel]; with none, the call is not implemented. */
    fun invokeMethod(channel: String, call: MethodCall, result: MethodChannel.Result) {
        // Calls the handler directly in the same thread, with no encoding. This is unlike
        // Flutter's BinaryMessenger interface, which sends ByteBuffer messages to Dart.
        methodHandlers[channel]?.onMethodCall(call, result) ?: result.notImplemented()
    }

    /** Starts a host's listen on the stream handler of [channel]. */
    fun listen(channel: String, arguments: Any?, events: EventChannel.EventSink) {
        checkNotNull(streamHandlers[channel]) { "no stream handler on $channel" }.onListen(arguments, events)
    }
}

class MethodCall(@JvmField val method: String, @JvmField val arguments: Map<String, Any?>) {
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = arguments[key] as T?
}

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    fun setMethodCallHandler(handler: MethodCallHandler) = messenger.setMethodCallHandler(name, handler)

    interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }
}

class EventChannel(private val messenger: BinaryMessenger, private val name: String) {
    fun setStreamHandler(handler: StreamHandler) = messenger.setStreamHandler(name, handler)

    interface StreamHandler {
        fun onListen(arguments: Any?, eventSink: EventSink?)
        fun onCancel(arguments: Any?)
    }

    /**
     * Flutter's EventSink also declares error and endOfStream; this stub has only success.
     */
    interface EventSink {
        fun success(event: Any?)
    }
}

interface PluginRegistry {
    interface Registrar {
        fun messenger(): BinaryMessenger
        fun context(): Context
        /** Null while the engine has no foreground activity, as a background engine has none. */
        fun activity(): Activity?
        /** The activity when there is one, else the application context. */
        fun activeContext(): Context = activity() ?: context()
    }

    interface PluginRegistrantCallback {
        fun registerWith(registry: PluginRegistry?)
    }
}
