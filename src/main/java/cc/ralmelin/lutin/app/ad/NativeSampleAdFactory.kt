/*
 * Builds the view for a native ad passed in by the Google Mobile Ads Flutter plugin.
 * createNativeAd inflates one layout and looks up each asset view by id. It fills each view from
 * the matching NativeAd field, sets a font from the shared FontManager, and assigns the view to
 * its slot on the NativeAdView. setNativeAd is called only after every slot is set, and the
 * finished view is returned to the plugin.
 */
package cc.ralmelin.lutin.app.ad

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import cc.ralmelin.lutin.app.FontManager
import cc.ralmelin.lutin.app.R

import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin

class NativeSampleAdFactory(
    private val layoutInflater: LayoutInflater,
    private val fonts: FontManager,
) : GoogleMobileAdsPlugin.NativeAdFactory {
    override fun createNativeAd(nativeAd: NativeAd, customOptions: Map<String, Any?>): NativeAdView {
        // Inflating with a null parent skips the parent's layout params. The cast throws
        // ClassCastException unless the layout's root is a NativeAdView.
        val adView = layoutInflater.inflate(R.layout.native_sample_ad, null) as NativeAdView

        adView.headlineView = adView.findViewById<TextView>(R.id.ad_headline).apply {
            text = nativeAd.headline
            setTypeface(fonts.semiBold)
        }

        adView.mediaView = adView.findViewById<MediaView>(R.id.ad_media)
        // The !! requires R.id.ad_media to exist in the layout; if findViewById returned null,
        // this line throws.
        adView.mediaView!!.apply {
            setMediaContent(nativeAd.mediaContent)
        }

        // Set other ad assets.
        adView.bodyView = adView.findViewById<TextView>(R.id.ad_body).apply {
            // A missing asset hides its view with INVISIBLE, which keeps the view's space so the
            // layout does not shift. The stars, store, price, advertiser and call to action follow
            // the same pattern.
            if (nativeAd.body == null) {
                visibility = View.INVISIBLE
            } else {
                text = nativeAd.body
                setTypeface(fonts.medium)
                visibility = View.VISIBLE
            }
        }

        adView.iconView = adView.findViewById<ImageView>(R.id.ad_app_icon).apply{
            if (nativeAd.icon == null) {
                // Unlike the other assets, a missing icon uses GONE, so it takes no space and its
                // neighbours can move into it.
                visibility = View.GONE
            } else {
                val nativeAdIcon = nativeAd.icon!!
                setImageDrawable(nativeAdIcon.drawable)
                visibility = View.VISIBLE
            }
        }

        adView.starRatingView = adView.findViewById<RatingBar>(R.id.ad_stars).apply{
            if (nativeAd.starRating == null) {
                visibility = View.INVISIBLE
            } else {
                val rating = nativeAd.starRating!!
                // starRating is a Double and RatingBar takes a Float, so the value is narrowed;
                // for example, 4.5 becomes 4.5f.
                setRating(rating.toFloat())
                visibility = View.VISIBLE
            }
        }

        adView.storeView = adView.findViewById<TextView>(R.id.ad_store).apply{
            if (nativeAd.store == null) {
                visibility = View.INVISIBLE
            } else {
                text = nativeAd.store
                setTypeface(fonts.medium)
                visibility = View.VISIBLE
            }
        }

        adView.priceView = adView.findViewById<TextView>(R.id.ad_price).apply {
            if (nativeAd.price == null) {
                visibility = View.INVISIBLE
            } else {
                text = nativeAd.price
                setTypeface(fonts.medium)
                visibility = View.VISIBLE
            }
        }

        adView.advertiserView = adView.findViewById<TextView>(R.id.ad_advertiser).apply {
            if (nativeAd.advertiser == null) {
                visibility = View.INVISIBLE
            } else {
                text = nativeAd.advertiser
                setTypeface(fonts.medium)
                visibility = View.VISIBLE
            }
        }


        adView.callToActionView = adView.findViewById<Button>(R.id.ad_call_to_action).apply{
            if (nativeAd.callToAction == null) {
                visibility = View.INVISIBLE
            } else {
                text = nativeAd.callToAction
                setTypeface(fonts.semiBold)
                visibility = View.VISIBLE
            }
        }

        adView.setNativeAd(nativeAd)

        return adView
    }
}
