package com.d.jigsaw.puzzles

/**
 * The cell of a piece on the board and the shape of its four edges.
 */
class PuzzlePiece(val row: Int, val column: Int, val edges: Edges)

/**
 * A border edge must be Flat.
 */
class Edges(val left: Edge, val top: Edge, val right: Edge, val bottom: Edge)

/**
 * A border edge is flat; an inner edge is a bump on one piece and a hole on its neighbour.
 */
enum class Edge {
    Flat, Bump, Hole;

    /**
     * Flat stays Flat, so a border edge never gets a matching neighbour shape.
     */
    val opposite: Edge
        get() = when (this) {
            Bump -> Hole
            Hole -> Bump
            Flat -> Flat
        }
}
