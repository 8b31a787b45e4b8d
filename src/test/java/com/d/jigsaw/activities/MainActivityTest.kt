package com.d.jigsaw.activities

import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView

import com.d.jigsaw.R
import com.d.jigsaw.adapters.BaseGalleryAdapter
import com.d.jigsaw.adapters.GalleryAdapter
import com.d.jigsaw.app.JigsawApp
import com.google.android.gms.ads.nativead.NativeAdView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()
    private val grid = activity.findViewById<GridView>(R.id.gvGallery)
    private val adapter = grid.adapter as GalleryAdapter

    private fun badge(position: Int): ImageView = grid.getChildAt(position).findViewById(R.id.ivLock)

    private fun veil(position: Int): View = grid.getChildAt(position).findViewById(R.id.vLockBg)

    @Test
    fun showsThePreviewsOfTheShippedImages() {
        assertEquals(8, activity.model.previews.size)
        // Cell 7 is the ad.
        for (position in (0..8) - 7) {
            val cell = adapter.getView(position, null, grid)
            val drawable = cell.findViewById<ImageView>(R.id.ivPreview).drawable as BitmapDrawable
            assertNotNull(drawable.bitmap)
        }
    }

    @Test
    fun locksEachImageUntilThePreviousOneIsSolved() {
        assertEquals(View.GONE, badge(0).visibility)
        assertEquals(View.VISIBLE, veil(1).visibility)
        assertEquals(R.drawable.ic_lock, shadowOf(badge(1).drawable).createdFromResId)

        JigsawApp.prefs.setImageSolved(0)
        // Pausing and resuming runs onResume, which refreshes the adapter; idling lets the grid
        // rebind its cells.
        controller.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()

        // Image 0 now shows the solved badge without its veil. Image 1 is open, and image 2 stays
        // locked, since only image 1's predecessor is solved.
        assertEquals(R.drawable.ic_solved, shadowOf(badge(0).drawable).createdFromResId)
        assertEquals(View.GONE, veil(0).visibility)
        assertEquals(View.GONE, badge(1).visibility)
        assertEquals(View.VISIBLE, badge(2).visibility)
    }

    @Test
    fun opensOnlyOpenImages() {
        // Image 1 is locked while image 0 is unsolved, so the tap only shows the toast.
        grid.performItemClick(grid.getChildAt(1), 1, 1)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(activity.getString(R.string.image_locked), ShadowToast.getTextOfLatestToast())

        grid.performItemClick(grid.getChildAt(7), 7, 7)
        assertNull(shadowOf(activity).nextStartedActivity)

        grid.performItemClick(grid.getChildAt(0), 0, 0)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PuzzleActivity::class.java.name, intent.component!!.className)
        assertEquals(0, intent.getIntExtra(PuzzleActivity.EXTRA_INDEX, -1))
        // Image 0 is the first name, in sorted order, in assets/puzzles.
        assertEquals("puzzles/puzzle_01.png", intent.getStringExtra(PuzzleActivity.EXTRA_PATH))
    }

    @Test
    fun showsALoadedAdInEverySeventhCell() {
        shadowOf(Looper.getMainLooper()).idle()

        // 8 images plus one ad.
        assertEquals(9, adapter.count)
        assertEquals(BaseGalleryAdapter.VT_AD, adapter.getItemViewType(7))
        val ad = grid.getChildAt(7) as NativeAdView
        assertEquals("Sample ad 1", ad.findViewById<TextView>(R.id.ad_headline).text)
        // Cells after the ad hold the image one index lower.
        assertEquals(activity.model.previews[7], adapter.getItem(8))

        controller.destroy()
        // destroy() runs onDestroy, whose clearAds destroys the shown ad.
        assertTrue(ad.nativeAd.isDestroyed)
    }

    @Test
    fun destroysAnAdThatArrivesAfterTheActivityFinished() {
        // The activity is created but never resumed, then finished before the posted ads run;
        // idling delivers them, and the count stays at the 8 images.
        val finishing = Robolectric.buildActivity(MainActivity::class.java).create()
        val finishingAdapter = finishing.get().findViewById<GridView>(R.id.gvGallery).adapter as GalleryAdapter
        finishing.get().finish()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(8, finishingAdapter.count)
    }
}
