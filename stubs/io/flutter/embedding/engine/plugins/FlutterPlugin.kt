// Stand-in for Flutter's plugin type (the Flutter engine is not served): what an engine's plugin
// registry holds.
package io.flutter.embedding.engine.plugins

interface FlutterPlugin
