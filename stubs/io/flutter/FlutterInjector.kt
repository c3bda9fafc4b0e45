// Stand-in for Flutter's injector and loader (the Flutter engine is not served): Flutter packs its
// assets under flutter_assets/ in the APK's assets.
package io.flutter

class FlutterInjector private constructor() {
    fun flutterLoader() = FlutterLoader()

    class FlutterLoader {
        fun getLookupKeyForAsset(asset: String) = "flutter_assets/$asset"
    }

    companion object {
        @JvmStatic
        fun instance() = FlutterInjector()
    }
}
