// Stand-in for Flutter's method channel and messenger (the Flutter engine is not served): a call
// is handed, by channel name, to the messenger the channel was made with.
package io.flutter.plugin.common

fun interface BinaryMessenger {
    fun send(channel: String, method: String, arguments: Any?)
}

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    fun invokeMethod(method: String, arguments: Any?) = messenger.send(name, method, arguments)
}
