/*
 * Builds the native ad view that the Flutter Google Mobile Ads plugin shows for this factory, and
 * keeps the Dart side told of its height. createNativeAd inflates a feed or non-feed layout,
 * applies the padding and colors passed from Dart in customOptions, binds each ad asset and hides
 * the views whose asset is missing. One layout-change listener is shared by every view this
 * factory creates, and it calls onLayout after each layout pass. onLayout reads the id that
 * createNativeAd stored in the view's tag, fits the media view's height to its aspect ratio within
 * 256dp, and remeasures. If the measured height differs from the laid-out height, it sends the new
 * height in dp over the method channel.
 */
package cc.ralmelin.lutin.app.ad

import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import cc.ralmelin.lutin.app.FontManager
import cc.ralmelin.lutin.app.R
import cc.ralmelin.lutin.app.shortTextOfStars
import cc.ralmelin.lutin.app.ui.getDominantHorizontalEdgeColor
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

class NativeBannerMAdFactory(
        private val layoutInflater: LayoutInflater,
        private val fonts: FontManager,
        private val channel: MethodChannel,
) : GoogleMobileAdsPlugin.NativeAdFactory {

    /**
     * A single instance per factory, so the remove-then-add in createNativeAd leaves at most one
     * registration on a view; the cast assumes it is only attached to NativeAdViews.
     */
    private val layoutChangeListener = View.OnLayoutChangeListener { adView, _, _, _, _, _, _, _, _ ->
        onLayout(adView as NativeAdView)
    }

    override fun createNativeAd(nativeAd: NativeAd, customOptions: Map<String, Any>): NativeAdView {
        // Each customOptions lookup is cast directly, so a missing key or a value of the wrong
        // type throws here instead of falling back to a default.
        val isFeed = customOptions["feed"] as Boolean
        val layout = when (isFeed) {
            true -> R.layout.native_banner_m_feed_ad
            false -> R.layout.native_banner_m_ad
        }
        val adView = layoutInflater.inflate(layout, null) as NativeAdView
        val density = adView.context.resources.displayMetrics.density

        val id = customOptions["id"] as String
        val padding = customOptions["padding"] as List<*>
        // Converts dp to pixels and truncates, e.g. 7dp at density 1.5 gives 10.5, which becomes
        // 10px; the list needs at least four entries, used as left, top, right, bottom.
        val paddingPixels = padding.map { ((it as Number).toInt() * density).toInt() }
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, which
        // aborts creation of the whole ad view.
        val textPrimaryColor = Color.parseColor(customOptions["textPrimaryColor"] as String)
        val textSecondaryColor = Color.parseColor(customOptions["textSecondaryColor"] as String)
        val textPerforatedColor = Color.parseColor(customOptions["textPerforatedColor"] as String)
        val adBadgeTextColor = Color.parseColor(customOptions["adBadgeTextColor"] as String)
        val adBadgeBorderColor = Color.parseColor(customOptions["adBadgeBorderColor"] as String)
        val adBadgeBackgroundColor = Color.parseColor(customOptions["adBadgeBackgroundColor"] as String)
        val ctaBackgroundColor = Color.parseColor(customOptions["ctaBackgroundColor"] as String)

        // The ad id is kept on the view so that onLayout can report it
        adView.setTag(92655287, id)
        adView.setPadding(paddingPixels[0], paddingPixels[1], paddingPixels[2], paddingPixels[3])

        adView.mediaView = adView.findViewById(R.id.ad_media)
        // Media styling only happens when the ad has media content; otherwise the media view keeps
        // its layout defaults.
        nativeAd.mediaContent?.let { mediaContent ->
            adView.mediaView?.mediaContent = mediaContent
            adView.mediaView?.clipToOutline = true
            adView.mediaView?.setImageScaleType(ImageView.ScaleType.FIT_CENTER)
            // Use main image dominant edge color if available; otherwise fallback to icon.
            val candidateDrawable = mediaContent.mainImage
            val dominantEdgeColor = candidateDrawable?.getDominantHorizontalEdgeColor()
                ?: nativeAd.icon?.drawable?.getDominantHorizontalEdgeColor()
            // A video ad with no edge color from either image keeps the layout's own background
            // color.
            if (dominantEdgeColor != null) {
                (adView.mediaView?.background as GradientDrawable)
                    .setColor(dominantEdgeColor)
            } else if (!mediaContent.hasVideoContent()) { // Not a video ad
                (adView.mediaView?.background as GradientDrawable)
                    .setColor(Color.parseColor("#FEFEFE"))
            }
        }

        // The stroke width passed below is in raw pixels, not dp.
        adView.findViewById<TextView>(R.id.ad_badge).apply {
            setTextColor(adBadgeTextColor)
            typeface = fonts.bold
            (background as GradientDrawable).apply {
                setColor(adBadgeBackgroundColor)
                setStroke(1, adBadgeBorderColor)
            }
        }

        adView.iconView = adView.findViewById(R.id.ad_app_icon)
        (adView.iconView as ImageView).apply {
            if (nativeAd.icon != null) {
                setImageDrawable(nativeAd.icon!!.drawable)
                clipToOutline = true
                visibility = View.VISIBLE
            }
            else {
                visibility = View.GONE
            }
        }

        adView.headlineView = adView.findViewById(R.id.ad_headline)
        (adView.headlineView as TextView).apply {
            text = nativeAd.headline
            setTextColor(textPrimaryColor)
            typeface = fonts.semiBold
        }

        adView.advertiserView = adView.findViewById(R.id.ad_advertiser)
        (adView.advertiserView as TextView).apply {
            if (nativeAd.advertiser != null) {
                text = nativeAd.advertiser
                setTextColor(textSecondaryColor)
                typeface = fonts.medium
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }

        adView.starRatingView = adView.findViewById(R.id.ad_stars)
        (adView.starRatingView as TextView).apply {
            if (nativeAd.starRating != null) {
                text = shortTextOfStars(nativeAd.starRating)
                setTextColor(textSecondaryColor)
                typeface = fonts.medium
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }

        adView.priceView = adView.findViewById(R.id.ad_price)
        (adView.priceView as TextView).apply {
            if (nativeAd.price != null) {
                text = nativeAd.price
                setTextColor(textSecondaryColor)
                typeface = fonts.medium
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }

        adView.bodyView = adView.findViewById(R.id.ad_body)
        (adView.bodyView as TextView).apply {
            // Feed ads always hide the body, even when the ad supplies one.
            if (isFeed || nativeAd.body == null) {
                visibility = View.GONE
            } else {
                text = nativeAd.body
                setTextColor(textSecondaryColor)
                typeface = fonts.medium
                visibility = View.VISIBLE
            }
        }

        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        (adView.callToActionView as Button).apply {
            if (nativeAd.callToAction == null) {
                visibility = View.GONE
            } else {
                text = nativeAd.callToAction
                setTextColor(textPerforatedColor)
                typeface = fonts.semiBold
                (background as GradientDrawable).setColor(ctaBackgroundColor)
                visibility = View.VISIBLE
            }
        }

        // Removing first keeps a view that passes through here more than once from collecting
        // duplicate listeners.
        adView.removeOnLayoutChangeListener(layoutChangeListener)
        adView.addOnLayoutChangeListener(layoutChangeListener)

        // Called after every asset view is assigned, so the ad view has all of them when the ad is
        // bound.
        adView.setNativeAd(nativeAd)
        return adView
    }

    /**
     * Resizes the vertical height of the ad's media view while preserving its width. */
    private fun maybeUpdateMediaViewHeight(adView: NativeAdView, density: Float) {
        // Does nothing when there is no media view; the max is 256dp, e.g. 768px at density 3.
        adView.mediaView?.apply {
            // Maximum allowed height (converted from dp to px)
            val maxMediaHeight = (256 * density).toInt()

            // Compute the media content's aspect ratio (width/height)
            val mediaAspectRatio: Number? = if (mediaContent?.aspectRatio?.let { it > 0 } == true) {
                mediaContent
                        ?.aspectRatio
            } else {
                mediaContent?.mainImage?.let { drawable ->
                    val width = drawable.intrinsicWidth
                    val height = drawable.intrinsicHeight
                    if (width > 0 && height > 0) width.toFloat() / height else null
                }
            }

            // Calculate the target height, capping it to the maximum allowed height,
            // if an aspect ratio could be determined
            val newHeight = mediaAspectRatio?.let { ratio ->
                // The height follows the media's aspect ratio at the view's current width,
                // but never exceeds maxMediaHeight.
                minOf((width / ratio.toFloat()).toInt(), maxMediaHeight)
            } ?: maxMediaHeight

            // Apply the new height if it differs from the current height
            layoutParams?.takeIf { it.height != newHeight }?.apply {
                height = newHeight
                requestLayout() // Schedule a new layout pass due to the parameter change
            }
        }
    }

    /**
     * Called when the ad has been laid out. We can change its height and notify
     * the frontend on the adjustments.
     */
    private fun onLayout(adView: NativeAdView) {
        // Returns before reading the tag, so views without a media view are never resized or
        // reported.
        adView.mediaView ?: return
        val adUnitId = adView.getTag(92655287) as String
        val density = adView.context.resources.displayMetrics.density
        maybeUpdateMediaViewHeight(adView, density)

        // Perform a final measurement with the applied height
        adView.measure(
                View.MeasureSpec.makeMeasureSpec(adView.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )

        // The height is reported in dp, e.g. a measured 600px at density 3 is sent as 200.0; no
        // message is sent when the height did not change.
        if (adView.height != adView.measuredHeight) {
            channel.invokeMethod(
                    "onAdHeightChanged",
                    mapOf(
                            "id" to adUnitId,
                            "height" to adView.measuredHeight / density
                    )
            )
        }
    }
}
