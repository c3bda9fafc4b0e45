/*
 * Builds the compact native ad row used in a bottom sheet: it inflates a fixed layout, parses four
 * color strings sent from Flutter, styles the headline, badge, icon and call-to-action, and binds
 * the ad last. It keeps no state between calls, so each createNativeAd returns an independent
 * view. Asset views are assigned to the NativeAdView before setNativeAd is called so that they are
 * registered with the ad.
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
import cc.ralmelin.lutin.app.FontManager
import cc.ralmelin.lutin.app.R
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

class NativeBottomSheetLineAdFactory(
  private val layoutInflater: LayoutInflater,
  private val fonts: FontManager,
) : NativeAdFactory {

  override fun createNativeAd(nativeAd: NativeAd, customOptions: Map<String, Any>): NativeAdView {
    val adView = layoutInflater.inflate(R.layout.native_bottom_sheet_line_ad, null) as NativeAdView

    // Every color key must be present as a string that the platform color parser accepts. A
    // missing key fails the cast and a malformed value makes parseColor throw, so the whole ad
    // view fails before any view is filled.
    val textPrimaryColor: Int = Color.parseColor(customOptions["textPrimaryColor"] as String)
    val textSecondaryColor: Int = Color.parseColor(customOptions["textSecondaryColor"] as String)
    val textPerforatedColor: Int = Color.parseColor(customOptions["textPerforatedColor"] as String)
    val adBadgeBackgroundColor: Int = Color.parseColor(customOptions["adBadgeBackgroundColor"] as String)

    adView.headlineView = adView.findViewById(R.id.ad_headline)
    (adView.headlineView as TextView).let {
      it.text = nativeAd.headline
      it.setTextColor(textPrimaryColor)
      it.typeface = fonts.medium
    }

    adView.findViewById<TextView>(R.id.ad_badge).let {
      it.setTextColor(textPerforatedColor)
      it.typeface = fonts.bold

      val background = it.background as GradientDrawable
      background.setColor(adBadgeBackgroundColor)
      // A stroke of width 0 in the badge's own fill color leaves the badge with no visible border.
      background.setStroke(0, adBadgeBackgroundColor)
    }

    adView.iconView = adView.findViewById(R.id.ad_app_icon)
    (adView.iconView as ImageView).let {
      // Optional assets are hidden with GONE rather than INVISIBLE so the row collapses their
      // space. VISIBLE is set explicitly in the other branch.
      if (nativeAd.icon == null) {
        it.visibility = View.GONE
      } else {
        it.setImageDrawable(nativeAd.icon!!.drawable)
        it.clipToOutline = true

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

        it.visibility = View.VISIBLE
      }
    }

    adView.setNativeAd(nativeAd)

    return adView
  }
}
