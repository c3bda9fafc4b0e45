// Stand-in for the Flutter engine (not served): its plugin registry and the messenger of its Dart
// executor. No Dart isolate runs, so messages sent to the Dart side go nowhere.
package io.flutter.embedding.engine

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger

class FlutterEngine {
    val plugins = PluginRegistry()
    val dartExecutor = DartExecutor()

    class PluginRegistry {
        private val plugins = LinkedHashMap<Class<out FlutterPlugin>, FlutterPlugin>()

        fun add(plugin: FlutterPlugin) {
            plugins[plugin.javaClass] = plugin
        }

        fun get(pluginClass: Class<out FlutterPlugin>): FlutterPlugin? = plugins[pluginClass]
    }

    class DartExecutor {
        val binaryMessenger = BinaryMessenger { _, _, _ -> }
    }
}
