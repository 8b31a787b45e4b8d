package com.d.jigsaw.ads

import android.app.Activity
import android.os.Build
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.d.jigsaw.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

/**
 * Holds the loaded native ads and binds them into grid cells.
 */
class NativeAdManager(
        private val nativeIdResId: Int,
        private val callback: Callback) {

    private lateinit var adLoader: AdLoader
    private val loadedAds = mutableListOf<NativeAd>()

    /**
     * Get whether to start the videos by default as muted..
     */
    var isStartMuted = false

    val hasAds: Boolean
        get() = !loadedAds.isEmpty()

    val adsCount: Int
        get() = loadedAds.size

    interface Callback {
        fun onAdLoaded()
        fun onAdFailedToLoad()
    }

    /**
     * Destroy the loaded ads and request count new ones
     */
    fun loadAds(activity: Activity, count: Int = 1) {
        clearAds()
        adLoader = AdLoader.Builder(activity, activity.getString(nativeIdResId))
                .forNativeAd { ad -> handleLoadedAd(activity, ad) }
                .withAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(error: LoadAdError) {
                        callback.onAdFailedToLoad()
                    }
                })
                .build()
        adLoader.loadAds(AdRequest.Builder().build(), count)
    }

    /**
     * Keep a loaded ad only while the activity is still usable, otherwise destroy it
     */
    private fun handleLoadedAd(activity: Activity, unifiedNativeAd: NativeAd) {
        // isDestroyed is only called on API 17 and above; below that only the finishing and
        // configuration-change checks apply.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed)
                && !activity.isFinishing && !activity.isChangingConfigurations) {
            loadedAds.add(unifiedNativeAd)
            // The callback fires only after the loader finishes, so a batch of ads triggers one
            // notification.
            if (!adLoader.isLoading) {
                callback.onAdLoaded()
            }
            return
        }
        // Ads arriving for an activity that is going away are destroyed instead of kept.
        unifiedNativeAd.destroy()
    }

    /**
     * Populate the given adView with the ad at the given index
     *
     * @param adView
     * @param index
     */
    fun populateAdView(adView: NativeAdView, index: Int) {
        if (!hasAds) {
            return
        }

        // Ensure to map to a valid ad position
        val position = index % loadedAds.size
        populateAdView(loadedAds[position], adView)
    }

    /**
     * Populates a [com.google.android.gms.ads.nativead.NativeAdView] object with data from a given
     * [com.google.android.gms.ads.nativead.NativeAd].
     *
     * @param nativeAd  the object containing the ad's assets
     * @param adView    the view to be populated
     */
    private fun populateAdView(nativeAd: NativeAd, adView: NativeAdView) {

        // All asset views are registered before setNativeAd, which binds the ad to them.
        adView.mediaView = adView.findViewById(R.id.ad_media)
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)
        adView.priceView = adView.findViewById(R.id.ad_price)
        adView.starRatingView = adView.findViewById(R.id.ad_stars)
        adView.storeView = adView.findViewById(R.id.ad_store)
        adView.advertiserView = adView.findViewById(R.id.ad_advertiser)

        // Some assets are guaranteed to be in every NativeAd.
        val headline: TextView = adView.headlineView as TextView
        headline.text = nativeAd.headline


        val mediaContent = nativeAd.mediaContent
        if (mediaContent != null) {
            adView.mediaView?.setMediaContent(mediaContent)
        }

        if (nativeAd.callToAction == null) {
            // INVISIBLE keeps the button's space so the layout does not shift.
            adView.callToActionView?.visibility = View.INVISIBLE
        } else {
            adView.callToActionView?.visibility = View.VISIBLE
            (adView.callToActionView as Button).text = nativeAd.callToAction
        }

        if (nativeAd.icon == null) {
            // GONE collapses the icon's space when the ad has none.
            adView.iconView?.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(
                    nativeAd.icon?.drawable)
            adView.iconView?.visibility = View.VISIBLE
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad. The SDK will populate the adView's MediaView
        // with the media content from this native ad.
        adView.setNativeAd(nativeAd)


        val videoContent = nativeAd.mediaContent

        // Only video ads get lifecycle callbacks; the empty callback object overrides no events.
        if (videoContent != null && videoContent.hasVideoContent()) {

            // Pass a VideoLifecycleCallbacks object to the VideoController. The
            // VideoController will call methods on this object when events occur in the video
            // lifecycle.
            videoContent.videoController.setVideoLifecycleCallbacks(
                    object : VideoController.VideoLifecycleCallbacks() {})
        }
    }


    /**
     * Clear ads on destroy, to prevent leaks
     */
    private fun onActivityDestroy() {
        // Destroys every ad before the list is emptied, so none stay alive after the activity.
        clearAds()
    }

    /**
     * Destroy and clear all loaded ads
     */
    fun clearAds() {
        for (ad in loadedAds) {
            ad.destroy()
        }
        loadedAds.clear()
    }

}
