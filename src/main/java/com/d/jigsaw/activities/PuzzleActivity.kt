package com.d.jigsaw.activities

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.Toast

import androidx.core.view.doOnLayout

import com.d.jigsaw.R
import com.d.jigsaw.app.JigsawApp
import com.d.jigsaw.puzzles.Edge
import com.d.jigsaw.puzzles.Edges
import com.d.jigsaw.puzzles.PuzzleContainer
import com.d.jigsaw.puzzles.PuzzleImageView
import com.d.jigsaw.puzzles.PuzzlePiece

import kotlin.math.atan2
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sign
import kotlin.random.Random

/**
 * The puzzle screen: the chosen image is cut into pieces that the player drags from the strip onto
 * the board.
 */
class PuzzleActivity : Activity(), PuzzleContainer.Callback {

    private lateinit var container: PuzzleContainer
    private val pieces = mutableListOf<PuzzleImageView>()
    private var index = 0
    var snappedPieces = 0
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_puzzle)
        container = findViewById(R.id.puzzleContainer)
        index = intent.getIntExtra(EXTRA_INDEX, 0)
        val image = assets.open(intent.getStringExtra(EXTRA_PATH)!!).use { BitmapFactory.decodeStream(it) }

        container.ivPuzzle.setImageBitmap(image)
        container.setRows(ROWS)
        container.setColumns(COLUMNS)
        container.setCallback(this)
        // The pieces are added after the layout pass that gives ivPuzzle its size, not during it.
        container.ivPuzzle.doOnLayout {
            // Scaling to the view's size cuts the pieces in the board's on-screen coordinates. A
            // zero-sized view would make createScaledBitmap throw.
            it.post { cutPieces(Bitmap.createScaledBitmap(image, it.width, it.height, true)) }
        }
    }

    override fun onPieceSnapped() {
        snappedPieces++
        if (snappedPieces == pieces.size) {
            JigsawApp.prefs.setImageSolved(index)
            container.removePuzzlePieces(pieces)
            container.ivPuzzle.alpha = 1f
            Toast.makeText(this, R.string.puzzle_solved, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Cuts the board-sized image into ROWS x COLUMNS pieces and puts them shuffled into the strip.
     */
    private fun cutPieces(board: Bitmap) {
        // A 900x600 board gives cells of 300x200 px.
        val cellWidth = board.width.toFloat() / COLUMNS
        val cellHeight = board.height.toFloat() / ROWS
        // The right edge of each cell but the last column, and the bottom edge of each cell but the last row
        val rightEdges = Array(ROWS) { Array(COLUMNS - 1) { randomEdge() } }
        val bottomEdges = Array(ROWS - 1) { Array(COLUMNS) { randomEdge() } }
        val margin = resources.getDimensionPixelSize(R.dimen._4sdp)

        for (row in 0 until ROWS) {
            for (column in 0 until COLUMNS) {
                // The argument order is left, top, right, bottom, as in Edges.
                val edges = Edges(
                        if (column == 0) Edge.Flat else rightEdges[row][column - 1].opposite,
                        if (row == 0) Edge.Flat else bottomEdges[row - 1][column].opposite,
                        if (column == COLUMNS - 1) Edge.Flat else rightEdges[row][column],
                        if (row == ROWS - 1) Edge.Flat else bottomEdges[row][column])
                val piece = PuzzleImageView(this, PuzzlePiece(row, column, edges))
                val bitmap = pieceBitmap(board, piece.puzzlePiece, cellWidth, cellHeight)
                piece.setImageBitmap(bitmap)
                // Start and end margins only: PuzzleContainer clears those when a piece leaves the strip.
                piece.layoutParams = LinearLayout.LayoutParams(bitmap.width, bitmap.height).apply {
                    marginStart = margin
                    marginEnd = margin
                }
                pieces.add(piece)
            }
        }
        // shuffled returns a new list, so pieces keeps row-major order.
        pieces.shuffled().forEach { container.llPieces.addView(it) }
    }

    private fun randomEdge() = if (Random.nextBoolean()) Edge.Bump else Edge.Hole

    /**
     * The piece's cell, plus a tab of 20% of the cell on each side with a bump, shaped by its edges.
     */
    private fun pieceBitmap(board: Bitmap, piece: PuzzlePiece, cellWidth: Float, cellHeight: Float): Bitmap {
        // With 300x200 cells, a left bump adds 60 px and a top bump adds 40 px. The radius is
        // min(300, 200) * 0.2 = 40, so a bump always fits within its tab.
        val left = if (piece.edges.left == Edge.Bump) cellWidth * TAB else 0f
        val top = if (piece.edges.top == Edge.Bump) cellHeight * TAB else 0f
        val right = left + cellWidth
        val bottom = top + cellHeight
        val width = right + if (piece.edges.right == Edge.Bump) cellWidth * TAB else 0f
        val height = bottom + if (piece.edges.bottom == Edge.Bump) cellHeight * TAB else 0f
        val radius = min(cellWidth, cellHeight) * TAB

        // The outline runs clockwise: top left to right, right top to bottom, bottom right to
        // left, left bottom to top.
        val outline = Path()
        outline.moveTo(left, top)
        outline.edgeTo(left, top, right, top, piece.edges.top, radius)
        outline.edgeTo(right, top, right, bottom, piece.edges.right, radius)
        outline.edgeTo(right, bottom, left, bottom, piece.edges.bottom, radius)
        outline.edgeTo(left, bottom, left, top, piece.edges.left, radius)
        outline.close()

        // The translation puts cell (row, column) at (left, top). For column 1 with a left bump, x
        // is shifted by 60 - 300 = -240.
        val shader = BitmapShader(board, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        shader.setLocalMatrix(Matrix().apply {
            setTranslate(left - piece.column * cellWidth, top - piece.row * cellHeight)
        })
        val bitmap = Bitmap.createBitmap(width.roundToInt(), height.roundToInt(), Bitmap.Config.ARGB_8888)
        Canvas(bitmap).drawPath(outline, Paint(Paint.ANTI_ALIAS_FLAG).apply { this.shader = shader })
        return bitmap
    }

    /**
     * Draws a clockwise edge: a bump is a half circle out of the piece, a hole a half circle into it.
     */
    private fun Path.edgeTo(fromX: Float, fromY: Float, toX: Float, toY: Float, edge: Edge, radius: Float) {
        if (edge != Edge.Flat) {
            // Edges are axis-aligned, so sign gives a unit step along the edge.
            val directionX = sign(toX - fromX)
            val directionY = sign(toY - fromY)
            val middleX = (fromX + toX) / 2
            val middleY = (fromY + toY) / 2
            lineTo(middleX - directionX * radius, middleY - directionY * radius)
            arcTo(RectF(middleX - radius, middleY - radius, middleX + radius, middleY + radius),
                    Math.toDegrees(atan2(-directionY, -directionX).toDouble()).toFloat(),
                    if (edge == Edge.Bump) 180f else -180f)
        }
        lineTo(toX, toY)
    }

    companion object {
        const val EXTRA_INDEX = "index"
        const val EXTRA_PATH = "path"
        /**
         * The tests hard-code 3 rows, 3 columns and a tab of 0.2.
         */
        private const val ROWS = 3
        private const val COLUMNS = 3
        private const val TAB = 0.2f
    }
}
