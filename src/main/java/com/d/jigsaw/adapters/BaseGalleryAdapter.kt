/*
 * Supplies gallery grid cells that show asset previews with a lock or solved badge. Subclasses
 * decide how an adapter position maps to an index in previews. getItem and the badge checks both
 * go through that mapping, while getItemWithIndex reads previews directly. setPreviews replaces
 * the list and notifies the grid. getView builds or recycles an item_gallery view whose ViewHolder
 * is kept in the view's tag.
 */
package com.d.jigsaw.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView

import com.d.jigsaw.R
import com.d.jigsaw.activities.MainActivity
import com.d.jigsaw.app.JigsawApp
import com.d.jigsaw.util.AssetPreview

abstract class BaseGalleryAdapter(private val mainActivity: MainActivity) : BaseAdapter() {

    protected val previews = mutableListOf<AssetPreview>()
    protected val inflater = LayoutInflater.from(mainActivity)

    override fun getCount(): Int {
        return previews.size
    }

    /**
     * Positions are translated through getItemPosition, so a subclass that inserts extra cells
     * still gets the matching preview.
     */
    override fun getItem(adapterPosition: Int): AssetPreview {
        return previews.get(getItemPosition(adapterPosition))
    }

    fun getItemWithIndex(index: Int): AssetPreview {
        return previews.get(index)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Two view types keep ad and image cells in separate recycle pools, so a recycled convertView
     * carries the holder type that the tag casts expect.
     */
    override fun getViewTypeCount(): Int {
        return VT_COUNT
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        return getItemView(position, convertView, parent)
    }

    /**
     * Mapping of a position in the adapter to a real position of assets in the assets list
     */
    protected abstract fun getItemPosition(position: Int): Int

    open fun setPreviews(images: List<AssetPreview>) {
        previews.clear()
        if (!images.isEmpty()) {
            previews.addAll(images)
        }
        notifyDataSetChanged()
    }

    protected fun getItemView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val viewHolder: ViewHolder
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_gallery, parent, false)
            viewHolder = ViewHolder(view)
            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = view.tag as ViewHolder
        }

        val assetPreview = getItem(position)

        // Clears the bitmap a recycled view held for an earlier item before the model sets this
        // item's preview.
        viewHolder.ivPreview.setImageBitmap(null)
        mainActivity.model.setPreviewBitmapTo(assetPreview, viewHolder.ivPreview)

        // Locked is checked first, so an image that is both locked and solved shows the lock with
        // its background. A solved image shows only the badge, and otherwise both are hidden.
        if (JigsawApp.prefs.isImageLocked(getItemPosition(position))) {
            viewHolder.vLockBg.visibility = View.VISIBLE
            viewHolder.ivLock.visibility = View.VISIBLE
            viewHolder.ivLock.setImageResource(R.drawable.ic_lock)
        } else if (JigsawApp.prefs.isImageSolved(getItemPosition(position))) {
            viewHolder.vLockBg.visibility = View.GONE
            viewHolder.ivLock.visibility = View.VISIBLE
            viewHolder.ivLock.setImageResource(R.drawable.ic_solved)
        } else {
            viewHolder.vLockBg.visibility = View.GONE
            viewHolder.ivLock.visibility = View.GONE
        }

        return view
    }

    inner class ViewHolder(v: View) {
        val ivPreview: ImageView = v.findViewById(R.id.ivPreview)
        val vLockBg = v.findViewById<View>(R.id.vLockBg)
        val ivLock: ImageView = v.findViewById(R.id.ivLock)
    }

    companion object {

        // Configures how often an ad is shown in the gallery grid
        const val SHOW_AD_EVERY = 7
        internal val VT_IMG = 0
        const val VT_AD = 1
        const val VT_COUNT = 2
    }

}
