package cc.ralmelin.lutin.app

import Da.j_2
import Ka.I_2
import X4.e_2
import X4.t_2
import X4.z_2
import android.content.Intent
import android.os.Bundle
import cc.ralmelin.lutin.app.ad.NativeBannerMAdFactory
import cc.ralmelin.lutin.app.ad.NativeBannerSAdFactory
import cc.ralmelin.lutin.app.ad.NativeBottomSheetLineAdFactory
import cc.ralmelin.lutin.app.ad.NativeDialogAdFactory
import cc.ralmelin.lutin.app.ad.NativeLineAdFactory
import cc.ralmelin.lutin.app.ad.NativeSampleAdFactory
import io.flutter.embedding.engine.FlutterEngine
import java.util.concurrent.TimeUnit
import ta.h_2

class MainActivity : h_2() {

    /**
     * These ids must match the ones passed in registerNativeAdFactories.
     */
    private fun unRegisterNativeAdFactories(flutterEngine: FlutterEngine) {
        I_2.g(
            flutterEngine,
            "nativeSampleAd",
        )

        I_2.g(
            flutterEngine,
            "nativeLineAd",
        )

        I_2.g(
            flutterEngine,
            "nativeBottomSheetLineAd",
        )

        I_2.g(
            flutterEngine,
            "nativeBannerSAd",
        )

        I_2.g(
            flutterEngine,
            "nativeBannerMAd",
        )

        I_2.g(
            flutterEngine,
            "nativeDialogAd",
        )
    }

    /**
     * One FontManager is shared by all six factories, and only the banner and dialog factories
     * receive messageChannel.
     */
    private fun registerNativeAdFactories(flutterEngine: FlutterEngine, messageChannel: j_2) {
        val fontManager = FontManager(assets)
        I_2.d(
            flutterEngine,
            "nativeSampleAd",
            NativeSampleAdFactory(layoutInflater, fontManager),
        )

        I_2.d(
            flutterEngine,
            "nativeLineAd",
            NativeLineAdFactory(layoutInflater, fontManager),
        )

        I_2.d(
            flutterEngine,
            "nativeBottomSheetLineAd",
            NativeBottomSheetLineAdFactory(layoutInflater, fontManager),
        )

        I_2.d(
            flutterEngine,
            "nativeBannerSAd",
            NativeBannerSAdFactory(layoutInflater, fontManager, messageChannel),
        )

        I_2.d(
            flutterEngine,
            "nativeBannerMAd",
            NativeBannerMAdFactory(layoutInflater, fontManager, messageChannel),
        )

        I_2.d(
            flutterEngine,
            "nativeDialogAd",
            NativeDialogAdFactory(layoutInflater, fontManager, messageChannel),
        )
    }

    private fun saveWidgetLaunchURI(intent: Intent) {
        // Only intents with this action and a non-null data URI are stored; any other intent
        // leaves the saved URI unchanged.
        if (intent.action == "es.antonborri.home_widget.action.LAUNCH") {
            val uri = intent.data
            if (uri != null) {
                // This is the same file name the widget configure activity passes to DataService.
                val prefs = getSharedPreferences(
                    "HomeWidgetPreferences",
                    MODE_PRIVATE
                )
                DataService(prefs).setWidgetLaunchURI(uri)
            }
        }
    }

    // 2h周期でデータを更新
    private fun scheduleWidgetUpdateWorker() {
        val request = t_2.a_2(WidgetUpdateWorker::class.java, 2, TimeUnit.HOURS).b()
        val um = z_2.g(this)
        // This runs on every onCreate, so the work is enqueued under a fixed unique name.
        um.d("WidgetUpdateWorker", e_2.KEEP, request)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The launch URI is stored before super.onCreate runs.
        val i = getIntent()
        saveWidgetLaunchURI(i)
        super.onCreate(savedInstanceState)

        scheduleWidgetUpdateWorker()

    }

    /**
     * This covers launches that reach an activity that already exists, where onCreate is not
     * called.
     */
    override fun onNewIntent(intent: Intent) {
        saveWidgetLaunchURI(intent)
        super.onNewIntent(intent)
    }

    override fun cleanUpFlutterEngine(flutterEngine: FlutterEngine) {
        // The ids are released before the base cleanup runs.
        unRegisterNativeAdFactories(flutterEngine)
        super.cleanUpFlutterEngine(flutterEngine)
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        flutterEngine.t().d(I_2())
        super.configureFlutterEngine(flutterEngine)

        // The channel is named after the app package id and is created after
        // super.configureFlutterEngine.
        val message = j_2(flutterEngine.k().k(), "cc.ralmelin.lutin.app")
        registerNativeAdFactories(flutterEngine, message)
    }

}
