/*
 * Builds a single-line native ad row: headline, badge, optional icon, star rating and a
 * call-to-action button with a tinted forward arrow. Colors come from Flutter's custom options as
 * strings and are parsed up front, so a missing or malformed key fails before any view is filled.
 * Each call inflates a fresh view and keeps no state. setNativeAd runs only after every asset view
 * is assigned and populated.
 */
package cc.ralmelin.lutin.app.ad

import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin.NativeAdFactory
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import cc.ralmelin.lutin.app.FontManager
import cc.ralmelin.lutin.app.R
import cc.ralmelin.lutin.app.shortTextOfStars
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

class NativeLineAdFactory(
  private val layoutInflater: LayoutInflater,
  private val fonts: FontManager,
) : NativeAdFactory {

  override fun createNativeAd(nativeAd: NativeAd, customOptions: Map<String, Any>): NativeAdView {
    val adView = layoutInflater.inflate(R.layout.native_line_ad, null) as NativeAdView

    val textPrimaryColor: Int = Color.parseColor(customOptions["textPrimaryColor"] as String)
    val textSecondaryColor: Int = Color.parseColor(customOptions["textSecondaryColor"] as String)
    val textPerforatedColor: Int = Color.parseColor(customOptions["textPerforatedColor"] as String)
    val adBadgeBackgroundColor: Int = Color.parseColor(customOptions["adBadgeBackgroundColor"] as String)

    adView.headlineView = adView.findViewById(R.id.ad_headline)
    (adView.headlineView as TextView).let {
      it.text = nativeAd.headline
      it.setTextColor(textPrimaryColor)
      it.typeface = fonts.semiBold
    }

    // The badge is not registered as an ad asset. Only its text color, font and background are
    // restyled, with a stroke of width 0 in the fill color so no border shows.
    adView.findViewById<TextView>(R.id.ad_badge).let {
      it.setTextColor(textPerforatedColor)
      it.typeface = fonts.bold

      val background = it.background as GradientDrawable
      background.setColor(adBadgeBackgroundColor)
      background.setStroke(0, adBadgeBackgroundColor)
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

    adView.starRatingView = adView.findViewById(R.id.ad_stars)
    (adView.starRatingView as TextView).let {
      // A null rating hides the stars. Otherwise the rating is turned into display text by
      // shortTextOfStars.
      if (nativeAd.starRating == null) {
        it.visibility = View.GONE
      } else {
        it.text = shortTextOfStars(nativeAd.starRating)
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
        it.setTextColor(textSecondaryColor)
        it.typeface = fonts.medium

        // The arrow is tinted to match the button text. getDrawable can return null, in which case
        // the tint is skipped and the button gets no end drawable.
        ContextCompat.getDrawable(adView.context, R.drawable.arrow_forward).also { drawable ->
          drawable?.setTint(textSecondaryColor)

          it.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
        }

        it.visibility = View.VISIBLE
      }
    }

    adView.setNativeAd(nativeAd)

    return adView
  }
}
