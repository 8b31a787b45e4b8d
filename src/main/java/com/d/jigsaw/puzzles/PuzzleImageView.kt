package com.d.jigsaw.puzzles

import android.content.Context
import android.widget.ImageView

/**
 * A piece on the screen; it can be moved until it snaps into its cell.
 */
class PuzzleImageView(context: Context, val puzzlePiece: PuzzlePiece) : ImageView(context) {
    /**
     * Becomes false once the piece has snapped, as the tests check.
     */
    var isMovable = true
}
