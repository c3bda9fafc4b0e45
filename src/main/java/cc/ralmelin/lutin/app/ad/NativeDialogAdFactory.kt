/*
 * Builds the larger dialog native ad with media and keeps its height in sync with Flutter.
 * createNativeAd fills and styles every asset from nativeAd and the color options, stores the ad
 * id on the view and attaches one shared layout listener. On each layout pass, onLayout fits the
 * media view to the content's aspect ratio and measures the natural height of the whole ad. When
 * that differs from the current height, it sends onAdHeightChanged over the channel with the id
 * and the height in density-independent pixels.
 */
package cc.ralmelin.lutin.app.ad

import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin.NativeAdFactory
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.View.MeasureSpec
import android.view.View.OnLayoutChangeListener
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

class NativeDialogAdFactory(
  private val layoutInflater: LayoutInflater,
  private val fonts: FontManager,
  private val channel: MethodChannel,
) : NativeAdFactory {

  /**
   * One listener instance is shared by every view this factory creates. It reads the ad id from
   * the view itself, so it needs no per-ad state.
   */
  private val layoutChangeListener = OnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
    onLayout(v as NativeAdView)
  }

  // Fits the media view to the content's aspect ratio, capped at 400dp.
  private fun maybeUpdateMediaViewHeight(adView: NativeAdView, density: Float) {
    val mediaView = adView.mediaView
    if (mediaView != null) {
      // Aspect ratio is width over height. A positive ratio from the media content wins. Otherwise
      // the main image's intrinsic size is used, so 1200 by 600 gives 2.0. A missing image or a
      // non-positive side leaves the ratio null.
      val aspectRatio = if ((mediaView.mediaContent?.aspectRatio ?: 0f) > 0) {
        mediaView.mediaContent?.aspectRatio
      } else {
        val image = mediaView.mediaContent?.mainImage
        if (image != null) {
          val imageWidth = image.intrinsicWidth
          val imageHeight = image.intrinsicHeight
          if (imageWidth > 0 && imageHeight > 0) {
            imageWidth.toFloat() / imageHeight.toFloat()
          } else {
            null
          }
        } else {
          null
        }
      }

      val maxHeightInPixels = (400 * density).toInt()
      var resizedHeightInPixels = maxHeightInPixels

      if (aspectRatio != null) {
        // Height follows the current width. At density 2.75 the cap is 1100 px, so a 1080 px wide
        // view with ratio 16:9 gets 607 px (1080 / 1.78, truncated). Ratio 0.5 would give 2160 px,
        // which is capped to 1100. With no ratio, the cap itself is used.
        val calculatedHeightInPixels = (mediaView.width / aspectRatio).toInt()
        resizedHeightInPixels = minOf(calculatedHeightInPixels, maxHeightInPixels)
      }

      val params = mediaView.layoutParams
      // Writing and requesting layout only when the height actually changes matters because
      // requestLayout triggers another layout pass and so this listener again. Once the height
      // settles, the loop stops.
      if (params != null && params.height != resizedHeightInPixels) {
        mediaView.layoutParams?.height = resizedHeightInPixels
        mediaView.requestLayout()
      }
    }
  }

  private fun onLayout(adView: NativeAdView) {
    if (adView.mediaView != null) {
      // The ad id is stored on the view under this tag key in createNativeAd.
      val adId = adView.getTag(92655287) as String

      val density = adView.context.resources.displayMetrics.density

      maybeUpdateMediaViewHeight(adView, density)

      // Measuring with the laid-out width fixed and the height unspecified yields the height the
      // content wants, including the resized media, regardless of the height currently assigned to
      // the view.
      adView.measure(
        MeasureSpec.makeMeasureSpec(adView.width, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
      )

      // Heights are reported in dp: a measured 825 px at density 2.75 is sent as 300.0. Nothing is
      // sent while the laid-out height already matches.
      if (adView.height != adView.measuredHeight) {
        channel.invokeMethod(
          "onAdHeightChanged",
          mapOf(
            "id" to adId,
            "height" to adView.measuredHeight / density,
          )
        )
      }
    }
  }

  override fun createNativeAd(nativeAd: NativeAd, customOptions: Map<String, Any>): NativeAdView {
    val adView = layoutInflater.inflate(R.layout.native_dialog_ad, null) as NativeAdView

    // Like every color key below, id must be present as a string. A missing key or an unparsable
    // color throws before the view is returned.
    val adId: String = customOptions["id"] as String
    val backgroundColor: Int = Color.parseColor(customOptions["backgroundColor"] as String)
    val textPrimaryColor: Int = Color.parseColor(customOptions["textPrimaryColor"] as String)
    val textSecondaryColor: Int = Color.parseColor(customOptions["textSecondaryColor"] as String)
    val textPerforatedColor: Int = Color.parseColor(customOptions["textPerforatedColor"] as String)
    val adBadgeTextColor: Int = Color.parseColor(customOptions["adBadgeTextColor"] as String)
    val adBadgeBorderColor: Int = Color.parseColor(customOptions["adBadgeBorderColor"] as String)
    val adBadgeBackgroundColor: Int = Color.parseColor(customOptions["adBadgeBackgroundColor"] as String)
    val ctaBackgroundColor: Int = Color.parseColor(customOptions["ctaBackgroundColor"] as String)

    adView.setTag(92655287, adId)

    val background = adView.findViewById<View>(R.id.ad_wrapper).background as GradientDrawable
    background.setColor(backgroundColor)

    adView.findViewById<MediaView>(R.id.ad_media).let {
      adView.mediaView = it
      val mediaContent = nativeAd.mediaContent
      if (mediaContent != null) {
        adView.mediaView?.setMediaContent(mediaContent)
        adView.mediaView?.clipToOutline = true
        // FIT_CENTER leaves bands around images whose ratio differs from the view's, which is why
        // the media background color is set below.
        adView.mediaView?.imageScaleType = ImageView.ScaleType.FIT_CENTER
        // The fill comes from getDominantHorizontalEdgeColor on the main image, falling back to
        // the icon. If neither yields a color, non-video content gets a fixed fallback fill and
        // video content keeps the layout's own background.
        val color = mediaContent.mainImage?.getDominantHorizontalEdgeColor()
          ?: nativeAd.icon?.drawable?.getDominantHorizontalEdgeColor()

        if (color != null) {
          (adView.mediaView?.background as GradientDrawable).setColor(color)
        } else if (!mediaContent.hasVideoContent()) {
          (adView.mediaView?.background as GradientDrawable).setColor(Color.parseColor("#FEFEFE"))
        }
      }
    }

    adView.findViewById<TextView>(R.id.ad_badge).let {
      it.setTextColor(adBadgeTextColor)
      it.typeface = fonts.bold

      val background = it.background as GradientDrawable
      background.setColor(adBadgeBackgroundColor)
      // Unlike the line ads' badges, this badge gets a 1 px border in a separate border color.
      background.setStroke(1, adBadgeBorderColor)
    }

    adView.iconView = adView.findViewById(R.id.ad_app_icon)
    (adView.iconView as ImageView).let {
      if (nativeAd.icon == null) {
        it.visibility = View.GONE
      } else {
        it.setImageDrawable(nativeAd.icon!!.drawable)
        it.clipToOutline = true

        it.visibility = View.VISIBLE
      }
    }

    adView.headlineView = adView.findViewById(R.id.ad_headline)
    (adView.headlineView as TextView).let {
      it.text = nativeAd.headline
      it.setTextColor(textPrimaryColor)
      it.typeface = fonts.semiBold
    }

    adView.advertiserView = adView.findViewById(R.id.ad_advertiser)
    (adView.advertiserView as TextView).let {
      if (nativeAd.advertiser == null) {
        it.visibility = View.GONE
      } else {
        it.text = nativeAd.advertiser
        it.setTextColor(textSecondaryColor)
        it.typeface = fonts.medium

        it.visibility = View.VISIBLE
      }
    }

    adView.starRatingView = adView.findViewById(R.id.ad_stars)
    (adView.starRatingView as TextView).let {
      if (nativeAd.starRating == null) {
        it.visibility = View.GONE
      } else {
        it.text = shortTextOfStars(nativeAd.starRating)
        it.setTextColor(textSecondaryColor)
        it.typeface = fonts.medium

        it.visibility = View.VISIBLE
      }
    }

    adView.priceView = adView.findViewById(R.id.ad_price)
    (adView.priceView as TextView).let {
      if (nativeAd.price == null) {
        it.visibility = View.GONE
      } else {
        it.text = nativeAd.price
        it.setTextColor(textSecondaryColor)
        it.typeface = fonts.medium

        it.visibility = View.VISIBLE
      }
    }

    adView.bodyView = adView.findViewById(R.id.ad_body)
    (adView.bodyView as TextView).let {
      if (nativeAd.body == null) {
        it.visibility = View.GONE
      } else {
        it.text = nativeAd.body
        it.setTextColor(textSecondaryColor)
        it.typeface = fonts.medium

        it.visibility = View.VISIBLE
      }
    }

    adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
    (adView.callToActionView as Button).let {
      if (nativeAd.callToAction == null) {
        it.visibility = View.GONE
      } else {
        it.text = nativeAd.callToAction
        it.setTextColor(textPerforatedColor)
        it.typeface = fonts.semiBold

        (it.background as GradientDrawable).setColor(ctaBackgroundColor)

        it.visibility = View.VISIBLE
      }
    }

    // Removing before adding keeps the shared listener from being registered twice on the same
    // view.
    adView.removeOnLayoutChangeListener(layoutChangeListener)
    adView.addOnLayoutChangeListener(layoutChangeListener)

    // setNativeAd runs last, after all asset views, including mediaView, are assigned.
    adView.setNativeAd(nativeAd)

    return adView
  }
}
