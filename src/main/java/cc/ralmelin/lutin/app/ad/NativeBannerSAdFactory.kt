/*
 * Builds the compact native ad view for the Flutter Google Mobile Ads plugin from one fixed
 * layout. createNativeAd reads the text, badge and call-to-action colors from customOptions and
 * binds each ad asset, hiding the views whose asset is missing. The media view's width is set
 * once, at creation, from a 58dp height and the media's aspect ratio. Two ad badge views exist,
 * and the icon's visibility decides which one is shown, so the badge steps depend on the icon step
 * running first.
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
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

class NativeBannerSAdFactory(
        private val layoutInflater: LayoutInflater,
        private val fonts: FontManager,
        private val channel: MethodChannel,
) : GoogleMobileAdsPlugin.NativeAdFactory {

    /** Sizes the media view's width from a 58dp height and the media content's aspect ratio. */
    private fun updateMediaAspectRatioConstraint(adView: NativeAdView) {
        // A positive aspect ratio from the media content is used first; otherwise the main image's
        // intrinsic width divided by its height is used, and the result is null when neither is
        // usable.
        val aspectRatio =
                if (adView.mediaView?.mediaContent?.aspectRatio?.let { it > 0 } == true) {
                    adView.mediaView?.mediaContent
                            ?.aspectRatio
                } else {
                    adView.mediaView?.mediaContent?.mainImage?.let { drawable ->
                        val width = drawable.intrinsicWidth
                        val height = drawable.intrinsicHeight
                        if (width > 0 && height > 0) width.toFloat() / height else null
                    }
                }

        // Example at density 2: the height is 116px, so a ratio of 1.5 gives a 174px width; a null
        // ratio leaves the layout's width untouched.
        aspectRatio?.let { ratio ->
            val density = adView.context.resources.displayMetrics.density
            val rootHeight = 58 * density
            val scaledWidth = rootHeight * ratio
            adView.mediaView?.layoutParams?.width = scaledWidth.toInt()
        }
    }

    override fun createNativeAd(nativeAd: NativeAd, customOptions: Map<String, Any>): NativeAdView {
        val adView = layoutInflater.inflate(R.layout.native_banner_s_ad, null) as NativeAdView

        val textPrimaryColor = Color.parseColor(customOptions["textPrimaryColor"] as String)
        val textSecondaryColor = Color.parseColor(customOptions["textSecondaryColor"] as String)
        val textPerforatedColor = Color.parseColor(customOptions["textPerforatedColor"] as String)

        val adBadgeBackgroundColor = Color.parseColor(customOptions["adBadgeBackgroundColor"] as String)
        val ctaBackgroundColor = Color.parseColor(customOptions["ctaBackgroundColor"] as String)

        adView.mediaView = adView.findViewById(R.id.ad_media)
        nativeAd.mediaContent?.let {
            adView.mediaView?.mediaContent = it
            adView.mediaView?.clipToOutline = true
        }
        // Must run after mediaContent is assigned above, since the method reads it from the media
        // view; an ad without media content leaves the width as inflated.
        updateMediaAspectRatioConstraint(adView)

        adView.headlineView = adView.findViewById(R.id.ad_headline)
        (adView.headlineView as TextView).apply {
            text = nativeAd.headline
            setTextColor(textPrimaryColor)
            typeface = fonts.semiBold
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

        adView.advertiserView = adView.findViewById(R.id.ad_advertiser)
        (adView.advertiserView as TextView).apply {
            if (nativeAd.advertiser != null) {
                text = nativeAd.advertiser
                setTextColor(textSecondaryColor)
                typeface = fonts.medium
                visibility = View.VISIBLE
            }
            else {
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
            }
            else {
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
            }
            else {
                visibility = View.GONE
            }
        }

        // Reads the icon's visibility as set just above: the front badge shows only when there is
        // no icon.
        adView.findViewById<TextView>(R.id.ad_badge_front).apply {
            if (adView.iconView?.visibility == View.VISIBLE) {
                visibility = View.GONE
            } else {
                setTextColor(textPerforatedColor)
                typeface = fonts.bold
                (background as GradientDrawable).apply {
                    setColor(adBadgeBackgroundColor)
                    // A zero-width stroke in the background color means the badge shows no visible
                    // border.
                    setStroke(0, adBadgeBackgroundColor)
                }
                visibility = View.VISIBLE
            }
        }

        // Shown exactly when the front badge is hidden, so for any ad exactly one of the two
        // badges is visible.
        adView.findViewById<TextView>(R.id.ad_badge_end).apply {
            if (adView.findViewById<TextView>(R.id.ad_badge_front).visibility == View.VISIBLE) {
                visibility = View.GONE
            } else {
                setTextColor(textPerforatedColor)
                typeface = fonts.bold
                (background as GradientDrawable).apply {
                    setColor(adBadgeBackgroundColor)
                    setStroke(0, adBadgeBackgroundColor)
                }
                visibility = View.VISIBLE
            }
        }

        // The call-to-action button is hidden when the ad has no call to action; otherwise its
        // text and background are styled from customOptions.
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

        // Binding happens last, after every asset view has been assigned and styled.
        adView.setNativeAd(nativeAd)
        return adView
    }

}
