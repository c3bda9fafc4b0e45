// Stand-in for the Flutter engine's host activity (the Flutter engine is not served): it creates
// an engine, hands it to configureFlutterEngine in onCreate and to cleanUpFlutterEngine in
// onDestroy, as Flutter does. No Dart code runs and nothing is drawn.
package io.flutter.embedding.android

import android.app.Activity
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine

open class FlutterActivity : Activity() {
    var flutterEngine: FlutterEngine? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        flutterEngine = FlutterEngine().also { configureFlutterEngine(it) }
    }

    override fun onDestroy() {
        flutterEngine?.let { cleanUpFlutterEngine(it) }
        flutterEngine = null
        super.onDestroy()
    }

    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {}

    open fun cleanUpFlutterEngine(flutterEngine: FlutterEngine) {}
}
