/*
 * Checks MainActivity setup: it schedules one periodic widget worker, registers six native ad
 * factories with the ads plugin and removes them on destroy, and stores the data of home-widget
 * launch intents in the app preferences.
 */
package cc.ralmelin.lutin.app

import android.content.Intent
import android.net.Uri
import androidx.work.WorkManager
import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * The intent action that marks a launch from a home widget.
     */
    private val launch = "es.antonborri.home_widget.action.LAUNCH"

    @Before
    fun setUp() = WidgetHost.start()

    private fun savedUri() = WidgetHost.appData.getString("widget_launch_uri", null)

    @Test
    fun startEnqueuesWorkerAndRegistersAdFactoriesUntilDestroyed() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val engine = controller.get().flutterEngine!!
        val ads = engine.plugins.get(GoogleMobileAdsPlugin::class.java) as GoogleMobileAdsPlugin
        assertEquals(
            setOf("nativeSampleAd", "nativeLineAd", "nativeBottomSheetLineAd", "nativeBannerSAd", "nativeBannerMAd", "nativeDialogAd"),
            ads.nativeAdFactoryIds.toSet(),
        )
        // Destroying the activity unregisters every factory it registered.
        controller.destroy()
        assertEquals(emptySet<String>(), ads.nativeAdFactoryIds.toSet())

        // A second setup still leaves a single entry for the unique worker name, repeating every
        // two hours.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val work = WorkManager.getInstance(WidgetHost.context).getWorkInfosForUniqueWork("WidgetUpdateWorker").get()
        assertEquals(1, work.size)
        assertEquals(TimeUnit.HOURS.toMillis(2), work.single().periodicityInfo!!.repeatIntervalMillis)
    }

    @Test
    fun savesOnlyHomeWidgetLaunchUris() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // A launch without an intent saves nothing.
        assertEquals(null, savedUri())
        Robolectric.buildActivity(MainActivity::class.java, Intent(launch, Uri.parse("lutin://a?homeWidget=1"))).setup()
        assertEquals("lutin://a?homeWidget=1", savedUri())
        // A view intent, and a widget launch with no data, both leave the stored value as it was.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("lutin://b")))
        controller.newIntent(Intent(launch))
        assertEquals("lutin://a?homeWidget=1", savedUri())
        // A later widget launch with data overwrites the stored value.
        controller.newIntent(Intent(launch, Uri.parse("lutin://c")))
        assertEquals("lutin://c", savedUri())
    }
}
