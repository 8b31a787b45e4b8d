package com.d.jigsaw.util

/**
 * One puzzle image shipped in the assets, known by its asset path.
 */
class AssetPreview(val path: String)
