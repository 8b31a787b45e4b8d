/*
 * Interleaves native ads into the gallery grid, one ad cell at every SHOW_AD_EVERY-th position, up
 * to the number of ads NativeAdManager has loaded. getItemViewType picks an ad or image cell.
 * getItemPosition subtracts the ads before a position so the base class finds the right preview,
 * and getCount adds the ad cells. setPreviews replaces the previews, then requests ads sized to
 * the image count.
 */
package com.d.jigsaw.adapters

import android.view.View
import android.view.ViewGroup

import com.d.jigsaw.R
import com.d.jigsaw.activities.MainActivity
import com.d.jigsaw.ads.NativeAdManager
import com.d.jigsaw.util.AssetPreview
import com.google.android.gms.ads.nativead.NativeAdView

class GalleryAdapter(
        private val mainActivity: MainActivity,
        private val nativeAdManager: NativeAdManager)
    : BaseGalleryAdapter(mainActivity) {

    /**
     * Inner class for holding references
     */
    inner class NativeAdViewHolder(rootView: View) {
        val nativeAdView: NativeAdView

        init {
            nativeAdView = rootView.findViewById(R.id.nativeAdView)
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        return if (getItemViewType(position) == VT_IMG) {
            getItemView(position, convertView, parent)
        } else {

            val rootView: View
            val holder: NativeAdViewHolder
            if (convertView == null) {
                // inflate the layout
                rootView = inflater.inflate(R.layout.item_native_ad, parent, false)
                holder = NativeAdViewHolder(rootView)
                rootView.tag = holder
            } else {
                // recycle the already inflated view
                rootView = convertView
                holder = rootView.tag as NativeAdViewHolder
            }


            // Ad index is position/numberOfAdsBetweenEachOther - 1
            val adPosition = position / SHOW_AD_EVERY
            // Ads sit at positions 7, 14 and so on. Position 14 gives a quotient of 2 and an ad
            // index of 1, and NativeAdManager wraps the index modulo the loaded ads.
            nativeAdManager.populateAdView(holder.nativeAdView, adPosition - 1)


            rootView
        }
    }

    override fun getCount(): Int {
        return previews.size + nativeAdManager.adsCount
    }

    /**
     * With 2 ads loaded, positions 7 and 14 are ads while 0 and 21 are images. This matches the
     * shift that getItemPosition applies, so position 15 maps to preview 13.
     */
    override fun getItemViewType(position: Int): Int {
        return if (!nativeAdManager.hasAds) {
            VT_IMG
        } else if (position > 0 && position % SHOW_AD_EVERY == 0) {
            if (position / SHOW_AD_EVERY <= nativeAdManager.adsCount) {
                VT_AD
            } else {
                VT_IMG
            }
        } else {
            VT_IMG
        }
    }

    /**
     * Map the position of an item in the gallery grid into the position in the previews list
     */
    override fun getItemPosition(position: Int): Int {
        // position - nrAdsBeforeTheGivenPosition
        return position - (if (nativeAdManager.adsCount == 0) 0 else Math.min(position / SHOW_AD_EVERY, nativeAdManager.adsCount))
    }

    override fun setPreviews(images: List<AssetPreview>) {
        super.setPreviews(images)


        // Load one ad per SHOW_AD_EVERY images, at most 5
        val toLoad = Math.min(images.size / SHOW_AD_EVERY, 5)
        // For example, 20 images request 2 ads and 50 images request 5, while fewer than 7 images
        // request none.
        if (toLoad > 0) {
            nativeAdManager.loadAds(mainActivity, toLoad)
        }
    }

}
