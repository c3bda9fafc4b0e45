package cc.ralmelin.lutin.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.android.gms.ads.nativead.NativeAd
import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val factoryIds = listOf("nativeSampleAd", "nativeLineAd", "nativeBottomSheetLineAd", "nativeBannerSAd", "nativeBannerMAd", "nativeDialogAd")

    @Test
    fun startEnqueuesWorkerAndRegistersAdFactories() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("WidgetUpdateWorker").get()
        assertEquals(1, work.size)
        assertEquals(WorkInfo.State.ENQUEUED, work[0].state)
        val engine = controller.get().flutterEngine!!
        for (id in factoryIds) {
            assertTrue(id, GoogleMobileAdsPlugin.unregisterNativeAdFactory(engine, id) != null)
        }
    }
}
