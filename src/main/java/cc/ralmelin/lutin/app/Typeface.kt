/*
 * Builds a Typeface from a font bundled as a Flutter asset, resolving its path through the Flutter
 * loader's lookup key.
 */
package cc.ralmelin.lutin.app

import android.content.res.AssetManager
import android.graphics.Typeface
import io.flutter.FlutterInjector

fun loadFlutterFont(assetManager: AssetManager, asset: String): Typeface = Typeface.createFromAsset(
    assetManager, FlutterInjector.instance().flutterLoader().getLookupKeyForAsset(asset))
