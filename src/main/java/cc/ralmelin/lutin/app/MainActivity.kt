/*
 * The Flutter host activity. When the engine is configured, it registers six native ad factories
 * with the Google Mobile Ads plugin under fixed names and removes them when the engine is cleaned
 * up. It stores home-widget launch URIs from incoming intents in shared preferences, and on each
 * creation it schedules a unique periodic worker that refreshes widget data.
 */
package cc.ralmelin.lutin.app

import android.content.Intent
import android.os.Bundle
import cc.ralmelin.lutin.app.ad.NativeBannerMAdFactory
import cc.ralmelin.lutin.app.ad.NativeBannerSAdFactory
import cc.ralmelin.lutin.app.ad.NativeBottomSheetLineAdFactory
import cc.ralmelin.lutin.app.ad.NativeDialogAdFactory
import cc.ralmelin.lutin.app.ad.NativeLineAdFactory
import cc.ralmelin.lutin.app.ad.NativeSampleAdFactory
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin
import java.util.concurrent.TimeUnit

class MainActivity : FlutterActivity() {

    /**
     * These names must match the registered ones exactly, or a factory stays registered after
     * cleanup.
     */
    private fun unRegisterNativeAdFactories(flutterEngine: FlutterEngine) {
        GoogleMobileAdsPlugin.unregisterNativeAdFactory(
            flutterEngine,
            "nativeSampleAd",
        )

        GoogleMobileAdsPlugin.unregisterNativeAdFactory(
            flutterEngine,
            "nativeLineAd",
        )

        GoogleMobileAdsPlugin.unregisterNativeAdFactory(
            flutterEngine,
            "nativeBottomSheetLineAd",
        )

        GoogleMobileAdsPlugin.unregisterNativeAdFactory(
            flutterEngine,
            "nativeBannerSAd",
        )

        GoogleMobileAdsPlugin.unregisterNativeAdFactory(
            flutterEngine,
            "nativeBannerMAd",
        )

        GoogleMobileAdsPlugin.unregisterNativeAdFactory(
            flutterEngine,
            "nativeDialogAd",
        )
    }

    /**
     * The Dart side requests ads by these factory ids. A single FontManager is shared by all six
     * factories, and only the banner and dialog factories also receive the method channel.
     */
    private fun registerNativeAdFactories(flutterEngine: FlutterEngine, messageChannel: MethodChannel) {
        val fontManager = FontManager(assets)
        GoogleMobileAdsPlugin.registerNativeAdFactory(
            flutterEngine,
            "nativeSampleAd",
            NativeSampleAdFactory(layoutInflater, fontManager),
        )

        GoogleMobileAdsPlugin.registerNativeAdFactory(
            flutterEngine,
            "nativeLineAd",
            NativeLineAdFactory(layoutInflater, fontManager),
        )

        GoogleMobileAdsPlugin.registerNativeAdFactory(
            flutterEngine,
            "nativeBottomSheetLineAd",
            NativeBottomSheetLineAdFactory(layoutInflater, fontManager),
        )

        GoogleMobileAdsPlugin.registerNativeAdFactory(
            flutterEngine,
            "nativeBannerSAd",
            NativeBannerSAdFactory(layoutInflater, fontManager, messageChannel),
        )

        GoogleMobileAdsPlugin.registerNativeAdFactory(
            flutterEngine,
            "nativeBannerMAd",
            NativeBannerMAdFactory(layoutInflater, fontManager, messageChannel),
        )

        GoogleMobileAdsPlugin.registerNativeAdFactory(
            flutterEngine,
            "nativeDialogAd",
            NativeDialogAdFactory(layoutInflater, fontManager, messageChannel),
        )
    }

    private fun saveWidgetLaunchURI(intent: Intent) {
        // Only intents with the home_widget launch action are handled, and an intent with no data
        // URI is ignored.
        if (intent.action == "es.antonborri.home_widget.action.LAUNCH") {
            val uri = intent.data
            if (uri != null) {
                val prefs = getSharedPreferences(
                    "HomeWidgetPreferences",
                    MODE_PRIVATE
                )
                // The URI goes into the same "HomeWidgetPreferences" file that DataService uses
                // elsewhere, so other code can read it later.
                DataService(prefs).setWidgetLaunchURI(uri)
            }
        }
    }

    // 2h周期でデータを更新
    private fun scheduleWidgetUpdateWorker() {
        val request = PeriodicWorkRequest.Builder(WidgetUpdateWorker::class.java, 2, TimeUnit.HOURS).build()
        val um = WorkManager.getInstance(this)
        // With KEEP, an already enqueued worker of this name keeps its schedule, so calling this
        // on every onCreate does not restart the two-hour timer.
        um.enqueueUniquePeriodicWork("WidgetUpdateWorker", ExistingPeriodicWorkPolicy.KEEP, request)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The URI is saved before super.onCreate, so it is stored before the Flutter side starts.
        saveWidgetLaunchURI(intent)
        super.onCreate(savedInstanceState)

        scheduleWidgetUpdateWorker()

    }

    override fun onNewIntent(intent: Intent) {
        // This handles launches delivered to an already running instance, again storing the URI
        // before Flutter sees the intent.
        saveWidgetLaunchURI(intent)
        super.onNewIntent(intent)
    }

    override fun cleanUpFlutterEngine(flutterEngine: FlutterEngine) {
        // The factories are removed before the engine is torn down.
        unRegisterNativeAdFactories(flutterEngine)
        super.cleanUpFlutterEngine(flutterEngine)
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        // registerNativeAdFactory looks up this plugin on the engine, so it must be added before
        // the factories are registered below.
        flutterEngine.plugins.add(GoogleMobileAdsPlugin())
        super.configureFlutterEngine(flutterEngine)

        // This channel is named after the app package and handed to the three factories that take
        // it.
        val message = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "cc.ralmelin.lutin.app")
        registerNativeAdFactories(flutterEngine, message)
    }

}
