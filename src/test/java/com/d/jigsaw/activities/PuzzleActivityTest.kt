/*
 * Drives PuzzleActivity through touch events sent to its PuzzleContainer and checks where the
 * pieces end up. The constructor opens the screen as the gallery does and idles, so the pieces are
 * cut and laid out. The helpers turn positions into container coordinates. A piece in the strip is
 * placed by the strip's position less its scroll. A board cell is placed by the frame and image
 * offsets plus a third of the image size for each row or column.
 */
package com.d.jigsaw.activities

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.GridView

import androidx.core.view.children

import com.d.jigsaw.R
import com.d.jigsaw.app.JigsawApp
import com.d.jigsaw.puzzles.Edge
import com.d.jigsaw.puzzles.PuzzleContainer
import com.d.jigsaw.puzzles.PuzzleImageView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PuzzleActivityTest {

    private val activity: PuzzleActivity
    private val container: PuzzleContainer

    init {
        // Opened as the gallery opens it: a click on its first image.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val grid = main.findViewById<GridView>(R.id.gvGallery)
        // Image 0 is never locked, so the tap starts the puzzle screen and leaves its intent to be
        // reused.
        grid.performItemClick(grid.getChildAt(0), 0, 0)
        activity = Robolectric.buildActivity(PuzzleActivity::class.java, shadowOf(main).nextStartedActivity)
                .setup().get()
        container = activity.findViewById(R.id.puzzleContainer)
        // Lets the posted cutPieces run after layout, so the strip holds the 9 pieces.
        idle()
    }

    /**
     * Advances the main looper's clock by one second, running tasks that are posted or fall due in
     * that time.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))

    private val stripPieces get() = container.llPieces.children.map { it as PuzzleImageView }.toList()

    private fun touch(action: Int, x: Float, y: Float, time: Long) {
        val start = SystemClock.uptimeMillis()
        // time offsets the event from now, so the gaps between calls set the speed of the gesture.
        container.dispatchTouchEvent(MotionEvent.obtain(start, start + time, action, x, y, 0))
    }

    /** The centre of a piece still in the strip, in container coordinates. */
    private fun centreInStrip(piece: View): Pair<Float, Float> =
            container.llPieces.x - container.llPieces.scrollX + piece.x + piece.width / 2f to
                    container.llPieces.y + piece.y + piece.height / 2f

    /** Presses at the centre of a piece still in the strip and releases at the given point. */
    private fun drag(piece: View, toX: Float, toY: Float) {
        val (x, y) = centreInStrip(piece)
        touch(MotionEvent.ACTION_DOWN, x, y, 0)
        // The first move goes 100 px straight up, off the strip's line, before heading for the
        // target.
        touch(MotionEvent.ACTION_MOVE, x, y - 100, 50)
        touch(MotionEvent.ACTION_MOVE, toX, toY, 100)
        touch(MotionEvent.ACTION_UP, toX, toY, 150)
        idle()
    }

    /** The left/top of a piece's cell on the board, or its middle. */
    private fun cell(piece: PuzzleImageView, row: Int = piece.puzzlePiece.row, at: Float = 0f): Pair<Float, Float> {
        val cellWidth = container.ivPuzzle.width / 3f
        val cellHeight = container.ivPuzzle.height / 3f
        // at 0 gives the cell's left/top and 0.5 its middle: on a 900 px wide image, column 2 at
        // 0.5 lies 750 px right of the image's left.
        return container.puzzleFrame.x + container.ivPuzzle.x + (piece.puzzlePiece.column + at) * cellWidth to
                container.puzzleFrame.y + container.ivPuzzle.y + (row + at) * cellHeight
    }

    @Test
    fun snapsAPieceDroppedOnItsCell() {
        val piece = stripPieces.first()
        val (x, y) = cell(piece, at = 0.5f)
        drag(piece, x, y)

        assertFalse(piece.isMovable)
        assertSame(container, piece.parent)
        val (left, top) = cell(piece)
        // A left or top bump widens the piece's bitmap by 20% of a cell on that side, so the
        // snapped piece sits that much left of or above its cell: 60 px for 300 px cells.
        val bumpX = if (piece.puzzlePiece.edges.left == Edge.Bump) container.ivPuzzle.width / 3f * 0.2f else 0f
        val bumpY = if (piece.puzzlePiece.edges.top == Edge.Bump) container.ivPuzzle.height / 3f * 0.2f else 0f
        assertEquals(left - bumpX, piece.x, 0.5f)
        assertEquals(top - bumpY, piece.y, 0.5f)
        assertEquals(1, activity.snappedPieces)
    }

    @Test
    fun keepsAPieceDroppedOnAnotherCellMovable() {
        val piece = stripPieces.first()
        // (row + 1) % 3 picks another row of the same column; for example, row 2 gives row 0.
        val (x, y) = cell(piece, (piece.puzzlePiece.row + 1) % 3, 0.5f)
        drag(piece, x, y)

        assertTrue(piece.isMovable)
        assertSame(container, piece.parent)
        assertEquals(0, activity.snappedPieces)
    }

    @Test
    fun returnsAPieceDroppedOnTheStripToItsSlot() {
        // In the first slot, the top left piece lies within its own cell's bounds, in strip coordinates.
        val piece = stripPieces.first { it.puzzlePiece.row == 0 && it.puzzlePiece.column == 0 }
        container.llPieces.removeView(piece)
        // The piece is moved to slot 0 and laid out again, so its x is that slot's.
        container.llPieces.addView(piece, 0)
        idle()
        val slotX = piece.x
        val (x, y) = centreInStrip(piece)
        drag(piece, x, y)

        assertSame(container.llPieces, piece.parent)
        assertEquals(slotX, piece.x)
        assertTrue(piece.isMovable)
        assertEquals(0, activity.snappedPieces)
    }

    @Test
    fun scrollsTheStripWithinItsRange() {
        val strip = container.llPieces
        val y = strip.y + strip.height / 2f
        val last = strip.getChildAt(strip.childCount - 1)
        // This is the strip's farthest scroll: the right edge of the last piece plus its end
        // margin, less the strip's width.
        val maxScroll = last.x + last.width + activity.resources.getDimension(R.dimen._4sdp) - strip.width

        touch(MotionEvent.ACTION_DOWN, 300f, y, 0)
        touch(MotionEvent.ACTION_MOVE, 250f, y, 500)
        touch(MotionEvent.ACTION_MOVE, 200f, y, 1000)
        // Two leftward moves of 50 px scroll the strip right by at most their 100 px.
        assertTrue(strip.scrollX in 1..100)
        // Moves far past either end clamp the scroll to maxScroll and then to 0.
        touch(MotionEvent.ACTION_MOVE, -5000f, y, 1500)
        assertEquals(maxScroll.toInt(), strip.scrollX)
        touch(MotionEvent.ACTION_MOVE, 5000f, y, 2000)
        assertEquals(0, strip.scrollX)
        touch(MotionEvent.ACTION_UP, 5000f, y, 3000)
    }

    @Test
    fun dragsNoPieceAfterAFlingOfTheStripThatBeganOnIt() {
        val piece = stripPieces.first()
        val slotX = piece.x
        val (x, y) = centreInStrip(piece)
        touch(MotionEvent.ACTION_DOWN, x, y, 0)
        // These move only along x, so the gesture stays on the strip's line rather than lifting
        // the piece.
        touch(MotionEvent.ACTION_MOVE, x + 50, y, 10)
        touch(MotionEvent.ACTION_MOVE, x + 100, y, 20)
        touch(MotionEvent.ACTION_UP, x + 150, y, 30)
        idle()
        // A later touch on the empty board that moves off the strip's line.
        val (emptyX, emptyY) = cell(piece, at = 0.5f)
        touch(MotionEvent.ACTION_DOWN, emptyX, emptyY, 0)
        touch(MotionEvent.ACTION_MOVE, emptyX, emptyY - 100, 50)
        touch(MotionEvent.ACTION_UP, emptyX, emptyY - 100, 100)
        idle()

        assertSame(container.llPieces, piece.parent)
        assertEquals(slotX, piece.x)
    }

    @Test
    fun storesTheImageAsSolvedWhenAllPiecesAreSnapped() {
        // stripPieces is a copy taken once, so pieces leaving the strip don't disturb the loop.
        stripPieces.forEach { piece ->
            val (x, y) = cell(piece, at = 0.5f)
            drag(piece, x, y)
        }

        assertEquals(9, activity.snappedPieces)
        assertTrue(JigsawApp.prefs.isImageSolved(0))
        // All 9 pieces are removed from the container again, leaving 3 children.
        assertEquals(3, container.childCount)
        assertEquals(1f, container.ivPuzzle.alpha)
    }
}
