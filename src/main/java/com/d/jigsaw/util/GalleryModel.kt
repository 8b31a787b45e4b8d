package com.d.jigsaw.util

import android.content.Context
import android.graphics.BitmapFactory
import android.widget.ImageView

/**
 * The puzzle images in assets/puzzles, in name order, and their preview bitmaps.
 */
class GalleryModel(private val context: Context) {

    /**
     * Name order fixes each image's index, which keys its solved flag and its unlock order. Adding
     * or renaming files shifts which flags apply. A missing folder throws.
     */
    val previews = context.assets.list(PUZZLES_FOLDER)!!.sorted().map { AssetPreview("$PUZZLES_FOLDER/$it") }

    /**
     * Decodes the preview's image, scaled down to about a third of the screen width, into the view.
     */
    fun setPreviewBitmapTo(preview: AssetPreview, imageView: ImageView) {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        // The first pass only reads the size and decodes no pixels. The stream is then spent, so
        // the asset is opened again.
        context.assets.open(preview.path).use { BitmapFactory.decodeStream(it, null, options) }
        val previewSize = context.resources.displayMetrics.widthPixels / PREVIEWS_PER_ROW
        // On a 1080 px screen the preview is 360 px, so a 1200x900 image gets 900 / 360 = 2. An
        // image smaller than the preview gets 1. The decoder rounds other values down to a power
        // of two.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / previewSize)
        options.inJustDecodeBounds = false
        imageView.setImageBitmap(context.assets.open(preview.path).use { BitmapFactory.decodeStream(it, null, options) })
    }

    companion object {
        const val PUZZLES_FOLDER = "puzzles"
        private const val PREVIEWS_PER_ROW = 3
    }
}
