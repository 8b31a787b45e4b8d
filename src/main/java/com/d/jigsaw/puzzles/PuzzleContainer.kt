/*
 * A ConstraintLayout that lets the user drag puzzle pieces out of a horizontally scrolling strip
 * (llPieces) onto the board and snaps each piece into its grid cell. Every touch goes first to a
 * GestureDetectorCompat, whose onDown, onScroll and onFling callbacks pick a piece, scroll the
 * strip or start a fling on the strip's scrollX. Moves and ups the detector does not consume drag
 * the picked piece. On release, the piece either returns to its slot or moves into this container
 * and is tested for a snap. Touch state (movingPuzzlePiece, isScrolling, isMovingPuzzlePiece and
 * the grab offsets) is set on down and reset on up. setRows and setColumns size the grid used for
 * snapping, and a Callback hears about each snap.
 */
package com.d.jigsaw.puzzles

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.GestureDetectorCompat
import androidx.core.view.children
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.FlingAnimation

import com.d.jigsaw.R

import kotlin.math.abs

class PuzzleContainer : ConstraintLayout, GestureDetector.OnGestureListener {
    /**
     * rows and columns split ivPuzzle into the grid that snapIntoPlace uses; the default of 1
     * makes the whole image one cell.
     */
    private var rows = 1
    private var columns = 1
    /**
     * Set as a side effect of the hit test in onDown, and cleared on every up.
     */
    private var movingPuzzlePiece: PuzzleImageView? = null
    private lateinit var detector: GestureDetectorCompat
    /**
     * True only after a move has actually dragged the piece; while it is set, onScroll and onFling
     * decline, so a drag never also scrolls the strip.
     */
    private var isMovingPuzzlePiece = false
    private var isScrolling = false
    private var callback: Callback? = null
    /**
     * Last recorded puzzleFrame.y, which onLayout uses as its baseline; 0 means no baseline has
     * been recorded yet.
     */
    private var initContainerY = 0f
    private var flingAnimation: FlingAnimation? = null
    private var eventStartX = 0f
    private var eventStartY = 0f
    /**
     * Set when a down hits no movable piece; the next up then calls performClick.
     */
    private var isClick = false

    /**
     * The grabbed piece's position inside the strip at down, restored if the piece is dropped back
     * over the strip.
     */
    private var pieceInitX = 0f
    private var pieceInitY = 0f
    /**
     * Offset of the finger from the grabbed piece's top-left corner, which keeps that grab point
     * under the finger while dragging.
     */
    private var initTouchX = 0f
    private var initTouchY = 0f

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    /**
     * Gives the largest scrollX that still shows the last piece plus a trailing margin. For
     * example, last child x 900, width 100, margin 8 and strip width 600 give 408. A result of
     * zero or less means every piece fits and scrolling is off.
     */
    private fun getMaxScroll(): Float {
        if (llPieces.childCount == 0) return 0f
        val lastView = llPieces.getChildAt(llPieces.childCount - 1)
        return lastView.x + lastView.width + context.resources.getDimension(R.dimen._4sdp) - llPieces.width
    }

    /**
     * The detector calls back into this class's onDown, onScroll and onFling.
     */
    private fun initialize(context: Context) {
        detector = GestureDetectorCompat(context, this)
    }

    constructor(context: Context) : super(context) {
        initialize(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initialize(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        initialize(context)
    }

    /**
     * The lateinit views are resolved here, so they must not be read before inflation finishes.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        llPieces = findViewById(com.jigsaw.puzzle.games.CarJigsawPuzzles.R.id.llPieces)
        ivPuzzle = findViewById(R.id.ivPuzzle)
        puzzleFrame = findViewById(R.id.puzzleFrame)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (changed) {
            // The first changed layout only records the baseline.
            if (initContainerY == 0f) {
                initContainerY = puzzleFrame.y
            } else if (puzzleFrame.y != initContainerY && childCount > 3) {
                // Shift placed pieces along with the puzzle frame
                val diff = initContainerY - puzzleFrame.y
                initContainerY = puzzleFrame.y
                (1 until childCount - 2).forEach {
                    val child = getChildAt(it)
                    child.y -= diff
                }
            }
        } else {
            // A layout without changes refreshes the baseline and shifts nothing.
            initContainerY = puzzleFrame.y
        }
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        // Scroll, fling and down are handled through the detector. Move and up are still handled
        // below whenever the detector does not consume them; an up taken by a fling still
        // releases the grabbed piece.
        if (detector.onTouchEvent(e)) {
            if (e.action == MotionEvent.ACTION_UP) movingPuzzlePiece = null
            return true
        }
        when (e.action) {
            MotionEvent.ACTION_MOVE -> {
                return when {
                    isScrolling -> false
                    // A move over the strip whose vertical travel since down is still under touch
                    // slop does not lift the piece, so a horizontal swipe scrolls the strip
                    // instead.
                    isTouchInsideView(e, llPieces) && abs(eventStartY - e.y) < touchSlop -> false
                    movingPuzzlePiece != null -> {
                        val v = movingPuzzlePiece!!
                        isMovingPuzzlePiece = true

                        cancelFling()

                        // A piece still in the strip has x/y relative to the strip, which is
                        // offset by its scroll. For example, strip x 20 and scrollX 100 give
                        // parentX -80; finger x 300 with initTouchX 30 puts the piece at x 350.
                        val parentX = if (v.parent == llPieces) llPieces.x - llPieces.scrollX.toFloat() else 0f
                        val parentY = if (v.parent == llPieces) llPieces.y else 0f
                        val targetX = e.x - parentX - initTouchX
                        val targetY = e.y - parentY - initTouchY

                        v.x = targetX
                        v.y = targetY

                        true
                    }
                    else -> true
                }
            }
            MotionEvent.ACTION_UP -> {
                if (isClick) {
                    performClick()
                    isClick = false
                }
                val v = movingPuzzlePiece
                if (!isScrolling && v != null) {
                    // A piece released over the strip goes back to its recorded slot; released
                    // elsewhere, it is reparented into this container.
                    if (v.parent == llPieces) {
                        if (isTouchInsideView(e, llPieces)) {
                            v.x = pieceInitX
                            v.y = pieceInitY
                        } else {
                            llPieces.removeView(v)
                            addView(v, childCount - 2)

                            (v.layoutParams as LayoutParams).run {
                                marginStart = 0
                                marginEnd = 0
                                v.layoutParams = this
                            }

                            v.x = e.x + pieceInitX - initTouchX
                            v.y = e.y + pieceInitY - initTouchY

                            // Posted so the clamp uses the strip after the removal has been laid
                            // out; the shorter strip's scroll is pulled back into range, or reset
                            // to 0 when the remaining pieces fit.
                            llPieces.post {
                                when {
                                    getMaxScroll() < 0 -> llPieces.scrollTo(0, 0)
                                    llPieces.scrollX > getMaxScroll() -> llPieces.scrollTo(getMaxScroll().toInt(), 0)
                                }
                            }
                        }
                    }

                    // Posted so the snap check sees the piece after any reparenting layout. A piece
                    // back in the strip is not checked: its position is relative to the strip.
                    if (v.parent != llPieces) v.post { snapIntoPlace(v) }
                }
                // Reset at the end of every up that reaches this branch, whatever happened to the
                // piece.
                movingPuzzlePiece = null
                isMovingPuzzlePiece = false
                isScrolling = false
            }
            else -> return super.onTouchEvent(e)
        }
        return true
    }

    override fun onShowPress(e: MotionEvent) {}

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        return false
    }

    /**
     * Returns true on every down so the detector keeps receiving the gesture; pieceInit is
     * recorded only for a piece still in the strip.
     */
    override fun onDown(e: MotionEvent): Boolean {
        return if (isInsidePuzzlePiece(e)) {
            isClick = false

            eventStartX = e.x
            eventStartY = e.y

            movingPuzzlePiece?.let { v ->
                if (v.parent == llPieces) {
                    pieceInitX = v.x
                    pieceInitY = v.y
                }
            }

            true
        } else {
            isClick = true
            true
        }
    }

    /**
     * distanceX is positive when the finger moves left, which raises scrollX; the result is
     * clamped to 0..maxScroll. For example, scrollX 100, distanceX 30 and max 120 give 120.
     */
    override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        fun onScrollDetected(): Boolean {
            if (getMaxScroll() <= 0) return false

            isScrolling = true

            cancelFling()

            var scrollValue = llPieces.scrollX + distanceX

            if (scrollValue < 0) {
                scrollValue = 0f
            }
            val maxScroll = getMaxScroll()
            if (scrollValue > maxScroll) {
                scrollValue = maxScroll
            }

            llPieces.scrollX = scrollValue.toInt()

            return true
        }

        fun isScrollRefused(): Boolean {
            // A scroll must start inside the strip, and once started it continues even if the
            // finger leaves the strip.
            return !(isScrolling || isTouchInsideView(e1, llPieces))
        }

        return when {
            // Vertical-dominant motion, or a drag in progress, is declined so the ACTION_MOVE
            // branch handles it.
            abs(distanceY) > abs(distanceX) || isMovingPuzzlePiece -> false
            isScrollRefused() -> false
            else -> onScrollDetected()
        }
    }

    /**
     * A fling only continues a horizontal strip scroll that is already running, never a piece
     * drag.
     */
    override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        fun onFlingDetected(): Boolean {
            // Cleared here because the up that ends a fling is consumed by the detector and never
            // reaches the reset in the up branch.
            isScrolling = false
            cancelFling()

            // Animates the strip's scrollX between 0 and maxScroll. The velocity is negated
            // because a rightward fling must lower scrollX.
            flingAnimation = FlingAnimation(llPieces, DynamicAnimation.SCROLL_X).apply {
                setMinValue(0f)
                setMaxValue(getMaxScroll())
                setStartVelocity(-velocityX)
                setFriction(0.5f)
                start()
            }

            return true
        }

        return when {
            abs(velocityY) > abs(velocityX) || isMovingPuzzlePiece -> false
            !isScrolling -> false
            else -> onFlingDetected()
        }
    }

    /**
     * Called before any drag or new scroll, so a running fling does not fight manual changes to
     * scrollX.
     */
    private fun cancelFling() {
        flingAnimation?.cancel()
    }

    override fun onLongPress(e: MotionEvent) {}

    /**
     * Checks pieces already in this container first, then strip pieces offset by the strip's
     * position and scroll; the first movable hit wins.
     */
    private fun isInsidePuzzlePiece(e: MotionEvent): Boolean {
        children.forEach { view ->
            val puzzleView = view as? PuzzleImageView ?: return@forEach

            if (checkTouchInsidePuzzleView(e, puzzleView)) return true
        }

        llPieces.children.forEach { view ->
            val puzzleView = view as PuzzleImageView
            val parentX = llPieces.x - llPieces.scrollX.toFloat()
            val parentY = llPieces.y

            if (checkTouchInsidePuzzleView(e, puzzleView, parentX, parentY)) return true
        }

        return false
    }

    /**
     * Bounds are inclusive and locked pieces never hit. On a hit, the piece and grab offset are
     * recorded. For example, piece x 100 and finger x 130 give initTouchX 30.
     */
    private fun checkTouchInsidePuzzleView(
            e: MotionEvent,
            iv: PuzzleImageView,
            offsetX: Float = 0f,
            offsetY: Float = 0f
    ): Boolean {
        if (!iv.isMovable) return false

        val viewX = iv.x + offsetX
        val viewY = iv.y + offsetY

        return when {
            viewX <= e.x && e.x <= viewX + iv.width -> {
                when {
                    viewY <= e.y && e.y <= viewY + iv.height -> {
                        movingPuzzlePiece = iv
                        initTouchX = e.x - viewX
                        initTouchY = e.y - viewY
                        true
                    }
                    else -> false
                }
            }
            else -> false
        }
    }

    /**
     * Compares against v.x and v.y, which are in this container's coordinates, so it only fits
     * direct children such as llPieces.
     */
    private fun isTouchInsideView(e: MotionEvent, v: View): Boolean {
        val viewX = v.x
        val viewY = v.y

        return viewX <= e.x && e.x <= viewX + v.width && viewY <= e.y && e.y <= viewY + v.height
    }

    /**
     * Snaps only when the piece's centre lies inside its own cell, with bounds inclusive. For
     * example, ivPuzzle 800 wide with 4 columns gives 200-wide cells; column 2 with ivPuzzle.x 0
     * and frame x 40 spans 440..640, and a centre at 500 snaps to x 440, or 400 with a left bump.
     */
    private fun snapIntoPlace(iv: PuzzleImageView) {
        val puzzlePiece = iv.puzzlePiece

        val puzzleX = iv.x + iv.width / 2f
        val puzzleY = iv.y + iv.height / 2f
        val puzzleWidth = ivPuzzle.width.toFloat() / columns
        val puzzleHeight = ivPuzzle.height.toFloat() / rows

        val startX = ivPuzzle.x + puzzlePiece.column * puzzleWidth + puzzleFrame.x
        val startY = ivPuzzle.y + puzzlePiece.row * puzzleHeight + puzzleFrame.y
        val endX = ivPuzzle.x + puzzleWidth * (puzzlePiece.column + 1) + puzzleFrame.x
        val endY = ivPuzzle.y + puzzleHeight * (puzzlePiece.row + 1) + puzzleFrame.y

        when {
            startX <= puzzleX && puzzleX <= endX -> {
                when {
                    startY <= puzzleY && puzzleY <= endY -> {
                        // A bump on the left/top edge sticks out past the cell by 20%
                        val diffX = if (puzzlePiece.edges.left == Edge.Bump) -puzzleWidth * 0.2f else 0f
                        val diffY = if (puzzlePiece.edges.top == Edge.Bump) -puzzleHeight * 0.2f else 0f

                        iv.run {
                            x = startX + diffX
                            y = startY + diffY
                            // A locked piece fails the hit test, so it cannot be grabbed again and
                            // the callback fires once per piece.
                            isMovable = false
                        }

                        callback?.onPieceSnapped()
                    }
                }
            }
        }
    }

    lateinit var ivPuzzle: ImageView
    lateinit var puzzleFrame: FrameLayout
    lateinit var llPieces: LinearLayout

    fun getRows() = rows

    /**
     * Set before pieces are dropped, because snapIntoPlace divides the board by these values.
     */
    fun setRows(rows: Int) {
        this.rows = rows
    }

    fun getColumns() = columns

    fun setColumns(columns: Int) {
        this.columns = columns
    }

    fun getCallback() = callback

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    /**
     * Removes the given views from this container, not from the strip, and returns the strip to
     * its start.
     */
    fun removePuzzlePieces(puzzleImageViews: List<PuzzleImageView>) {
        puzzleImageViews.forEach { removeView(it) }
        llPieces.scrollX = 0
    }

    interface Callback {
        fun onPieceSnapped()
    }
}
