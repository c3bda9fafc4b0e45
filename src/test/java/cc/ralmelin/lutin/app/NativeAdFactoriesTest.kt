/*
 * Drives the native ad factories as Flutter reaches them. MainActivity registers them, and the ads
 * plugin loads each one by id with a stub ad and a map of colour options. One stub fills every
 * asset and the other has only a headline, so the tests check shown text, colours, hidden views
 * and media sizing. A last test builds two factories directly with a recording method channel and
 * checks the height each one reports after layout.
 */
package cc.ralmelin.lutin.app

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.RatingBar
import android.widget.TextView
import cc.ralmelin.lutin.app.ad.NativeBannerMAdFactory
import cc.ralmelin.lutin.app.ad.NativeDialogAdFactory
import com.google.android.gms.ads.nativead.MediaContent
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NativeAdFactoriesTest {
    private val context get() = WidgetHost.context
    /**
     * A getter, so each use makes a new 160 by 90 red bitmap, with the same 16:9 ratio as the
     * stub's media.
     */
    private val image: Drawable get() = BitmapDrawable(context.resources, Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) })

    private val fullAd = object : NativeAd() {
        override fun getHeadline() = "Headline"
        override fun getBody() = "Body"
        override fun getCallToAction() = "Install"
        override fun getIcon() = object : Image() { override fun getDrawable() = ColorDrawable(Color.BLUE) }
        override fun getStarRating() = 4.5
        override fun getStore() = "Store"
        override fun getPrice() = "Free"
        override fun getAdvertiser() = "Advertiser"
        override fun getMediaContent() = object : MediaContent() {
            override fun getAspectRatio() = 16f / 9f
            override fun getMainImage() = image
        }
    }
    /**
     * Overrides only the headline, to test how the layouts handle missing assets.
     */
    private val bareAd = object : NativeAd() { override fun getHeadline() = "Only a headline" }

    /**
     * Option keys that the factories read for text, badge, call-to-action and background colours.
     */
    private val colours = mapOf(
        "textPrimaryColor" to "#FF12181C", "textSecondaryColor" to "#FF959DAA", "textPerforatedColor" to "#FFFEFEFE",
        "adBadgeBackgroundColor" to "#FFEBEEF2", "adBadgeTextColor" to "#FF959DAA", "adBadgeBorderColor" to "#FFBEC4CE",
        "ctaBackgroundColor" to "#FFED5E40", "backgroundColor" to "#FFFEFEFE",
    )

    /** The factories as Flutter reaches them: registered by MainActivity, loaded by id through the plugin. */
    private fun load(factoryId: String, ad: NativeAd, options: Map<String, Any> = colours): NativeAdView {
        // Each load builds a new activity, so the factories are registered afresh every time.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val plugin = activity.flutterEngine!!.plugins.get(GoogleMobileAdsPlugin::class.java) as GoogleMobileAdsPlugin
        return plugin.loadNativeAd(factoryId, ad, options)
    }

    private fun NativeAdView.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Visibilities come back in the order of the ids passed.
     */
    private fun NativeAdView.visibility(vararg ids: Int) = ids.map { findViewById<View>(it).visibility }

    @Test
    fun sampleAdShowsAssetsAndHidesMissingOnes() {
        WidgetHost.start()
        val view = load("nativeSampleAd", fullAd)
        assertEquals(listOf("Headline", "Body", "Store", "Free", "Advertiser", "Install"),
            listOf(R.id.ad_headline, R.id.ad_body, R.id.ad_store, R.id.ad_price, R.id.ad_advertiser, R.id.ad_call_to_action).map { view.text(it) })
        assertEquals(4.5f, view.findViewById<RatingBar>(R.id.ad_stars).rating)
        assertNotNull(view.mediaView!!.mediaContent)
        assertTrue(view.nativeAd === fullAd)

        val bare = load("nativeSampleAd", bareAd)
        // A missing body, star rating or call to action becomes INVISIBLE and keeps its space,
        // while a missing icon becomes GONE.
        assertEquals(listOf(View.INVISIBLE, View.GONE, View.INVISIBLE, View.INVISIBLE),
            bare.visibility(R.id.ad_body, R.id.ad_app_icon, R.id.ad_stars, R.id.ad_call_to_action))
    }

    @Test
    fun lineAdsColourTheirTextAndShowShortStars() {
        WidgetHost.start()
        val line = load("nativeLineAd", fullAd)
        assertEquals("★4.5", line.text(R.id.ad_stars))
        assertEquals(Color.parseColor("#FF12181C"), line.findViewById<TextView>(R.id.ad_headline).currentTextColor)
        // Index 2 of compoundDrawables is the end-side (right) drawable.
        assertNotNull(line.findViewById<Button>(R.id.ad_call_to_action).compoundDrawables[2])
        assertEquals(listOf(View.GONE, View.GONE, View.GONE), load("nativeLineAd", bareAd).visibility(R.id.ad_app_icon, R.id.ad_stars, R.id.ad_call_to_action))

        val sheet = load("nativeBottomSheetLineAd", fullAd)
        assertEquals(listOf("Headline", "Install"), listOf(sheet.text(R.id.ad_headline), sheet.text(R.id.ad_call_to_action)))
        assertEquals(Color.parseColor("#FFEBEEF2"), (sheet.findViewById<View>(R.id.ad_badge).background as GradientDrawable).color!!.defaultColor)
    }

    @Test
    fun bannerSShowsExactlyOneBadge() {
        WidgetHost.start()
        val withIcon = load("nativeBannerSAd", fullAd)
        // The end badge shows when there is an icon, and the front badge when there is not.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE), withIcon.visibility(R.id.ad_app_icon, R.id.ad_badge_front, R.id.ad_badge_end))
        // The media is 58dp high and as wide as its aspect ratio makes it.
        val density = context.resources.displayMetrics.density
        // 58 dp in pixels times 16 / 9, cut down to an int.
        assertEquals((58 * density * 16f / 9f).toInt(), withIcon.mediaView!!.layoutParams.width)
        assertEquals(listOf(View.GONE, View.VISIBLE, View.GONE), load("nativeBannerSAd", bareAd).visibility(R.id.ad_app_icon, R.id.ad_badge_front, R.id.ad_badge_end))
    }

    @Test
    fun bannerMUsesFeedLayoutWithoutBodyAndDialogColoursItsCard() {
        WidgetHost.start()
        // The options add the id that height reports use and the padding of each side.
        val options = colours + mapOf("id" to "ad-1", "padding" to listOf(16, 8, 16, 8))
        val plain = load("nativeBannerMAd", fullAd, options + ("feed" to false))
        val feed = load("nativeBannerMAd", fullAd, options + ("feed" to true))
        assertEquals(R.layout.native_banner_m_ad, plain.sourceLayoutResId)
        assertEquals(R.layout.native_banner_m_feed_ad, feed.sourceLayoutResId)
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(plain, feed).map { it.findViewById<View>(R.id.ad_body).visibility })
        // The media's edge colour (the mean of its edge pixels) fills around it.
        assertEquals(Color.argb(254, 254, 0, 0), (plain.mediaView!!.background as GradientDrawable).color!!.defaultColor)

        val dialog = load("nativeDialogAd", bareAd, options)
        assertEquals(Color.parseColor("#FFFEFEFE"), (dialog.findViewById<View>(R.id.ad_wrapper).background as GradientDrawable).color!!.defaultColor)
        assertEquals(listOf(View.GONE, View.GONE, View.GONE), dialog.visibility(R.id.ad_body, R.id.ad_stars, R.id.ad_call_to_action))
    }

    @Test
    fun bannerMAndDialogReportTheirNewHeight() {
        val sent = mutableListOf<Triple<String, String, Any?>>()
        // The messenger records each call that the factories send, instead of passing it on.
        val channel = MethodChannel(BinaryMessenger { name, method, arguments -> sent += Triple(name, method, arguments) }, "cc.ralmelin.lutin.app")
        val inflater = LayoutInflater.from(context)
        val fonts = FontManager(context.assets)
        val options = colours + mapOf("id" to "ad-1", "padding" to listOf(0, 0, 0, 0), "feed" to false)
        for (view in listOf(
            NativeBannerMAdFactory(inflater, fonts, channel).createNativeAd(fullAd, options),
            NativeDialogAdFactory(inflater, fonts, channel).createNativeAd(fullAd, options),
        )) {
            // A fixed width of 300 px with an unbounded height, then layout, which leads each view
            // to report its height.
            view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            view.layout(0, 0, 300, view.measuredHeight)
            // 300 px wide at 16:9 gives the media 168 px.
            assertEquals(168, view.mediaView!!.layoutParams.height)
        }
        // One report for each of the two views.
        assertEquals(2, sent.size)
        for ((name, method, arguments) in sent) {
            assertEquals(listOf("cc.ralmelin.lutin.app", "onAdHeightChanged", "ad-1"), listOf(name, method, (arguments as Map<*, *>)["id"]))
            // The reported height is compared in density-independent units; it must be more than
            // the media's 168 px alone.
            assertTrue((arguments["height"] as Float) > 168 / context.resources.displayMetrics.density)
        }
    }

    @Test
    fun fontManagerLoadsTheFlutterFonts() {
        // The three font weights are read from the Flutter font assets.
        val fonts = FontManager(context.assets)
        assertNotNull(fonts.medium)
        assertNotNull(fonts.semiBold)
        assertNotNull(fonts.bold)
    }
}
