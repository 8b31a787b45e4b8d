/*
 * Shows the puzzle images in a grid that the adapter also fills with native ads, and opens the
 * puzzle screen for a tapped image. onCreate builds the model from the assets, then the ad manager
 * with this activity as its callback, then the adapter over both. onAdLoaded refreshes the grid
 * when an ad arrives, and onDestroy releases the ads. A tap is traced from grid position back to
 * image index, which both the lock check and the puzzle screen need.
 */
package com.d.jigsaw.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.GridView
import android.widget.Toast

import com.d.jigsaw.R
import com.d.jigsaw.adapters.BaseGalleryAdapter
import com.d.jigsaw.adapters.GalleryAdapter
import com.d.jigsaw.ads.NativeAdManager
import com.d.jigsaw.app.JigsawApp
import com.d.jigsaw.util.GalleryModel

/**
 * The launcher: a grid of the puzzle images, with native ads mixed in.
 */
class MainActivity : Activity(), NativeAdManager.Callback {

    lateinit var model: GalleryModel
    private lateinit var nativeAdManager: NativeAdManager
    private lateinit var adapter: GalleryAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        model = GalleryModel(this)
        nativeAdManager = NativeAdManager(R.string.native_ad_unit_id, this)
        adapter = GalleryAdapter(this, nativeAdManager)

        val gvGallery = findViewById<GridView>(R.id.gvGallery)
        gvGallery.adapter = adapter
        gvGallery.setOnItemClickListener { _, _, position, _ -> onCellClicked(position) }
        adapter.setPreviews(model.previews)
    }

    override fun onResume() {
        super.onResume()
        // A puzzle solved meanwhile changes the badges.
        adapter.notifyDataSetChanged()
    }

    override fun onDestroy() {
        // Releases the ads before the activity goes; MainActivityTest checks that a shown ad is
        // destroyed by this.
        nativeAdManager.clearAds()
        super.onDestroy()
    }

    override fun onAdLoaded() {
        adapter.notifyDataSetChanged()
    }

    override fun onAdFailedToLoad() {
        // The grid stays images only.
    }

    private fun onCellClicked(position: Int) {
        if (adapter.getItemViewType(position) == BaseGalleryAdapter.VT_AD) {
            return
        }
        val preview = adapter.getItem(position)
        // Grid positions and image indices differ once ad cells are mixed in, so the index is
        // looked up in the model: in the tests, position 8 holds image 7.
        val index = model.previews.indexOf(preview)
        if (JigsawApp.prefs.isImageLocked(index)) {
            Toast.makeText(this, R.string.image_locked, Toast.LENGTH_SHORT).show()
            return
        }
        startActivity(Intent(this, PuzzleActivity::class.java)
                .putExtra(PuzzleActivity.EXTRA_INDEX, index)
                .putExtra(PuzzleActivity.EXTRA_PATH, preview.path))
    }
}
