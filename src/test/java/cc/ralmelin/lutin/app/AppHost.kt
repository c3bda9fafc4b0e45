/*
 * Runs the whole app once in a Robolectric host and prints what it set up: the state and hourly
 * period of the scheduled widget worker, the native ad factory ids, and the text that each of the
 * four widgets renders after an update. It asserts nothing, so a run only reports what it saw.
 */
package cc.ralmelin.lutin.app

import android.os.Looper
import androidx.work.WorkManager
import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start: the app in its Robolectric host, as a device and the Flutter side would run it.
 * Run with: mvn test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class AppHost {
    @Test
    fun start() {
        // The host is started before sample data is saved and before the activity is built, since
        // both use its context.
        WidgetHost.start()
        SampleData.save()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Drains the main looper, so work that the activity posted during setup runs before the
        // checks below.
        shadowOf(Looper.getMainLooper()).idle()
        for (work in WorkManager.getInstance(WidgetHost.context).getWorkInfosForUniqueWork("WidgetUpdateWorker").get()) {
            // Integer division turns milliseconds into whole hours, so 7_200_000 prints as 2.
            println("MainActivity enqueued WidgetUpdateWorker: ${work.state}, every ${work.periodicityInfo?.repeatIntervalMillis?.div(3_600_000)} h")
        }
        val ads = activity.flutterEngine!!.plugins.get(GoogleMobileAdsPlugin::class.java) as GoogleMobileAdsPlugin
        println("Native ad factories: ${ads.nativeAdFactoryIds.sorted()}")
        for (receiver in listOf(
            RoutineListWidgetReceiver::class.java, TodoListWidgetReceiver::class.java,
            DailyProgressWidgetReceiver::class.java, HeatmapWidgetReceiver::class.java,
        )) {
            // Each widget is placed, sent an update and then rendered, in that order, so the
            // printed text is what shows after an update.
            val id = WidgetHost.place(receiver)
            WidgetHost.sendUpdate(receiver, id)
            println("${receiver.simpleName.removeSuffix("Receiver")} shows: ${WidgetHost.texts(WidgetHost.render(id))}")
        }
    }
}
